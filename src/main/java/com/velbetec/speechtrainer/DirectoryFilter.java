/*
 * Accepts only directories, so createNoMediaRecursive finds subfolders to descend into.
 */
package com.velbetec.speechtrainer;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {
    public boolean accept(File file) {
        return file.isDirectory();
    }
}

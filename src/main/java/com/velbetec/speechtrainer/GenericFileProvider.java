/*
 * Gives content URIs for app files under the authority of the package name plus
 * ".GenericFileProvider", which the manifest's provider entry must declare.
 */
package com.velbetec.speechtrainer;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class GenericFileProvider extends FileProvider {
    public static Uri getFileUri(File file, Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + "." + GenericFileProvider.class.getSimpleName(), file);
    }
}

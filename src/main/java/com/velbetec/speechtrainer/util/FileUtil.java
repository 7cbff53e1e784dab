/*
 * Creates the file if absent; an IOException is printed and swallowed, so callers see no failure.
 */
package com.velbetec.speechtrainer.util;

import java.io.File;
import java.io.IOException;

public class FileUtil
{
	public static void createFile(File file)
	{
		try
		{
			file.createNewFile();
		}
		catch (IOException exp)
		{
			exp.printStackTrace();
		}
	}
}

package com.velbetec.speechtrainer;

import app.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This utility extracts files and directories of a standard zip file to a
 * destination directory.
 * 
 */
public class UnzipUtility
{
	/**
	 * Returns whether the given path lies within the destination directory.
	 */
	private static boolean isInsideDirectory(String destDirectory, String filePath) throws IOException
	{
		// Both paths are made canonical, so ".." segments and links resolve before comparing.
		String base = new File(destDirectory + File.separator).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		// The separator on the prefix stops a sibling such as "/data/units2" from matching base
		// "/data/units".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Writes an entry from the input stream to the path.
	 */
	private void writeEntry(ZipInputStream zipIn, String filePath)
	{
		try
		{
			// Output is closed only on success; any failure is logged and rethrown, so the
			// extraction does not report success.
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(filePath));
			// Reads stop at the end of the current entry, so each call writes exactly one entry.
			byte[] bytesIn = new byte[4096];
			int read = 0;
			while ((read = zipIn.read(bytesIn)) != -1)
			{
				bos.write(bytesIn, 0, read);
			}
			bos.close();
		}
		catch (Exception e)
		{
			Logger.error("SP_ST UnzipUtility", e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * This function can be called with the InputStream of a zip file (for
	 * example one that was downloaded) and it will unzip the file and save its
	 * contents to the destination directory.
	 * 
	 * @param inputStream
	 *            The InputStream of a zip file extract.
	 * @param destDirectory
	 *            The directory where the zip file will be unzipped.
	 * 
	 * @return Whether the zip file was unzipped successfully or not.
	 */
	public boolean unzip(InputStream inputStream, String destDirectory)
	{
		boolean isUnziped = false;
		File destDir = new File(destDirectory);
		if (!destDir.exists())
		{
			destDir.mkdirs();
		}

		try
		{
			ZipInputStream zipIn = new ZipInputStream(inputStream);
			ZipEntry entry = zipIn.getNextEntry();

			// iterates over entries in the zip file
			while (entry != null)
			{
				String filePath = destDirectory + File.separator
						+ entry.getName();
				// Collapses doubled separators produced when the entry name starts with one or
				// contains them.
				if (filePath.contains("\\\\"))
				{
					filePath = filePath.replace("\\\\", "\\");
				}
				if (filePath.contains("//"))
				{
					filePath = filePath.replace("//", "/");
				}
				// Entries whose names escape the destination, for example "../x", abort the whole
				// extraction.
				if (!isInsideDirectory(destDirectory, filePath))
				{
					throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
				}
				if (!entry.isDirectory())
				{
					// if the entry is a file, extracts it
					File current = new File(filePath);
					// Parent folders are created because zip files may list a file before or
					// without its directory entry.
					if (!current.getParentFile().exists())
					{
						current.getParentFile().mkdirs();
					}
					writeEntry(zipIn, filePath);
				}
				else
				{
					// if the entry is a directory, make the directory
					File dir = new File(filePath);
					// mkdir creates one level only; the parent must already exist from earlier
					// entries.
					dir.mkdir();
				}
				zipIn.closeEntry();
				entry = zipIn.getNextEntry();
			}
			zipIn.close();
			isUnziped = true;

		}
		catch (Exception e)
		{
			Logger.debug("UnzipUtility", "File was not ready when unzipping.");
		}
		return isUnziped;

	}

	/**
	 * prevFileSize is not used; unlike unzip, IO errors are thrown to the caller.
	 */
	public boolean unzipFile(String inputFilePath, String destDirectory,
			long prevFileSize) throws IOException
	{
		boolean isUnziped = false;
		File destDir = new File(destDirectory);
		if (!destDir.exists())
		{
			destDir.mkdirs();
		}
		File inputFile = new File(inputFilePath);
		if (inputFile.exists())
		{
			ZipInputStream zipIn = new ZipInputStream(new FileInputStream(
					inputFile));
			ZipEntry entry = zipIn.getNextEntry();
			// iterates over entries in the zip file
			while (entry != null)
			{
				String filePath = destDirectory + File.separator
						+ entry.getName();
				if (filePath.contains("\\\\"))
				{
					filePath = filePath.replace("\\\\", "\\");
				}
				if (filePath.contains("//"))
				{
					filePath = filePath.replace("//", "/");
				}
				if (!isInsideDirectory(destDirectory, filePath))
				{
					// Closing here releases the file handle before the exception leaves the
					// method.
					zipIn.close();
					throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
				}
				if (!entry.isDirectory())
				{
					// if the entry is a file, extracts it
					File current = new File(filePath);
					if (!current.getParentFile().exists())
					{
						current.getParentFile().mkdirs();
					}
					try
					{
						writeEntry(zipIn, filePath);
					}
					catch (RuntimeException e)
					{
						zipIn.close();
						throw new IOException(e.getCause());
					}
				}
				else
				{
					// if the entry is a directory, make the directory
					File dir = new File(filePath);
					dir.mkdir();
				}
				zipIn.closeEntry();
				entry = zipIn.getNextEntry();
			}
			zipIn.close();
			isUnziped = true;
		}
		else
		{
			Logger.debug(
					"UnzipUtility",
					"File -\n%s\nWas not ready when unzipping.",
					inputFile.getAbsolutePath());
			// A missing input file returns false without throwing.
			return false;
		}
		return isUnziped;
	}

}

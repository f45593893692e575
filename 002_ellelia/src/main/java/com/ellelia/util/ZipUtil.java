package com.ellelia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility methods for reading and extracting the contents of zip files
 * 
 */
public class ZipUtil
{
	/**
	 * Extracts the Zip entry. If the root folder is not created it will be.
	 * If the resulting file exists, it will be overwritten
	 * 
	 * @param ins
	 *            zip input stream containing the entry being read
	 * @param entry
	 *            the entry to be extracted
	 * @param root
	 *            the folder containing the zip contents
	 * @throws IOException
	 */
	public static void writeEntry(ZipInputStream ins, ZipEntry entry, String root)
			throws IOException
	{
		writeEntry(ins, entry, root, true);
	}

	/**
	 * Extracts the Zip entry. If the root folder is not created it will be.
	 * 
	 * @param ins
	 *            zip input stream containing the entry being read
	 * @param entry
	 *            the entry to be extracted
	 * @param root
	 *            the folder containing the zip contents
	 * @param overwrite
	 *            should the files be overwritten if they exist
	 * @throws IOException
	 */
	public static void writeEntry(ZipInputStream ins, ZipEntry entry, String root,
			boolean overwrite) throws IOException
	{
		// A null root resolves the entry against the working directory and skips the containment
		// check below.
		File file = new File(root, entry.getName());

		// Refuse entries that would resolve outside of the root folder
		if (root != null)
		{
			// Canonical paths resolve ".." and symbolic links before comparing.
			String rootPath = new File(root).getCanonicalPath();
			// The trailing separator stops a sibling such as "/out2" from passing as inside the
			// root "/out".
			String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
			String filePath = file.getCanonicalPath();
			// An entry resolving to the root itself, such as "./", is allowed.
			if (!filePath.equals(rootPath) && !filePath.startsWith(prefix))
			{
				throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
			}
		}

		// Create the directory if it doesn't exist
		if (entry.isDirectory())
		{
			// mkdirs also creates any missing parent levels, as is done for file parents.
			if (!file.mkdirs() && !file.isDirectory())
			{
				throw new IOException("Could not create folder: " + file.getPath());
			}
		}
		else if (!file.exists() || overwrite)
		{
			// Reached only when the file is missing or overwrite is set. A skipped entry's data
			// stays unread, and the next getNextEntry moves past it.
			if (file.getParentFile() != null && (!file.getParentFile().exists()))
			{
				file.getParentFile().mkdirs();
			}

			byte[] buffer = new byte[1024];
			FileOutputStream outs = new FileOutputStream(file);
			try
			{
				int length_buffer = 0;
				// read returns -1 at the end of the current entry, so only this entry's bytes are
				// copied.
				while ((length_buffer = ins.read(buffer)) != -1)
				{
					outs.write(buffer, 0, length_buffer);
				}
			}
			finally
			{
				// Only the output file is closed; the zip stream stays open for the next entry.
				outs.close();
			}
		}
	}

	public static void writeAllEntries(InputStream in, String rootFileDir) throws IOException
	{
		writeAllEntries(in, rootFileDir, true);
	}

	/**
	 * Closing the ZipInputStream also closes the caller's stream.
	 */
	public static void writeAllEntries(InputStream in, String rootFileDir, boolean overwrite)
			throws IOException
	{
		// Unzip
		ZipInputStream zis = new ZipInputStream(in);

		try
		{
			ZipEntry entry = zis.getNextEntry();

			while (entry != null)
			{
				writeEntry(zis, entry, rootFileDir, overwrite);
				entry = zis.getNextEntry();
			}
		}
		finally
		{
			zis.close();
		}
	}
	
	
	/**
	 * Counts entries, not bytes, and closes the given stream; three entries give 3.
	 */
	public static long getZipSize(InputStream in)
		throws IOException
	{
		long ret = 0;
		ZipInputStream zis =  new ZipInputStream(in);
		try
		{
			ZipEntry entry = zis.getNextEntry();
			while (entry != null)
			{
				entry = zis.getNextEntry();
				ret++;
			}
		}
		finally
		{
			zis.close();
		}
		return ret;
	}
}

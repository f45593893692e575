package webtool.applet;

import com.ellelia.util.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * An archive, containing a zipped set of classes and files.  The names
 * are read when the archive is resolved; file data is extracted on
 * request.
 */
class Archive
{
	/** The suffix tacked onto requests for classes */
	private static final String CLASS_SUFFIX = ".class";
	
	/** To convert to class form */
	private static final String SLASH_CLASS_SUFFIX = "/class";
	
	/** For error logging */
	private static final String COULDNT_FIND_PREFIX = "Couldn't find: ";
	
	/** The name or URL of the archive */
	String name;

	/** The raw data for this archive, <tt>null</tt> until the archive
		has been resolved successfully. */
	byte[] data;

	/** The names found in this archive */
	Set names;

	/**
	 * Creates an archive
	 * @param name The name or URL of the archive
	 */
	Archive(String name)
	{
		this.name = name;
		this.names = new TreeSet();
		this.data = null;
	}

	/**
	 * "Resolves" this archive, filling in the names that can be found
	 * in the archive.
	 * @param data The raw data of the archive
	 */
	void resolve(byte[] data)
	{
		ZipEntry entry;
		ZipInputStream in = null;

		try
		{
			in = new ZipInputStream(new ByteArrayInputStream(data));

			while ((entry = in.getNextEntry()) != null)
			{
				if (entry.isDirectory())
					continue;

				String name = entry.getName();

				if (name.endsWith(CLASS_SUFFIX))
					names.add(name.replace('/', '.'));
				else
					names.add(name);
			}

			// If we get here, we successfully read the archive, so it
			// makes sense to save it
			this.data = data;
		}
		catch (IOException e)
		{
			names.clear();
			AppLogger.logException(e);
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
			}
		}
	}

	/**
	 * Returns the raw data of a file in this archive
	 * @param name The name of the file
	 * @return The data, <tt>null</tt> if the file isn't in this archive
	 */
	byte[] getData(String name)
	{
		byte[] ret = null;

		if (names.contains(name))
		{
			// Convert a dotted class name back to its path in the archive
			if (name.endsWith(CLASS_SUFFIX))
			{
				int len = name.length();

				if (name.indexOf('.') < (len - 6))
				{
					name = name.replace('.', '/');
					
					if (name.endsWith(SLASH_CLASS_SUFFIX))
						name = name.substring(0, len - 6) + CLASS_SUFFIX;
				}
			}

			ZipEntry entry;
			ZipInputStream in = null;

			try
			{
				in = new ZipInputStream(new ByteArrayInputStream(this.data));

				while ((entry = in.getNextEntry()) != null)
				{
					if (name.equals(entry.getName()))
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] data = new byte[1024];
						int len;

						while ((len = in.read(data)) != -1)
							baos.write(data, 0, len);

						ret = baos.toByteArray();
					}
				}

				if (ret == null)
					AppLogger.firewall(COULDNT_FIND_PREFIX + name);
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
			}
			finally
			{
				try
				{
					if (in != null)
						in.close();
				}
				catch (IOException e)
				{
					AppLogger.logException(e);
				}
			}
		}

		return ret;
	}
}

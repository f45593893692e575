package webtool.applet;

import com.ellelia.net.URLConnectionHandle;
import com.ellelia.util.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import webtool.site.SiteUtil;

/**
 * Classloader for an Applet.  Classes are looked up in the applet's
 * archives first, then loaded from the applet's codebase.
 */
class AppletClassLoader
	extends ClassLoader
{
	/** The suffix tacked onto requests for classes */
	private static final String CLASS_SUFFIX = ".class";

	/** The applet whose codebase and context are used for loading */
	BrowserApplet applet;

	/** List of archives that we want to search */
	Vector archives = null;

	/**
	 * Creates an AppletClassLoader
	 * @param applet The applet to obtain code for
	 */
	AppletClassLoader(BrowserApplet applet)
	{
		this.applet = applet;
	}

	/**
	 * Adds an archive to the class loading path
	 * @param name The path to the archive, relative to the codebase
	 */
	void addArchive(String name)
	{
		if (archives == null)
			archives = new Vector();

		Archive archive = new Archive(name);
		archives.add(archive);

		try
		{
			URL url = new URL(applet.codebase, name);
			URLConnectionHandle uch = SiteUtil.openConnection(applet.context.loader, applet.context.loader, url);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream in = uch.getInputStream();
			byte[] data = new byte[1024];
			int len;

			try
			{
				while ((len = in.read(data)) != -1)
					baos.write(data, 0, len);
			}
			finally
			{
				in.close();
			}

			archive.resolve(baos.toByteArray());
		}
		catch (InterruptedException e)
		{
			AppLogger.logException(e);
		}
		catch (IOException e)
		{
			AppLogger.logException(e);
		}
	}

	/**
	 * Returns the data for a file inside one of the archives
	 */
	byte[] getArchiveData(URL url)
	{
		if (archives == null)
			return null;

		Iterator it = archives.iterator();
		byte[] data;

		String resource = url.getFile();

		if (resource != null)
		{
			int index = resource.lastIndexOf('/');

			if (index > 0)
				resource = resource.substring(index + 1);
		}

		while (it.hasNext())
		{
			Archive archive = (Archive)it.next();
			data = archive.getData(resource);

			if (data != null)
				return data;
		}

		return null;
	}

	/**
	 * Finds a class.  The class suffix is added to the name if it is
	 * missing, then the archives and the codebase are searched.
	 */
	protected synchronized Class findClass(String className)
		throws ClassNotFoundException
	{
		if (!className.endsWith(CLASS_SUFFIX))
			className = className + CLASS_SUFFIX;

		// First, look in the archives
		if (archives != null)
		{
			Iterator it = archives.iterator();
			byte[] data;

			while (it.hasNext())
			{
				Archive archive = (Archive)it.next();
				data = archive.getData(className);

				if (data != null)
					return defineClass(data, 0, data.length);
			}
		}

		// Not in an archive, so load it from the codebase
		try
		{
			URL url = new URL(applet.codebase, className.substring(0, className.length() - CLASS_SUFFIX.length()).replace('.', '/') + CLASS_SUFFIX);
			URLConnectionHandle uch = SiteUtil.openConnection(applet.context.loader, applet.context.loader, url);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream in = uch.getInputStream();
			byte[] data = new byte[1024];
			int len;

			try
			{
				while ((len = in.read(data)) != -1)
					baos.write(data, 0, len);
			}
			finally
			{
				in.close();
			}

			byte[] classData = baos.toByteArray();

			// Clean up the class data so that it passes the class
			// loader's checks.
			classData = ClassFixer.cleanup(classData);

			// Fall back to the original data if cleanup returned nothing.
			if (classData == null)
				classData = baos.toByteArray();

			return defineClass(classData, 0, classData.length);
		}
		catch (InterruptedException e)
		{
			AppLogger.logException(e);
			throw new ClassNotFoundException(className);
		}
		catch (IOException e)
		{
			AppLogger.logException(e);
			throw new ClassNotFoundException(className);
		}
	}
}

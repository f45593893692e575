package webtool.starter;

import com.ellelia.app.App;
import com.ellelia.starter.StarterFactory;
import com.ellelia.starter.StarterLocator;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.Vector;

public abstract class WebtoolStarterLocator extends StarterLocator {
	private static final String NL_JAR = ".jar";
	private static final String NL_CFG = ".cfg";
	private static final String NL_MELRIRIX_DLL = "melririx.dll";

	/**
	 * Vector contains FilenameFilters
	 */
	protected static Vector fileFilters = new Vector();

	static {
		fileFilters.add(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(NL_JAR) || name.endsWith(NL_CFG)) {
					return true;
				} else {
					return false;
				}
			}
		});

		fileFilters.add(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(NL_MELRIRIX_DLL);
			}
		});
	}

	/**
	 * Add a filter class that will be used in conjuction with the built-in
	 * filter to decide what filenames to add to our list of sync files.
	 */
	public static void addFilter(FilenameFilter filter) {
		fileFilters.add(filter);
	}

	/**
	 * @return Returns an iterator for all filters configured
	 */
	public static Iterator getFilters() {
		return fileFilters.iterator();
	}

	/**
	 * Remove all of the filters in the list. This method is useful if you want
	 * to provide your own filter subclass and do not want to have the default
	 * filters be involved in the list of filters. If no filters are configured,
	 * no files will be included in the list of sync files.
	 */
	public static void removeAllFilters() {
		fileFilters.removeAllElements();
	}

	protected String installDir;

	public WebtoolStarterLocator(StarterFactory starterFactory) {
		super(starterFactory);
		// syncFiles must exist before the scan below, which runs inside the constructor.
		syncFiles = new Vector();

		installDir = App.getApp().getHome();
		getSyncFiles(installDir);
	}

	protected void getSyncFiles(String rootDirName) {
		File rootDir = new File(rootDirName);
		File[] files = rootDir.listFiles();
		// listFiles gives null when the path is not a directory or cannot be read, and that case
		// adds nothing.
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// A directory is scanned recursively and is also offered to the filters below, so a
			// directory whose name ends in .jar is added too.
			if (file.isDirectory()) {
				getSyncFiles(file.getAbsolutePath());
			}

			// Apply the filter and add only files accepted
			Iterator iter = getFilters();
			while (iter.hasNext()) {
				FilenameFilter filter = (FilenameFilter) iter.next();
				// Every filter that accepts a name adds it, so a name accepted by two filters is
				// listed twice.
				if (filter.accept(rootDir, file.getName())) {
					// The path is made relative by cutting off the install directory prefix. For
					// example, /opt/wt/lib/a.jar under /opt/wt becomes /lib/a.jar.
					String relativePath = file.getAbsolutePath().substring(installDir.length());
					syncFiles.addElement(relativePath);
				}
			}
		}
	}
}

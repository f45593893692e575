/*
 * Finds the version string of an installed browser from its executable path, returning null for an
 * empty path or when nothing usable is found. On Windows it lists the executable's folder, keeps
 * the entries whose names parse as dot-separated integers, and returns the highest. Elsewhere it
 * takes the browser's version output and parses the text after the "Google Chrome" marker; on
 * macOS the path is first mapped to the bundle's inner executable. ChromeVersion holds the parsed
 * numbers and provides the ordering and the dotted text form.
 */
package webtool.browsercontroller.chrome;

import com.ellelia.file.FileUtil;
import com.ellelia.help.WebBrowser;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ChromeVersionFinder {

	private static final String NL_GOOGLE_CHROME = "Google Chrome"; //$NON-NLS-1$

	private static class ChromeVersionSorter implements Sorter<ChromeVersion> {
		@Override
		public int compare(ChromeVersion v1, ChromeVersion v2) {
			return v1.compareTo(v2);
		}
	}

	public static String findChromeVersion(String chromeExecutablePath) {
		String ret = null;
		if (StringUtil.hasContent(chromeExecutablePath)) {
			if (FileUtil.usingWindows()) {
				ret = findChromeVersionWindows(chromeExecutablePath);
			} else {
				ret = findChromeVersionNonWindows(chromeExecutablePath);
			}
		}
		return ret;
	}

	private static String findChromeVersionWindows(String chromeExecutablePath) {
		SortableVector<ChromeVersion> versions = new SortableVector<>();
		File chromeFile = new File(chromeExecutablePath);
		File chromeDir = chromeFile.getParentFile();
		if (chromeDir != null) {
			// Only folder entries that parse as versions are kept; any entry whose name throws
			// NumberFormatException is skipped.
			String[] allFiles = chromeDir.list();
			if (allFiles != null) {
				for (String file : allFiles) {
					try {
						versions.add(ChromeVersion.createVersion(file));
					} catch (NumberFormatException e) {
						// not a version number
					}
				}
			}
			versions.sort(new ChromeVersionSorter());
		}
		// After the ascending sort, the last element is the highest version, e.g. 120.0.6099.109
		// over 120.0.6099.71.
		return versions.size() > 0 ? versions.lastElement().toString() : null;
	}

	private static class ChromeVersion {
		private Integer[] versionParts;

		private ChromeVersion(Integer[] versionParts) {
			this.versionParts = versionParts;
		}

		/**
		 * StringTokenizer skips empty tokens, so "1..2" parses as [1, 2]; a non-numeric part such
		 * as "beta" throws NumberFormatException to the caller.
		 */
		private static ChromeVersion createVersion(String version)
				throws NumberFormatException {
			ArrayList<Integer> versionList = new ArrayList<>();
			StringTokenizer strTok = new StringTokenizer(version, "."); //$NON-NLS-1$
			while (strTok.hasMoreTokens()) {
				versionList.add(Integer.parseInt(strTok.nextToken()));
			}
			return new ChromeVersion(versionList.toArray(new Integer[0]));
		}

		/**
		 * Parts compare numerically, so 71 sorts below 109 even though "71" is above "109" as
		 * text. When one version is a prefix of the other, the shorter is smaller: 1.2 is below
		 * 1.2.0.
		 */
		private int compareTo(ChromeVersion other) {
			int ret = 0;
			int len = versionParts.length;
			int otherLen = other.versionParts.length;
			int minLen = Math.min(len, otherLen);

			for (int i = 0; ret == 0 && i < minLen; i++) {
				ret = versionParts[i].compareTo(other.versionParts[i]);
			}
			if (ret == 0 && len != otherLen) {
				ret = len < otherLen ? -1 : 1;
			}
			return ret;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < versionParts.length; i++) {
				if (i > 0) {
					builder.append(".");
				}
				builder.append(versionParts[i].toString());
			}
			return builder.toString();
		}
	}

	private static String findChromeVersionNonWindows(String chromeExecutablePath) {
		String ret = null;
		String output = null;
		boolean isMacintosh = WebBrowser.isMacintosh();
		if (isMacintosh) {
			chromeExecutablePath = WebBrowser.getMacintoshPath(chromeExecutablePath, NL_GOOGLE_CHROME);
		}
		try {
			// output is expected to contain "Google Chrome <version>"
			output = WebBrowser.getBrowserVersionOutput(chromeExecutablePath);
			int idx = output.indexOf(NL_GOOGLE_CHROME);
			String version = output;
			if (idx > -1) {
				version = output.substring(idx + NL_GOOGLE_CHROME.length());
			}
			// On macOS the trimmed output is parsed even when the marker is missing; on other
			// systems output without the marker gives null.
			if (idx > -1 || isMacintosh) {
				version = version.trim();
				ret = ChromeVersion.createVersion(version).toString();
			}
		} catch (IOException e) {
			// On an IOException the method logs the output and returns null.
			Logger.getLogger().debug("Chrome version response: " + output); //$NON-NLS-1$
		}
		return ret;
	}
}

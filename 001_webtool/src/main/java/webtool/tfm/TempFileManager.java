package webtool.tfm;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import webtool.app.WebtoolConstants;
import webtool.tfm.gui.GhostDialog;

/**
 * A manager of temperary files. Currently, this class manages the
 * storage of all temporary files that have been used during the
 * current session so that these temporary files can be deleted once
 * the session has terminated.
 *
 */

public class TempFileManager
{
	private static final String STR_UNABLE_CREATE_TEMPORARY = WebtoolConstants
			.get("unable.to.create.temporary");
	private static final String STR_ERROR_DELETING = WebtoolConstants
			.get("error.deleting2");
    private static final String NL_WK = "wk"; // how a temp file name begins
    private static final String NL_X = "x"; // how a temp file name continues
    private static final String NL_TMP = ".tmp";
    /** "TempFileManager.lookup failed", logged when no temporary file can be found for a key value */
    private static final String NL_TEMP_FILE_MANAGER_LOOKUP_FAILED = "TempFileManager.lookup failed";

	/**
	 * Directory root where the temp files will be created.
	 */
	String root;

	/**
	 * Current Count of temp files
	 */
	int ct;

	/**
	 * Random number identifying the temp files of this manager
	 */
	int pid;

	/**
	 * The key to use when looking up a temp file. Currently this is
	 * just a counter.
	 */
	int key = 1;

	/**
	 * A list of all temperary files in use. Currently, the hashtable
	 * is keyed by temperary file key
	 */
	Hashtable<Integer, TempFile> tempFiles = new Hashtable<Integer, TempFile>();

	/**
	 * Constructor for a manager of temperary files
	 * 
	 * @param root
	 *            the directory name where the temp files should be created.
	 */
	public TempFileManager(String root)
	{
		// Null or empty means the current directory. A root already ending in either kind of slash
		// is kept as it is.
		if (root == null || root.length() == 0)
			this.root = "." + File.separator;
		else
		{
			this.root = root;

			char end = root.charAt(root.length() - 1);
			if (end != '/' && end != '\\')
				this.root += File.separator;
		}

		ct = 1;
		// Ranges from 0 to 999. It only tells managers apart and does not make names unique; the
		// existence check in createTemp handles that.
		pid = (int) (Math.random() * 1000.0);
	}

	/**
	 * Create a temperary temp file with a unique name in the temperary
	 * directory.
	 * 
	 * @return the temperary file
	 */
	public File createTemp() throws IOException
	{
		// The name is only checked, not created, and ct advances only past names already on disk.
		// Two calls with nothing created in between return the same path. After 1000 taken names
		// it gives up.
		for (int nAttempts = 0; nAttempts < 1000; nAttempts++)
		{
			File candidate = new File(getTempFileName(NL_TMP));
			if (!candidate.exists())
				return candidate;

			ct++;
		}

		// Give up.
		throw new IOException(STR_UNABLE_CREATE_TEMPORARY);
	}

	/**
	 * Create a temperary temp file whose origin is at the designated
	 * location and whose file extension is the same as that found on
	 * the initial origin name.
	 * 
	 * @param forWhom
	 *            the designated location for the file
	 * 
	 * @return the temperary file
	 */
	public TempFile createTemp(String forWhom) throws IOException
	{
		String extension = NL_TMP;
		if (forWhom != null)
		{
			String foo = forWhom;

			// Query, fragment and ';' parameters are cut before splitting on slashes, so a '/'
			// inside them cannot pick the wrong segment. Example: "dir/page.html?x=1#top" leaves
			// "page.html".
			int idx = foo.indexOf('?');
			if (idx >= 0)
				foo = foo.substring(0, idx);
			idx = foo.indexOf('#');
			if (idx >= 0)
				foo = foo.substring(0, idx);
			idx = foo.indexOf(';'); // e.g., from session ID at the end of a
									// URL
			if (idx >= 0)
				foo = foo.substring(0, idx);

			idx = foo.lastIndexOf('/');
			if (idx >= 0)
				foo = foo.substring(idx + 1);

			idx = foo.lastIndexOf('\\');
			if (idx >= 0)
				foo = foo.substring(idx + 1);

			idx = foo.lastIndexOf('.');
			if (idx >= 0 && idx + 1 < foo.length())
			{
				extension = foo.substring(idx);
				for (int i = 1; i < extension.length(); i++)
					if (!Character.isLetterOrDigit(extension.charAt(i)))
					{
						extension = NL_TMP;
						break;
					}
			}
		}

		return createTemp(forWhom, extension, true);
	}

	/**
	 * Create a temperary temp file whose origin is at the designated
	 * location and whose file extension is the designated file
	 * extension.
	 * 
	 * @param forWhom
	 *            the designated location for the file
	 * @param extension
	 *            the file extension given to the file regardless of the
	 *            extension on the initial origin name.
	 * 
	 * @return the temporary file
	 */
	public TempFile createTemp(String forWhom, String extension, boolean requireCleanup)
	        throws IOException
	{
			// Check if a temp file with the same name as requested exists, and
	        // if so skip it and try the next index
	        for (int nAttempts = 0; nAttempts < 1000; nAttempts++)
			{
				File candidate = new File(getTempFileName(extension));
				if (!candidate.exists())
				{
					// Keys start at 1 and are never reused, even after remove. The file itself is
					// not created here.
					int tempKey = key++;
					ct++;

					TempFile ret = new TempFile(this, candidate, forWhom,
					        requireCleanup, tempKey);

					tempFiles.put(new Integer(tempKey), ret);

					return ret;
				}

				ct++;
			}

		// Give up.
		throw new IOException(STR_UNABLE_CREATE_TEMPORARY);
	}

	/**
	 * Check to see if this session's temporary files have been modified or
	 * not. This may be called repeatedly. Waring: it is possible this will yield a 
     * false positive, if a file is modified and then restored to its previous state.
	 * 
	 * @return true if the modifications have been made
	 */
	public boolean hasFilesToCheckIn()
	{
		// Only modified files that have an updater count.
		for (final TempFile tf : getCurrentTempFiles())
			if (tf.isModified()
                && tf.getTempFileUpdater() != null)
				return true;

		return false;
	}

	/**
	 * 
	 * Provides the means of obtaining a temperary file that has been created
	 * from its key.
	 * 
	 * @param key
	 *            is specified at file creation
	 * 
	 * @return the found temp file; null if it does not exist.
	 */
	public TempFile lookup(int key)
	{
		TempFile file = tempFiles.get(new Integer(key));

		// A missing key is logged, and null is returned.
		if (file == null)
			AppLogger.firewall(NL_TEMP_FILE_MANAGER_LOOKUP_FAILED);

		return file;
	}

	/**
	 * 
	 * Provides the means of removing a temperary file from the currently known
	 * list when the file has been deleted.
	 * 
	 * @param t
	 *            is the file to be removed
	 * 
	 */
	public void remove(TempFile t)
	{
		// Only forgets the entry; the file on disk is not touched here.
		tempFiles.remove(new Integer(t.getKey()));
	}

	/**
	 * Answers whether this session's temporary files are capable of being
	 * cleaned up or not.
	 * 
	 * @return true if cleanup is needed.
	 */
	public boolean requiresCleanup()
	{
		for (final TempFile tf : getCurrentTempFiles())
			if (tf.requiresCleanup())
				return true;

		return false;
	}

	/**
	 * Answers the list of temporary files. These may or may not exist as
	 * physical files at any point in time.
	 */
	public Enumeration<TempFile> elements()
	{
		return tempFiles.elements();
	}

	/**
	 * Clears the list of temporary files.
	 */
	public void clear() {
		for (final TempFile tmpf : getCurrentTempFiles())
				if (tmpf != null)
				tmpf.remove();
	}

	/**
	 * Cleans up the temp files used by this manager. Files that are always
	 * deleted are deleted right away; if others still require cleanup, a
	 * dialog lets the user decide when the console is shown, otherwise they
	 * are deleted.
	 * 
	 * @return false if the user cancelled the cleanup.
	 */
	public boolean cleanup()
	{
		// Files marked alwaysDelete are removed without asking. A failed delete is logged and does
		// not stop the loop.
		for (final TempFile tf : getCurrentTempFiles()) {
			if (tf.requiresCleanup() && tf.alwaysDelete()) {
				if (!tf.delete())
					AppLogger.firewall(STR_ERROR_DELETING + " " + tf);
			}
		}

		// Remaining files go to the dialog when a console is shown; otherwise they are deleted.
		// Only a cancel in the dialog returns false; failed deletes still return true.
		if (requiresCleanup())
			if (App.showAppConsole())
			{
				GhostDialog gd = new GhostDialog(App.getApp().getConsole(), this);
				gd.show();

				return !gd.getFlagCancel();
			}
			else
			{
				for (final TempFile tf : getCurrentTempFiles())
					if (tf.requiresCleanup() && !tf.delete())
						AppLogger.firewall("Error deleting: " + tf);
			}

		return true;
	}

	/**
	 * Returns the name of a temperary file.
	 * 
	 * @param extension
	 *            is the temperary's file extension
	 * 
	 * @return the name of the file.
	 */
	private String getTempFileName(String extension)
	{
		// Example: root "tmp/", pid 42, ct 3 and ".tmp" give "tmp/wk42x3.tmp".
		// matchesTempFileNameTemplate relies on this layout.
		return root + NL_WK + pid + NL_X + ct + extension;
	}
    
    public static boolean matchesTempFileNameTemplate(String fileLocation) {
        // Matches anywhere in the path and ignores root and extension, so both "a/wk42x3.tmp" and
        // "wk1x2" match.
        String NL_TEMPLATE = ".*"+NL_WK+"\\d+"+NL_X+"\\d+.*";
        return fileLocation.matches(NL_TEMPLATE);
    }
    
	/**
	 * A temporary collection accessor method for this manager's temp files.
	 * 
	 * @return the temp files presently known to the manager
	 */
    private Collection<TempFile> getCurrentTempFiles() {
        // Ensure that a safe copy be handed out.
        return new ArrayList<TempFile>(tempFiles.values()); 
    }
}

package webtool.tfm;

import java.io.File;
import java.io.IOException;

import com.ellelia.util.AppLogger;

/**
 * A temporary file handed out by a {@link TempFileManager}. It remembers who it
 * was made for, whether it must be cleaned up at the end of the session, the
 * item it is a copy of (if any) and the state of the file when that copy was
 * last known to match the item, so that modified copies can be checked back in.
 */
public class TempFile
{
	/**
	 * Something that can write a modified temporary copy back to where it came
	 * from. An item set with {@link TempFile#setItem(Object)} that implements
	 * this interface is the file's updater.
	 */
	public interface Updater
	{
		/**
		 * Writes the contents of the temporary file back to its origin.
		 */
		void checkin(TempFile file) throws IOException;
	}

	private final TempFileManager manager;
	private final File file;
	private final String forWhom;
	private final boolean requireCleanup;
	private final int key;
	private boolean alwaysDelete = false;
	private Object item;
	/** last modification time and length of the file when it matched its origin; -1 if unknown */
	private long knownModified = -1;
	private long knownLength = -1;

	/**
	 * @param manager the manager that keeps track of the file
	 * @param file the file on disk (it need not exist yet)
	 * @param forWhom the location the file was made for
	 * @param requireCleanup whether the file must be cleaned up at session end
	 * @param key the key under which the manager finds the file
	 */
	public TempFile(TempFileManager manager, File file, String forWhom, boolean requireCleanup, int key)
	{
		this.manager = manager;
		this.file = file;
		this.forWhom = forWhom;
		this.requireCleanup = requireCleanup;
		this.key = key;
	}

	public File getFile()
	{
		return file;
	}

	public int getKey()
	{
		return key;
	}

	public String getForWhom()
	{
		return forWhom;
	}

	public void setAlwaysDelete(boolean alwaysDelete)
	{
		this.alwaysDelete = alwaysDelete;
	}

	/**
	 * @return true if the file is deleted at cleanup without asking the user
	 */
	public boolean alwaysDelete()
	{
		return alwaysDelete;
	}

	/**
	 * @return true if the file still exists on disk and must be cleaned up
	 */
	public boolean requiresCleanup()
	{
		return requireCleanup && file.exists();
	}

	/**
	 * Links this file to the item it is a copy of.
	 */
	public void setItem(Object item)
	{
		this.item = item;
	}

	public Object getItem()
	{
		return item;
	}

	/**
	 * @return the item as an updater, or null when the copy cannot be checked in
	 */
	public Updater getTempFileUpdater()
	{
		return (item instanceof Updater) ? (Updater) item : null;
	}

	/**
	 * Records the present state of the file as matching its origin.
	 */
	public void updateStatus()
	{
		knownModified = file.lastModified();
		knownLength = file.length();
	}

	/**
	 * @return true if the file changed since {@link #updateStatus()} was last called
	 */
	public boolean isModified()
	{
		if (knownModified < 0 || !file.exists())
			return false;
		return file.lastModified() != knownModified || file.length() != knownLength;
	}

	/**
	 * @return true if the file exists and its manager still knows it
	 */
	public boolean isValid()
	{
		return file.exists() && manager.tempFiles.get(Integer.valueOf(key)) == this;
	}

	/**
	 * Writes the file back to its origin through the updater, and forgets the
	 * file once it is written.
	 */
	public void checkin()
	{
		Updater updater = getTempFileUpdater();
		if (updater == null)
			return;
		try
		{
			updater.checkin(this);
			updateStatus();
			delete();
		}
		catch (IOException e)
		{
			AppLogger.logException(e);
		}
	}

	/**
	 * Deletes the file on disk, and forgets it once it is gone.
	 * 
	 * @return true if the file no longer exists
	 */
	public boolean delete()
	{
		boolean gone = !file.exists() || file.delete();
		if (gone)
			manager.remove(this);
		return gone;
	}

	/**
	 * Removes the file from its manager, deleting an unmodified copy on disk.
	 */
	public void remove()
	{
		if (file.exists() && !isModified())
			file.delete();
		manager.remove(this);
	}

	public String toString()
	{
		return file.getPath();
	}
}

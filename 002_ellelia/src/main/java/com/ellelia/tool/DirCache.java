/*
 * Lazily lists a directory's children, splitting them into subdirectories and files, each sorted
 * by name ignoring case. Subdirectories take child indexes 0..dirsize-1 and files follow them. The
 * first getChildCount or getIndexOfChild triggers the load, and refresh marks the cache so the
 * next such call loads again.
 */
package com.ellelia.tool;

import com.ellelia.util.ArraySorter;
import com.ellelia.util.Sorter;

import java.io.File;

public class DirCache extends FileCache {

	/**
	 * Shared by every instance and built on the first load that finds children.
	 */
	public static ArraySorter sorter = null;

	private boolean needsInit = true;
	private DirCache[] dirs;
	private FileCache[] files;
	private int size;
	private long lastModified;
	private int dirsize;
	private int fsize;

	public DirCache(File f) {
		super(f);
	}

	public boolean isLeaf() {
		return false;
	}

	/**
	 * This method does not load, so getChildCount must run first. Example: with 2 directories and
	 * 3 files, index 3 maps to files[1].
	 */
	public FileCache getChild(int i) {
		if (i < dirsize) {
			return dirs[i];
		}
		return files[i - dirsize];
	}

	private void load() {
		needsInit = false;
		lastModified = file.lastModified();
		String[] kids = file.list();
		// File.list returns null when the path is not a readable directory.
		if (kids == null || kids.length == 0) {
			dirs = null;
			files = null;
			size = 0;
			dirsize = 0;
			fsize = 0;
			return;
		}

		// Both arrays are sized for all entries, so only the first dirsize and fsize slots are
		// filled.
		dirs = new DirCache[kids.length];
		dirsize = 0;
		files = new FileCache[kids.length];
		fsize = 0;
		for (int i = 0; i < kids.length; i++) {
			File kid = new File(file, kids[i]);
			if (kid.isDirectory()) {
				dirs[dirsize++] = new DirCache(kid);
			} else {
				files[fsize++] = new FileCache(kid);
			}
		}
		if (sorter == null) {
			sorter = new ArraySorter(new Sorter() {
				public int compare(Object a, Object b) {
					return (((FileCache) a).getName()).compareToIgnoreCase(((FileCache) b).getName());
				}
			});
		}
		sorter.sort(dirs, dirsize);
		sorter.sort(files, fsize);
		size = dirsize + fsize;
	}

	public int getChildCount() {
		if (needsInit) {
			load();
		}
		return size;
	}

	/**
	 * Discards the loaded children if forced or if the directory changed since the
	 * last 'load'; returns whether they were discarded.
	 */
	public boolean refresh(boolean flush) {
		if (!needsInit) {
			long lm = file.lastModified();
			// A reload is forced by flush or by a changed directory timestamp.
			if (flush || lastModified != lm) {
				needsInit = true;
				dirs = null;
				files = null;
				return true;
			}
		}
		return false;
	}

	public int getIndexOfChild(Object obj) {
		if (needsInit) {
			load();
		}
		for (int i = 0; i < dirsize; i++) {
			// Matches by identity, so an equal but separate object gives -1.
			if (dirs[i] == obj) {
				return i;
			}
		}
		for (int i = 0; i < fsize; i++) {
			if (files[i] == obj) {
				return dirsize + i;
			}
		}
		return -1;
	}

	public String getName() {
		return file.getName();
	}
}

package com.ellelia.tool;

import com.ellelia.api.tool.IToolInput;

import java.io.File;

/**
 * A file node of a cached file tree, usable as a tool input. A plain file is a
 * leaf; {@link DirCache} holds the children of a directory.
 */
public class FileCache implements ToolUsable {

	protected File file;

	public FileCache(File f) {
		file = f;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return file.getName();
	}

	public boolean isLeaf() {
		return true;
	}

	/**
	 * A file has no children.
	 */
	public FileCache getChild(int i) {
		return null;
	}

	public int getChildCount() {
		return 0;
	}

	public int getIndexOfChild(Object obj) {
		return -1;
	}

	/**
	 * A file holds no loaded children, so there is nothing to discard.
	 */
	public boolean refresh(boolean flush) {
		return false;
	}

	/**
	 * Key 'f' gives the file name and 'F' the absolute path; other keys give null.
	 */
	public String getKeyValue(char key) {
		switch (key) {
		case 'f':
			return file.getName();
		case 'F':
			return file.getAbsolutePath();
		default:
			return null;
		}
	}

	public Object getSpecific() {
		return file;
	}

	public boolean setFileAliasing(boolean allow) {
		return false;
	}

	public IToolInput getToolInput() {
		return new ToolInputWrapper(this);
	}

	public String toString() {
		return file.getName();
	}
}

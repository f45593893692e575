/*
 * Wraps a java.io.File so it can serve as a tree node, a batch and tool input, and a serializable
 * element. iterate runs a tool on the wrapped file and then on each immediate child, wrapping each
 * child in a new adaptor whose parent branch is this one. writeOn and readFrom are paired: writeOn
 * emits the class name and then a versioned body, and readFrom maps that name, instantiates the
 * class and sets the parent branch before reading the body. The persistAsRelativePath flag decides
 * whether getPath, and therefore the stored file name, is relative or absolute.
 */
package webtool.file;

import com.ellelia.api.Context;
import com.ellelia.api.tool.IToolInput;
import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ActiveNode;
import com.ellelia.gui.ControlFactory;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DeserializationUtil;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.resources.ResourceElement;
import com.ellelia.util.resources.ResourceVisitor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Vector;

import javax.swing.event.TreeSelectionEvent;

/**
 * Provides a generic interface to access any Java File (i.e. a Directory, File,
 * UNIXLink).
 * 
 * @see java.io.File
 */
public class FileAdaptor implements ActiveNode, BatchUsable,ControlFactory,
		FileProvider, RelocatableBranch, ToolUsable, ResourceElement {

	/**
	 * Written by writeExternal; readExternal accepts versions 1 through 4.
	 */
	private static final int VERSION = 4;

	File file;
	/**
	 * Not written by writeExternal; readFrom assigns it before readExternal, so it is already set
	 * when FileUtil.getBaseFile(this) runs during deserialization.
	 */
	private transient Branch parentBranch;


	/**
	 * When true, getPath returns getRelativePath, so the serialized file name is relative.
	 */
	private boolean persistAsRelativePath;

	public FileAdaptor() {
		// The resulting name is empty, so isEmptyFile returns true and toString returns an empty
		// string.
		this(new File(""));
	}

	public FileAdaptor(File f) {
		file = f;
	}

	public FileAdaptor(File f,Branch branch) {
		file = f;
		parentBranch = branch;
	}

	public void doSelect(TreeSelectionEvent e) { // do nothing
	}

	public void doActivate() {// do nothing by default
	}

	public void doPopup(Component invoker, MouseEvent event) {// do nothing by
		// default
	}

	public Component createControl() {
		return new FileAdaptorControl(this);
	}

	public File getFile() {
		return file;
	}

	public Branch getParentBranch() {
		return parentBranch;
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public Reader getReader() throws IOException {
		return new FileReader(file);
	}

	public String getKeyValue(char key) {
		// Keys 'f' and 'F' give the name and the absolute path, 'l' always gives "1", and any
		// other key returns null.
		switch (key) {
		case 'f':
			return file.getName();

		case 'F':
			return file.getAbsolutePath();

		case 'l':
			return "1";
		}
		return null;
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	public String getRelativePath() {
		try {
			// With no base file the canonical path is returned; an IOException is logged and falls
			// back to the absolute path.
			File parent = FileUtil.getBaseFile(this);
			return (parent == null) ? file.getCanonicalPath() : FileUtil
					.getRelativePath(parent, file);
		} catch (IOException e) {
			AppLogger.logException(e);
			return file.getAbsolutePath();
		}
	}

	public String getPath() {
		if (persistAsRelativePath)
			return getRelativePath();
		return getAbsolutePath();
	}

	public boolean getPersistAsRelativePath() {
		return persistAsRelativePath;
	}

	public void setPersistAsRelativePath(boolean persist) {
		persistAsRelativePath = persist;
	}

	public Object getSpecific() {
		return file;
	}

	/**
	 * @return true if the name of the file is an empty string otherwise false.
	 */
	public boolean isEmptyFile() {
		if (file.getName().length() == 0) {
			return true;
		}
		return false;
	}

	public void setFile(File theFile) {
		file = theFile;
	}

	/**
	 * Ignore aliasing - fileAdaptor is always considered to be resolved.
	 */
	public boolean setFileAliasing(boolean aliasing) {
		// always return false as file cannot be aliased.
		return false;
	}

	public String toString() {
		String ret;
		if (file.getName().length() != 0) {
			try {
				// Canonicalization can fail on I/O, in which case the plain File.toString form is
				// used.
				ret = file.getCanonicalPath();
			} catch (IOException e) {
				ret = file.toString();
			}
		} else {
			ret = "";
		}
		return ret;
	}

	// BatchUsable
	public boolean iterate(Tool tool, BatchContext batchContext,Context context)
	throws InterruptedException {

		boolean ret = true;
		// Note: the wrapped file should NOT be recursed.

		Thread.yield();

		// Thread.interrupted clears the flag, so it is rethrown as an exception to stop the batch
		// at the next directory entered.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}

		// The tool runs on this adaptor first; its result seeds the return value, but the children
		// are still processed whatever it returns.
		ret = ToolUtil.isSuccess(tool, this, batchContext,context);
		// we have to let the tool decide
		// whether to continue processing or
		// not
		File[] list = file.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, and then only the tool's
		// result for this file is returned.
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
			    FileAdaptor child = new FileAdaptor(list[i]);
				child.setParentBranch(this);
			    boolean success=true;
			    // A wrapped child goes to the tool inside a BatchWrapper and is not descended
			    // here; otherwise a recursive context calls child.iterate, which runs the tool on
			    // the child before its own entries. For example, a directory a holding b, which
			    // holds c, visits a, b, c.
			    if(tool.wrapBatchUsable(child)) {
			        success=ToolUtil.isSuccess(tool,new BatchWrapper(child),batchContext,context);
			    } else { // the tool does not wrap the child, iterate into the children if necessary
			        if(batchContext.isRecursive()) {
					    success=child.iterate(tool,batchContext,context);
			        } else {
			            success=ToolUtil.isSuccess(tool,child,batchContext,context);
			        }
			    }
				// One failure makes the overall result false, but later siblings are still
				// visited.
				if (!success)
					ret = false;
			}
			return ret;
		} else {
			return ret;
		}
	}

	public boolean hasNestedItems() {
		File[] list = file.listFiles();
		// Plain files and empty or unreadable directories report no nested items.
		if (list == null || list.length == 0) {
			return false;
		}
		return true;
	}

	public boolean contains(ToolUsable usable, boolean recurse) {
		return false;
	}

	public Vector<String> getArguments() {
		return null;
	}

	public boolean isDirectory(){
		return file.isDirectory();
	}

	private static String mapClassName(String className) {
		return FileUtil.mapFileAdaptorClassName(className);
	}

	public static FileAdaptor readFrom(SerializationInput in, Branch parent) throws IOException,
			ClassNotFoundException {
		in.startClass();
		String className = in.readClassName();
		// handle package changes
		className = mapClassName(className);
		try {
			// Created through the no-argument constructor, so any mapped subclass must provide
			// one.
			FileAdaptor fileAdaptor = (FileAdaptor) Class.forName(className).newInstance();
			fileAdaptor.setParentBranch(parent);
			fileAdaptor.readExternal(in);
			in.endClass();
			return fileAdaptor;
		} catch (InstantiationException e) {
			// Reflection failures keep only their message when converted to IOException.
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		byte version = in.readByteVersion();
		String fileName;
		switch (version) {
		case 4:
			// Falls through into the version 2 and 3 handling once the flag has been read.
			persistAsRelativePath = in.readBoolean("persistAsRelativePath");
		case 2:
		case 3:
			fileName = in.readString("fileName");
			// Stored backslashes become the platform separator, so paths written on Windows
			// resolve elsewhere.
			fileName = fileName.replace('\\', File.separatorChar);
			file = new File(fileName);
			DeserializationUtil.createdObject(in, this);
			if (version > 2 && version < 4) { // these versions did not store the flag, derive it from the path
				persistAsRelativePath = !file.isAbsolute();
			}
			break;
		case 1:
			fileName = in.readString("fileName");
			fileName = fileName.replace('\\', File.separatorChar); // normalize stored separators to the platform's
			file = new File(fileName);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		// A relative name is resolved against the directory of the base file: stored "data/x.txt"
		// with base file /proj/p.xml becomes /proj/data/x.txt. For version 2 the flag stays false.
		if (!file.isAbsolute()) {
			// attempt to set file with baseLocation from branch
			File baseFile = FileUtil.getBaseFile(this);
			if (baseFile != null) {
				file = new File(baseFile.getParentFile(), fileName);
			}
		}
	}

	public void setParentBranch(Branch source) {
		parentBranch = source;
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		// The field order must match readExternal version 4: the flag first, then the file name.
		out.writeBoolean(persistAsRelativePath, "persistAsRelativePath");
		out.writeString(this.getPath(),"fileName");
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	public boolean equals(Object o) {
		if (!(o instanceof FileAdaptor)) {
			return false;
		}
		FileAdaptor other = (FileAdaptor) o;
		// Only the wrapped files are compared; the parent branch and the flag are ignored.
		return FileUtil.equals(file, other.file);
	}

	public int hashCode() {
		return file.hashCode();
	}

	public void accept(ResourceVisitor visitor) {
		visitor.visit(file);
	}

	// implements ToolUsable
	public IToolInput getToolInput() {
		return new ToolInputWrapper(this);
	}

}

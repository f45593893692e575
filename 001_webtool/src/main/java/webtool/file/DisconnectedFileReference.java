/*
 * Stores a file path, either absolute or relative to a base file, and turns it back into a File
 * for a given Branch. Relative paths are resolved against a base file found through getBaseFile's
 * chain of fallbacks. Before each write, a relative path is re-expressed against the current base
 * so it still names the same file, and the ChangeListeners are told. Reading creates an instance
 * of the class named in the stream and lets readExternal fill the two persisted fields.
 */
package webtool.file;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.AppTestManager;
import webtool.app.WebtoolConstants;

/**
 * This class provides a means to serialize your references to Files without
 * creating a relationship between the two objects. Meaning that if you store
 * the filePath in the serialization store and resolve this DisconnectedFileReference
 * after its creation, your DisconnectedFileReference will not keep track of changes
 * to the Branch's BaseLocation.
 */
public class DisconnectedFileReference {

	private static final int VERSION=1;

	/**
	 * Absolute path, or a path relative to the base file when persistAsRelativePath is set; null
	 * means no file.
	 */
	private String filePath;
	private boolean persistAsRelativePath;

	/**
	 * Transient, so it is null after standard Java deserialization; addChangeListener and
	 * alertListeners both allow for that.
	 */
	private transient Vector listeners = new Vector();
	/**
	 * Base file cached by getRelativePathFromAbsolutePath and getUpdatedRelativePath;
	 * getUpdatedRelativePath treats it as the base the stored relative path was computed against.
	 */
	private transient BaseFile baseFile;

	public DisconnectedFileReference() {}

	/**
	 * Returns null when no path is set, or when a relative path cannot be resolved because no base
	 * file was found.
	 */
	public File getFile(Branch branch) {
		File ret=null;

		if(filePath!=null) {
			if(persistAsRelativePath) {
				String absolutePath=getAbsolutePathFromRelativePath(filePath,branch);
				if(absolutePath!=null) {
					ret=new File(absolutePath);
				}
			} else {
				ret=new File(filePath);
			}
		}

		return ret;
	}
	/**
	 * When relPath is true the absolute form is converted against the branch's base file, and that
	 * conversion yields null if no base file exists or the relative path cannot be computed.
	 */
	String getResolvedPath(File file,boolean relPath,Branch branch) {
		String ret=file.getAbsolutePath();
		if(relPath) {
			ret=getRelativePathFromAbsolutePath(ret,branch);
		}
		return ret;
	}
	/**
	 * Tries the branch's base location, then the registered one, then the test-suite file from
	 * AppTestManager, then the app's base location. A candidate is kept only if it is a BaseFile,
	 * so a non-file base at an earlier step falls through to the app's location; null when none
	 * qualify.
	 */
	private BaseFile getBaseFile(Branch branch) {
		BaseFile baseFile=null;

		BaseLocation base=BranchUtil.getBaseLocation(branch);
		if(base==null) {
			base=BaseLocationUtil.getRegisteredBaseLocation();
		}
		if(base==null) {
			AppTestManager atm=(AppTestManager)AppFeatureProvider.getAppFeature(AppTestManager.class);
			base=atm.getFileForTestSuite();
		}

		if(base instanceof BaseFile) {
			baseFile=(BaseFile)base;
		}

		if(baseFile==null) { // if we still have nothing, fall back to the app's base location
			base=App.getApp().getBaseLocation();
			if(base instanceof BaseFile) {
				baseFile=(BaseFile)base;
			}
		}
		return baseFile;
	}
	String getRelativePathFromAbsolutePath(String absolutePath,Branch branch) {
		String ret=null;
		// Assigning the field rather than a local records this base, so a later updateFilePath
		// resolves the stored relative path against it.
		baseFile=getBaseFile(branch);
		if(baseFile!=null) {
			try {
				ret=FileUtil.getRelativePath(baseFile.getFile(),new File(absolutePath));
			} catch(IOException ioe) {
				AppLogger.logException(ioe);
			}
		} else {
			AppLogger.firewall("Could not find baseFile");
		}
		return ret;
	}
	String getAbsolutePathFromRelativePath(String relPath,Branch branch) {
		String ret=null;
		BaseFile bf=getBaseFile(branch);

		if(bf!=null) {
			ret=FileUtil.getAbsolutePathFromRelative(bf.getFile(),relPath);
			try {
				ret=new File(ret).getCanonicalPath();
			} catch(IOException ioe) { // unable to get the canonical path
				String args[]={bf.getFile().toString(),relPath};
				AppLogger.showMessage(WebtoolConstants.get("unable.to.resolve.path.compound",args));
				// After the message is shown, the caller gets the stored text back unchanged
				// instead of null.
				ret=relPath; // Assume that the relative path was incorrect and the entered path was absolute
			}
		} else {
			AppLogger.firewall("Could not find baseFile");
		}
		return ret;
	}

	/**
	 * Only relative paths are rewritten, and listeners are alerted even when the rewritten path
	 * equals the old one.
	 */
	private void updateFilePath() { // internal method
		if(StringUtil.hasContent(filePath)) {
			if(persistAsRelativePath) {
				filePath=getUpdatedRelativePath(filePath,null); // make the path relative to the current baseFile
				alertListeners();
			}
		}
	}
	/**
	 * Resolves relPath against the cached base, then looks the base up again and re-expresses the
	 * same absolute file against it. For example, with a cached base /a/proj and a current base
	 * /a/other, data/x.txt becomes /a/proj/data/x.txt and then a path relative to /a/other. If the
	 * lookup fails or throws, relPath comes back as given.
	 */
	private String getUpdatedRelativePath(String relPath,Branch branch) { // internal method
		String ret=relPath;
		if(baseFile==null) {
			baseFile=getBaseFile(branch);
		}
		if(baseFile!=null) {
			try {
				String absolute=FileUtil.getAbsolutePathFromRelative(baseFile.getFile(),relPath);
				baseFile=getBaseFile(branch);
				if(baseFile!=null) {
					ret=FileUtil.getRelativePath(baseFile.getFile(),new File(absolute));
				}
			} catch(IOException ioe) {
				AppLogger.logException(ioe);
			}
		} else {
			AppLogger.firewall("Could not find baseFile");
		}
		return ret;
	}
	public String getFilePath() {
		return this.filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath=filePath;
	}
	public boolean getPersistAsRelativePath() {
		return this.persistAsRelativePath;
	}
	public void setPersistAsRelativePath(boolean persistAsRelativePath) {
		this.persistAsRelativePath=persistAsRelativePath;
	}

	/**
	 * Null whenever getFile is null; otherwise the resolved file is wrapped together with the
	 * branch and this object's relative flag.
	 */
	public RelativeLocation toRelativeLocation(Branch branch) {
		RelativeLocation ret;
		File theFile=getFile(branch);
		if(theFile!=null) {
			ret=new RelativeLocation(new BaseFile(theFile),branch,persistAsRelativePath);
		} else {
			ret=null;
		}
		return ret;
	}
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeIntVersion(VERSION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(1);
		updateFilePath(); // update this reference whenever it is going to be exposed (passed around, stored, copies, etc...)
		FileUtil.writeUTF(out,this.filePath,"filePath");
		out.writeBoolean(persistAsRelativePath,"persistAsRelativePath");
	}
	/**
	 * The class name in the stream decides the instance type, so that class needs an accessible
	 * no-argument constructor and must be a DisconnectedFileReference; the int version read here
	 * is not checked.
	 */
	public static DisconnectedFileReference readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		in.startClass(); // DisconnectedFileReference
		in.readIntVersion();
		String name=in.readClassName();

		DisconnectedFileReference reference;
		try {
			Class referenceClass=Class.forName(name);
			reference=(DisconnectedFileReference)referenceClass.newInstance();
		} catch(InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch(IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}
		reference.readExternal(in);
		in.endClass(); // DisconnectedFileReference
		return reference;
	}
	protected void readExternal(SerializationInput in) throws IOException {
		int version=in.readByteVersion();
		// Only byte version 1 passes this check, before any field is read.
		if(version>VERSION||version<1) {
			throw new UnsupportedVersion(version);
		}

		switch(version) {
			case 1:
				this.filePath=FileUtil.readUTF(in,"filePath");
				this.persistAsRelativePath=in.readBoolean("persistAsRelativePath");
			break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		if(listeners==null) {
			listeners=new Vector();
		}
		listeners.add(listener);
	}
	protected void alertListeners() {
		alertListeners(new ChangeEvent(this));
	}
	protected void alertListeners(ChangeEvent e) {
		if(listeners!=null) {
			Iterator it=listeners.iterator();
			while(it.hasNext()) {
				ChangeListener listener=(ChangeListener)it.next();
				listener.stateChanged(e);
			}
		}
	}
}

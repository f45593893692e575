package webtool.stream;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.PathExpander;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.IconFullNameProvider;
import com.ellelia.gui.IconNameProvider;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.util.AppLogger;
import com.ellelia.util.FillwildException;
import com.ellelia.util.NamedObject;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import webtool.app.WebtoolConstants;

/**
 * FileStreamWriter takes whatever bytes are inbound and writes them out to the
 * filesystem of the machine which this is running on.
 */
public class FileStreamWriter extends OutputStreamWrapper
	implements ControlFactory, ResetNeeder,
	NamedObject, IconNameProvider, IconFullNameProvider, BatchContextUser
{
	private static final String NL_FILE_WRITER = "FileWriter";
	private static final String NL_GIF = ".gif";

	/**
	 * The <code>getIconFullName()</code> method's return value.
	 */
	public static final String ICON_FULL_NAME =
		NL_FILE_WRITER + NL_GIF;

	private static final String NL_FILE_STREAM_WRITER = "FileStreamWriter";

	private static final String NL_TRAFFIC = "_Traffic";

	private static final int version = 4;

	/**
	 * The <code>getIconName()</code> method's return value.
	 */
	public static final String DEFAULT_ICON =
		NL_FILE_WRITER;

	private FileWriterProperties properties;
	
	/**
	 * This default resolver stays in use until a non-null batch context replaces it.
	 */
	private VariableResolver _resolver = VariableResolverUtil.getDefaultResolver();	
	
	/**
	 * Default constructor
	 */
	public FileStreamWriter() {
		// No stream exists yet; resetStream opens one on the resolved output file.
		super(null);
		properties = new FileWriterProperties(this);
		properties.setTargetPattern(FileWriterProperties.NL_B_TXT);
	}

	/**
	 * @see webtool.stream.ResetNeeder#reset()
	 */
	public void reset() {
		resetStream();
	}

	/** 
	 * @see webtool.stream.BatchContextUser#setBatchContext(com.ellelia.tool.BatchContext)
	 */
	public void setBatchContext(BatchContext bc)
	{
		// A null context keeps the current resolver rather than reverting to the default.
		if (bc != null) {
			_resolver = new BatchVariableResolver(bc);
		}
	}

	/**
	 * Gets the target directory.
	 */
	public RelativeLocation getTargetDirectory() {
		return properties.getTargetDirectory();
	}

	/**
	 * Sets the target directory.
	 */
	public void setTargetDirectory(RelativeLocation dir) {
		properties.setTargetDirectory(dir);
	}

	/**
	 * Gets the target pattern.
	 */
	public String getTargetPattern() {
		return properties.getTargetPattern();
	}

	/**
	 * Sets the target file pattern to use.
	 */
	public void setTargetPattern(String pattern) {
		properties.setTargetPattern(pattern);
	}

	/**
	 * Closes the current stream and opens a new one on the output file,
	 * backing up an existing file first when requested.
	 */
	public void resetStream() {
		// Close the previous stream before reopening, so its pending bytes reach the old file and
		// its handle is released.
		if (stream != null) {
			try {
				stream.close(); // implicit flush()
				stream = null;
			} catch (IOException e) {
				AppLogger.showMessage(WebtoolConstants.get("cannot.close.stream"));
				AppLogger.logException(e);
			}
		}
		File outFile = null;
		// The apply-in-progress flag is not serialized but takes part in
		// FileWriterProperties.equals.
		properties.setInDoApply(true);
		outFile = getOutputFile(true);

		if (outFile != null) {

			// Back up only when backups are on, the file already exists, and the pattern does not
			// demand unique names.
			if (properties.getBackup() && outFile.exists()
				&& !PathExpander.requiresUnique(properties.getAbsoluteTargetPattern(_resolver))) {
				// For example, out.txt is backed up as out.txt.bak in the same directory. An older
				// backup is deleted first so the copy replaces it.
				File bakFile = new File(outFile.getParentFile(), outFile.getName() + FileWriterProperties.NL_BAK);
				if (bakFile.exists()) {
					bakFile.delete();
				}
				// A failed copy is reported, but the output stream is still opened.
				try {
					FileUtil.copy(outFile, bakFile);
				} catch (IOException e) {
					AppLogger.showMessage(
						WebtoolConstants.get("error.copying.file.compound", outFile.getAbsoluteFile()));
					AppLogger.logException(e);
				}
			}

			try {
				// The stream is opened only when checkTargetDir succeeds. Otherwise it stays null,
				// and the append flag decides between appending and truncating.
				if (properties.checkTargetDir(_resolver))
					stream = new FileOutputStream(outFile, properties.getAppend());
			} catch (FileNotFoundException e) {
				AppLogger.showMessage(
					WebtoolConstants.get("cannot.create.output.compound2", outFile.getAbsolutePath()));
				AppLogger.logException(e);
			}
		}
	}

	/**
	 * Return the user interface for this writer; it is an instance of
	 * FileStreamWriterControl
	 * 
	 * @return the control component
	 */
	public Component createControl() {
		return new FileStreamWriterControl(this, properties);
	}

	/**
	 * Gets the output file.
	 * @param complain if a warning message should be shown when
	 * the target file pattern has not been specified
	 * @return the output file, or null if the target pattern is empty or
	 * cannot be expanded
	 */
	public File getOutputFile(boolean complain)
	{

	   try 
		{
		   // This is the outermost Tool's name plus "_Traffic". With no Tool ancestor, string
		   // concatenation gives "null_Traffic".
		   String fileName = properties.getParentTestName();
		   fileName += NL_TRAFFIC;
		  
		   File originalFile = null; 
		
		   String targetPattern = properties.getAbsoluteTargetPattern(_resolver);
		   String targetDirectory = properties.getAbsoluteTargetDirectory(_resolver);
		   
		   // A null or empty resolved pattern yields no file. The dialog is shown only when
		   // complain is true.
		   if( targetPattern == null || targetPattern.length() == 0 ){
			  if( complain ){
			     // print a message
			     JOptionPane.showMessageDialog(
				        App.getAppConsole(),                
				        WebtoolConstants.get("requires.non.empty.compound", FileStreamWriter.class.getName()),
				        App.getAppName(),                                       
				        JOptionPane.ERROR_MESSAGE);
			  }
			  return null;
		   }
		   
		   
		   PathExpander pathExpander = new PathExpander(fileName, fileName);
		   // This path will be relative if PathExpander returns a path with no directory
		   fileName = FileUtil.deriveFileName(pathExpander.getExpandedPath(
		         targetPattern, targetDirectory));
		  
		   // Directory precedence: the resolved target directory first, then the base file's
		   // directory, then the user's home directory.
		   String parentDir = targetDirectory;
		   if( properties.getOverrideInputDir() || originalFile == null  || originalFile.getParent() == null ){
		      // fall back to the base file's directory, or the home directory
		      if( parentDir == null ){
			     File base = FileUtil.getBaseFile(this);
			     if( base == null ){
					File home = FileSystemView.getFileSystemView().getHomeDirectory();  
					parentDir = home.getPath();
				 } else {
				    // The base may be a file, so its parent directory is used instead.
				    if( ! base.isDirectory() ){
				       base = base.getAbsoluteFile().getParentFile();
				    }
				    // getPath() is not canonical and doesn't include the last slash
				    parentDir = base.getPath();
				 }
			  }
		   } else {
			  // getPath() is not canonical and doesn't include the last slash
			  parentDir = originalFile.getParent();
		   }
		   return FileUtil.attemptCanonicalFile(
				    /*
				     * attemptCanonicalFile is needed in cases where parentDir
					 * ends in "." and the fileName has no path component so
					 * File isn't normalized
					 */
				    new File(FileUtil.attemptCanonicalPath(new File(parentDir)), fileName)
				 );
		} catch (FillwildException e) {
			// A pattern that cannot be expanded is logged and treated as having no output file.
			AppLogger.logException(e);
			return null;
		}
	}

	public String getStreamTypeName() {
		return NL_FILE_STREAM_WRITER;
	}

	/*-----------------------------------------------------------------------------------
	 * I/O Support
	 *-----------------------------------------------------------------------------------*/

	/**
	 * Reads this object from the specified input source.
	 * 
	 * @param in the input source.
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		// Formats newer than this class can read are rejected before any field is consumed.
		int ver = in.readIntVersion();
		if (ver > version)
			throw new UnsupportedVersion(ver);
		else {
			switch (ver) {
				case 4 :

					// Format 4 holds only the properties, matching what writeExternal writes.
					properties = FileWriterProperties.readFrom(in, this);
					break;

				case 3 :
					{
						// Format 3 stored one output path. It is split into the file name, which
						// becomes the pattern, and the parent, which becomes the target directory.
						// For example, "logs/out.txt" gives pattern "out.txt" and relative
						// directory "logs".
						String outputFileName = FileUtil.readUTF(in, "outputFileName");
						if (outputFileName != null) {
							File outputFile = new File(outputFileName);
							boolean persistAsRelativePath = !outputFile.isAbsolute();
							File base = FileUtil.getBaseFile(this);
							properties.setTargetPattern(outputFile.getName());
							String path = outputFile.getParent();
							// A relative file whose parent matches the base file's parent is
							// re-resolved through resolveFileName.
							if (persistAsRelativePath
								&& base != null
								&& path != null
								&& outputFile.getParent().equals(base.getParent())) {
								path = FileUtil.resolveFileName(persistAsRelativePath, this, outputFile);
							}
							properties.setTargetDirectory(new RelativeLocation(path, this, persistAsRelativePath));
						}
					}
					super.readExternal(in);
					break;

				case 2 :
					// Deliberate fall-through: format 2 holds the wrapper's data followed by the
					// obsolete format-1 fields.
					super.readExternal(in);

				case 1 :
					// obsolete fields, read and discarded
					in.readString("lastDirectory");
					in.readBoolean("appendToFile");
					in.readString("outputFileName");
					break;

				default :
					throw new UnsupportedVersion(ver);
			}
		}
	}

	/**
	 * Writes this object to the specified output destination.
	 * 
	 * @param out the output destination.
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		// Format 4 is always written; older formats are only read.
		out.writeIntVersion(version);

		properties.writeOn(out);
	}

	/**
	 * Checks if an object is equal to this. All the attributes of this object
	 * and the supplied object must be equal to claim that both are equal
	 * 
	 * @param obj the object with which this should be compared
	 * @return true if specified object is equal to this object, false otherwise
	 */
	public boolean equals(Object obj) {
		// Equality depends only on the properties, not on the open stream or the resolver.
		if (!(obj instanceof FileStreamWriter))
			return false;

		FileStreamWriter other = (FileStreamWriter) obj;

		return (properties.equals(other.getProperties()));

	}

	/**
	 * Writes an array of bytes.
	 * 
	 * @param b the array of bytes
	 * @throws IOException if I/O exceptions occur
	 */
	public void write(byte[] b) throws IOException {
		// All writes pass through unchanged to the wrapped stream, which is null until resetStream
		// opens one.
		super.write(b);
	}

	/**
	 * Writes part of an array of bytes.
	 * 
	 * @param b the array of bytes
	 * @param off the offset
	 * @param len the length
	 * @throws IOException if I/O exceptions occur
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		super.write(b, off, len);
	}

	/**
	 * Writes a single byte.
	 * 
	 * @param b - byte to be written
	 * @throws IOException if it fails to write the specified byte
	 */
	public void write(int b) throws IOException {
		super.write(b);
	}

	/**
	 * Returns the default icon name.
	 * 
	 * @return icon name
	 */
	public String getIconName() {
		return DEFAULT_ICON;
	}

	/**
	 * Retrieves the properties for this tool
	 * @return FileWriterProperties
	 */
	public FileWriterProperties getProperties(){
		return properties;
	}
	
	/** 
	 * @see com.ellelia.util.NamedObject#getName()
	 */
	public String getName() {
		return NL_FILE_STREAM_WRITER;
	}

	/** 
	 * @see com.ellelia.util.NamedObject#setName(java.lang.String)
	 */
	public void setName(String name) {}
	
	/** 
	 * @see com.ellelia.gui.IconFullNameProvider#getIconFullName()
	 */
	public String getIconFullName() {
		return ICON_FULL_NAME;
	}
}

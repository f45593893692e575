package com.ellelia.file;

import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ReflectionUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolverUtil;

import java.awt.Color;
import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.xml.sax.InputSource;

public class FileUtil {
	
	private static final String UTF8_ENCODING = "UTF8"; //$NON-NLS-1$

	/**
	 * This character sequence represents the parent directory on a file system.
	 * Presently, this is the same for both Windows and UNIX.
	 */
	private static final String PARENT_DIR = ".."; //$NON-NLS-1$

	/**
	 * This character sequence represents the current directory on a file system.
	 * Presently, this is the same for both Windows and UNIX.
	 */
	private static final String DOT = "."; //$NON-NLS-1$

	private static final String WINDOWS_PREFIX = "Win"; //$NON-NLS-1$

	private static final String OS_NAME_PROPERTY = "os.name"; //$NON-NLS-1$

	private static final String CLASS_PATH_PROPERTY = "java.class.path"; //$NON-NLS-1$

	private static final String BACKUP_EXTENSION = ".bak"; //$NON-NLS-1$
	
	private static final int VERSION = 1;

	protected static final String NL_WRITE_ON = "writeOn"; //$NON-NLS-1$

	protected static final String NL_READ_FROM = "readFrom"; //$NON-NLS-1$
	
	private static final String FILE_URL_PREFIX = "file:"; //$NON-NLS-1$
	
	private static final String HTTP_PREFIX = "http:"; //$NON-NLS-1$
	
	private static final String HTTPS_PREFIX = "https:"; //$NON-NLS-1$
	
	private static final String PROTOCOL_SEPARATOR = "://"; //$NON-NLS-1$
	
	private static final String DOUBLE_SLASH = "//"; //$NON-NLS-1$

	/**
	 * System property holding Java's default network read timeout. When it is set,
	 * contents are read directly, without a separate timeout thread.
	 */
	private static final String READ_TIMEOUT_PROPERTY = "sun.net.client.defaultReadTimeout";
	
	private static final String PARASOFT_FILE_ADAPTOR_CLASS = "com.ellelia.file.FileAdaptor"; // $NON-NLS$

	private static final String WEBTOOL_FILE_ADAPTOR_CLASS = "webtool.file.FileAdaptor"; // $NON-NLS$

	/**
	 * This message is not translatable.
	 */
	private static final String UNSUPPORTED_ENCODING_MESSAGE = "threw an unsupported encoding exception:"; //$NON-NLS-1$

	private static final int NOT_FOUND = -1;
	
	protected static boolean usingWindows = false;
	static {
		// Only the first three characters of os.name are compared, ignoring case, so any name
		// starting with "Win" selects Windows behaviour. The value is fixed once, at class load.
		String osNamePrefix = System.getProperty(OS_NAME_PROPERTY).substring(0, WINDOWS_PREFIX.length());
		if (osNamePrefix.equalsIgnoreCase(WINDOWS_PREFIX)) {
			usingWindows = true;
		} else {
			usingWindows = false;
		}
	}
	
	
	/**
	 * Returns the canonical file path for the given file object, or the absolute
	 * file path if an exception is thrown when trying to get the canonical path.
	 * 
	 * @param aFile
	 * The file from which you need a canonical path.
	 * 
	 * @return
	 * The canonical path of the file. If an exception is obtained trying to
	 * get the path, the absolute path will be returned.
	 */
	public static String attemptCanonicalPath(File aFile){
		String result = null;
		
		try{
			result = aFile.getCanonicalPath();
		}catch(IOException e){
			result = aFile.getAbsolutePath();
		}
		
		return result;
	}	

	/**
	 * Returns the canonical file for the given file object, or the absolute
	 * file if an exception is thrown when trying to get the canonical file.
	 * 
	 * @param aFile
	 * The file from which you need a canonical file.
	 * 
	 * @return
	 * The canonical file. If an exception is obtained trying to
	 * get the file, the absolute file will be returned.
	 */
	public static File attemptCanonicalFile(File aFile){
		File result = null;

		try{
			result = aFile.getCanonicalFile();
		}catch(IOException e){
			result = aFile.getAbsoluteFile();
		}

		return result;
	}	
	
	
	/**
	 * A test for file equality
	 */
	public static boolean equals(File one, File two) {
		if (one == null && two == null) {
			return true;
		}
		if (one != null && two == null) {
			return false;
		}
		if (one == null) {
			return false;
		}
		try {
			// Canonical paths make "a/../b" and "b" equal. If canonicalization fails, absolute
			// paths are compared instead.
			return one.getCanonicalPath().equals(two.getCanonicalPath());
		} catch (IOException ioe) {
			return one.getAbsoluteFile().equals(two.getAbsoluteFile());
		}
	}

	/**
	 * Method using Windows or not.
	 */

	public static boolean usingWindows() {
		return usingWindows;
	}
	
	/**
	 * Given a class, try to find the file object associated with it on the
	 * system in which we're running. On error, return null.
	 */
	public static File findClassFile(Class<?> theClass) {
		String cp = System.getProperty(CLASS_PATH_PROPERTY);
		StringTokenizer tokenizer = new StringTokenizer(cp, File.pathSeparator);
		File f;
		String s = theClass.getName().replace('.', File.separatorChar) + ".class"; //$NON-NLS-1$
				
		do {
			// Entries are tried in class-path order and the first existing file wins. A jar entry
			// never matches, because no file exists beneath a jar's path.
			if (!tokenizer.hasMoreTokens()) {
				return null;
			}

			String path = tokenizer.nextToken();
			f = new File(path, s);
		} while (!f.exists());

		return f;
	}
	
	public static File findClassFile2(Class<?> theClass) {
		String className = FileUtil.getSimpleClassName(theClass) + ".class"; //$NON-NLS-1$
		// getResource with a bare name is resolved against the class's own package. The URL path
		// is escaped (a space is %20), so it is decoded before the File is built. A class inside a
		// jar yields a path that does not exist, and so null.
		URL url = theClass.getResource(className);
		
		File file = new File(urlDecode( url.getFile()));
		if (file.exists()) {
			return file;
		} else {
			return null;
		}
	}
	
	/**
	 * Find the class associated with a file.
	 */
	public static Class<?> findClass(File file) {
		try {
			String filepath = file.getCanonicalPath();
			String cp = System.getProperty(CLASS_PATH_PROPERTY);
			StringTokenizer tokenizer = new StringTokenizer(cp, File.pathSeparator);
			while (tokenizer.hasMoreTokens()) {
				try {
					String path = tokenizer.nextToken();
					File f = new File(path);
					String cpath = f.getCanonicalPath();
					String n = null;
					if (usingWindows) {
						// On Windows the class-path prefix is matched ignoring case.
						if (StringUtil.startsWithIgnoreCase(filepath, cpath)) {
							n = filepath.substring(cpath.length());
						}
					} else {
						if (filepath.startsWith(cpath)) {
							n = filepath.substring(cpath.length());
						}
					}
					if (n != null) {
						// Example: /cp/com/x/Y.class under entry /cp leaves "com/x/Y.class", then
						// "com/x/Y", then com.x.Y.
						if ((n.startsWith("/")) || (n.startsWith("\\"))) { //$NON-NLS-1$ //$NON-NLS-2$
							n = n.substring(1);
						}
						// now remove the trailing extension... presumes that '.class' is
						// on the end.
						int x = n.lastIndexOf('.');
						if (x >= 0) {
							n = n.substring(0, x);
						}
						n = n.replace('/', '.');
						n = n.replace('\\', '.');
						try {
							// The first entry whose prefix matches and whose class loads wins. A
							// name that cannot be loaded moves on to the next entry.
							return Class.forName(n);
						} catch (NoClassDefFoundError ncde) {
							AppLogger.logException(ncde);
						} catch (ClassNotFoundException cnfe) {
							// ignore this
						}
					}
				} catch (IOException fnfe) {
					AppLogger.logException(fnfe);
				}
			}

			return null;
		} catch (IOException cpioe) {
			AppLogger.logException(cpioe);
			return null;
		}
	}

	/**
	 * Find the BLDROOT from the BLDROOT system property. If it is not set,
	 * go four levels up from the class file of FileUtil; return null if that fails.
	 */
	public static File findBLDROOT() {
		String bldrootProperty = "BLDROOT"; //$NON-NLS-1$
		String bldroot = System.getProperty(bldrootProperty);
		if (bldroot == null || bldroot.length() <=0) { // doesn't matter where this exists ...
			// The class-path walk only finds classes that sit in directories. When it fails, the
			// class loader's URL is tried instead.
			File file = findClassFile(FileUtil.class);
			if(file == null){
				file = findClassFile2(FileUtil.class);
			}
			// Four parents up from the class file: /b/classes/com/ellelia/file/FileUtil.class
			// gives /b. A path too short for four steps gives null.
			for (int i = 0; i < 4; i++) { // go upwards from FileUtil...
				if(file == null){
					return null;
				}
				file = file.getParentFile();
			}
			return file;
		} else {
			return new File(bldroot);
		}
	}

	/**
	 * Use this method, instead of <code>new InputSource(new FileReader(file))</code>,
	 * in order to set the URL for a systemId value.
	 * @return
	 * <code>new InputSource(new FileReader(file))</code>
	 */
	public static InputSource createInputSource(File file)
			throws FileNotFoundException {
		InputSource result;
		
		result = new InputSource(new FileReader(file));
		// The system id lets the parser resolve relative references, such as a DTD, against the
		// file's location. FileReader reads with the platform default encoding.
		result.setSystemId(toURLString(file));
		return result;
	}


	/**
	 * Use this method, instead of
	 * <code>new InputSource(new FileReader(file))</code>,
	 * in order to set the URL for a systemId value and make sure the
	 * file is processed using UTF8 encoding.
	 * @return
	 * <code>new InputSource()</code>
	 */
	public static InputSource createInputSourceUTF8(File file)
			throws FileNotFoundException, UnsupportedEncodingException {
		
		InputSource result = new InputSource(createUTF8FileReader(file));
		result.setSystemId(toURLString(file));
		return result;
	}

	/**
	 * Get a single line of text terminated by a line feed ('\n');
	 * carriage returns ('\r') are skipped.
	 * 
	 * Returns false if no data is returned, true otherwise.
	 */
	public static boolean getLine(Reader r, StringBuilder buffer) throws IOException {
		buffer.setLength(0);
		boolean retval = false;
		int c;

		// Only '\n' ends a line; a lone '\r' is dropped rather than treated as a terminator. An
		// empty line returns true with an empty buffer, and false means the stream ended with
		// nothing read. A last line without '\n' still returns true.
		while ((c = r.read()) >= 0) {
			retval = true;
			if (c == '\n') {
				break;
			} else if (c == '\r') {
				// skip
			} else {
				buffer.append((char) c);
			}
		}

		return retval;
	}
	
	/**
	 * Copy a file or a tree of files recursively.
	 */
	public static void copy(File source, File dest) throws IOException {
		copy(source, dest, null);
	}


	/**
	 * Copy a file or a tree of files recursively. Use a transformer to transform
	 * the destination file names.
	 */
	public static void copy(File source, File dest, FileTransformer transformer)
		throws IOException {
		if (source.isDirectory()) {
			if (transformer != null) {
				// A null rename skips the whole tree. A plain file source is copied to dest
				// without going through the transformer.
				dest = transformer.rename(dest);
				if (dest == null) {
					return;
				}
			}
			// An existing destination directory is reused, and files inside it are overwritten.
			if (!dest.exists() && !dest.mkdir()) {
				throw new IOException(FileConstants.get("unable.create.directory.compound", //$NON-NLS-1$
						new Object[] { dest.getAbsolutePath() }));
			}
			String[] files = source.list();
			// list() gives null when the directory cannot be read. That is reported as an error
			// rather than treated as an empty directory.
			if (files == null) {
				throw new IOException(FileConstants.get("io.error.reading.compound", //$NON-NLS-1$
						new Object[] { source.getAbsolutePath() }));
			}
			// The recursive call passes no transformer, so renaming applies only to this directory
			// and its direct entries. A null from rename skips that entry together with its whole
			// subtree.
			for (String file : files) {
				File destSub = new File(dest, file);
				if (transformer != null) {
					destSub = transformer.rename(destSub);
					if (destSub == null) {
						continue;
					}
				}
				copy(new File(source, file), destSub);
			}
		} else {
			InputStream in = null;
			OutputStream out = null;
			int ct;
			try {
				in = new FileInputStream(source);
				out = new FileOutputStream(dest);
				byte[] buffer = new byte[1024];
				while ((ct = in.read(buffer)) != -1) {
					out.write(buffer, 0, ct);
				}
			} finally {
				// Close failures are only logged, so a copy whose data was fully written does not
				// fail on close.
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioe) {
						AppLogger.logException(ioe);
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ioe) {
						AppLogger.logException(ioe);
					}
				}
			}
		}
	}
	
	
	/**
	 * Copy a file from on file to another, using To/From string names.
	 * An IllegalArgumentException is thrown if the source or destination
	 * filename is null. 
	 * 
	 * @param srcname  Name of the original file for the copy
	 * @param destname Name of the file to receive the copy
	 * 
	 * @throws java.io.IOException
	 *         If an error occurs in the low-level access of files.
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *         If either the source or destination filenames are null.
	 */
	public static void copy(String srcname, String destname) 
        throws IOException, IllegalArgumentException {

		if ( srcname == null ) {
			throw new IllegalArgumentException(FileConstants.get("source.filename.null")); //$NON-NLS-1$
		}
		
		if ( destname == null ) {
			throw new IllegalArgumentException(FileConstants.get("destination.filename.null")); //$NON-NLS-1$
		}
		
		File src  = new File(srcname);
		File dest = new File(destname);
		copy(src, dest);
	}
	
	/**
	 * Copies the bytes in the given input stream
	 * to the given output stream. 
	 * <p>
	 * Note that the rules for this method
	 * are that <strong>both streams will be closed</strong>
	 * once the copy is completed.
	 * 
	 * @param ins The input stream from which to read.
	 * @param outs The output stream to which to write.
	 * @throws IOException On any I/O problem.
	 */
	public static void copy(InputStream ins, OutputStream outs) throws IOException
	{
		copy(ins, outs, true);
	}
	
	/**
	 * Copies the bytes in the given input stream
	 * to the given output stream. 
	 * <p>
	 * Note that the rules for this method
	 * are that <strong>the input stream will always be closed</strong>
	 * once the copy is completed. The output strem will only be
	 * closed if the close flag is set to true.
	 * 
	 * @param ins The input stream from which to read.
	 * @param outs The output stream to which to write.
	 * @param closeOutputStream whether to close the output stream when done.
	 * @throws IOException On any I/O problem.
	 */
	public static void copy(InputStream ins, OutputStream outs, boolean closeOutputStream) throws IOException
	{
		byte[] buffer = new byte[1024];
		int length_buffer;

		try {
			while ((length_buffer = ins.read(buffer)) != -1) {
				outs.write(buffer, 0, length_buffer);
			}
		} finally {
			// The input is closed even if the copy fails; the output is closed only when asked.
			close(ins);
			if (closeOutputStream) {
				close(outs);
			}
		}
	}

	/**
	 * Copies the bytes in the given reader
	 * to the given writer.
	 * 
	 * Note: the reader and writer are closed after reading and writing.
	 * 
	 * @param in The reader.
	 * @param out The writer.
	 * @throws IOException On any I/O problem.
	 */
	public static void copy(Reader in, Writer out) throws IOException {
		char[] buffer = new char[1024];
		int length_buffer;

		try {
			while ((length_buffer = in.read(buffer)) != -1) {
				out.write(buffer, 0, length_buffer);
			}
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * A convenience method for reading a string array from a stream.
	 */
	public static String[] readUTFArray(SerializationInput in, String name) throws IOException {
		String[] ret;
		int size = in.startList(name);
		ret = new String[size];
		for (int i = 0; i < size; i++) {
			// Each item is read under the same name after prepareForListItem, mirroring
			// writeUTFArray.
			in.prepareForListItem();
			ret[i] = FileUtil.readUTF(in, name);
		}
		in.endList();

		return ret;
	}

	/**
	 * A convenience method for handling null/empty strings
	 */
	public static String readUTF(SerializationInput in, String name) throws IOException {
		return readUTF(in, name, (String)null);
	}
	

	/**
	 * A convenience method for handling null/empty strings, together with a default value.
	 */
	public static String readUTF(SerializationInput in, String name, String defaultValue) throws IOException {
		return in.readUTF(name, true, defaultValue);
	}
	
	/**
	 * A convenience method for reading a collection of Strings.
	 */
	public static void readUTF(SerializationInput in, String name, Collection<String> retList) throws IOException {
		readUTF(in, name, retList, 0);
	}
	

	/**
	 * A convenience method for reading a collection of Strings.
	 */
	public static void readUTF(SerializationInput in, String name, Collection<String> retList, int defaultListSize) throws IOException {
		readUTF(in, name, null, retList, defaultListSize);
	}
	

	/**
	 * A convenience method for reading a collection of Strings,
	 * together with a default value.
	 */
	public static void readUTF(SerializationInput in, String name, String defaultValue, Collection<String> retList) throws IOException {
		readUTF(in, name, defaultValue, retList, 0);
	}
	

	/**
	 * A convenience method for reading a collection of Strings,
	 * together with a default value.
	 */
	public static void readUTF(SerializationInput in, String name, String defaultValue, Collection<String> retList, int defaultListSize) throws IOException {
		in.readUTF(name, true, defaultValue, retList, defaultListSize);
	}

	/**
	 * A convenience method for writing a string array to a stream.
	 */
	public static void writeUTFArray(SerializationOutput out, String[] s, String name) throws IOException {
		// A null array is written as an empty list, so readUTFArray returns an empty array for it,
		// never null.
		int size = s != null? s.length: 0;
		out.startList(name, size);
		for (int i = 0; i < size; i++) {
			out.prepareForListItem();
			FileUtil.writeUTF(out, s[i], name);
		}
		out.endList();
	}


	/**
	 * A convenience method for writing strings, prepping
	 * for null and zero-length values.
	 */
	public static void writeUTF(SerializationOutput out, String s, String name) throws IOException {
		writeUTF(out, s, name, (String)null);
	}


	/**
	 * A convenience method for writing strings.
	 */
	public static void writeUTF(SerializationOutput out, String s, String name, String defaultValue) throws IOException {
		out.writeUTF(s, name, defaultValue);
	}
	

	/**
	 * A convenience method for writing collections of Strings.
	 */
	public static void writeUTF(SerializationOutput out, Collection<String> list, String listName) throws IOException {
		writeUTF(out, list, listName, 0);
	}
	

	/**
	 * A convenience method for writing collections of Strings.
	 */
	public static void writeUTF(SerializationOutput out, Collection<String> list, String listName, int defaultListSize) throws IOException {
		writeUTF(out, list, listName, null, defaultListSize);
	}
	

	/**
	 * A convenience method for writing collections of Strings.
	 */
	public static void writeUTF(SerializationOutput out, Collection<String> list, String listName, String defaultValue) throws IOException {
		writeUTF(out, list, listName, defaultValue, 0);
	}
	

	/**
	 * A convenience method for writing collections of Strings.
	 */
	public static void writeUTF(SerializationOutput out, Collection<String> list, String listName, String defaultValue, int defaultListSize) throws IOException {
		out.writeUTF(list, listName, defaultValue, defaultListSize);
	}
	

	/**
	 * This method returns the topmost ancestor (the root) of the absolute
	 * path of the current directory.
	 * 
	 * @return a String representing the 'base parent' of the system
	 */
	public static String getCurrentBaseParent() {
		String ret;

		ret = new File(DOT).getAbsolutePath();
		// This stops at the file system root of the current directory, such as "/" or "C:\".
		while (true) {
			String parent = new File(ret).getParent();
			if (parent == null) {
				break;
			}
			ret = parent;
		}

		return ret;
	}
	
	/**
	 * Read an integer version number
	 */
	public static int readVersion(InputStream in) throws IOException {
		// A zero first byte starts a four-byte big-endian integer, so only versions 1 to 255 fit
		// in one byte. At end of stream read() gives -1, which is non-zero and comes back as the
		// version.
		int ch1 = in.read();
		if (ch1 != 0) {
			// a non-zero first byte is a single-byte version
			return ch1;
		}

		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		// A read past end of stream gives -1, which makes the OR negative.
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}
		// ch1 is always 0 here, so only three bytes count. The bytes 00 00 01 02 give 258.
		return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}

	/**
	 * This method returns the path of the specified file relative to the
	 * directory containing base. If that directory is the file itself,
	 * "." is returned. The relative version will have correct separator
	 * characters for the OS type.
	 * 
	 * @param base The file whose directory is the base for path calculation.
	 * @param file The file for which the relative version is derived.
	 * @return The relative OS-specific path name.
	 * @throws IOException
	 */
	public static String getRelativePath(File base, File file) throws IOException {

		// A file that is the directory holding base maps to "." before any path arithmetic.
		if (equals(base.getParentFile(), file)) {
			return DOT;
		}

		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();

		int index = NOT_FOUND;
		int idx = basePath.indexOf(File.separator);
		// Walks the separator positions of basePath and compares both paths up to and including
		// each one; index ends at the last separator the two share. The length test keeps the
		// substring inside filePath. Example: base /a/b/c.txt and file /a/d/e.txt share "/a/", so
		// index is 2.
		while (idx != NOT_FOUND && (idx + 1) < filePath.length()) {
			File f1 = new File(basePath.substring(0, idx + 1));
			File f2 = new File(filePath.substring(0, idx + 1));
			if (f1.equals(f2)) {
				index = idx;
			} else {
				break;
			}
			idx = basePath.indexOf(File.separator, idx + 1);
		}

		StringBuilder pre = new StringBuilder();
		// Each separator left in basePath after the shared part is one directory to climb. In the
		// example "b/c.txt" holds one separator, which gives "../", and the result is
		// "../d/e.txt". With nothing shared, index stays -1 and the whole file path is returned
		// with no prefix.
		if (index != NOT_FOUND) {
			idx = -1;
			String s = basePath.substring(index + 1);
			idx = s.indexOf(File.separator);
			while (idx != NOT_FOUND) {
				pre.append(PARENT_DIR + File.separator);
				idx = s.indexOf(File.separator, idx + 1);
			}
		}

		return pre.toString() + filePath.substring(index + 1);
	}
	

	/**
	 * Given a rootPath and relative path get a new file
	 * with a canonical path.
	 * 
	 * @param rootPath - the root path for the new file name
	 * @param relPath - the relative path appended to the
	 * 					rootpath to create a new file
	 * @return the full path of the new file.
	 * 
	 * @throws IOException
	 */
	public static String appendRelativePath(String rootPath, String relPath) throws IOException{
		
		if(rootPath == null || relPath == null){
			
			throw new IllegalArgumentException(FileConstants.get("paths.cannot.be.null")); //$NON-NLS-1$
			
		}else{
			
			File relFile = new File(relPath);
			// An absolute relPath ignores rootPath entirely.
			if (relFile.isAbsolute()) {
				// if the relative path is in fact absolute,
				// just return it.
				return relFile.getCanonicalPath();
			}
			
			
			if(rootPath.length() > 0){
				// Remove the trailing file separators.	
				boolean moreSeparators = true;
				while(moreSeparators && rootPath.length() > 0){
					char lastChar = rootPath.charAt(rootPath.length()-1);
					if(isFileSeparator(lastChar)){
						rootPath = rootPath.substring(0, rootPath.length()-1);
					}else{
						moreSeparators = false;
					}
				}
			}
			
			if(relPath.length() > 0){
				// Remove the beginning file separators.	
				boolean moreSeparators = true;
				// On Windows a leading "\" or "/" without a drive is not absolute, so such a path
				// reaches this point and loses its separators.
				while(moreSeparators && relPath.length() > 0){
					char firstChar = relPath.charAt(0);
					if(isFileSeparator(firstChar)){
						relPath = relPath.substring(1, relPath.length());
					}else{
						moreSeparators = false;
					}
				}
			}
			
			// Do a translation of the path.
			StringBuilder fileNameBuffer = new StringBuilder(rootPath);
			// An empty root leaves only the separator, so "x" becomes "/x" before
			// canonicalization. Root "/a//" with rel "b/c" gives "/a/b/c".
			fileNameBuffer.append(File.separatorChar);
			fileNameBuffer.append(relPath);
			File newFile = new File(fileNameBuffer.toString());
			
			return newFile.getCanonicalPath();
		}
	}
	
	/**
	 * Determines the equality of the input character (testChar)
	 * with the system dependendent file separator character.
	 * 
	 * @param testChar - the character under test
	 * @return a boolean value indicating the status
	 * 			of the character. On Windows both \ and / are
	 * 			file separator characters.
	 */
	public static boolean isFileSeparator(char testChar){
		if(usingWindows() == true){
			
			// Windows accepts both slash forms as separators. Elsewhere only the platform
			// separator counts.
			if((testChar == '\\') || (testChar == '/')){
				return true;
			}else{
				return false;
			}
			
		}else{
			
			if(testChar == File.separatorChar){
				
				return true;
			}else{
				
				return false;
			}
		}
	}

	/**
	 * Read an object with the given parent (used for finding the root directory of the environment)
	 */
	public static Object readObject(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
		in.startClass();

		// Read the version
		int ver = in.readByteVersion();

		Object ret = null;
		switch (ver) {
		case VERSION: {
			String className = in.readClassName();
			if (!className.equals(String.class.getName())) {
				className = mapFileAdaptorClassName(className);
				Class<?> theClass = Class.forName(className);
				while (true) {
					try {
						try {
							// The (SerializationInput, Branch) form of readFrom is preferred, and
							// the one-argument form is tried only when the class does not declare
							// it. Passing null as the target means readFrom must be static.
							Method readFrom = theClass.getDeclaredMethod(FileUtil.NL_READ_FROM, new Class[] { SerializationInput.class, Branch.class });
							ret = readFrom.invoke(ret, new Object[] { in, parent });
							break;
						} catch (NoSuchMethodException nsme1) {
							Method readFrom = theClass.getDeclaredMethod(FileUtil.NL_READ_FROM, new Class[] { SerializationInput.class });
							ret = readFrom.invoke(ret, new Object[] { in });
							break;
						}
					} catch (NoSuchMethodException nsme1) {
						// This catch also receives the NoSuchMethodException from the one-argument
						// lookup, so a class declaring neither form moves the search to its
						// superclass. Running out of superclasses reports the mapped class name as
						// not found.
						theClass = theClass.getSuperclass();
						if (theClass == null) {
							throw new ClassNotFoundException(className);
						}
					} catch (SecurityException se) {
						AppLogger.logException(se);
						throw new IOException(se.getMessage());
					} catch (IllegalAccessException iae) {
						AppLogger.logException(iae);
						throw new IOException(iae.getMessage());
					} catch (InvocationTargetException ite) {
						AppLogger.logException(ite);
						Throwable t = ite.getTargetException();
						String msg = t == null ? Util.getMessage(ite) : Util.getMessage(t);
						throw new IOException(msg);
					}
				}

			} else {
				// A String is stored as a plain value under "value" rather than through readFrom,
				// matching writeObject.
				ret = in.readUTF("value");
			}
			break;
		}
		default:
			throw new UnsupportedVersion(ver);
		}
		// endClass is reached only after a successful read.
		in.endClass();

		return ret;
	}

	public static String mapFileAdaptorClassName(String className) {
		// Streams naming the com.ellelia adaptor class are read through the webtool class.
		if (className.equals(PARASOFT_FILE_ADAPTOR_CLASS)) {
			className = WEBTOOL_FILE_ADAPTOR_CLASS;
		}

		return className;
	}

	/**
	 * Write an object using the writeOn method of its class or of a superclass.
	 * A String value is written directly, without ending the class.
	 */
	public static void writeObject(SerializationOutput out, Object obj) throws IOException
	{
		out.startClass(obj);
		out.writeByteVersion(VERSION);
		out.writeClassName();
		// A String is written under "value" and returns without endClass, unlike every other
		// object.
		if (obj instanceof String) {
			FileUtil.writeUTF(out, (String) obj, "value");
			return;
		} else {
			Class<?> theClass = obj.getClass();
			Class<?>[] paramTypes = new Class[] { SerializationOutput.class };
			Object[] params = new Object[] { out };
			while (theClass != null) {
				try {
					// getDeclaredMethod sees only the methods declared on theClass itself, so the
					// walk up the superclasses is what finds an inherited writeOn. Access
					// failures are logged and the search goes on with the superclass; a failure
					// inside writeOn itself is thrown to the caller.
					Method writeOn = theClass.getDeclaredMethod(FileUtil.NL_WRITE_ON, paramTypes);
					writeOn.invoke(obj, params);
					 
					out.endClass();
					return;
				} catch (NoSuchMethodException nsme) {
					// ignore and continue
				} catch (SecurityException se) {
					AppLogger.logException(se);
				} catch (IllegalAccessException iae) {
					AppLogger.logException(iae);
				} catch (InvocationTargetException ite) {
					AppLogger.logException(ite);
					Throwable t = ite.getTargetException();
					if (t instanceof IOException) {
						throw (IOException) t;
					}
					throw new IOException(t == null ? Util.getMessage(ite) : Util.getMessage(t));
				}
				theClass = theClass.getSuperclass();
			}
			// This is reached only when no class in the hierarchy, up to Object, ran a writeOn.
			throw new IOException(FileConstants.get("non.serializable.class.compound", //$NON-NLS-1$
					new Object[]{ obj.getClass() }));
		}
	}

	/**
	 * Gets the extension given a file.
	 * @param theFile   the file whose extension is returned.
	 * @return the extension string, without the period.
	 * @returns null if there is no extension. 
	 */
	public static String getExtension(File theFile) {
		if(theFile != null){
			return getExtension(theFile.getName());
		}else{
			return null;
		}		
	}

	/**
	 * Gets the extension given a file name.
	 * @param fname   the file name whose extension is returned.
	 * @return the extension string, without the period.
	 * @returns null if there is no extension. 
	 */
	public static String getExtension(String fname) {
		if (fname != null) {
			int i = fname.lastIndexOf('.');
			// i > 0 leaves a leading-dot name such as ".profile" without an extension, and a
			// trailing dot also gives null. "A.TXT" gives "txt" on Windows and "TXT" elsewhere.
			if (i > 0 && i < fname.length() - 1) {
				String ext = fname.substring(i+1);
				
				if(FileUtil.isCaseSensitive() == false){
					return ext.toLowerCase();
				}
				
				return ext;
			}
		}
		return null;
	}


	/**
	 * Determines if the path is case sensitive.  This is important
	 * when you are looking for the canonical directory or file name.
	 * For example, on Windows /Foo/bar and /FOO/Bar are the same directory, but
	 * in Unix, they are not.  In fact, they are in different directories.
	 * There can be some nasty errors if you do a set-based comparison of
	 * directories or filenames without verifying the case-sensitivity of
	 * the directory names.  
	 *  
	 * @param file The file path to consider.
	 * @return True if the path is case-sensitive, false otherwise.
	 */
	public static boolean isFileCaseSensitive(File file)
	{
		// Note that we use the !windows version of the test
		// because windows is actually case-insensitive, and
		// we may not have a file, in order to take advantage of
		// case sensitivity. So we base it on HOW we're case sensitive.
		return !usingWindows;
	}


	/**
	 * Determines if the (guessed) file system from where the OS is running
	 * is case sensitive.  Used for files which don't exist.
	 */
	public static boolean isCaseSensitive()
	{
		// Note that we use the !windows version of the test
		// because windows is actually case-insensitive, and
		// we may not have a file, in order to take advantage of
		// case sensitivity. So we base it on HOW we're case sensitive.
		return !usingWindows;
	}


	
	/**
	 * Given a name as a string, convert it into a file name, removing any potentially
	 * illegal character.
	 * 
	 * @return
	 * The new file name. If there is no legal character it is possible that
	 * the return value is no more than an empty string.
	 */
	public static String deriveFileName(String name) {
		StringBuilder ret;

		ret = new StringBuilder();

		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				int c = name.charAt(i);
				// Only ASCII letters, digits, '_', '.' and '-' survive, and a space or either
				// slash becomes '_'. "My File/v2?.txt" gives "My_File_v2.txt".
				if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'
						|| c == '_' || c == '.' || c == '-') {
					ret.append((char)c);
				} else if (c == ' ' || c == '\\' || c == '/') {
					ret.append('_');
				}
				// skip all other invalid characters!
			}
		}

		return ret.toString();
	}
	
	/**
	 * Returns the contents of a file as a String.
	 * 
	 * @param file The file object
	 * @throws IOException
	 */
	public static String getContents(File file) throws IOException
	{
		return getContents(file, null, -1);
	}

	/**
	 * Returns the contents of a file as a String, using the given encoding 
	 * to parse if one is not found in the encoding.
	 * 
	 * @param file The file object
	 * @throws IOException
	 */
	public static String getContents(File file, String fallBackEncoding) throws IOException {
		return getContents(file, fallBackEncoding, -1);
	}

	/**
	 * Returns the contents of a file as a String, using the given encoding 
	 * to parse if one is not found in the encoding.
	 * @param file The file object
	 * @param fallBackEncoding
	 * @param limit used to limit the character reading to a certain size
	 * @throws IOException
	 */
	public static String getContents(File file, String fallBackEncoding, int limit)
			throws IOException {
		// Read directly from the file.
		FileInputStream fis = new FileInputStream(file);
		try {
			return getContents(EncodingUtil.createReader(fis, fallBackEncoding, false), limit);
		} finally {
			// The file stream is closed here even when creating the reader fails.
			fis.close();
		}
	}

	/**
	 * Returns the contents of a file as a String, using the given encoding 
	 * to parse if one is not found in the encoding.
	 * @param is The inputStream object
	 * @param fallBackEncoding
	 * @throws IOException
	 * @return
	 */
	public static String getContents(InputStream is, String fallBackEncoding)
			throws IOException {
		return getContents(EncodingUtil.createReader(is, fallBackEncoding, false), -1);
	}

	/**
	 * Returns the contents of a file as a String.
	 * 
	 * Note: this method will close the Reader after reading. 
	 * 
	 * @param reader
	 * @throws IOException
	 */
	public static String getContents(Reader reader) throws IOException {
		return getContents(reader, -1);
	}
	
	
	/**
	 * Returns the contents of a file as a String.
	 * 
	 * Note: this method will close the Reader after reading. 
	 * 
	 * @param reader
	 * @param limit used to limit the character reading to a certain size
	 * @throws IOException
	 */
	public static String getContents(Reader reader, int limit) throws IOException
	{
		try {
			char[] cbuf;
			// A positive limit of up to 1024 sizes the buffer to the limit, while zero or a
			// negative value means no limit. The reader is closed in every case.
			if (limit > 0 && limit <= 1024) {
				cbuf = new char[limit];
			} else {
				cbuf = new char[1024];
			}

			StringBuilder buffer = new StringBuilder();

			int c = reader.read(cbuf);

			while (c != -1 && (limit <= 0 || buffer.length() < limit)) {
				buffer.append(cbuf, 0, limit > 0 ? Math.min(c, limit - buffer.length()) : c);
				c = reader.read(cbuf);
			}
			return buffer.toString();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
					AppLogger.logException(ioe);
				}
			}
		}
	}

	/**
	 * Returns the contents of the file as a byte array.
	 * @param file
	 * @return as a byte array.
	 * @throws IOException
	 */
	public static byte[] getContentBytes(File file) throws IOException {
		InputStream is = null;

		try {
			is = new FileInputStream(file);

			long length = file.length();

			// Java arrays are indexed by int, so a longer file cannot be held in one array.
			if (length > Integer.MAX_VALUE) {
				String message = FileConstants.get("file.is.too.large",
						new Object[] { Integer.toString(Integer.MAX_VALUE) });
				throw new IOException(message);
			}

			byte[] bytes = new byte[(int) length];

			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked, so this loops until the array is full or the
			// stream ends.
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}

			// A file that shrank after length() was taken ends the read early, and that is
			// reported.
			if (offset < bytes.length) {
				String message = FileConstants.get("fcould.not.completely.read.file",
						new Object[] { file.getName() });
				throw new IOException(message);
			}

			return bytes;
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			if (is != null) {
				is.close();
			}
		}

	}
	
	
	/**
	 * Returns the contents of a reader as a String, reading it on a separate thread
	 * so that the timeout can be enforced.
	 * 
	 * @param r The reader to read from.
	 * @param timeout The timeout in milliseconds; a negative value waits indefinitely.
	 * @throws IOException
	 */
	public static String getContentsWithTimeout(final Reader r, long timeout)
		throws IOException, InterruptedException
	{
		// If there is already a timeout, don't bother creating a thread
		// just to read the contents.
		if (System.getProperty(READ_TIMEOUT_PROPERTY) != null) {
			return getContents(r);
		}
		
		//
		//	This thread reads the contents so that the caller can wait with a timeout.
		//
		class URLConnectionThread extends Thread
		{
			String     result    = null;
			IOException exception = null;

			@Override
			public void run()
			{
				try {
					result    = FileUtil.getContents(r);
				} catch (IOException ex) {
					exception = ex;
				}
			}

		}

		// Create and start the reading thread.
		URLConnectionThread th = new URLConnectionThread();
		// A daemon thread left blocked on a read after a timeout does not keep the JVM alive.
		th.setDaemon(true);  // to make sure that this thread or tasks like this never keeps the program from exiting...
		th.start();

		// Now join the reading thread according to the timeout given.
		if (timeout < 0) {
			th.join();
		} else {
			th.join(timeout);
		}

		// If an exception was found in the thread, then it didn't timeout, but the exception was
		// thrown and we let the caller know.
		if (th.exception != null) {
			throw th.exception;
		}

		// If the thread is still alive no exception was thrown, but we still timed out.
		if (th.isAlive()) {
			th.interrupt();
			throw new InterruptedException(FileConstants.get("timeout.reading"));
		}

		// The thread finished without an exception; a missing result is an error.
		if (th.result == null) {
			throw new IOException(FileConstants.get("error.reading"));
		}

		// If we made it here, the thread returned the contents.
		return th.result;
	}
	
	/**
	 * This method returns a File representing the relative path fixed to an absolute path.  If the 
	 * branch cannot be found (i.e. is null) then the input file is returned.
	 * <p>
	 * In terms of variables, this method will find the base for a given branch.
	 * 
	 * @param branch - the branch used to resolve the relative path.
	 * @param file - the relative file path that needs to be resolved.
	 * @return - a File with an absolute path.
	 */
	public static File updateAbsoluteFile(Branch branch, File file) throws IOException{

		return updateAbsoluteFile(getBaseFile(branch), file);
	}
	
	/**
	 * This method returns a File representing the relative path fixed to an absolute path.  If the 
	 * base file cannot be found (i.e. is null) then the input file is returned.
	 * <p>
	 * In terms of variables, this method expects to be passed the specific base file to use.
	 * 
	 * @param base - the base file used to resolve the relative path.
	 * @param file - the relative file path that needs to be resolved.
	 * @return - a File with an absolute path.
	 */
	public static File updateAbsoluteFile(File base, File file) throws IOException {

		File ret = file;
		
		// base is the location file itself, so its parent directory is the one paths are resolved
		// against.
		if(base != null){
			/* The parent directory of the base location is used as the parent of the
			 * path relative to the base location to get the absolute path of the file.
			 */
			File parent = new File(base.getCanonicalPath());
			
			if(file.isAbsolute()){
				
				/* Get the path portion relative to the base location. Since a ".." is allowed as part
				 * of the resource path the simplest solution is to essentially chop it off and turn it
				 * it into a parent directory.
				 */
				String relPath = getRelativePath(parent, file);
				// For an absolute file, the path relative to base is appended again to the
				// directory holding base. Canonicalization then resolves any ".." segments in it.
				String appended = appendRelativePath(parent.getParent(), relPath);
				ret = new File(appended);
				
			}else{
				
				// A relative file is resolved against the directory holding base. Base /p/proj.tst
				// with file data/in.csv gives /p/data/in.csv.
				String appended = appendRelativePath(parent.getParentFile().getAbsolutePath(), file.getPath());
				ret = new File(appended);
			}
		}
		
		return ret;
	}

	
	/**
	 * Returns the contents of a stream as a String, one byte per character.
	 * 
	 * Note: this method will close the stream after reading. 
	 * 
	 * @param reader
	 * @throws IOException
	 * @deprecated
	 */
	@Deprecated
	public static String getContents(InputStream reader) throws IOException {
		try {
			StringBuilder buffer = new StringBuilder();
	
			int c = reader.read();
	
			while (c != -1) {
				// Each byte becomes one char with no decoding, so only values 0 to 255 appear.
				buffer.append((char)c);
				c = reader.read();
			}
	
			return buffer.toString();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
					AppLogger.logException(ioe);
				}
			}
		}
	}
	
	/**
	 * Returns a URL string for the file. This is required so that accents etc
	 * in file name and/or path are not problems.
	 */
	public static String toURLString(File file) {
		return StringUtil.toURLString(attemptCanonicalPath(file));
	}
	
	
	/**
	 * Returns a URL instance for the file.
	 * 
	 * @param file The file reference.
	 * @returns A URL for a file reference.
	 * @throws MalformedURLException 
	 */
	public static URL toURL(File file) throws MalformedURLException
	{
		URL url = null;

		if (file != null) {
			
			File newFile = attemptCanonicalFile(file);
			
			url = newFile != null ? newFile.toURI().toURL() : file.toURI().toURL();
		}

		return url;
	}


	/**
	 * Create a shorter version of a string when it is larger than size,
	 * keeping its start and end joined by "...".
	 * 
	 * @param str The string to be truncated if too long.
	 * @param size the limit of the new string.
	 * @returns The string, or its shortened version.
	 */
	public static String createShortString(String str, int size) {

		String ret = str;

		// This keeps size/2 characters at each end around "...". A 20-character string with size
		// 10 gives 5 + 3 + 5 = 13 characters, and size 7 gives 3 + 3 + 3 = 9.
		if (str.length() > size) {
			StringBuilder buf = new StringBuilder(str.substring(0, size / 2));
			buf.append("...");
			int idx = str.length() - size / 2;
			buf.append(str.substring(idx, str.length()));

			ret = buf.toString();
		}

		return ret;
	}
	
	
	/**
	 * Gets a String representing the path for a relative file and applies the persistAsRelativePath setting.
	 * <p>
	 * First, it makes a best effort to take relative files
	 * and create an absolute file from them.
	 * <p>
	 * Second, persistAsRelativePath to make the files relative (or absolute), if desired.
	 * 
	 * @param persistAsRelativePath
	 * @param comp
	 * @param theFile
	 * @return
	 */
	public static String resolveFileName(boolean persistAsRelativePath, Component comp, File theFile)
	{
		return resolveFileName(persistAsRelativePath, getBaseFile(comp), theFile);
	}


	/**
	 * Gets a String representing the path for a relative file and applies the persistAsRelativePath setting.
	 * <p>
	 * First, it makes a best effort to take relative files
	 * and create an absolute file from them.
	 * <p>
	 * Second, persistAsRelativePath to make the files relative (or absolute), if desired.
	 * 
	 * @param persistAsRelativePath
	 * @param branch
	 * @param theFile
	 * @return
	 */
	public static String resolveFileName(boolean persistAsRelativePath, Branch branch, File theFile)
	{
		return resolveFileName(persistAsRelativePath, getBaseFile(branch), theFile);
	}


	/**
	 * Gets a String representing the path for a relative file and applies the persistAsRelativePath setting.
	 * <p>
	 * First, it makes a best effort to take relative files
	 * and create an absolute file from them.
	 * <p>
	 * Second, persistAsRelativePath to make the files relative (or absolute), if desired.
	 * 
	 * @param persistAsRelativePath
	 * @param baseFile
	 * @param theFile
	 * @return
	 */
	public static String resolveFileName(boolean persistAsRelativePath, File baseFile, File theFile)
	{
		if (theFile == null) {
			return null;
		}

		File   absFile = null;

		try {
			absFile = updateAbsoluteFile(baseFile, theFile);
		} catch (IOException ioe) {
			AppLogger.logException(ioe);
			absFile = theFile;
		}

		String str = null;
		if (persistAsRelativePath) {
			// If getRelativePath fails, the result is null. Without a base, the file is returned
			// as updateAbsoluteFile left it, still relative if it was relative.
			if (baseFile != null) {
				try {
					str = getRelativePath(baseFile, absFile);

				} catch (IOException ioe) {
					AppLogger.logException(ioe);
				}
			} else {
				str = absFile.toString();
			}
		} else {
			try {
				str = absFile.getCanonicalPath();
			} catch (IOException ioe) {
				AppLogger.logException(ioe);
				str = absFile.getAbsolutePath();
			}
		}
		return str;
	}


	//
	//	Set of helper methods to make sure that we can calculate an absolute path for a relative
	//	path, and return the file path of the new relative path if we suceed.
	//
	public static String getAbsolutePathFromRelative(File base, File relative) {
		return getAbsolutePathFromRelative(base.toString(), relative.toString());
	}

	public static String getAbsolutePathFromRelative(File base, String relative) {
		return getAbsolutePathFromRelative(base.toString(), relative);
	}

	public static String getAbsolutePathFromRelative(String base, File relative) {
		return getAbsolutePathFromRelative(base, relative.toString());
	}

	public static String getAbsolutePathFromRelative(String base, String relative) {

		// Base is returned unchanged, ignoring relative, when it is blank, has no separator, or
		// names nothing that exists.
		if (base.trim().length() > 0) { // needs a base to start from!

			base     = toOSConformingPath(base).trim();  // get rid of possible separator issues
			relative = toOSConformingPath(relative).trim(); // get rid of possible separator issues

			int lastIndex = base.lastIndexOf(File.separator);

			if (lastIndex != -1) { // we've at least got SOME idea of what this is...

				// clean up the ends of the path
				if (relative.length() > 0) {
					// Only one leading separator is removed from relative, and "." alone stands
					// for the base itself.
					if (relative.substring(0, 1).equals(File.separator)) {
						relative = relative.substring(1, relative.length()).trim();
					}
					if (relative.equals(".")) { // cleanup
						relative = "";
					}
				}

				// A directory base keeps its full path, and a file base is cut back to its
				// directory. An existing file /p/proj.tst with "data/x" gives /p/data/x.
				if (isDirectory(base)) {
					base = base.substring(0, base.length());  // add to the end ...
				} else if(isFile(base)) {
					base = base.substring(0, lastIndex + 1);  // remove the actual directory ...
				} else {
					// If it's neither a directory nor a file, just return the base,
					// since obviously the user didn't pick a value here...
					return base;
				}

				// Make sure we've got a real path here ...
				if (base.substring(base.length() - 1).equals(File.separator)) {
					return base + relative; // OK!
				} else {
					return base + File.separator + relative; // OK!
				}

			} else { // base has no separator, so the base is returned unchanged.
				return base;
			}
			
			
		} else { // an empty base is returned unchanged.
			return base;
		}
	}


	/**
	 * Returns true if the string is a directory
	 */
	public static boolean isDirectory(String str) {
		return isDirectory(new File(str));
	}

	public static boolean isDirectory(File f) {
		return f.isDirectory();
	}


	/**
	 * Returns true if the string is a file
	 */
	public static boolean isFile(String str) {
		return isFile(new File(str));
	}

	public static boolean isFile(File file) {
		return file.isFile();
	}
	
	/**
	 * Use the base file (component) to get a file according to a relative (or absolute) file string.
	 * 
	 * @param str
	 * @param comp
	 * @return
	 */
	public static File getFileFromString(String str, Component comp)
	{
		File baseFile = getBaseFile(comp);
		return getFileFromString(str, baseFile);
	}


	/**
	 * Use the base file (branch) to calculate the canonical version of a file
	 * derived from the relative (and possibly absolute) path of a string.
	 * 
	 * @param str
	 * @param branch
	 * @return
	 */
	public static File getFileFromString(String str, Branch branch)
	{
		File baseFile = getBaseFile((Branch)branch);
		return getFileFromString(str, baseFile);
	}


	/**
	 * Use the base file string to calculate the canonical version of a file
	 * derived from the relative (and possibly absolute) path of a string.
	 * 
	 * @param str
	 * @param base
	 * @return
	 */
	public static File getFileFromString(String str, File base)
	{
		if (str == null || str.length() == 0) {
			return null;
		}

		File file = new File(str);
		// A relative name is resolved against the directory holding base and canonicalized where
		// possible. An absolute name is returned as given, and without a base a relative name
		// stays relative.
		if (!file.isAbsolute()) {
			// This is not very accurate, but try to find a canonical absolute version of the file.
			if (base != null ) {
				File newFile = new File(base.getParent(), str);
				file = attemptCanonicalFile(newFile);
			}
		}
		return file;
	}

	
	/**
	 * Add a missing extension to a file name if one is needed.
	 * @param file
	 * @param extension
	 * @return the File.
	 */
	public static File addMissingExtension(File file, String extension)
	{
		return addMissingExtension(file, extension, false);
	}

	
	/**
	 * Add a missing extension to a file name if one is needed. Without forceDot,
	 * any name containing a dot is left as it is; with forceDot, the extension is
	 * added unless the name already ends with it.
	 * @param file
	 * @param extension
	 * @param forceDot 
	 * @return the File.
	 */
	public static File addMissingExtension(File file, String extension, boolean forceDot)
	{
		// With forceDot, "v1.2" and "txt" give "v1.2.txt", while "A.TXT" is kept because the check
		// ignores case. Without forceDot any dot keeps the name, so only a name like "report"
		// becomes "report.txt".
		String name = file.getName();
		// Ok, now make sure the file has a proper extension.
		if (forceDot) {
			if (name.toLowerCase().endsWith('.'+extension.toLowerCase())) {
				return file;
			}
		} else if (name.indexOf('.') >= 0) {
			return file;
		}
		// a name already ending with '.' only needs the extension
		if (name.endsWith(".")) {
			return new File(file.getParent(), name + extension);
		}
		return new File(file.getParent(), name + "." + extension);
	}


	public static String addMissingExtension(String name, String extension, boolean forceDot)
	{
		// Ok, now make sure the file has a proper extension.
		if (forceDot) {
			if (name.toLowerCase().endsWith('.'+extension.toLowerCase())) {
				return name;
			}
		} else if (name.indexOf('.') >= 0) {
			return name;
		}
		// a name already ending with '.' only needs the extension
		if (name.endsWith(".")) {
			return name + extension;
		}
		return name + "." + extension;
	}
	

	public static String stripExtension(String name)
	{
		// Only the last extension goes: "a.b.c" gives "a.b", and ".profile" gives an empty string.
		int index = name.lastIndexOf('.');
		if (index >= 0) {
			name = name.substring(0, index);
		}
		return name;
	}
	
	/**
	 * Create a File object from a URL string.
	 * 
	 * @param url The URL string
	 */
	public static File getFile(String url) {
	    return StringUtil.startsWith(url, FILE_URL_PREFIX) ? new File(stripFilePrefix(url)) : null;
	}
	
	/**
	 * Create a File object from a URL.
	 * 
	 * @param url The URL .
	 */
	public static File getFile(URL url) {
		// The URL is decoded before its prefix is stripped, so %20 becomes a space in the file
		// name.
		return url != null? getFile(urlDecode(url.toString())): null;
	}

	private static String urlDecode(String str) {
		String urlStr = null;
		try {
			urlStr = URLDecoder.decode(str, UTF8_ENCODING);
		} catch (UnsupportedEncodingException e) {
			urlStr = URLDecoder.decode(str);
		}
		
		return urlStr;
	}
	
	/**
	 * Assume the given file is under the root directory and return the root directory.
	 * 
	 * @param file
	 * @return
	 */
	public static File getRoot(File file) {
		
		// Each step takes the parent of the current file, walking to the topmost ancestor.
		// Relative "a/b/c" gives "a", and absolute "/a/b" gives "/".
		for (File parent = file.getParentFile(); parent != null; parent = file.getParentFile()) {
			file = parent;
		}
		
		return file;
	}
	
	
	/**
	 * Compute the checksum for an input stream and return it.
	 * 
	 * @param in The stream (presumably a FileInputStream)
	 * @throws IOException
	 */
	public static long getCheckSum(InputStream in) throws IOException
	{
		CRC32 crc = new CRC32();

		CheckedInputStream checkStream = new CheckedInputStream(in, crc);
		// Every byte passes through the checksum before the stream is closed. The CRC-32 value
		// sits in the low 32 bits of the long.
		while (checkStream.read() >= 0) {
			// blocking read on bytes...
		}
		checkStream.close();
		return crc.getValue();
	}
	
	/**
	 * Restore a file from a backup version of it.
	 * 
	 * @param fname - name of the file to be restored from backup.
	 * @throws IOException - if the backup file or the file to be backed up are invalid
	 * @throws IllegalArgumentException  - if the given file name is null or empty
	 */
		public static void restore(String fname) throws IOException, IllegalArgumentException
		{
			if ((fname == null) || (fname.equals("")))
			{
			throw new IllegalArgumentException(FileConstants.get("null.empty.value.restore")); //$NON-NLS-1$
			}
			
			// Restoring copies name.bak over the file, overwriting its current contents.
			String fbak = fname + BACKUP_EXTENSION;
			copy(fbak, fname);
		}
	
		/**
		 * Restore a file from a backup version of it.
		 * 
		 * @param fname - name of the file to be restored from backup.
		 * @param bname - name of the backup file used for an original file restore
		 * @throws IOException - if the backup file or the file to be backed up are invalid
		 * @throws IllegalArgumentException  - if the given file name is null or empty
		 */
		public static void restore(String fname, String bname) throws IOException, IllegalArgumentException
		{
			String fbak = null;
			if ((fname == null) || (fname.equals("")))
			{
				throw new IllegalArgumentException(FileConstants.get("null.empty.value.restore")); //$NON-NLS-1$
			}
			
			if ( (bname == null) || (bname.equals("")) )
			{
				// A null or empty backup name falls back to fname + ".bak".
				fbak = fname + BACKUP_EXTENSION;
			}
			else
			{
				fbak = bname;
			}
			copy(fbak, fname);
		}	

	/**
	 * Saves the content of the given file to a backup file (same name, just a different extension).
	 * 
	 * @param fname - name of the file to be backed up.
	 * @throws IOException - if the source or backup file are invalid.
	 * @throws IllegalArgumentException - if the source file name is null or empty.
	 */
		public static void backup(String fname) throws IOException, IllegalArgumentException
		{
			if ( (fname == null) || (fname.equals("")))
			{
 				throw new IllegalArgumentException(FileConstants.get("null.empty.value.backup")); //$NON-NLS-1$
			}
			
			// Any earlier backup at name.bak is overwritten.
			String fbak = fname + BACKUP_EXTENSION;
			copy(fname, fbak);
		}

	/**
	 * Saves the content of the given filename to a backup file (same name, just a different extension).
	 * 
	 * @param fname - name of the original file to be backed up
	 * @param bname - name of the backup file used for an original file backup
	 * @throws IOException - if the source or backup file are invalid.
	 * @throws IllegalArgumentException - if the original file name is null or empty.
	 */
		public static void makeBackup(String fname, String bname) throws IOException, IllegalArgumentException
		{
			String fbak = null;
			if ( (fname == null) || (fname.equals("")))
			{
 				throw new IllegalArgumentException(FileConstants.get("null.empty.value.makebackup")); //$NON-NLS-1$
			}
			
			if ( (bname == null) || (bname.equals("")) )
			{
				fbak = fname + BACKUP_EXTENSION;
			}
			else
			{
				fbak = bname;
			}
			copy(fname, fbak);
		}
		
		/**
		 * A method to handle encoding problems where a UnsupportedEncoding exception must
		 * be handled due to something that would rarely if ever happen, but handling an exception
		 * from the compiler every time this problem occurs becomes cumbersome and that is worth reusing.
		 * This method will return null if it cannot be completed.
		 * 
		 * @param file the File to be opened
		 * @param encoding ENCODING NAME -- this should NEVER come from the user but should always be a constant from a controlled source.
		 * 
		 * @return a Writer or null.
		 */
		public static Writer createEncodedWriter(File file, String encoding)
		throws FileNotFoundException
		{
			// The stream is opened before the encoding is checked, so an unsupported encoding
			// closes it again and returns null. A null encoding uses the platform default.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				if (encoding != null)	{
					return new OutputStreamWriter(fos, encoding);
				} else {
					return new OutputStreamWriter(fos);
				}
			} catch (UnsupportedEncodingException uee) {
				AppLogger.firewall(encoding + " " + UNSUPPORTED_ENCODING_MESSAGE + " " + uee);
				try {
					fos.close();
				} catch (IOException ioe) {
					AppLogger.logException(ioe);
				}
				return null;
			}
		}


		/**
		 * This method retrieves a unicode (UTF-8) writer, which is the proper way to write
		 * files that will be then read by this tool.
		 * 
		 * @param file the File to be opened
		 * @return a Writer or null.
		 */
		public static Writer createUTF8FileWriter(File file) throws FileNotFoundException
		{
			return createEncodedWriter(file, UTF8_ENCODING);
		}

		/**
		 * This method retrieves a unicode (UTF-8) reader, which is the proper way to read
		 * files that will be read by this tool.
		 * 
		 * @param file the File to be opened
		 * @return a Reader or null.
		 */
		public static Reader createUTF8FileReader(File file)
		throws FileNotFoundException
		{
			FileInputStream fis = new FileInputStream(file);
			try {
				return new InputStreamReader(fis, UTF8_ENCODING);
			} catch (UnsupportedEncodingException uee) {
				AppLogger.firewall(UTF8_ENCODING + " " + UNSUPPORTED_ENCODING_MESSAGE + " " + uee);
				try {
					fis.close();
				} catch (IOException ioe) {
					AppLogger.logException(ioe);
				}
				return null;
			}
		}


	/**
	 * Replaces every '\' and '/' in the given path with the separator of the
	 * current operating system. URLs, paths containing "//" and paths containing
	 * variables are returned unchanged.
	 * 
	 * @param path the path to convert.
	 * 
	 * @return the path with OS-specific separators.
	 *
	 */
	public static String toOSConformingPath(String path) {
		
		// URLs, paths holding "//" (such as UNC shares) and paths with variables keep their
		// separators as they are.
		if (path == null 
				|| path.trim().startsWith(HTTP_PREFIX)
				|| path.trim().startsWith(HTTPS_PREFIX)
				|| path.trim().indexOf(PROTOCOL_SEPARATOR) != -1
				|| path.trim().indexOf(DOUBLE_SLASH) != -1
				|| VariableResolverUtil.containsVariable(path)) 
		{
			return path;
		}
		
		try {
			StringBuilder sb = new StringBuilder();
			StringReader r = new StringReader(path);
			int c;
			while ((c = r.read()) != -1) {
				if (((char)c == '\\') || ((char)c == '/')) {
					sb.append(File.separator);
				} else {
					sb.append((char)c);
				}
			}
			return sb.toString();
		} catch (IOException e) {
		}
		return path;
	}
	
	/**
	 * This method removes "file:" or "/" prefix (if present) from the given string.
	 * 
	 * @param url a file url
	 * @return if url contained file url then it returns a file path, or url
	 * 			otherwise
	 */
	public static String stripFilePrefix(String url){
		if (url != null) {
			int index = 0;
			String removedPrefix = url.trim();
			if (url.toLowerCase().startsWith(FILE_URL_PREFIX)) {
				removedPrefix = removedPrefix.substring(FILE_URL_PREFIX.length());
				while ( removedPrefix.length() > 0
						&& (removedPrefix.charAt(0) == '/' || removedPrefix.charAt(0) == '\\')
						&& index < 3) // strip up to three leading slashes, as in file:///
				{
				    removedPrefix = removedPrefix.substring(1);
				    index++; 
				}
				if (!usingWindows() && !removedPrefix.startsWith("/") && !removedPrefix.startsWith(DOT) 
						&& !removedPrefix.startsWith(PARENT_DIR) ) {
					removedPrefix = '/' + removedPrefix;
				}
			}
			return removedPrefix;
		} else {
			return null;
		}
	}

	/**
	 * This method checks if the given url string is relative to baseLocation.
	 * It should work for any file protocol, except for these which specified host name as "//host/file_name"
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isRelative(String url){
		if (url != null && !url.toLowerCase().startsWith(HTTP_PREFIX) && !url.toLowerCase().startsWith(HTTPS_PREFIX))
		{
			// On non-Windows systems stripFilePrefix makes every file: path absolute unless it
			// starts with ".". So "file:a/b" is not relative there, while a plain "a/b" is.
			String removedPrefix = stripFilePrefix(url);
			File file = new File(removedPrefix);
			return !file.isAbsolute();
		} else {
			return false;
		}
	}

	/**
	 * Delete a file or all files plus directories (recursively)
	 * 
	 * @param toDelete - the file to remove from the system
	 * @return true if the file/directory was deleted, false otherwise
	 */
	public static boolean delete(File toDelete) {
		
		try {
			// if we have a file, let's just get rid of it...
			if(toDelete.isFile()){
				
				return toDelete.delete();
			}else{
				
				// Children are removed first because File.delete only removes empty directories.
				// The first failure stops the walk and leaves the remaining entries in place. A
				// path that does not exist gives false from the final delete().
				boolean dirContentRemovalResult = true;

				File[] dirContents = toDelete.listFiles();
				if (dirContents != null) {

					for (File dirContent : dirContents) {

						dirContentRemovalResult &= delete(dirContent);
						if (dirContentRemovalResult == false) {

							// it didn't work, don't waste time removing stuff...
							return false;
						}
					}
				}

				// we were able to clear out all files in the
				// directory, so we can safely remove the directory.
				return toDelete.delete();
			}
		}catch (SecurityException ignore) {
			
			// Problem deleting the file or directory.
			return false;
		}
	}	
	
	public static void writeCompressedString(SerializationOutput out, String str, String charset, String name) 
	throws IOException{
	    
	    byte[] bytes = null;
	    
	    bytes = EncodingUtil.getEncodedBytes(str, charset);
		
		bytes = gzipByteArray(bytes);
		
		writeByteArray(out, bytes, name);
	}
	
	public static String readCompressedString(SerializationInput in, String charset, String name) throws IOException{
		byte[] bytes = null;
		
		bytes = readByteArray(in, name);
		
		bytes = gunzipByteArray(bytes);
		
		String ret = EncodingUtil.getEncodedString(bytes, charset);
		
		return ret;
	}
	
	public static void writeByteArray(SerializationOutput out, byte[] bytes, String name) 
	throws IOException{
		// The length is written under name + "Size" ahead of the bytes. readByteArray reads the
		// same two fields in the same order.
		out.writeInt(bytes.length, name + "Size");
		out.write(bytes, name);
	}
	
	public static byte[] readByteArray(SerializationInput in, String name) throws IOException{
		int len = in.readInt(name + "Size");
		byte[] bytes = new byte[len];
		in.readFully(bytes, name);
		
		return bytes;
	}
	
	public static byte[] gzipByteArray(byte[] bytes) throws IOException{
		

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream zipStream = null;
        
        try{
        	
	        zipStream = new GZIPOutputStream(baos);
	        zipStream.write(bytes);
	
        }finally{

			if (zipStream != null) {

				// The gzip trailer is written on close, so the stream must be closed before
				// toByteArray. Reading the buffer earlier gives incomplete data.
				zipStream.close();
			}
        }
        
        return baos.toByteArray();
	}
	
	public static byte[] gunzipByteArray(byte[] zippedBytes) throws IOException{
		ByteArrayInputStream bais = new ByteArrayInputStream(zippedBytes);
		GZIPInputStream zipStream = new GZIPInputStream(bais);

    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	
    	// This copy closes both streams.
    	FileUtil.copy(zipStream, baos);
    	
		return baos.toByteArray();
	}	
	
	
	
	public static void writeColor(SerializationOutput out, Color color, String name) throws IOException{
        // Components are written in red, green, blue, alpha order under name-suffixed keys.
        // readColor reads them back in that order.
        out.writeInt(color.getRed(), name + "Red");
        out.writeInt(color.getGreen(), name + "Green");
        out.writeInt(color.getBlue(), name + "Blue");
        out.writeInt(color.getAlpha(), name + "Alpha");                           	
	}	
	
	public static Color readColor(SerializationInput in, String name) throws IOException{
		
		int r = in.readInt(name + "Red");
		int g = in.readInt(name + "Green");
		int b = in.readInt(name + "Blue");
		int a = in.readInt(name + "Alpha");
		
		return new Color(r, g, b, a);
	}		
	
	/**
	 * This method returns the baseFile for the given branch.
	 * 
	 * @param branch
	 * @return the baseFile for the given branch
	 */
	public static File getBaseFile(Branch branch){
		
		// Do a roll back of the parent branches to resolve any possible paths.
		Branch parentBranch = branch;
		while(parentBranch != null){
			
			// The nearest branch that provides a BaseFile location wins, starting with branch
			// itself. Providers whose location is of another type are passed over.
			if (parentBranch instanceof BaseLocationProvider) { 
				BaseLocationProvider provider = (BaseLocationProvider)parentBranch;
				BaseLocation blStruct = provider.getBaseLocation();

				if( blStruct instanceof BaseFile){

					BaseFile baseFile = (BaseFile)blStruct;
					return baseFile.getFile();
				}		
			}
			
			parentBranch = parentBranch.getParentBranch();
		}
		
		return null;
	}

	/**
	 * This method returns the base file for a Component.
	 * <p>
	 * This method finds the branch of this component,
	 * then gets the base file of that branch.
	 * <p>
	 * Note that this method may return null if there is no relevant
	 * branch which can resolve the base file.
	 * 
	 * @param c The component whose branch must be found.
	 * @return The base file of the component.
	 */
	public static File getBaseFile(Component c)
	{
		Branch branch = BranchUtil.getBranch(c);
		File baseFile = null;
		if (branch != null) {
			baseFile = getBaseFile(branch);	
		}
		return baseFile;
	}
	
	/**
	 * This method returns a new InputStream, either the value of the <code>in</code>
	 * parameter or a BufferedInputStream wrapping that stream if the
	 * stream does not support marking.
	 *
	 * @param in The InputStream to be wrapped.
	 * @return the buffered stream.
	 * @see #createReader
	 */
	public static InputStream createBufferedStream(InputStream in)
	{
		// The same instance is returned when it already supports mark.
		return in.markSupported() ? in : new BufferedInputStream(in);
	}
	
	/**
	 * This method returns an InputStreamReader object with the encoding given.
	 * 
	 * @param in the InputStream
	 * @param encoding the String representing the encoding for the object to use
	 * @return the InputStreamReader
	 * @throws IOException
	 */	
	public static InputStreamReader createReader(InputStream in, String encoding) throws IOException {
		return EncodingUtil.createReader(in, encoding, false /* Do not allow xml parsing */);
	}
	
	/**
	 * This method returns an InputStreamReader object with the encoding given.
	 * 
	 * @param in the InputStream
	 * @param xmlParsing this specifies if the stream should be allowed to parse xml to look for encodings
	 * @param fallBackEncoding 
	 * @return the InputStreamReader
	 * @throws IOException
	 */	
	public static InputStreamReader createReader(InputStream in, boolean xmlParsing, String fallBackEncoding) throws IOException {
		return EncodingUtil.createReader(in, fallBackEncoding, xmlParsing);
	}	
	
	public static byte[] getBytes(InputStream in) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// A ByteArrayInputStream is already in memory and needs no buffering. The copy closes the
		// stream.
		if(!(in instanceof ByteArrayInputStream)){
			
			in = new BufferedInputStream(in);
		}
		
		copy(in, baos);

		return baos.toByteArray();
	}

	public static String getSimpleClassName(Class<?> theClass) {

		String fullName = theClass.getName();
		// A nested class keeps its "Outer$Inner" form, which matches the name of its class file.
		String[] parts = fullName.split("\\.");

		String simpleName;
		if (parts != null && parts.length > 0) {
			simpleName = parts[parts.length - 1];
		} else {
			simpleName = fullName;
		}

		return simpleName;
	}	
	
	/**
	 * See if the parents exist. If not, create them.
	 * @param file
	 */
	public static void makeParentDirectories(File file)
	{
		File parentDir = file.getParentFile();
		if (parentDir != null && !parentDir.exists()) {
			parentDir.mkdirs();
		}
	}
	
	public static RelativeLocation readFileAdaptor(SerializationInput in, Branch parentBranch) {

		Class[] paramTypes = new Class[] { SerializationInput.class, Branch.class };
		Object[] params = new Object[] { in, parentBranch };
		Object fileAdaptor = ReflectionUtil.invokeStaticMethod(
				WEBTOOL_FILE_ADAPTOR_CLASS, NL_READ_FROM, paramTypes, params);

		paramTypes = new Class[] {};
		params = new Object[] {};
		File file = (File) ReflectionUtil.invokeMethod(fileAdaptor,
				"getFile", paramTypes, params);
		Boolean b = (Boolean) ReflectionUtil.invokeMethod(fileAdaptor,
				"getPersistAsRelativePath", paramTypes, params);
		// getPersistAsRelativePath must return a Boolean, which is unboxed here.
		boolean persist = b.booleanValue();

		BaseFile bf = new BaseFile(file);
		return new RelativeLocation(bf, parentBranch, persist);
	}	
	
	
	/**
	 * This simply tells you if parent is really a parent of the potentialChild, and not simply another directory
	 * trying to trick you.
	 * 
	 * @param parent
	 * @param potentialChild
	 * @return
	 */
	public static boolean isParent(File parent, File potentialChild)
	{
		if(parent == null){
			return false;
		}		
		if(potentialChild == null){
			return false;
		}
		// A parent that is not an existing directory is never a parent.
		if(parent.isDirectory() == false){
			return false;
		}
		File currentParent = null;
		// Only path names are compared, with no canonicalization, so parent must equal an ancestor
		// of the child's path exactly. "/a" is a parent of "/a/b/c" but not of "/ab/c", which a
		// string prefix test would accept.
		while ((currentParent = potentialChild.getParentFile()) != null) { // to make sure we're "up" the tree!
			if (parent.equals(currentParent)) {
				return true;
			}
			potentialChild = currentParent;
		}
		return false;
	}
	
	
	/**
	 * This function is for unchecked closure of the given closeable object.
	 * 
	 * @param closeable
	 */
	public static void close(Closeable closeable){
		
		// A null is ignored, and a failure to close is logged as a warning, never thrown.
		if(closeable != null){
			
			try {
				closeable.close();
			} catch (IOException e) {
				Logger.getLogger().warnTrace(e);
			}
		}
	}
	
	/**
	 * Recursively finds all files matching the filter in the given directory.
	 * 
	 * @param dir The directory to search.
	 * @param filter The filter used to match the files.
	 * @return An array of files matching the filter.
	 */
	public static File[] findFiles(File dir, FileFilter filter)
	{
	    List<File> result = new ArrayList<File>();
	    if (dir != null && dir.isDirectory()) {
			File[] matches;
			//Scan the current directory.
			matches = dir.listFiles(filter);
	    	if (matches != null) {
	    		result.addAll(Arrays.asList(matches));
	    	}
	        
	    	// Recurse the directories.
	        // Note that there is no need to filter the directories passed in.
			matches = dir.listFiles();
	        // Every entry is visited, not only those passing the filter, because the filter picks
	        // the files collected. Plain files give an empty array from the recursion.
	        for(File f : matches){
	        	result.addAll(Arrays.asList(findFiles(f, filter)));
	        }
		}

	    return result.toArray(new File[0]);
	}
	
	public static boolean renameFile(File oldName, File newName){
		
		// A null new name returns false and leaves the file untouched.
		if(newName == null){
			
			return false;
		}
		
		return oldName.renameTo(newName);
	}
	
	
	/**
	 * This method replaces the occurencies of back slashes (\\) with forward slashes(/)
	 * 
	 * @param path 
	 * 				path containing back slashes (\\)
	 * @return
	 * 				the fixed path with forward slashes instead of back slashes (\\)
	 */
	public static String normalizeSeparator(String path){

		if (path == null) {
		
			return null;
		}
		
		// Forward slashes are used on every system.
		return path.replace('\\', '/');
	}
}

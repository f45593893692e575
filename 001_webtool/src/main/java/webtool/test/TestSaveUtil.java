package webtool.test;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.MiscPreferenceProvider;
import com.ellelia.stub.lic.UStubLic;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationUtil;
import com.ellelia.util.NullOutputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

import webtool.app.Communicator;
import webtool.app.ServicePack;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.update.Version;

/**
 * Utility with methods for saving a test file.
 */
public class TestSaveUtil {
	private static final String STR_TESTS = TestConstants.get("tests");

	/**
	 * Static switch shared by every save in the process.
	 */
	private static boolean _checkMaxSize = true;

	private static long MBS_IN_BYTES = 1024*1024;

	/**
	 * Saves the test.
	 * 
	 * @param test
	 *            the test
	 * @param saveAs
	 *            whether it is a save-as operation
	 * @throws java.io.IOException
	 */
	public static void save(Test test, boolean saveAs) throws IOException {
		save(test, saveAs, true);
	}

	/**
	 * Saves the test.
	 * 
	 * @param test
	 *            the test
	 * @param saveAs
	 *            whether it is a save-as operation
	 * @param setAsOpenTest
	 *            whether to make the test the open test
	 * @throws java.io.IOException
	 */
	private static void save(Test test, boolean saveAs, boolean setAsOpenTest) throws IOException {
		// format 1 is the XML test file format
		boolean useXML = AppPreferenceProvider.getMiscPreferenceProvider().getTestFileFormat() == 1;
		save(test, saveAs, setAsOpenTest, useXML);
	}

	/**
	 * Saves the test.
	 * 
	 * @param test
	 *            the test
	 * @param saveAs
	 *            whether it is a save-as operation
	 * @param setAsOpenTest
	 *            whether to make the test the open test
	 * @param useXML
	 *            whether to save in the XML format
	 * @throws java.io.IOException
	 */
	public static void save(Test test, boolean saveAs, boolean setAsOpenTest, boolean useXML) throws IOException {
		// A null test also ends here with "No file specified.", so the getFile call below never
		// sees null.
		BaseLocation file = null;
		if (test != null) {
			file = test.getFile();
		}
		if (file == null) {
			throw new IOException("No file specified.");
		}
		if (!(file instanceof BaseFile)) {
			throw new IOException(WebtoolConstants.get("cannot.save.compound", file));
		}
		File outFile = ((BaseFile)file).getFile();
		// Backup runs only for a plain save of a test whose last write did not fail, and it must
		// run before the FileOutputStream below truncates the existing file. A failed backup only
		// shows a message and the save continues.
		if ((AppPreferenceProvider.getMiscPreferenceProvider()).getDefaultFileBackup() && !saveAs && !test.isCorrupted
				&& outFile != null) {
			try {
				FileUtil.backup(outFile.getAbsolutePath());
			} catch (IOException e) {
				AppLogger.showMessage(WebtoolConstants.get("unable.to.save.compound2", outFile.getName()), 0);
			}
		}
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		CRC32 crc = new CRC32();
		OutputStream os = new CheckedOutputStream(new FileOutputStream(outFile), crc);
		// Opening the stream before the try means a failure here propagates without touching
		// isCorrupted or checksum.
		SerializationOutput out = createSerializationOutput(os, useXML);
		try {
			testWriteOn(test, out);
			test.isCorrupted = false;
			TestPlugIn plugIn = (TestPlugIn)App.getAppPlugIn(TestPlugIn.class);
			if (plugIn != null) {
				plugIn.addRecentFile(file);
			}
			Communicator.save(outFile, STR_TESTS);
			WebtoolApp.showSavedMessage(outFile);
			if (setAsOpenTest && App.getAppConsole() != null) {
				app.setOpenTestFile(file);
				App.getAppConsole().updateTitle();
			}
		} catch (IOException e) {
			test.isCorrupted = true;
			throw e;
		} catch (RuntimeException e) {
			test.isCorrupted = true;
			throw e;
		} catch (Throwable t) {
			// Throwables other than IOException and RuntimeException are logged and rethrown as an
			// IOException, with isCorrupted set.
			test.isCorrupted = true;
			AppLogger.logException(t);
			IOException ioe = new IOException(String.valueOf(t));
			ioe.initCause(t);
			throw ioe;
		} finally {
			out.close();
			// Set even when writing failed. The checksum is the CRC of exactly the bytes written,
			// and isDirty compares against it; an XML save replaces it below.
			test.checksum = crc.getValue();
		}
		if (useXML) {
			// isDirty compares the CRC of the binary form, as TestOpenUtil keeps on open.
			test.checksum = binaryChecksum(test);
		}
		// The size check runs after the file is fully written, so a MaxFileSizeException leaves
		// the oversized file on disk and the test marked not corrupted.
		if(_checkMaxSize){
			checkMaxSize(outFile);
		}
	}
	private static void checkMaxSize(File outFile) throws IOException {
		if(outFile != null){
			long length = outFile.length();
			MiscPreferenceProvider miscProvider = AppPreferenceProvider.getMiscPreferenceProvider();
			if(miscProvider != null){
				int maxSize = miscProvider.getMaxFileSize();
				// A configured size below 1 is clamped to 1 MB.
				if(maxSize < 1){
					maxSize = 1;
				}
				// int times long gives a long, so large settings do not overflow. For example, 5
				// gives 5,242,880 bytes.
				long maxLength = (maxSize * MBS_IN_BYTES); 
				if(length > maxLength){
					int lengthInMB = Math.round(length/MBS_IN_BYTES);
					Object[] objs = {lengthInMB, maxSize};
					throw new MaxFileSizeException(TestConstants.get("max.file.size.compound", objs));
				}
			}
		}		
	}
	/**
	 * Determines whether the specified test is dirty.
	 * 
	 * @param test
	 *            the test
	 * @return whether the test is dirty
	 */
	public static boolean isDirty(Test test) {
		boolean isDirty = false;
		try {
			// A test that was never given a file always counts as dirty.
			if (test == null || test.getFile() == null) {
				isDirty = true;
			} else if (binaryChecksum(test) != test.checksum) {
				isDirty = true;
			}
		} catch (IOException e) {
			AppLogger.logException(e);
			// A serialization failure is treated as unsaved changes.
			isDirty = true;
		}
		return isDirty;
	}

	private static long binaryChecksum(Test test) throws IOException {
		CRC32 crc = new CRC32();
		// Serializes to a null stream only to compute the CRC, with nothing written to disk.
		OutputStream os = new CheckedOutputStream(new NullOutputStream(), crc);
		SerializationOutput out = createSerializationOutput(os, false);
		try {
			testWriteOn(test, out);
		} finally {
			out.close();
		}
		return crc.getValue();
	}

	protected static void testWriteOn(Test test, SerializationOutput out) throws IOException {
		// The remove call takes no argument, so each add must be paired with exactly one remove,
		// done in finally even when writeOn throws.
		BaseLocationUtil.addRegisteredBaseLocation(test.getFile());
		try {
			test.writeOn(out);
		} finally {
			BaseLocationUtil.removeRegisteredBaseLocation();
		}
	}

	/**
	 * Saves the specified test under a different filename.
	 * 
	 * @param test
	 *            the test
	 * @param theFile
	 *            the new filename
	 * @throws java.io.IOException
	 */
	public static void saveAs(Test test, File theFile) throws IOException {
		saveAs(test, theFile, true);
	}

	/**
	 * Saves the specified test under a different filename.
	 * 
	 * @param test
	 *            the test
	 * @param theFile
	 *            the new filename
	 * @param setAsOpenTest
	 *            whether to make the test the open test
	 * @throws java.io.IOException
	 */
	public static void saveAs(Test test, File theFile, boolean setAsOpenTest) throws IOException {
		if (test == null) {
			return;
		}
		TestTreePanel ttp = TestOpenUtil.getTestTreePanel(new BaseFile(theFile));
		// Refuses when the target file is open in a different tree panel; proceeds when it is not
		// open or is this test's own panel.
		if (ttp != test.testTreePanel && ttp != null) {
			// If the test that will be overwritten is open it cannot be saved
			AppLogger.showMessage(WebtoolConstants.get("is.already.open.compound", theFile.getName()), 2);
		} else {
			// The file must be set first because save reads it from test.getFile(). saveAs=true
			// skips the backup.
			test.setFile(new BaseFile(theFile));
			save(test, true, setAsOpenTest);
		}
	}

	/**
	 * Creates SerializationOutput for output stream, with properly set context.
	 * 
	 * @param os - output stream
	 * @param useXML whether to save in the XML format
	 * @return instance of SerializationOutput
	 * @throws IOException
	 */
	private static SerializationOutput createSerializationOutput(OutputStream os, boolean useXML) throws IOException {
		SerializationOutput out = null;
		if (useXML) {
			Version version;
			// The version recorded in the XML context comes from one of two license sources,
			// chosen by isVirtualizeEnabled.
			if (UStubLic.isVirtualizeEnabled()) {
				version = new Version(UStubLic.getVirtualizeVersion());
			} else {
				version = new Version(UStubLic.getSOAtestVersion());
			}

			out = new XMLSerializationOutput(os, new SerializationOutputContext(version.toString(), ServicePack.getVersion(),
			                                                                    new XMLSerializationOutputCreator(),
			                                                                    "SOAtestProject"));
		} else {
			out = new ObjectSerializationOutputStream(os);
		}
		return out;
	}

	public static void setCheckMaxSize(boolean checkMaxSize){
		_checkMaxSize = checkMaxSize;
	}
}

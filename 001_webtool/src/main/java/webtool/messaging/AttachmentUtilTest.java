package webtool.messaging;

import com.ellelia.file.FileUtil;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.test.TestCase;

import java.io.File;
import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestSuite;

import webtool.util.WebtoolCommonUtil;

/**
 * Test cases for AttachmentUtil.
 * This test case asserts that it extracts the MIME and other(non-MIME/non-DIME)
 * response correctly.  
 */
public class AttachmentUtilTest extends TestCase {

	//-----------------------------------------------------------------------------------------
	// Constants
	public static final String NL_MIME_TRAFFIC_DIR = "webtool/messaging/test/attachment/mime/input";
	public static final String NL_EXPECTED_MIME_TRAFFIC_DIR = "webtool/messaging/test/attachment/mime/expected";
	public static final String NL_OTHER_TRAFFIC_DIR = "webtool/messaging/test/attachment/other/input";
	public static final String NL_EXPECTED_OTHER_TRAFFIC_DIR = "webtool/messaging/test/attachment/other/expected";
		
	public AttachmentUtilTest(String testName) {
		super(testName);		
	}

	/**
	 * Use the expected MIME response data as correct and compared it to actual MIME response data that is
	 * extracted from the MIME response(HTTP response wrapped to the multipart/related point).
	 *	
	 * @throws Exception
	 */
	public void testExtractMIMEXMLResponse() throws Exception {

		// Test data directories are resolved under the build root.
		File bldRoot = FileUtil.findBLDROOT();
	
		// Retrieve HTTP response files
		File[] mimeTraffic = getFiles(new File(bldRoot, NL_MIME_TRAFFIC_DIR));
		File[] expectedMimeTraffic = getFiles(new File(bldRoot, NL_EXPECTED_MIME_TRAFFIC_DIR));
									
		// getFiles returns null when the path is not a directory, so these asserts catch missing
		// data directories.
		assertNotNull(mimeTraffic);																	
		assertNotNull(expectedMimeTraffic);																																														
		
		// Input and expected files are paired by index after sorting. Both directories must list
		// matching files in the same sorted order, and the expected directory needs at least as
		// many entries as the input directory.
		for (int i = 0; i < mimeTraffic.length; i++) {
			// Non-file entries such as subdirectories are skipped, but they still occupy an index
			// on both sides.
			if(mimeTraffic[i].isFile() && expectedMimeTraffic[i].isFile()) {	
				String content = WebtoolCommonUtil.getContents(mimeTraffic[i]);
				String expectedBody = WebtoolCommonUtil.getContents(expectedMimeTraffic[i]);
				String body = extractXMLResponse(content, AttachmentUtil.MIME);
			
				assertEquals(body, expectedBody);
			}
		}		
	}
	
	/**
	 * Use the expected(non-multipart) response as the correct response, and compare it to the actual non-multipart response
	 * extracted from the response.
	 * 
	 * @throws Exception
	 */
	public void testExtractOTHERXMLResponse() throws Exception {
		
		File bldRoot = FileUtil.findBLDROOT();
	
		// Retrieve HTTP response files
		File[] otherTraffic = getFiles(new File(bldRoot, NL_OTHER_TRAFFIC_DIR));
		File[] expectedOtherTraffic = getFiles(new File(bldRoot, NL_EXPECTED_OTHER_TRAFFIC_DIR));
		
		assertNotNull(otherTraffic);
		assertNotNull(expectedOtherTraffic);																																																	
		
		for (int i = 0; i < otherTraffic.length; i++) {																																													
			if(otherTraffic[i].isFile() && expectedOtherTraffic[i].isFile()) {																																																	
				
				String content = WebtoolCommonUtil.getContents(otherTraffic[i]);																									
				String expectedBody = WebtoolCommonUtil.getContents(expectedOtherTraffic[i]);																																											
				String body = extractXMLResponse(content, AttachmentUtil.OTHER);																									
				
				assertEquals(body, expectedBody);																																							
			}
		}				
	}
		
	/**
	 * Get an array of log files from the input file.
	 * 
	 * @param file    File object pointing to the directory containing the log files.
	 * 
	 * @return Array of log files in the directory
	 */
	private static File[] getFiles(File file) {		
		
		File[] fileList = null;

		if (file.isDirectory()) {
			fileList = file.listFiles();
			// listFiles gives no guaranteed order, so sorting makes the index pairing
			// deterministic.
			Arrays.sort(fileList);
		}
		return fileList;
	}
	
	/**
 	 * Extract the XML response body of a given contentType body data and return it as a String. 
	 * For DIME and MIME responses this means extracting all non-SOAP responses from the HTTP body.  
	 * 	
	 * @param body a HTTP response as a String	
	 * @param attachmentType the HTTP response content type: MIME, DIME or OTHER	
	 * 
	 * @return the MIME/DIME extracted response as a String	 
	 */																				
	private static String extractXMLResponse(String body, int attachmentType) {
		
		// Passes a null Content-Type and an explicit type, which bypasses header detection.
		// Trimming is on, so expected OTHER files must hold the trimmed text.
		return AttachmentUtil.extractXMLResponse(new ByteStringWrapper(body, PreferencesDependentUtil.getPreferencesEncoding()), null, attachmentType, true).getString();		
	}	
	
	//----------------------------------------------
	// JUnit support
	public static Test suite() {
		return new TestSuite(AttachmentUtilTest.class);
	}
	
	/**
	 * Application entry point, used for JUnit
	 */
	public static void main(String[] args) {
		start(AttachmentUtilTest.class, args);
	}
}

package webtool.messaging;

import com.ellelia.file.FileUtil;
import com.ellelia.net.HttpUtil;
import com.ellelia.test.TestCase;

import java.io.File;
import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestSuite;

import webtool.util.WebtoolCommonUtil;

public class MessagingOutputProviderTest extends TestCase
{
    public static final String NL_TRAFFIC_DIR = "webtool/messaging/test/extract/input"; //$NON-NLS-1$
    public static final String NL_EXPECTED_TRAFFIC_DIR = "webtool/messaging/test/extract/ExtractBody/expected"; //$NON-NLS-1$
    public static final String NL_EXPECTED_HEADER_DIR = "webtool/messaging/test/extract/ExtractResponseHead/expected"; //$NON-NLS-1$

    /**
     * Create a MessagingOutputProviderTest instance.
     * @param name The name of the test instance.
     */
    public MessagingOutputProviderTest(String name)
    {
        super(name);
    }
    
    /**
     * This is a test of the HttpUtil extractBody() method.
     * @throws Exception an exception that occurred.
     */
    public void testExtractBody () throws Exception {
        File bldRoot = FileUtil.findBLDROOT();
        
        // The input files and expected files are paired by position after sorting. Each input
        // needs an expected file that sorts into the same place, and the expected directory must
        // hold at least as many entries as the input directory, or indexing past its end throws.
        File[] traffic = getFiles ( new File ( bldRoot, "webtool/messaging/test/extract/input" ) );
        File[] expectedTraffic = getFiles ( new File ( bldRoot, "webtool/messaging/test/extract/ExtractBody/expected" ) );
    
        assertNotNull ( "traffic is null", traffic );
        assertNotNull ( "expectedTraffic is null", expectedTraffic );
        
        //- for each test file, extract the body and compare it with what we expect
        for  ( int i = 0; i < traffic.length; i++ ) {
            
            // Pairs where either entry is not a regular file, such as a subdirectory, are skipped
            // without any assertion.
            if ( traffic [ i ].isFile() && expectedTraffic [ i ].isFile() ) {
                String content = WebtoolCommonUtil.getContents ( traffic [ i ] );
                String expectedBody = WebtoolCommonUtil.getContents ( expectedTraffic [ i ] );
                
                String body = HttpUtil.extractBody ( content );
                assertEquals ( body, expectedBody );
            }
        }
    }
    
    /**
     * This is a test of the HttpUtil extractResponseHead() method.
     * @throws Exception an exception that occurred.
     */
    public void testExtractResponseHead () throws Exception {
        File bldRoot = FileUtil.findBLDROOT();
        
        File[] traffic = getFiles ( new File ( bldRoot, "webtool/messaging/test/extract/input" ) );
        File[] headers = getFiles ( new File ( bldRoot, "webtool/messaging/test/extract/ExtractResponseHead/expected" ) );
    
        // These checks fail the test when a directory is missing, because getFiles returns null
        // for a path that is not a directory.
        assertNotNull ( "traffic is null", traffic );
        assertNotNull ( "headers is null", headers );
        
        //- for each test file, extract the header and compare it with what we expect
        for  ( int i = 0; i < traffic.length; i++ ) {
            
            // The pairing rules for testExtractBody apply here too, but against the
            // ExtractResponseHead expected directory.
            if ( traffic [ i ].isFile() && headers [ i ].isFile() ) {
                String content = WebtoolCommonUtil.getContents ( traffic [ i ] );
                String expectedHeader = WebtoolCommonUtil.getContents ( headers [ i ] );
                
                String header = HttpUtil.extractResponseHead ( content );
                assertEquals ( header, expectedHeader );
            }
        }
    }
    
    //- helper method
    private static File[] getFiles ( File file ) {
        // This returns null when the path is not a directory. Sorting gives a fixed order, because
        // listFiles returns entries in no guaranteed order.
        File [] fileList = null;
        if ( file.isDirectory() ) {
            fileList = file.listFiles();
            Arrays.sort ( fileList );
        }
        return fileList;
    }

    // Configuration Information
    public static Test suite() { return new TestSuite(MessagingOutputProviderTest.class);}
    public static void main(String[] args) { start(MessagingOutputProviderTest.class, args); }
}

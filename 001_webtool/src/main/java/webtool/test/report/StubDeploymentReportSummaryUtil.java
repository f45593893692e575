package webtool.test.report;

import com.ellelia.file.FileUtil;
import com.ellelia.stub.deployment.StubConfiguration;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ParaSystem;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import webtool.test.StubDeploymentUtil;
import webtool.test.TestConstants;
import webtool.test.TomcatServerProvider;
import webtool.tfm.TempFile;
import webtool.tfm.TempFileManager;
import webtool.tool.BrowserTool;

/**
 * Class which contains utility methods to generate an HTML report of deployed stubs.
 */
public class StubDeploymentReportSummaryUtil {
   /** Stubs deployment summary */
   private static final String STR_STUBS_DEPLOYMENT_SUMMARY = TestConstants.get("stubs.deployment.summary");
   /** String to represent the stub deployment xsl - /reports/stubdeployment.xsl*/
   private static final String NL_STUB_DEPLOYMENT_XSL = "/reports/stubdeployment.xsl";
   /** String to represent HTML file extension */
   private static final String NL_HTML = ".html"; 
   /** String to represent XML file extension */
   private static final String NL_XML = ".xml";
   /** String to represent XML root tag */
   private static final String NL_XML_ROOT_TAG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
   /** String to represent report start tag */
   private static final String NL_REPORT_START = "<Report";
   /** String to represent report time attribute name */
   private static final String NL_REPORT_TIME = "time=\"";
   /** String to represent report end tag */
   private static final String NL_REPORT_END = "</Report>";
   /** String to represent stubs start tag */
   private static final String NL_STUBS_START = "<Stubs>";
   /** String to represent stubs end tag */
   private static final String NL_STUBS_END = "</Stubs>";
   /** String to represent stub tag */
   private static final String NL_STUB_START = "<Stub";
   /** String to represent stub endpoint attribute name */
   private static final String NL_STUB_ENDPOINT = "endpoint=\"";
   /** String to represent stub test suite attribute name */
   private static final String NL_STUB_TEST_SUITE = "testSuite=\"";
   /** String to represent the right tag ">" */
   private static final String  NL_RIGHT_TAG = ">";
   /** String to represent the end tag "/>" */
   private static final String NL_END_TAG = "/>";
   /** String to represent double quote symbol */
   private static final String NL_DOUBLE_QUOTE = "\"";
   /** String to represent white space symbol */
   private static final String NL_WHITE_SPACE = " ";
   /** String to represent '\n' symbol */
   private static final String NL_NEWLINE = "\n";
   
   /**
    * Method to view all deployed stubs in the system.  It generates an HTML summary
    * report for all deployed stubs and shows it in a browser.
    * 
    * @throws IOException Exceptions related to IO operations
    */
   public static void viewAllDeployedStubs() throws IOException {
      viewAllDeployedStubs(true);
   }

   /**
    * Method to view all deployed stubs in the system.  It generates an HTML summary
    * report for all deployed stubs.  This method takes one parameter.
    * 
    * @param showInBrowser <p>If true, shows the stubs summary report in a new browser window.
    * Otherwise, generates report without showing it in a browser.</p>
    * 
    * @throws IOException Exceptions related to IO operations
    */
   public static void viewAllDeployedStubs(boolean showInBrowser) throws IOException {
      File xmlFile = null;
      File htmlFile = null;
      Writer out = null;

      // An IOException here, including one from creating the files, is only logged, so this block
      // never throws one to the caller. The close in finally can still throw.
      try {
         /* Create disposable temp files under the install root,
          * marked to always be deleted. */
         xmlFile = getTempFile(NL_XML);  // Contains intermediate XML
         htmlFile = getTempFile(NL_HTML);   // Summary HTML (Result of transform)

         // First write out xml.
         writeAllDeployedStubsXML(xmlFile);
         
         // The HTML is written in UTF-8, into the temp file created above.
         out = FileUtil.createUTF8FileWriter(htmlFile);
         writeTransformed(xmlFile, out);
         out.close();

         // Now show the results in the browser if showInBrowser is true
         if(showInBrowser) {
            (new BrowserTool()).getBrowser().show(htmlFile);        
         }
      } catch (FileNotFoundException e) {
         AppLogger.logException(e);
      } catch(IOException e) {
         AppLogger.logException(e);
      }
      finally {
         // The intermediate XML is no longer needed; the HTML is kept until exit.
         if(xmlFile != null && xmlFile.exists())
            xmlFile.delete();
         // The HTML file outlives this method so the browser can still open it; it is removed when
         // the JVM exits.
         if(htmlFile != null && htmlFile.exists())
            htmlFile.deleteOnExit();
         if (out != null) {
            out.close();
         }
      }
   }

   /**
    * Do an XML transform with the stub deployment stylesheet.
    * 
    * @param xmlFile The XML file to transform.
    * @param out     Where results get sent to.
    *
    * @throws    IOException
    */
   public static void writeTransformed(File xmlFile, Writer out) throws FileNotFoundException, IOException {

      Reader reader = null;
      try {
         // Use the factory to create a new transformer
         TransformerFactory tFactory = TransformerFactory.newInstance();

         // Prepare the input stream
         reader = FileUtil.createUTF8FileReader(xmlFile);
         StreamSource xml = new StreamSource(reader);
         // The stylesheet is read from the install root. A TransformerException is only logged,
         // which leaves the HTML empty or partial, and that output is still shown.
         StreamSource xsl = new StreamSource((new File(ParaSystem.getInstallRoot() + NL_STUB_DEPLOYMENT_XSL)).getAbsoluteFile());
         StreamResult target = new StreamResult(out);
         Transformer processor = tFactory.newTransformer(xsl);
         processor.transform(xml, target);

      } catch (TransformerException e) {
         AppLogger.logException(e);
      } finally {
         if (reader != null) {
            reader.close();
         }
      }
   }

   /**
    * Write the deployed stubs in the system in the XML format.
    * 
    * @param xmlFile The XML file to which write the stub XMLs to.
    * 
    * @throws IOException Exceptions related to IO
    */
   private static void writeAllDeployedStubsXML(File xmlFile) throws IOException{       
      // Without a TomcatServerProvider the report still gets an empty Stubs element.
      TomcatServerProvider tomcatServerProvider = 
         (TomcatServerProvider)AppFeatureProvider.getAppFeature(TomcatServerProvider.class);
      Iterator<StubConfiguration> deployedStubs = null; 
      if(tomcatServerProvider != null) {
         // Get the deployed stubs
         deployedStubs = tomcatServerProvider.getAllDeployedStubs();
      }
      
      Writer xmlOut = null;
      try {
         xmlOut = FileUtil.createUTF8FileWriter(xmlFile);
         xmlOut.write(NL_XML_ROOT_TAG + NL_NEWLINE);
         // The time is Date.toString() in the default time zone, written without escaping.
         xmlOut.write(NL_REPORT_START + NL_WHITE_SPACE + NL_REPORT_TIME +
               (new Date()).toString() + NL_DOUBLE_QUOTE + NL_RIGHT_TAG + NL_NEWLINE);
         
         xmlOut.write(NL_WHITE_SPACE);
         xmlOut.write(NL_STUBS_START + NL_NEWLINE);

         // For all stubs
         while(deployedStubs != null && deployedStubs.hasNext()) {
            StubConfiguration config = deployedStubs.next();
            String path = config.getPath();
            String testSuite = config.getLocation();
            xmlOut.write(NL_WHITE_SPACE + NL_WHITE_SPACE);
            // The endpoint is StubDeploymentUtil.getEndpoint() followed directly by the stub path,
            // with no separator added. Path and location are escaped for XML.
            xmlOut.write(NL_STUB_START + NL_WHITE_SPACE + NL_STUB_ENDPOINT +
                  StubDeploymentUtil.getEndpoint() + XMLUtil.toXML(path, false) + NL_DOUBLE_QUOTE + 
                  NL_WHITE_SPACE + NL_STUB_TEST_SUITE + XMLUtil.toXML(testSuite, false) + NL_DOUBLE_QUOTE +
                  NL_END_TAG + NL_NEWLINE);
         }
         xmlOut.write(NL_WHITE_SPACE);
         xmlOut.write(NL_STUBS_END + NL_NEWLINE);
         xmlOut.write(NL_REPORT_END);
         // Closing a Writer that is already closed has no effect, so the close in finally is
         // harmless here and still covers the paths where a write failed.
         xmlOut.close();
      } catch(FileNotFoundException e) {
         AppLogger.logException(e);
      } catch(IOException e) {
         AppLogger.logException(e);
      } finally {
         if (xmlOut != null) {
            xmlOut.close();
         }
      }
   }

   /**
    * Create a new TempFile with the given extension.
    * 
    * @param extension The extension of the temp file to create.
    * 
    * @return the new temp file.
    * 
    * @throws IOException Exception related to IO
    */
   private static File getTempFile(String extension) throws IOException {
      // Temp files are created under the install root and marked to always be deleted.
      TempFileManager tfm = new TempFileManager(ParaSystem.getInstallRoot());
      TempFile tempFile = tfm.createTemp(STR_STUBS_DEPLOYMENT_SUMMARY, extension, true);

      if(tempFile != null) {
         tempFile.setAlwaysDelete(true);
      } else {
         throw new IOException("Unable to create temp file");
      }
      return tempFile.getFile();
   }
}

/*
 * After a run, finds the newest XML report in the directory named by the lt.xml.report.root system
 * property and adds a Generic Check element to its Test root element. It then writes the report
 * back in place. The check passes when the console output file is empty. Otherwise its bytes are
 * copied next to the report, under the report's name with txt in place of xml, and a Details child
 * names that copy. main runs the same step outside a simulation. Exceptions inside the
 * parse-and-write block are printed and end the step.
 */
package webtool.loadtest.sim.checks.generic;

import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.loadtest.sim.checks.OutputChecker;

/**
 *	Fails if the console output file contains anything.
 */ 
public class CheckNoConsoleOutput extends OutputChecker
{
    /**
     * Console output file checked when no name is given; like any relative name, it is opened
     * against the working directory.
     */
    private static final String NL_DEFAULT_OUTPUT_FILE = "single_output.txt"; //$NON-NLS-1$
    /**
     * System property naming the report directory; when it is unset or not a directory, afterStop
     * touches no file.
     */
    private static final String NL_REPORT_ROOT = "lt.xml.report.root";
    private static final String NL_NO_CONSOLE_OUTPUT_CHECKER = "No Console Output Checker";	
    private String outputFileName = NL_DEFAULT_OUTPUT_FILE;

    public CheckNoConsoleOutput()
    {
        this(NL_DEFAULT_OUTPUT_FILE);
    }
    
    /**
     * The given name is passed to FileInputStream unchanged.
     */
    public CheckNoConsoleOutput( String outputFileName )
    {
        this.outputFileName = outputFileName;
    }
    
    public void beforeStart()
    {
        // nothing to do here
    }

    public void afterStop()
    {	    
        String reportRootStr = System.getProperty(NL_REPORT_ROOT);
        if( reportRootStr != null )
        {
            File reportRoot = new File(reportRootStr);
            
            // Filter
            FileFilter filter = new FileFilter()
            {
                public boolean accept(File file)
                {
                    // Accepts any name ending in xml, with or without a dot, so both report.xml
                    // and reportxml qualify.
                    return file.getName().endsWith("xml");
                }
            };
            
            if( reportRoot.isDirectory())
            {
                SortableVector files = new SortableVector(Arrays.asList(reportRoot.listFiles(filter)));
                // Sorting ascending by modification time puts the newest report last, and only
                // that one is updated.
                files.sort(
                    new Sorter()
                    {
                        public int compare( Object o1, Object o2 )
                        {
                            File file1 = (File)o1;
                            File file2 = (File)o2;
                            return Long.compare(file1.lastModified(), file2.lastModified());
                        }
                    }
                );
                
                File lastReport = (File)files.lastElement();
                
                try
                {           
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // keep external entities out of the parsed report
                    try
                    {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    }
                    catch( ParserConfigurationException e )
                    {
                        // parser does not support these features
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
            
                    Document document = builder.parse(lastReport.getAbsolutePath());
                    Node testNode = null;
                    // getChildNodes on the document returns only top-level nodes, so the report's
                    // root element itself must be named Test. Nested Test elements are not
                    // searched; testNode then stays null, appendChild below throws, and the catch
                    // prints it before any rewrite.
                    NodeList rootNodes = document.getChildNodes();
                    for( int i = 0; i < rootNodes.getLength(); i++ )
                    {
                        Node node = rootNodes.item(i);
                        if( node.getNodeName().equals("Test"))
                        {
                            testNode = node;
                            break;
                        }
                    }
                    
                    Element checkerNode = document.createElement("Check");
                    checkerNode.setAttribute("category", "Generic");
                    checkerNode.setAttribute("name", NL_NO_CONSOLE_OUTPUT_CHECKER);
                    
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    try
                    {
                        in = new FileInputStream(outputFileName);
                        // Any pending bytes count as console output and an empty file passes. A
                        // missing file throws FileNotFoundException, which the outer catch prints.
                        if( in.available() != 0 )
                        {
                            checkerNode.setAttribute("success", "false");
                            
                            Element consOutNode = document.createElement("Details");
                            String name = lastReport.getName();    
                            // The copy's name is the report name up to the first occurrence of xml
                            // plus txt, e.g. run12.xml becomes run12.txt in the report directory.
                            int xmlPos = name.indexOf("xml"); //$NON-NLS-1$
                            if( xmlPos < 0 )
                            {
                                String NL_ERR = "Not found xml"; //$NON-NLS-1$
                                throw new Exception(NL_ERR);
                            }
                            String consOutFileName = name.substring(0, xmlPos) + "txt";
                            File consOutFile = new File(reportRoot, consOutFileName);
                            out = new FileOutputStream(consOutFile);
                            
                            // Copies one byte at a time until read returns -1 at end of file.
                            for( int ch = in.read(); ch != -1; ch = in.read() )
                            {
                                out.write(ch);
                            }
                            out.flush();
                            out.close();
                            
                            // Only the copy's bare name is stored; the copy sits in the same
                            // directory as the report.
                            consOutNode.setAttribute("file", consOutFile.getName());
                            checkerNode.appendChild(consOutNode);
                        }
                        else
                        {
                            checkerNode.setAttribute("success", "true");
                        }
                    }
                    finally
                    {
                        // Closes both streams even when copying or the name check throws. out may
                        // already be closed on the normal path, and closing a FileOutputStream
                        // again does nothing; close errors are only printed.
                        if( in != null )
                        {
                            try
                            {
                                in.close();
                            }
                            catch( IOException e )
                            {
                                e.printStackTrace();
                            }
                        }
                        if( out != null )
                        {
                            try
                            {
                                out.close();
                            }
                            catch( IOException e )
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                    testNode.appendChild(checkerNode);
                    
                    TransformerFactory tFactory = TransformerFactory.newInstance();
                    Transformer transformer = tFactory.newTransformer();
         
                    DOMSource source = new DOMSource(document);
                    // Serializes the whole modified DOM over the same report file, replacing its
                    // contents.
                    StreamResult result = new StreamResult(new FileOutputStream(lastReport));
                    transformer.transform(source, result);
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * The first argument, if any, names the console output file; the report directory still comes
     * from the system property.
     */
    public static void main( String[] args )
    {
        CheckNoConsoleOutput checker = null;
        if( args.length > 0 )
        {
            checker = new CheckNoConsoleOutput(args[0]);
        }
        else
        {
            checker = new CheckNoConsoleOutput();
        }
        checker.afterStop();
    }

}

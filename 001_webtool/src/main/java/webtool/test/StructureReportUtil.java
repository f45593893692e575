/*
 * Writes a structure report, which is an XML description of a test suite, built by hand from tag
 * fragments and written straight to a Writer. A second path turns a saved report into HTML with an
 * XSL stylesheet. writeXMLStructureFile is the entry point: it copies report preferences into a
 * WriteContext, opens the document through ReportUtil, writes the suite and then closes the
 * document. That one WriteContext travels through every call. It carries the display flags and the
 * current test path, which each suite extends with its own name and the test loops reset so that
 * siblings share their parent's path.
 */
package webtool.test;

import com.ellelia.data.Data;
import com.ellelia.data.DataColumn;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceImpl;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.grs.RequirementProperty;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.ReportConfigPreferenceProvider;
import com.ellelia.preferences.ReportPreferenceProvider;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.ParaSystem;
import com.ellelia.xml.TransformUtil;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import webtool.errview.ReportUtil;
import webtool.loadtest.LoadTestConfigurationReport;
import webtool.security.KeyStoreData;
import webtool.test.grs.TestGRSSettings;
import webtool.test.logic.TestDependencyLogic;
import webtool.test.logic.TestLogic;
import webtool.tool.DataProvider;

/**
 * Start-tag constants such as NL_TEST_START carry no closing bracket, because attributes are
 * appended after them and NL_END closes the tag later.
 */
public class StructureReportUtil {
    private static final String NL_TEST_INPUT_END         = "</TestInput>";
    private static final String NL_QUOTE_END              = "\">";
    private static final String NL_TEST_INPUT_START       = "<TestInput";
    private static final String NL_IS_PATH                = "isPath";
    private static final String NL_TEST_SUITE1            = "<TestSuite";
    private static final String NL_TEST_SUITE2            = "</TestSuite>";
    private static final String NL_RUN_CONCURRENTLY       = "runConcurrently";
    private static final String NL_DATA_SOURCES           = "<DataSources>";
    private static final String NL_DATA_SOURCES_END       = "</DataSources>";
    private static final String NL_KEY_STORES1            = "<KeyStores>";
    private static final String NL_KEY_STORES2            = "</KeyStores>";
    private static final String NL_TEST_FLOW_LOGIC1       = "<TestFlowLogic>";
    private static final String NL_TEST_FLOW_LOGIC2       = "</TestFlowLogic>";
    private static final String NL_LOGIC                  = "<Logic";
    private static final String NL_DEPENDS_ON             = "dependsOn";
    private static final String NL_CONDITION              = "condition";
    private static final String NL_TEST                   = "test";
    private static final String NL_GRS_IDS1               = "<GRSIDs>";
    private static final String NL_GRS_IDS2               = "</GRSIDs>";
    private static final String NL_REQUIREMENTS           = "<Requirements>";
    private static final String NL_REQUIREMENTS_END       = "</Requirements>";
    private static final String NL_NOTES                  = "Notes";
    private static final String NL_NAME                   = "name";
    private static final String NL_END                    = ">";
    private static final String NL_TEST_PATH              = "testPath";
    private static final String NL_TEST_START             = "<Test";
    private static final String NL_TEST_END               = "</Test>";
    private static final String NL_DATASOURCE1            = "<DataSource";
    private static final String NL_DATASOURCE2            = "</DataSource>";
    private static final String NL_TYPE                   = "type";
    /**
     * Ends on an open quote, so NL_QUOTE_END must follow the index to close both the attribute and
     * the tag; row 2 gives <Row index="2">.
     */
    private static final String NL_ROW_START              = "<Row index=\"";
    private static final String NL_ROW_END                = "</Row>";
    private static final String NL_COLUMN_NAME            = "<Column name=\"";
    private static final String NL_COLUMN_END             = "</Column>";
    /**
     * Both stylesheet paths begin with a slash because writeTransformedXML appends them directly
     * to the install root.
     */
    private static final String NL_XML_FILE_NAME          = "/reports/structure.xsl";
    private static final String NL_MAINTAINABILITY_REPORT_XSL="/reports/maintainability.xsl";

    /**
     * Create structural XML report for test Suite.
     */
    public static void writeStructureXML(Writer out, TestSuite suite, WriteContext context) throws IOException {

        // The path grows before any attributes are written, so the suite's own testPath includes
        // its name: "" becomes "/Login", and a nested suite "Flow" then gets "/Login/Flow".
        // Nothing here restores the path; the caller's test loop resets it for the next sibling.
        context.setCurrentTestPath(context.getCurrentTestPath() + "/" + suite.getDisplayName());
        // Leaves the TestSuite start tag open for the child sections, which must follow in this
        // order before the closing tag at the end.
        doTestSuiteAttributes(out, suite, context);
        
        //Pass notes to display in Requirements section
        writeRequirements(out, context, suite.getGRSSettings(), suite.getNotes());
        doDataSourceElements(out, suite, context);
        doKeyStoreElements(out, suite, context);
        doTestLogicElements(out, suite);
        doTestElements(out, suite, context);
        out.write(NL_TEST_SUITE2);
    }

    /**
     * Create structural XML report for test.
     */
    protected static void writeStructureXML(Writer out, ToolTest test, WriteContext wc) throws java.io.IOException {

        // Unlike a suite, a test does not add its own name, so its testPath is the path of the
        // suite that contains it.
        String currentTestPath = wc.getCurrentTestPath();

        out.write(NL_TEST_START);
        out.write(XMLUtil.getAttribute(NL_NAME, test.getLongName().replaceAll("\"", "'")));
        out.write(XMLUtil.getAttribute(NL_TEST_PATH, currentTestPath));
        out.write(NL_END);

        // The TestInput element appears only when the test resolves to an input.
        ToolUsable usable = test.resolveInput();
        if (usable != null) {
            writeTestInput(out, usable);
        }

        //no notes for a test
        writeRequirements(out, wc, test.getGRSSettings(), null);
        // The prefix is cleared so the tool's own XML starts without any prefix left in the shared
        // context by earlier writers.
        wc.setPrefix("");
        test.getTool().writeXML(out, wc);

        out.write(NL_TEST_END);
    }

    protected static void doDataSourceElements(Writer out, TestSuite suite, WriteContext context) throws IOException {
        Iterator<DataSource> dsIt = suite.getDataSources();
        // When a suite has no data sources, the whole DataSources wrapper is left out instead of
        // being written empty.
        if (dsIt.hasNext()) {
            out.write(NL_DATA_SOURCES);

            while (dsIt.hasNext()) {
                DataSource ds = dsIt.next();
                writeDataSource(out, context, ds);
            }

            out.write(NL_DATA_SOURCES_END);
        }
    }

    protected static void writeDataSource(Writer out, WriteContext wc, DataSource source) throws IOException {
        DataSourceImpl impl = source.getImpl();
        out.write(NL_DATASOURCE1);
        out.write(XMLUtil.getAttribute(NL_NAME, source.toString()));
        out.write(XMLUtil.getAttribute(NL_TYPE, impl.getType()));
        out.write(NL_END);

        // The configuration is always written; row values are added only when the context flag set
        // from the report's show-data-sources preference is on.
        impl.writeConfiguration(out, wc, source);
        if(wc.isDataSourceValues()) {
           // get data source values.
           writeDataSourceValues(out, wc, source);
        }

        out.write(NL_DATASOURCE2);
    }
    
    // helper method writes data source values.
    private static void writeDataSourceValues(Writer out, WriteContext wc, DataSource source) throws IOException {
        // Every row is collected in the buffer and written in a single call at the end. If getData
        // or a later read throws DataSourceException, nothing at all is written, never a partial
        // set of rows. For two rows and one column "id" the output is <Row index="0"><Column
        // name="id">…</Column></Row><Row index="1">…</Row>.
        try {
            Data values = source.getData();
            StringBuilder buf = new StringBuilder();
            int rows = 0;
            int columns = 0;
            if(values != null){
                rows = values.getRowCount();
                columns = values.getColumnCount();
                // A null Data or zero rows writes nothing. Rows with zero columns still produce
                // empty Row elements.
                if(rows > 0)
                {
                    for (int row = 0; row < rows; row++)
                    {
                        buf.append(NL_ROW_START + row + NL_QUOTE_END);
                        for (int col = 0; col < columns; col++)
                        {
                            DataColumn column = values.getColumn(col);
                            buf.append(NL_COLUMN_NAME);
                            // Column names are escaped as element text even though they end up
                            // inside the name attribute.
                            buf.append(XMLUtil.toXML(column.getName(), true));
                            buf.append(NL_QUOTE_END);
                            // Cell values, like column names, pass through XMLUtil.toXML with escaping
                            // enabled.
                            buf.append(XMLUtil.toXML(column.getValue(row), true));
                            buf.append(NL_COLUMN_END);
                        }
                        buf.append(NL_ROW_END);
                    }
                    out.write(buf.toString());               
                }
            }    
        } catch (DataSourceException e) {
         // exception is ignored; no values are written.
        }
    }

    protected static void doKeyStoreElements(Writer out, TestSuite suite, WriteContext context) throws IOException {
        Iterator<KeyStoreData> ksIt = suite.getKeyStoreDatas();
        if (ksIt.hasNext()) {
            // As with data sources, an empty key-store list produces no KeyStores element; each
            // key store writes its own XML with the shared context.
            out.write(NL_KEY_STORES1);

            while (ksIt.hasNext()) {
                KeyStoreData ks = ksIt.next();
                ks.writeXML(out, context);
            }

            out.write(NL_KEY_STORES2);
        }
    }

    protected static void doTestLogicElements(Writer out, TestSuite suite) throws IOException {
        // Unlike the data source and key store sections, TestFlowLogic is always written, even
        // when it ends up empty.
        out.write(NL_TEST_FLOW_LOGIC1);

        List<TestLogic> logics = suite.getTestLogics();
        if (logics != null && logics.size() > 0) {
            Iterator<TestLogic> it = logics.iterator();
            while (it.hasNext()) {
                TestLogic logic = it.next();
                TestDependencyLogic dependencyLogic = logic.getDependencyLogic();
                // A logic entry without a dependency test is skipped entirely, so the output has
                // one Logic element per entry that does depend on a test.
                if (dependencyLogic.getDependency() != null ) {
                    out.write(NL_LOGIC);
                    Test test = dependencyLogic.getDependency();
                    if (test != null) {
                        out.write(XMLUtil.getAttribute(NL_DEPENDS_ON, test.getDisplayName()));
                        out.write(XMLUtil.getAttribute(NL_CONDITION, dependencyLogic.getDependencyTypeAsString()));
                        out.write(XMLUtil.getAttribute(NL_TEST, dependencyLogic.getTestName()));
                    }
                    out.write("/>");
                }
            }
        }

        out.write(NL_TEST_FLOW_LOGIC2);
    }
    
    protected static void doTestElements(Writer out, TestSuite suite, WriteContext context) throws java.io.IOException {
        // The saved path is restored after each group, so set-up, main and tear-down tests all
        // start from this suite's path, whatever a nested suite appended.
        String currentTestPath = context.getCurrentTestPath();

        Iterator<Test> setUpIt = suite.getSetUpTests();
        doTestElements(out, setUpIt, context);
        context.setCurrentTestPath(currentTestPath);
        
        Iterator<Test> testIt = suite.getTests().iterator();
        doTestElements(out, testIt, context);
        context.setCurrentTestPath(currentTestPath);
        
        Iterator<Test> tearDownIt = suite.getTearDownTests();
        doTestElements(out, tearDownIt, context);
    }
    
    protected static void doTestElements(Writer out, Iterator<Test> testIt, WriteContext context) throws java.io.IOException {
        String currentTestPath = context.getCurrentTestPath();
        
        while (testIt.hasNext()) {
            Test childTest = testIt.next();
            // The path is reset before every child because a child suite appends its name and
            // leaves it there; without this, the second sibling would be nested under the first.
            context.setCurrentTestPath(currentTestPath);
            childTest.writeXML(out, context);
        }
    }
    
    /**
     * Writes the Requirements section with notes and GRS ids.
     *
     * @param grsSettings  source of the requirement ids
     * @param notes  notes to show, or null
     */
    protected static void writeRequirements(Writer out, WriteContext context, TestGRSSettings grsSettings, String notes) throws IOException {
        
        // grsSettings must not be null, since its ids are read before any other check.
        List<RequirementProperty> prNumbers = grsSettings.getPRNumbers();
        
        // The section appears when the notes are non-blank or at least one id exists. With
        // showNotes off and only notes present, this still writes an empty
        // <Requirements></Requirements>.
        if ((notes != null && notes.trim().length() > 0) ||
            (prNumbers != null && prNumbers.size() > 0))
        {
            out.write(NL_REQUIREMENTS);

            if (context.isShowNotes()) {
                if (notes != null && notes.trim().length() > 0) {
                    out.write(XMLUtil.createElement(NL_NOTES, notes));
                }
            }

            // The GRSIDs wrapper is written only when there is at least one id, and each
            // RequirementProperty writes its own element.
            if (prNumbers != null) {
                Iterator<RequirementProperty> it = prNumbers.iterator();
                if (it.hasNext()) {
                    out.write(NL_GRS_IDS1);
                    while (it.hasNext()) {
                        RequirementProperty prop = it.next();
                        prop.writeXML(out);
                    }
                    out.write(NL_GRS_IDS2);
                }
            }
            out.write(NL_REQUIREMENTS_END);
        }
    }

    protected static void doTestSuiteAttributes(Writer out, TestSuite suite, WriteContext context) throws java.io.IOException {
        out.write(NL_TEST_SUITE1);
        out.write(XMLUtil.getAttribute(NL_NAME, suite.getDisplayName()));
        out.write(XMLUtil.getAttribute(NL_RUN_CONCURRENTLY, suite.getRunConcurrently()));
        out.write(XMLUtil.getAttribute(NL_TEST_PATH, context.getCurrentTestPath()));
        out.write(NL_END);
    }
    
    /**
     * isPath is true exactly when the input is a File or a URL. The value is escaped as element
     * text, because data-provider content may contain markup.
     */
    public static void writeTestInput(Writer out, ToolUsable usable) throws java.io.IOException {
        out.write(NL_TEST_INPUT_START);
        out.write(XMLUtil.getAttribute(NL_IS_PATH, isPathInput(usable)));
        out.write(NL_END);
        out.write(XMLUtil.toXML(getTestInputValue(usable), true));
        out.write(NL_TEST_INPUT_END);
    }

    /**
     * Gives a File's absolute path or a URL's text. For a data provider it reads the whole content
     * one character at a time; any other input gives an empty string. An IOException is swallowed,
     * so the value may be partial, holding the characters read before the failure.
     */
    private static String getTestInputValue(ToolUsable usable) {
        StringBuilder buf = new StringBuilder();
        try {
            Object specific = usable.getSpecific();
            if (specific instanceof File) {
                buf.append(((File)specific).getAbsolutePath());
            } else if (specific instanceof URL) {
                buf.append(((URL)specific).toString());
            } else if (usable instanceof DataProvider) {
                Reader reader = null;
                try {
                    // The reader is closed in the finally block even when a read fails; the catch
                    // below then discards any failure from the close as well.
                    reader = ((DataProvider)usable).getReader(null);

                    for (int c = reader.read(); c != -1; c = reader.read()) {
                        buf.append((char)c);
                    }
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
            }
        } catch (IOException e) {}
        return buf.toString();
    }

    private static boolean isPathInput(ToolUsable usable) {
        Object specific = usable.getSpecific();
        if (specific instanceof File
        ||  specific instanceof URL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes nothing when there is no current simulator configuration. Configuration and IO errors
     * are only logged as warnings, so the rest of the report is still written.
     */
    public static void writeLoadTestConfigXML(Writer out) {
        // Include the load test configuration in structure report.
        SimulatorConfiguration simConfig = SimulatorConfiguration.getCurrentConfiguration();
        if (simConfig != null) {
            try {
                LoadTestConfigurationReport ltConfigReport = new LoadTestConfigurationReport(simConfig);
                ltConfigReport.writeXML(out);
            } catch (SimulatorConfigurationException e) {
                Logger.getLogger().warn(e);
            } catch (IOException e) {
                Logger.getLogger().warn(e);
            }
        }
    }

    /**
     * When configName has no stored configuration, the "Structure" configuration is used instead.
     * If that is also missing, the first flag read fails.
     */
    public static void writeXMLStructureFile(Writer out, String configName, TestSuite testSuite, String name, String version) throws java.io.IOException {
        ReportPreferenceProvider prefs = AppPreferenceProvider.getReportPreferenceProvider();
        ReportConfigPreferenceProvider config = prefs.getConfiguration(configName);
        if (config == null)
            config = prefs.getConfiguration("Structure");

        // A null suite writes nothing at all, not even the document start.
        if (testSuite != null)
        {
            ReportUtil.startXML(out, name, version, testSuite.getBaseLocation());

            WriteContext writeContext = new WriteContext();
            writeContext.setStructureReport(true);
            writeContext.setDataSourceValues(config.isShowDataSources());
            writeContext.setRegressionControls(config.isShowRegressionControls());
            writeContext.setShowNotes(config.isShowNotes());
            writeContext.setShowRequestSetup(config.isShowRequestSetup());
            writeContext.setShowTransportDetails(config.isShowTransport());
            // This is the top-level suite, so the fresh context's path starts from its default and
            // grows from there.
            writeStructureXML(out, testSuite, writeContext);
            // Include the load test configuration in structure report.
            if (config.isShowLoadTestConfig()) {
                // The load test configuration comes after the suite's closing tag but before the
                // document end.
                writeLoadTestConfigXML(out);
            }

            ReportUtil.endXML(out);
        }
    }

    /**
     * Uses the structure stylesheet; the maintainability variant below differs only in which
     * stylesheet path it passes.
     */
    public static final void writeTransformedHTML(File xmlFile, Writer out)
        throws FileNotFoundException, IOException
    {
        writeTransformedXML(xmlFile, NL_XML_FILE_NAME, out);
    }

    public static final void writeTransformedMaintainabilityReport(File xmlFile, Writer out)
        throws java.io.FileNotFoundException, java.io.IOException
    {
        writeTransformedXML(xmlFile, NL_MAINTAINABILITY_REPORT_XSL, out);
    }

    /**
     * The whole transform result is held in a StringWriter and written to out only after the
     * transform succeeds. A TransformerException is logged and leaves out untouched, so callers
     * cannot tell that case from an empty result.
     */
    private static final void writeTransformedXML(File xmlFile, String xslFilename, Writer out)
        throws java.io.FileNotFoundException, java.io.IOException
    {
        try {
            TransformerFactory tFactory = TransformUtil.getTransformerFactory();
            Reader xmlReader = FileUtil.createUTF8FileReader(xmlFile);
            try {
                StreamSource xml = new StreamSource(xmlReader);
                // The stylesheet is located by concatenating the install root and the
                // slash-prefixed name, then made absolute.
                StreamSource xsl = new StreamSource(new File(ParaSystem.getInstallRoot() + xslFilename).getAbsoluteFile());

                StringWriter resultWriter = new StringWriter();
                StreamResult target = new StreamResult(resultWriter);
                Transformer processor = tFactory.newTransformer(xsl);

                processor.transform(xml, target);
                String result = resultWriter.toString();
                out.write(result);
            } finally {
                // The XML reader is closed whether the transform succeeds or throws.
                xmlReader.close();
            }
        } catch (TransformerException e) {
            Logger.getLogger().warn(e);
        }
    }

}

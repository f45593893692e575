package webtool.loadtest;

import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.MemberProvider;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolAppUtil;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.sim.qos.metric.MetricGroup;

/**
 * Manages the generating of reports for configurations.
 * Output can be either XML or HTML.
 */ 
public class LoadTestConfigurationReport 
{
	private static final String NL_LOAD_TEST_CONFIGURATION = "LoadTestConfiguration";
	private static final String NL_METRIC = "Metric";
	private static final String NL_QOS_METRICS = "QoSMetrics";
	private static final String NL_SCENARIOS = "Scenarios";
	private static final String NL_SCENARIO = "Scenario";
	private static final String NL_CONTROLLED_PARAMETER = "controlled-parameter";
	private static final String NL_COUNT = "count";
	private static final String NL_DESCRIPTION = "description";
	private static final String NL_DURATION = "duration";
	private static final String NL_GROUP = "group";
	private static final String NL_LOCALITY = "locality";
	private static final String NL_NAME = "name";
	private static final String NL_NOTES = "notes";
	private static final String NL_MAX = "max";
	private static final String NL_MIN = "min";
	private static final String NL_REFERENCE = "reference";
	private static final String NL_HTML_EXT = ".html";
	private static final String NL_XML_EXT = ".xml";
	
	private static final String STR_VIRTUAL_USERS = ResourceBundleManager.getString("virtual.users"); //$NON-NLS-1$
	private static final String STR_HITS_PER_SECOND = ResourceBundleManager.getString("hits.per.second"); //$NON-NLS-1$
	private static final String STR_HITS_PER_MINUTE = ResourceBundleManager.getString("hits.per.minute"); //$NON-NLS-1$
	private static final String STR_HITS_PER_HOUR = ResourceBundleManager.getString("hits.per.hour"); //$NON-NLS-1$
	private static final String STR_HITS_PER_DAY = ResourceBundleManager.getString("hits.per.day"); //$NON-NLS-1$

	private Document doc;				// gather data into this document


	private SimulatorConfiguration simConfig;

	public LoadTestConfigurationReport(SimulatorConfiguration simConfig)
	throws SimulatorConfigurationException
	{
		this.simConfig = simConfig;
		
		try
		{
			// Console changes are applied before the document is built, so the report includes
			// them.
			WebtoolConsole.applyChanges();
			buildDocument();
		}
		catch (ParserConfigurationException e)
		{
			throw new SimulatorConfigurationException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Builds the DOM document that represents the configuration.
	 */ 
	private void buildDocument()
	throws ParserConfigurationException
	{
		// The document is built once, in the constructor. Every later XML or HTML output
		// serializes this same snapshot.
		doc = new DocumentImpl();
		doc.appendChild(buildReportNode());
	}

	private Element buildReportNode()
	{
		Element reportNode = doc.createElement(NL_LOAD_TEST_CONFIGURATION);

		reportNode.appendChild(buildScenariosNode());

		return reportNode;
	}

	private Element buildScenariosNode()
	{
		Element scenariosNode = doc.createElement(NL_SCENARIOS);
		Vector scenarios = simConfig.getScenarios();
		int count = scenarios.size();
		scenariosNode.setAttribute(NL_COUNT, String.valueOf(count));

		Iterator iter = scenarios.iterator();
		while (iter.hasNext())
		{
			Scenario scenario = (Scenario) iter.next();
			scenariosNode.appendChild(buildNode(scenario));
		}

		return scenariosNode;
	}

	private Element buildNode(Scenario s)
	{
		Element scenario = doc.createElement(NL_SCENARIO);

		scenario.setAttribute(NL_NAME, s.getName());
		scenario.setAttribute(NL_DURATION, String.valueOf(s.getDurationSec()));

		String controlledParameter = ""; //$NON-NLS-1$
		int parameter = s.getControlledParameter();
		// A controlled parameter of 0 means virtual users. Any other value means hits per time
		// unit, with the unit chosen by invocation mode 0–3. Any other mode is logged and the
		// attribute is left as an empty string.
		if (parameter == 0) controlledParameter = STR_VIRTUAL_USERS;
		else
		{
			// otherwise the parameter is hits per time unit
			switch (s.getInvocationMode())
			{
				case 0: controlledParameter = STR_HITS_PER_SECOND; break;
				case 1: controlledParameter = STR_HITS_PER_MINUTE; break;
				case 2: controlledParameter = STR_HITS_PER_HOUR; break;
				case 3: controlledParameter = STR_HITS_PER_DAY; break;
				default: AppLogger.firewall("Bad invocation mode: " + s.getInvocationMode()); //$NON-NLS-1$

			}
		}
		scenario.setAttribute(NL_CONTROLLED_PARAMETER, controlledParameter);

		// The range must have at least two entries: [0] is written as min and [1] as max.
		int[] range = s.getParameterRange();
		scenario.setAttribute(NL_MIN, String.valueOf(range[0]));
		scenario.setAttribute(NL_MAX, String.valueOf(range[1]));

		scenario.appendChild(buildQoSNode(s.getMetrics()));

		return scenario;
	}

	private Element buildQoSNode(Vector metrics)
	{
		MetricGroup.createNewMaster(metrics);

		Element qos = doc.createElement(NL_QOS_METRICS);
		// The count covers only the top-level metrics, not members added by appendMetrics. A group
		// holding two members gives count 1 but three Metric elements.
		qos.setAttribute(NL_COUNT, String.valueOf(metrics.size()));

		appendMetrics(metrics, qos);

		return qos;
	}

	/**
	 * Members are appended depth-first as siblings under the same node, not nested. A group G with
	 * members a and b yields G, a, b in that order. The group link is kept in the group attribute.
	 */
	private void appendMetrics(Vector metrics, Node node)
	{
		Iterator iter = metrics.iterator();
		while (iter.hasNext())
		{
			QOSMetric metric = (QOSMetric) iter.next();
			node.appendChild(buildNode(metric));

			if (metric instanceof MemberProvider)
			{
				Vector members = ((MemberProvider) metric).getMembers();
				appendMetrics(members, node);
			}
		}
	}

	private Element buildNode(QOSMetric m)
	{
		Element metric = doc.createElement(NL_METRIC);

		metric.setAttribute(NL_NAME, m.getName());
		metric.setAttribute(NL_DESCRIPTION, m.getDescription());
		metric.setAttribute(NL_NOTES, m.getNotes());

		Group group = m.getParentGroup();
		// The group attribute is written only for metrics that have a parent group.
		if (group != null) metric.setAttribute(NL_GROUP, group.getName());

		// Metrics that cannot be removed are marked with locality="reference".
		if (!m.canRemove())
		{
			metric.setAttribute(NL_LOCALITY, NL_REFERENCE);
		}

		return metric;
	}

	/**
	 * Write the configuration report in its XML form to the Writer.
	 * Note that the Writer is not closed by this method.
	 */ 
	public void writeXML(Writer out)throws IOException
	{
		OutputFormat format = new OutputFormat(doc);
		// Only the root element is serialized, with no XML declaration. Any surrounding header
		// comes from the caller, as getXMLStructureFile does with startXML/endXML.
		format.setOmitXMLDeclaration(true);
	    XMLSerializer serializer = new XMLSerializer(out, format);
	    serializer.serialize(doc.getDocumentElement());
	}

	/**
	 * Create a new XML report and display it in the web browser.
	 */ 
	public void newXMLReport()
	{	
		try
		{
			// Each call writes a new temporary XML file before showing it.
			WebtoolApp.getBrowser().show(getXMLStructureFile());
		}
		catch (IOException ioe)
		{
			// On failure the stack trace is printed and no report is shown.
			ioe.printStackTrace();
		}
	}

	/**
	 * Create a new HTML report and display it in the browser.
	 * The HTML is created via an XSL transform of the XML report.
	 */ 
	public void newHTMLReport()
	{
		FileWriter htmlOut = null; 

		try
		{
			File htmlFile = getHtmlReportFile();
			// The HTML file is opened before the XML file is written. Both go to temporary
			// storage.
			htmlOut = new FileWriter(htmlFile);

			// transform to html
			writeTransformedHTML(getXMLStructureFile(), htmlOut);
			htmlOut.close();

			// display the report in the web browser
			WebtoolApp.getBrowser().show(htmlFile);
			
		}
		catch (IOException e) 
		{
			AppLogger.logException(e);
		}
		finally
		{
			// htmlOut is closed even when writing or showing fails. A failure to close is logged,
			// not thrown.
			if (htmlOut != null)
			{
				try 
				{
					htmlOut.close();
				}
				catch (IOException e2) 
				{
					AppLogger.logException(e2);
				}
			}
		}
	}
	
	/**
	 * Write the configuration report in XML structure form to a temporary
	 * file and return that file.
	 */ 
	private File getXMLStructureFile()
	throws IOException
	{
		File file = getXMLReportFile();
		
		Writer out = null;
		try
		{
			out = new FileWriter(file);
			WebtoolAppUtil.startXML(out);
			writeXML(out);
			WebtoolAppUtil.endXML(out);
		}
		finally
		{
			// The writer is closed even if writing fails, and the IOException still reaches the
			// caller.
			if (out != null) out.close();
		}
		
		return file;
	}

	/**
	 * Return a File in the temporary storage to use for output of 
	 * the HTML configuration report.
	 */ 
	private File getHtmlReportFile()
	throws IOException
	{
		return WebtoolApp.getWebtoolApp().getTempFilename(WebtoolConstants.get("report"), NL_HTML_EXT).getFile();		 //$NON-NLS-1$
	}

	/**
	 * Return a File in the temporary storage to use for output of 
	 * the XML configuration report.
	 */ 
	private File getXMLReportFile()
	throws IOException
	{
		return WebtoolApp.getWebtoolApp().getTempFilename(WebtoolConstants.get("report"), NL_XML_EXT).getFile();		 //$NON-NLS-1$
	}

			
	/**
	 * Transform the XML into HTML using an XSL transformation.
	 * @param out is the Writer to write the output to.
	 * The Writer is not closed by this method.
	 */ 
	private void writeTransformedHTML(File xmlFile, Writer out)	throws IOException
	{
	  	try
		{
			// Set up the input and output for the transformation.
			TransformerFactory tFactory = TransformerFactory.newInstance();

			StreamSource xml = new StreamSource(xmlFile.getPath());

			// Use an XSL file to transform.
            String NL_PATH = "/reports/lt-configuration.xsl"; //$NON-NLS-1$
            String NL_INSTALL_ROOT = "install.root"; //$NON-NLS-1$
			// The stylesheet is looked up under the directory named by the install.root system
			// property.
			StreamSource xsl = new StreamSource(new File(System.getProperty(NL_INSTALL_ROOT) + NL_PATH).getAbsoluteFile());

			// The whole result is buffered in memory, so out receives nothing if the transform
			// fails partway.
			StringWriter resultWriter = new StringWriter();
			StreamResult target = new StreamResult(resultWriter);

			// Create an XSL Transform from the XSL file.
			Transformer processor = tFactory.newTransformer(xsl);

			// Finally do the transformation from the XML structure to HTML.
			processor.transform(xml, target);

			// The output is now in the StringWriter, so we can hammer it out to file.
			String result = resultWriter.toString();
			out.write(result);

		}
		catch (TransformerException e1)
		{
			// Transform errors are logged and swallowed. out stays empty, and newHTMLReport still
			// shows the file.
			e1.printStackTrace();
			AppLogger.firewall("XSL Transformation Error."); //$NON-NLS-1$
		}
	}
		
	/**
	 * Get a new Report.
	 * @throws SimulatorConfigurationException if the report
	 * 	could not be built.
	 */ 
	public static LoadTestConfigurationReport getNewReport() 
	throws SimulatorConfigurationException
	{			
		// The report is built from whichever configuration is current at call time.
		SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();
		return new LoadTestConfigurationReport(config);
	}
}

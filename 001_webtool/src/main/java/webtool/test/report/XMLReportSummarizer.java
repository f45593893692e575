/*
 * Reads a test-results XML report with DOM and turns it into a ReportSummary, which is then
 * written out as UTF-8 XML. transformReport parses the input, buildReport walks it, and
 * writeReport writes the result. The walk goes from Results through nested TestSuite and Test
 * elements down to Summary and Errors. On the way it adds projects, rule groups keyed by asset,
 * violations and traffic records to the one summary object passed down every call. Two things
 * change how nodes are read: an app name starting with "MelriRix", which means per-asset groups
 * and every Summary, and the WriteContext flags, which control CDATA reading and traffic
 * reporting.
 */
package webtool.test.report;

import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.app.WebtoolConstants;

/**
 * Holds only static methods and constants and keeps no state between calls, so each
 * transformReport run builds its own summary.
 */
public class XMLReportSummarizer
{
  private static final String CDATA_SECTION_NODE_NAME = "#cdata-section";
  
  private static final String USAGE_MESSAGE = "Usage: java XMLReportSummarizer infile.xml outfile.xml";
  private static final String FINISHED_MESSAGE = "Finished!!!";
  private static final String CUSTOM_GROUP_NAME = "Custom";  
  private static final String TEXT_NODE_NAME = "#text";
    
  private static final String ATTR_NUM_SUCCEEDED = "numSucceeded";
  private static final String ATTR_NUM_RULES = "numRules";
  private static final String GOVERNANCE_RULES_TYPE = "GovernanceRules";
  private static final String ATTR_BASE = "Base";
  private static final String ATTR_CATEGORY = "category";
  private static final String TOKEN_DELIMITER = ",";
  private static final String ATTR_NAME = "name";
  private static final String ATTR_SUCCESS = "success";
  private static final String VALUE_TRUE = "true";
  /**
   * Both values are looked up in WebtoolConstants when the class loads, so the asset attribute
   * name read from Summary and Rule elements comes from that table rather than from a literal.
   */
  private static final String DEFAULT_CATEGORY_NAME = WebtoolConstants.get("report.category.custom");
  private static final String ATTR_ASSET = WebtoolConstants.get("asset");
  private static final String CODING_STANDARDS_TYPE = "Coding Standards";
  
  private static final String ELEMENT_RESULTS = "Results";
  private static final String ELEMENT_TEST = "Test";
  private static final String ELEMENT_TEST_SUITE = "TestSuite";
  private static final String ELEMENT_SUMMARY = "Summary";
  private static final String ELEMENT_ERRORS = "Errors";
  private static final String ELEMENT_ERROR = "Error";
  private static final String ATTR_TYPE = "type";
  private static final String ELEMENT_RESPONSE = "Response";
  private static final String ELEMENT_REQUEST = "Request";
  private static final String ELEMENT_MESSAGE = "Message";
  private static final String ELEMENT_LINE = "Line";
  private static final String ELEMENT_PAGE = "Page";
  private static final String ELEMENT_RULE = "Rule";
  private static final String ELEMENT_RULE_CATEGORY = "RuleCategory";
  private static final String ELEMENT_DATA_SOURCE = "DataSource";
  private static final String ELEMENT_TRAFFIC = "Traffic";
  private static final String ELEMENT_ORDER = "Order";
  private static final String ELEMENT_SEVERITY = "Severity";
  private static final String MELRIRIX_APP_NAME = "MelriRix";
  private static final String ELEMENT_DETAILED_MESSAGE = "DetailedMessage";
  private static final String ATTR_INDEX = "index";
  private static final String ATTR_STATUS = "status";
  private static final String ATTR_EXECUTION_TIME = "executionTime";
  private static final String NOT_AVAILABLE = "N/A";
     
  /**
   * ONE is the rule count given to every Coding Standards group, because each Rule element yields
   * groups that count exactly one rule.
   */
  private static final int ONE = 1;
  private static final int ZERO = 0;    
  
  /**
   * Transforms the input report into the summarized report.
   * 
   * @param inFile the input file
   * @param outFile the output file
   * @param writeContext the settings used when writing the report
   * @return the report data summary
   * @throws IOException
   */
  public static ReportSummary transformReport(File inFile, File outFile, WriteContext writeContext) 
  throws IOException
  {
    // Any exception that is not an IOException, such as a parse error or a parser that rejects one
    // of the features below, is printed and turns into a null return, so callers must check for
    // null.
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // Both setFeature calls sit inside the try, so a factory that does not know a feature name
      // makes the whole transform return null.
      DocumentBuilder builder = factory.newDocumentBuilder();
    
      Document inputDoc = builder.parse(inFile);
      // The summary is built fully before anything is written; if writing fails, the IOException
      // propagates and the built summary is not returned.
      ReportSummary summary = buildReport(inputDoc, writeContext);
      writeReport(summary, outFile, writeContext);
      return summary;
    }
    catch (Exception e)
    {
      // IOExceptions from parsing the input or writing the output are rethrown unchanged; every
      // other exception falls through to the null return.
      if (e instanceof IOException)
        throw (IOException)e;

      e.printStackTrace();
    }
    
    return null;
  }
  
  /**
   * Only direct Results children of the root are scanned, and within them only direct TestSuite
   * and Test children; all other root children are ignored.
   */
  private static ReportSummary buildReport(Document doc, WriteContext writeContext)
  {
    Node root = doc.getDocumentElement();
    ReportSummary summary = new ReportSummary(root);
    if (root != null)
    {
      NodeList rootList = root.getChildNodes();

      for (int i = 0; i < rootList.getLength(); i++)
      {
        Node node = rootList.item(i);

        if (ELEMENT_RESULTS.equals(node.getNodeName()))
        {
          NodeList list = node.getChildNodes();
          // A first pass decides whether any TestSuite sits under Results before any Test is
          // handled. This is needed because a Test may come before a TestSuite in document order,
          // yet every top-level Project must be built with that knowledge.
          boolean hasTestSuiteNodes = false;
          
          for (int j = 0; j < list.getLength(); j++)
          {
            Node child = list.item(j);            
            if (ELEMENT_TEST_SUITE.equals(child.getNodeName()))
            {
              hasTestSuiteNodes = true;
              break;
            }
          }
          
          for (int j = 0; j < list.getLength(); j++)
          {
            Node child = list.item(j);
            if (ELEMENT_TEST_SUITE.equals(child.getNodeName()))
            {
              // A null parent marks this as a top-level suite, so processTestSuiteNode makes it a
              // Project of its own.
              processTestSuiteNode(child, summary, null, writeContext);
            }
            else if (ELEMENT_TEST.equals(child.getNodeName()))
            {
              // A Test directly under Results becomes its own Project and is added to the summary
              // before its Summary and Errors children are read.
              Project project = new Project(root, child, hasTestSuiteNodes);
              summary.addProject(project);              
              processTestNode(child, summary, project, writeContext);
            }

          }
        }
      }
    }
    
    return summary;
  }

  /**
   * Recurses through nested suites, and only the outermost suite is added as a Project. For
   * Results/TestSuite A/TestSuite B/Test t, A becomes a Project, B becomes TestSuiteParams(A, B),
   * and t is processed with B as its parent.
   */
  private static void processTestSuiteNode(Node tsNode, ReportSummary summary, TestSuiteParams parent, 
                                           WriteContext writeContext)
  {
    TestSuiteParams params = null;
    if (parent == null)
    {
      params = new Project(tsNode);
      summary.addProject((Project)params);      
    }
    else
    {
      params = new TestSuiteParams(parent, tsNode);
    }
    
    NodeList list = tsNode.getChildNodes();            
    for (int i = 0; i < list.getLength(); i++)
    {
      Node node = list.item(i);
      
      if (ELEMENT_TEST_SUITE.equals(node.getNodeName()))
        processTestSuiteNode(node, summary, params, writeContext);
      else if (ELEMENT_TEST.equals(node.getNodeName()))
        processTestNode(node, summary, params, writeContext);
    }    
  }
  
  /**
   * Children are handled in document order with one TestParams per Test. Errors children are read
   * only when the test's status is false or the context asks to report all traffic, so passing
   * tests add no violations or traffic by default.
   */
  private static void processTestNode(Node testNode, ReportSummary summary, TestSuiteParams tsp, 
                                      WriteContext writeContext)
  {
    TestParams params = new TestParams(tsp, testNode);
    NodeList list = testNode.getChildNodes();
    boolean foundSummary = false;
    
    for (int i = 0; i < list.getLength(); i++)
    {
      Node node = list.item(i);
      
      // only the first Summary node is processed, except for MelriRix
      // reports where every Summary node is processed
      if (ELEMENT_SUMMARY.equals(node.getNodeName()) && 
                            (!foundSummary || summary.getApp().startsWith(MELRIRIX_APP_NAME)))
      {
        processSummaryNode(node, summary, params);
        foundSummary = true;
      }
      else if (ELEMENT_ERRORS.equals(node.getNodeName()) && 
               (!params.getStatus() || writeContext.getReportAllTraffic()))
      {
        processErrorsNode(node, summary, params, writeContext);
      }
    }    
  }
  
  /**
   * Returns the asset attribute when it has non-blank text, and "Other assets" otherwise. The
   * blank check trims the value, but the value is returned untrimmed, so " web " comes back as "
   * web ".
   */
  private static String getAsset(Node summaryNode)
  {
    // default value
    String ret = "Other assets";    
    NamedNodeMap map = summaryNode.getAttributes();
    Node attrNode = map.getNamedItem(ATTR_ASSET);
    if (attrNode != null)
    {
      String temp = attrNode.getNodeValue();
      if (temp != null && temp.trim().length() > 0)
        ret = temp;
    }
    
    return ret;
  }
  
  /**
   * Single-asset form, in which the Coding Standards and typed branches ignore asset names
   * entirely.
   */
  private static Vector<Group> getGroups(Node summaryNode, TestParams params)
  {
    return getGroups(summaryNode, params, false, null);
  }
  
  /**
   * The Summary's type attribute picks the grouping. GovernanceRules gives one group per
   * RuleCategory. Coding Standards gives groups per rule and category. Any other type gives one
   * group named after the type. No type at all gives one "Custom" group built from the test's
   * params. The GovernanceRules branch does not look at multipleAssets or assetName, so it returns
   * the same groups for every asset.
   */
  private static Vector<Group> getGroups(
    Node summaryNode, TestParams params, boolean multipleAssets, String assetName)
  {
    Vector<Group> ret = new Vector<Group>();
    NamedNodeMap map = summaryNode.getAttributes();
    
    Node attrNode = map.getNamedItem(ATTR_TYPE);
    if (attrNode != null)
    {
      if (GOVERNANCE_RULES_TYPE.equals(attrNode.getNodeValue()))
      {
        Vector<Group> v = processGovernanceNode(summaryNode);
        ret.addAll(v);
      }
      else if (CODING_STANDARDS_TYPE.equals(attrNode.getNodeValue()))
      {
        Vector<Group> v = processCodingStandardsNode(summaryNode, multipleAssets, assetName);
        ret.addAll(v);
      }
      else
      {
        // For each element child whose Base attribute equals assetName, a group named after the
        // type is built from that child's own TestParams instead of the test's params.
        if (multipleAssets)
        {                  
          NodeList list = summaryNode.getChildNodes();
          for (int i = 0; i < list.getLength(); i++)
          {
            Node node = list.item(i); 
            if (node instanceof Element)
            {
              NamedNodeMap assetMap = node.getAttributes();              
              Node asset = assetMap.getNamedItem(ATTR_BASE);
                                  
              if (asset.getNodeValue().equals(assetName))
              {
                Group group = new Group(attrNode.getNodeValue(), new TestParams(node), true);            
                ret.add(group);
              }
            }
          }
        }
        else
        {
          Group group = new Group(attrNode.getNodeValue(), params, false);          
          ret.add(group);
        }
      }          
    }
    else
    {
      Group group = new Group(CUSTOM_GROUP_NAME, params, false);
      ret.add(group);
    }

    return ret;
  }
  
  private static void processSummaryNode(
    Node summaryNode, ReportSummary summary, TestParams params)
  {
    // The asset attribute is computed first, but in the MelriRix branch it is overwritten by each
    // Base value before any groups are reported.
    String asset = getAsset(summaryNode);
    
    // For MelriRix, each Base value found among the children is passed back into getGroups, so
    // groups are reported per asset rather than under the summary's asset attribute.
    if (summary.getApp().startsWith(MELRIRIX_APP_NAME))
    {
      // process the groups of each asset separately
      Vector<String> v = processMultipleAssets(summaryNode);
      // Base values are kept in child order with duplicates. Children with Base values a, b, a
      // give the list [a, b, a], so asset a goes through getGroups and reportGroups twice, each
      // time matching both a children.
      for (int i = 0; i < v.size(); i++)
      {
        asset = v.get(i);
        Vector<Group> groups = getGroups(summaryNode, params, true, asset);
        // An asset whose group list is empty gets no reportGroups call at all.
        if (groups.size() > 0)
          summary.reportGroups(asset, groups);
      }
    }
    else
    {
      Vector<Group> groups = getGroups(summaryNode, params);
      if (groups.size() > 0)
        summary.reportGroups(asset, groups);
    }    
  }
  
  /**
   * Each RuleCategory element gives one Group(category, numRules, numSucceeded), so
   * category="Security" numRules="5" numSucceeded="3" gives Group("Security", 5, 3). A missing
   * attribute is logged through AppLogger.firewall and keeps its default of "Custom" or 0. A
   * non-numeric count becomes 0 through getInteger.
   */
  private static Vector<Group> processGovernanceNode(Node govNode)
  {
    Vector<Group> ret = new Vector<Group>();    
    NodeList list = govNode.getChildNodes();
    
    for (int i = 0; i < list.getLength(); i++)
    {
      Node node = list.item(i);
      
      if (node instanceof Element && 
          ELEMENT_RULE_CATEGORY.equals(node.getNodeName()))
      {
        String name = CUSTOM_GROUP_NAME;
        int numRules = 0;
        int numSucceeded = 0;
        
        NamedNodeMap map = node.getAttributes();

        Node attrNode = map.getNamedItem(ATTR_NUM_RULES);
        if (attrNode != null)
          numRules = getInteger(attrNode);
        else
          AppLogger.firewall("expected numRules!");

        attrNode = map.getNamedItem(ATTR_NUM_SUCCEEDED);        
        if (attrNode != null)
          numSucceeded = getInteger(attrNode);
        else
          AppLogger.firewall("expected numSucceeded");

        attrNode = map.getNamedItem(ATTR_CATEGORY);
        if (attrNode != null)
          name = attrNode.getNodeValue();
        else
          AppLogger.firewall("expected category");
        
        ret.add(new Group(name, numRules, numSucceeded));
      }
    }
    
    return ret;
  }
  
  /**
   * Every element child of each RuleCategory counts as one rule, whatever its tag. The
   * RuleCategory must carry a category attribute and each rule a success attribute, because both
   * are read without a null check.
   */
  private static Vector<Group> processCodingStandardsNode(
    Node codeNode, boolean multipleAssets, String assetName)
  {
    Vector<Group> ret = new Vector<Group>();
    
    NodeList list = codeNode.getChildNodes();
    
    // loop through *MANY* RuleCategory nodes
    for (int i = 0; i < list.getLength(); i++)
    {
      Node node = list.item(i);
      
      if (node instanceof Element)
      {
        NodeList childNodes = node.getChildNodes();
          
        if (ELEMENT_RULE_CATEGORY.equals(node.getNodeName()))
        {
          NamedNodeMap attributes = node.getAttributes();
          Node attrNode = attributes.getNamedItem(ATTR_CATEGORY);
          String ruleCatName = attrNode.getNodeValue();
        
          // loop through *MANY* rule nodes under this category
          for (int j = 0; j < childNodes.getLength(); j++)
          {
            Node ruleNode = childNodes.item(j);
            
            if (ruleNode instanceof Element)
            {
              String name = DEFAULT_CATEGORY_NAME;
              String asset = null;

              int numSucceeded = 0;   
  
              NamedNodeMap ruleAttributes = ruleNode.getAttributes();                              
              Node ruleAttr = ruleAttributes.getNamedItem(ATTR_NAME);
              if (ruleAttr != null)
              {
                // CategoryConstants maps the rule name and its category to a comma-separated list
                // of group names. A rule with no name keeps the configured custom category name.
                name = CategoryConstants.get(ruleAttr.getNodeValue(), ruleCatName);
              } 
              
              ruleAttr = ruleAttributes.getNamedItem(ATTR_SUCCESS);
              // Only the exact, case-sensitive text "true" counts as success, so "TRUE" or "yes"
              // leaves numSucceeded at 0.
              if (ruleAttr.getNodeValue().equals(VALUE_TRUE))
              {             
                numSucceeded = 1;
              }
              
              ruleAttr = ruleAttributes.getNamedItem(ATTR_ASSET);
              if (ruleAttr != null)
                asset = ruleAttr.getNodeValue();
              
              // if a single rule maps to many categories, 
              // add the group for each category
              StringTokenizer st = new StringTokenizer(name, TOKEN_DELIMITER);
              while (st.hasMoreTokens())
              {
                String temp = st.nextToken();
                if (multipleAssets)
                {
                  // In multi-asset mode a rule is counted only when its own asset attribute equals
                  // assetName, so rules without that attribute are never counted.
                  if (asset != null && asset.equals(assetName))
                    ret.add(new Group(temp, ONE, numSucceeded));
                }
                else
                  ret.add(new Group(temp, ONE, numSucceeded));
              }              
            }
          }
        }
      }
    }
    
    return ret;
  }
  
  private static void processErrorsNode(Node errorsNode, ReportSummary summary, 
                                        TestParams params, WriteContext writeContext)
  {
    NodeList list = errorsNode.getChildNodes();
    boolean errorsNodeStatus = false;
    
    // The Errors node's status of "success" is worked out once and passed to every violation and
    // traffic record made from this node, including Traffic nested inside Error elements.
    if ("success".equals(getAttributeValue(errorsNode, ATTR_STATUS)))
    {
      errorsNodeStatus = true;
    }
    
    // MelriRix development reports that are not manager reports are read from their CDATA
    // sections. Every other report reads an element's first text or CDATA node.
    boolean useCDATA = (writeContext != null &&
                        writeContext.getMelriRixDevelopmentReport() && !writeContext.getManagerReport());
    // Traffic directly under Errors is added here, while Traffic inside an Error is added from
    // processErrorNode, and both end up on the same summary.
    for (int i = 0; i < list.getLength(); i++)
    {
      Node node = list.item(i);      
      if (ELEMENT_ERROR.equals(node.getNodeName()))
      {
        Violation violation = processErrorNode(summary, node, params, errorsNodeStatus, useCDATA);
        summary.addViolation(violation);
      }
      else if (ELEMENT_TRAFFIC.equals(node.getNodeName()))
      {
        summary.addTraffic(processTrafficNode(node, params, errorsNodeStatus));
      }
    }
  }
  
  /**
   * Returns null both when the node has no attributes and when it lacks the named one, so callers
   * treat null as "not given".
   */
  private static String getAttributeValue(Node node, String attribute)
  {
    String value = null;
    
    if (node.hasAttributes())
    {
      NamedNodeMap attributes = node.getAttributes();
      Node attrNode = attributes.getNamedItem(attribute);
      if (attrNode != null)
        value = attrNode.getNodeValue();
    }
    
    return value;
  }
  
  private static Node getErrorsNode(Node trafficNode)
  {
    Node ret = trafficNode.getParentNode();
    
    // Note that the Traffic node can be either the child node of Error or 
    // Errors. So if the parent node name is Error then get the grand 
    // parent.
    if (ELEMENT_ERROR.equals(ret.getNodeName()))        
      ret = ret.getParentNode();
    
    return ret;
  }
  
  /**
   * Builds one traffic record. Request stays null when absent, response defaults to "", and
   * executionTime defaults to "N/A". Both index values are set only when their attributes exist.
   */
  private static ReportTrafficData processTrafficNode(
    Node trafficNode, TestParams params, boolean errorsNodeStatus)
  {
    String index = null; 
    String request = null;
    // A Traffic without a Response element (no response came) holds an empty response.
    String response = "";
    // getErrorsNode climbs from this Traffic to the enclosing Errors node, so the index comes from
    // Errors even when the Traffic is nested inside an Error.
    String errorsIndex = getAttributeValue(getErrorsNode(trafficNode), ATTR_INDEX);
    String executionTime = NOT_AVAILABLE; // default    
    
    if (trafficNode.hasAttributes())
    {
      NamedNodeMap attributes = trafficNode.getAttributes();
      Node indexNode = attributes.getNamedItem(ATTR_INDEX);
      if (indexNode != null)
        index = indexNode.getNodeValue();    
      
      Node executionTimeAttr = attributes.getNamedItem(ATTR_EXECUTION_TIME);
      if (executionTimeAttr != null)
        executionTime = executionTimeAttr.getNodeValue();
    }
    
    NodeList list = trafficNode.getChildNodes();
    // Request and Response are read only from CDATA, so plain text there gives "". If an element
    // repeats, the last one wins.
    for (int i = 0; i < list.getLength(); i++)
    {
      Node node = list.item(i);
      if (ELEMENT_REQUEST.equals(node.getNodeName()))
      {
        request = getCDATAContent(node);
      }
      else if (ELEMENT_RESPONSE.equals(node.getNodeName()))
      {
        response = getCDATAContent(node);
      }
    }
    
    ReportTrafficData data = new ReportTrafficData(
      params, request, response, executionTime, errorsNodeStatus);
    
    if (index != null)
      data.setIndex(index);
    
    if (errorsIndex != null)
      data.setErrorsIndex(errorsIndex);
       
    return data;
  }
  
  /**
   * Collects one Error's fields, and any Traffic inside the Error is added to the summary at once,
   * before the caller adds the returned violation. If a field element repeats, the last one wins.
   */
  private static Violation processErrorNode(ReportSummary summary, Node errorNode, 
                                            TestParams params, boolean errorsNodeStatus, 
                                            boolean useCDATA)
  {
    Violation ret = null;
    
    String rule = null;
    String page = null;
    String line = null;
    String message = null;
    String dataSource = null;
    String orderIndex = null;
    String severity = null;
    String detailedMessage = null;
    String errorsIndex = null;
    
    NodeList list = errorNode.getChildNodes();

    for (int i = 0; i < list.getLength(); i++)
    {      
      Node node = list.item(i);
      
      if (ELEMENT_RULE.equals(node.getNodeName()))
      {
        rule = useCDATA ? getCDATAContent(node) : getTextContent(node);
      }
      else if (ELEMENT_PAGE.equals(node.getNodeName()))
      {
        page = useCDATA ? getCDATAContent(node) : getTextContent(node);
      }
      else if (ELEMENT_LINE.equals(node.getNodeName()))
      {
        // Line and Order are always read as text and DetailedMessage always as CDATA, whatever
        // useCDATA says.
        line = getTextContent(node);
      }
      else if (ELEMENT_MESSAGE.equals(node.getNodeName()))
      {
        message = useCDATA ? getCDATAContent(node) : getTextContent(node);
      }
      else if (ELEMENT_DATA_SOURCE.equals(node.getNodeName()))
      {
        dataSource = useCDATA ? getCDATAContent(node) : getTextContent(node);
      }
      else if (ELEMENT_ORDER.equals(node.getNodeName()))
      {
        orderIndex = getTextContent(node);
      }
      else if (ELEMENT_SEVERITY.equals(node.getNodeName()))
      {
        severity = useCDATA ? getCDATAContent(node) : getTextContent(node);
      }  
      else if (ELEMENT_DETAILED_MESSAGE.equals(node.getNodeName()))
      {
        detailedMessage = getCDATAContent(node);
      }
      else if (ELEMENT_TRAFFIC.equals(node.getNodeName()))
      {
        summary.addTraffic(processTrafficNode(node, params, errorsNodeStatus));
      }      
    }
    
    // A missing Order leaves 0. A value that does not parse is logged and also leaves 0, so "12"
    // gives 12 while "abc" gives 0.
    int intOrderIndex = 0;
    if (orderIndex != null)
    {
      try
      {
        intOrderIndex = Integer.parseInt(orderIndex);
      }
      catch (NumberFormatException nfe)
      {
        AppLogger.logException(nfe);
      }
    }
    
    // The index is taken from the Error's parent, which is the Errors node being processed.
    errorsIndex = getAttributeValue(errorNode.getParentNode(), ATTR_INDEX);
    
    // Whether a Rule child exists decides the violation type, not its content. An empty <Rule/>
    // reads as "" and still gives a RuleViolation, and any Error without a Rule becomes a
    // FunctionalViolation.
    if (rule != null)
    {
      ret = new RuleViolation(params, rule, line, message, page, 
                              intOrderIndex, severity, errorsIndex, errorsNodeStatus);      
    }
    else
    {          
      // Error bucket
      ret = new FunctionalViolation(
        params, message, dataSource, intOrderIndex, page, line, detailedMessage, 
        errorsIndex, errorsNodeStatus);
    }
    
    return ret;
  }
  
  /**
   * Returns the trimmed value of the first CDATA child and ignores plain text, so
   * <Response>plain</Response> gives "", and an element with no CDATA gives "" too.
   */
  private static String getCDATAContent(Node node)
  {
    NodeList list = node.getChildNodes();
    
    for (int i = 0; i < list.getLength(); i++)
    {
      Node child = list.item(i);
      if (CDATA_SECTION_NODE_NAME.equals(child.getNodeName()))
        return child.getNodeValue().trim();
    }
    
    return "";
  }
  
  /**
   * Returns the Base attribute of each element child in document order, skipping elements that
   * lack it and keeping duplicates.
   */
  private static Vector<String> processMultipleAssets(Node summaryNode)
  {
    Vector<String> ret = new Vector<String>();
    NodeList list = summaryNode.getChildNodes();
    for (int i = 0; i < list.getLength(); i++)
    {
      Node node = list.item(i); 
      if (node instanceof Element)
      {
        NamedNodeMap map = node.getAttributes();
        Node attrNode = map.getNamedItem(ATTR_BASE);
        if (attrNode != null)
          ret.add(attrNode.getNodeValue());    
      }      
    }
    
    return ret;
  }
  
  /**
   * Only the first text or CDATA child counts, since a report may write an element's text as
   * CDATA (ReportUtil.createXML). For "<Rule>\n  <![CDATA[x]]></Rule>", the leading whitespace node
   * is found first and trims to "".
   */
  private static String getTextContent(Node node)
  {    
    NodeList list = node.getChildNodes();
            
    for (int i = 0; i < list.getLength(); i++)
    {
      Node child = list.item(i);
      if (TEXT_NODE_NAME.equals(child.getNodeName()) ||
          CDATA_SECTION_NODE_NAME.equals(child.getNodeName()))
        return child.getNodeValue().trim();
    }
    
    // An element with no text or CDATA child, such as <Line/>, gives "" rather than null.
    return "";
  }
  
  /**
   * Any value that does not parse as an int gives 0 without logging, so "5.0" or "" both become 0.
   */
  private static int getInteger(Node node)
  {
    int ret = 0;
    
    try
    {
      ret = Integer.parseInt(node.getNodeValue());
    }
    catch (NumberFormatException e)
    {
    }
    
    return ret;
  }
  
  private static void writeReport(ReportSummary summary, File file, 
                                  WriteContext writeContext)
  throws IOException
  {
    // The writer is closed in the finally block even when writeXML throws, and the exception still
    // reaches the caller.
    Writer writer = FileUtil.createUTF8FileWriter(file);
    try
    {
      summary.writeXML(writer, writeContext);
    }
    finally
    {
      writer.close();
    }
  }
  
  /**
   * primary method for generating XML report (public api)
   * 
   * @param source the source input file
   * @param dest the destination output file
   * @param isMelriRix true if using melririx
   * @param development true for a development report, false for a manager report
   */
  public static void writeXMLPrime(String source, String dest, 
                                   boolean isMelriRix, boolean development)
  {
    File inFile = new File(source);
    File outFile = new File(dest);
    
    WriteContext context = new WriteContext();
    // A development report means a non-manager report, so development=false sets managerReport to
    // true.
    context.setManagerReport(!development);
    // The MelriRix flag is stored as the development-report setting. Together with a non-manager
    // report, it switches Error fields to CDATA reading.
    context.setMelriRixDevelopmentReport(isMelriRix);
    context.setTransformedReportFile(outFile);
        
    try
    {
      // The returned summary is dropped, so a null result from a non-IO failure goes unnoticed
      // here. IOExceptions are printed and not rethrown.
      XMLReportSummarizer.transformReport(inFile, outFile, context);      
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
  
  /**
   * 
   * @param args File names for the input report file and output summary report file. 
   *   An optional flag can indicate this type of report, "Manager" (vs "Development"), is
   *   being generated.
   */
  public static void main(String[] args)
  {
    // Fewer than two arguments prints the usage message and returns without touching any file.
    if (args.length < 2)
    {
      System.out.println(USAGE_MESSAGE);
      return;
    }
    
    File inFile = new File(args[0]);
    File outFile = new File(args[1]);
    WriteContext writeContext = new WriteContext();
    // Any third argument, whatever its text, makes this a manager report, so "in.xml out.xml
    // Development" still sets managerReport to true. The MelriRix development flag is never set
    // here, so Error fields are read as text.
    writeContext.setManagerReport(args.length > 2);
    writeContext.setTransformedReportFile(outFile);
    try
    {
      transformReport(inFile, outFile, writeContext);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    
    // Printed after every attempt, including one whose IOException was only printed or whose
    // transform returned null.
    System.out.println(FINISHED_MESSAGE);
  }
}

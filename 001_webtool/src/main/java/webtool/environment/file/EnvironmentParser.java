package webtool.environment.file;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.xpath.LocalXPathExpression;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import webtool.environment.Environment;
import webtool.environment.EnvironmentVariable;

/*
 *
 * <Environments xmlns="http://www.ellelia.com/schema/environment/1.0">
 *   <Environment name="default" />
 *   <Environment name="QA">
 *     <Variable>
 *       <Name>foobar</Name>
 *       <Value>baz</Value>
 *     </Variable>
 *   </Environment>
 *   <Environment name="production">
 *     <Variable>
 *       <Name>bazbar</Name>
 *       <Value>fooz</Value>
 *     </Variable>
 *   </Environment>
 * </Environments>
 *
 */
public class EnvironmentParser
  implements EnvironmentXMLConstants
{
  private static final String NL_FALSE = "false"; //$NON-NLS-1$
  private static final String NL = ENVIRONMENT;
  private static final String NL_WS = ENV_NS;
  
  /**
   * Only the root is matched by local name, in any namespace; its Environment children must be in
   * ENV_NS. local-name()/namespace-uri() tests avoid needing a namespace context on the
   * expression.
   */
  private static final String NL_ENVS_XPATH = "/*[local-name(.)='" + ENVIRONMENTS + "']/*[local-name(.)='" + NL + "' and namespace-uri(.)='" + NL_WS + "']"; //$NON-NLS-1$
  /**
   * Absolute path, so it tests the document root whatever the context node is; it matches only
   * when the root is itself an Environment in ENV_NS.
   */
  private static final String NL_ENV_XPATH = "/*[local-name(.)='" + NL + "' and namespace-uri(.)='" + NL_WS + "']"; //$NON-NLS-1$
  /**
   * Relative paths: they select direct element children of the context element only.
   */
  private static final String NL_VAR_XPATH = "*[local-name(.)='" + VARIABLE + "' and namespace-uri(.)='" + NL_WS + "']"; //$NON-NLS-1$
  private static final String NL_NAME_XPATH = "*[local-name(.)='" + NAME + "' and namespace-uri(.)='" + NL_WS + "']"; //$NON-NLS-1$
  private static final String NL_VALUE_XPATH = "*[local-name(.)='" + VALUE + "' and namespace-uri(.)='" + NL_WS + "']"; //$NON-NLS-1$
  
  private static final LocalXPathExpression ENVS_XPATH = new LocalXPathExpression(NL_ENVS_XPATH);
  
  private static final LocalXPathExpression ENV_XPATH = new LocalXPathExpression(NL_ENV_XPATH);
  
  private static final LocalXPathExpression VAR_XPATH = new LocalXPathExpression(NL_VAR_XPATH);

  private static final LocalXPathExpression NAME_XPATH = new LocalXPathExpression(NL_NAME_XPATH);
  
  private static final LocalXPathExpression VALUE_XPATH = new LocalXPathExpression(NL_VALUE_XPATH);
  
  private Element root;
  
  public EnvironmentParser(BaseLocation location)
    throws IOException, ParserConfigurationException, SAXException
  {
    // load up the document
    Document doc = XMLUtil.buildDocument(location.openReader(UTF_8));
    
    // get the root element
    root = doc.getDocumentElement();
  }

  /**
   * For a file whose root is a single Environment element. A file rooted at Environments fails
   * here with the missing-root error.
   */
  public Environment getEnvironment()
    throws EnvironmentConfigurationException
  {
    Environment environment = null;
    
    try
    {
      // get the first Environment node
      Node envNode = selectSingleNode(root, ENV_XPATH);
      // A null node casts to null, so the check below still catches no match.
      Element envElement = (Element)envNode;

      // handle missing Environment node
      if(envElement == null)
      {
        throw new EnvironmentConfigurationException(
          EnvironmentExceptionConstants.get(
            "unable.to.locate.root.compound", //$NON-NLS-1$
            new Object[] {
              NL_WS,
              NL
            }
          )
        );
      }
      
      // process the Environment node
      environment = (Environment)buildEnvironment(envElement);
    }
    catch (XPathExpressionException e)
    {
      // wrap the XPathExpressionException for return from this method
      throw new EnvironmentConfigurationException(e);
    }
    
    return environment;
  }

  /**
   * Returns the environments in document order. The list is never empty: no match and zero matches
   * both throw.
   */
  public List<Environment> getEnvironments()
    throws EnvironmentConfigurationException
  {
    List<Environment> environments = new ArrayList<Environment>();
    
    try
    {
      // get a list of Environment nodes
      NodeList nodes = selectNodeList(root, ENVS_XPATH);
      
      // handle missing Environments node
      if(nodes == null)
      {
        // Reached only when the expression is unavailable or yields no NodeList. A query with no
        // matches gives an empty list, which the size check below reports instead.
        throw new EnvironmentConfigurationException(
          EnvironmentExceptionConstants.get(
            "unable.to.locate.element.compound2", //$NON-NLS-1$
            new Object[] {
              NL_WS,
              NL
            }
          )
        );
      }
      
      // process each Environment node
      for(int i = 0; i < nodes.getLength(); i++)
      {
        Node envNode = nodes.item(i);
        // The "*" step selects only elements, so this cast cannot fail.
        Element envElement = (Element)envNode;
        Environment environment = (Environment)buildEnvironment(envElement);
        
        environments.add(environment);
      }
      
      // handle Environments node without Environment nodes
      if(environments.size() < 1)
      {
        throw new EnvironmentConfigurationException(
          EnvironmentExceptionConstants.get(
            "unable.to.locate.expected.element.compound", //$NON-NLS-1$
            new Object[] {
              NL
            }
          )
        );
      }
    }
    catch (XPathExpressionException e)
    {
      // wrap the XPathExpressionException for return from this method
      throw new EnvironmentConfigurationException(e);
    }
    
    return environments;
  }

  private Environment buildEnvironment(Element envElement)
    throws XPathExpressionException, EnvironmentConfigurationException
  {
    // DOM returns "" for an absent attribute, so a missing name and an empty one get the same
    // error.
    String name = envElement.getAttribute(NAME2);
    
    if(name == null || name.equals("")) //$NON-NLS-1$
    {
      throw new EnvironmentConfigurationException(
        EnvironmentExceptionConstants.get(
          "unable.to.locate.name.attribute.compound", //$NON-NLS-1$
          new Object[] {
            NL
          }
        )
      );
    }
    
    // create a new environment
    Environment environment = new Environment(name, null);
    
    // get a list of Variable nodes
    NodeList nodes = selectNodeList(envElement, VAR_XPATH);
    
    // skip Variable nodes processing if none are found
    if(nodes != null)
    {
      // process each Variable node
      for(int i = 0; i < nodes.getLength(); i++)
      {
        Node varNode = nodes.item(i);
        Element varElement = (Element)varNode;
        EnvironmentVariable variable = buildVariable(varElement); 
        
        environment.addVariable(variable);
      }
    }
    
    return environment;
  }

  private EnvironmentVariable buildVariable(Element varElement)
    throws XPathExpressionException, EnvironmentConfigurationException
  {
    EnvironmentVariable variable = new EnvironmentVariable();
    
    // get the Name node and its value
    Node nameNode = selectSingleNode(varElement, NAME_XPATH);
    Element nameElement = (Element)nameNode;
    
    // ensure the required Name element has a name value
    if(nameElement == null || nameElement.getFirstChild() == null)
    {
      throw new EnvironmentConfigurationException(
        EnvironmentExceptionConstants.get(
          "unexpected.empty.or.missing.element.compound", //$NON-NLS-1$
          new Object[] {
            NAME
          }
        )
      );
    }
    
    variable.setName(nameElement.getFirstChild().getNodeValue());
    
    // get the Value node and its value
    Node valueNode = selectSingleNode(varElement, VALUE_XPATH);
    Element valueElement = (Element)valueNode;
    
    // handle the missing Value node
    if(valueElement == null)
    {
      throw new EnvironmentConfigurationException(
        EnvironmentExceptionConstants.get(
          "unable.to.locate.element.compound", //$NON-NLS-1$
          new Object[] {
            VALUE
          }
        )
      );
    }
    
    // Unlike Name, an empty Value element is allowed and gives "".
    String value = (valueElement.getFirstChild() == null ? "" : valueElement.getFirstChild().getNodeValue()); //$NON-NLS-1$
    // A mask attribute that is absent or has no content counts as "false".
    String maskValue = NL_FALSE;
    if(StringUtil.hasContent(valueElement.getAttribute(MASK))){
    	 maskValue = valueElement.getAttribute(MASK);
    }
    variable.setMaskValue(maskValue);
    variable.setValueAsDecodedIfMasked(value);
    
    return variable;
  }

  /**
   * Returns null, not an empty list, when the expression is unavailable or the result is not a
   * NodeList. Callers must check for null.
   */
  private NodeList selectNodeList(Element element, LocalXPathExpression xpath)
    throws XPathExpressionException
  {
    NodeList ret = null;
    
    // get the contained xpath expression
    XPathExpression expression = (XPathExpression)xpath.get();
    
    if(expression != null)
    {
      // evaluate the element against this expression
      Object result = expression.evaluate(element, XPathConstants.NODESET);
      
      // if the expression evaluated to a list of nodes, the node list to return
      if(result instanceof NodeList)
      {
        ret = (NodeList)result;
      }
    }
    
    return ret;
  }
  
  /**
   * Returns null both for no match and for an unavailable expression.
   */
  private Node selectSingleNode(Element element, LocalXPathExpression xpath)
    throws XPathExpressionException
  {
    Node ret = null;
    
    // get the contained xpath expression
    XPathExpression expression = (XPathExpression)xpath.get();
    
    if(expression != null)
    {
      // evaluate the element against this expression
      Object result = expression.evaluate(element, XPathConstants.NODE);
      
      // if the expression evaluated to a single node, the node to return
      if(result instanceof Node)
      {
        ret = (Node)result;
      }
    }
    
    return ret;
  }
}

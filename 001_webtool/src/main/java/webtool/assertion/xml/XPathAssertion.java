package webtool.assertion.xml;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;
import webtool.assertion.IAssertionTool;

/**
 * XPathAssertion allows user to evaluate an XPath expression
 * and verify the value in a response or previous node.
 */
@SuppressWarnings("serial")
public abstract class XPathAssertion extends Assertion implements IXPathAssertionOptions
{
  //----- constants ------

  private static final String STR_ERROR_PROCESSING =
    AssertionConstants.get("an.error.occurred.while.processing.an.assertion");
  protected static final String STR_XPATH = AssertionConstants.get("xpath");

  // externalization
  private static final String NL_ASSERTION_XPATH_EXTERNAL_NAME = "Assertion_XPath";
  private static final String NL_XPATH_EXTERNAL_NAME = "xpath";
  /**
   * readExternal accepts versions 1 to VERSION. Raise this whenever writeExternal changes what it
   * writes.
   */
  private static final int VERSION = 6;
  private static final boolean DEFAULT_TRIM_MODE = true;

  //----- fields ------

  private String xpath;
  /**
   * The same default is passed to readBoolean and writeBoolean for trimContent, so the two must
   * stay in step.
   */
  private boolean trimContent = DEFAULT_TRIM_MODE;
  private boolean _extractEntireElement = false;

  /**
   * Gets whether entire element contents are extracted, as opposed to simple text content, when using IAssertionNode.getTextContent()
   */
  public boolean getExtractEntireElement()
  {
    return _extractEntireElement;
  }

  /**
   * Sets whether entire element contents are extracted, as opposed to simple text content, when using IAssertionNode.getTextContent()
   */
  public void setExtractEntireElement(boolean extractEntireElement)
  {
    _extractEntireElement = extractEntireElement;
  }

  /**
   * Sets the expected value based on the supplied root node.  The
   * default implementation invokes the IAssertionNodeList variant with
   * the nodes matching this XPath relative to the supplied root.
   *
   * @param root the root IAssertionNode on which to evaluate this
   * XPath to determine the expected value.
   */
  public void setExpectedValue(IAssertionNode root) throws AssertionEvalException
  {
    // set the value
    IAssertionNodeList nodeList = root.evaluate(getRuntimeXPath(null));
    // The xpath is resolved with a null BatchContext here. A null result leaves the expected value
    // untouched.
    if(nodeList != null)
      setExpectedValue(nodeList);
  }
  
  /**
   * Sets the assertion expected value based on the supplied set of nodes.
   */
  protected abstract void setExpectedValue(IAssertionNodeList nodeList);
  
  /**
   * Sets the xpath used to find node to validate.
   *
   * @param xpath XPath used to find node to validate.
   */
  public void setXPath(String xpath)
  {
    this.xpath = xpath;
  }

  /**
   * Gets the xpath used to find node to validate
   *
   * @return String XPath used to find node to validate.
   */
  public String getXPath()
  {
    return xpath;
  }

  /**
   * Gets the trimmed version of the node's text content.
   *
   * @param node the node to get the text content for
   */
  protected final String getTrimmedTextContent(IAssertionNode node)
  {
    return getTrimmedTextContent(node, false);
  }
  
  /**
   * Gets the trimmed version of the node's text content.
   *
   * @param node the node to get the text content for
   * @param overrideExtractEntireTree if true, ignore the _extractEntireElement flag
   * and extract the text content, false otherwise.
   */
  protected final String getTrimmedTextContent(IAssertionNode node, boolean overrideExtractEntireTree)
  {
    String value = null;
    if (node != null) {
      // The whole tree is serialized only when the flag is on and the caller has not overridden
      // it.
      value = node.getTextContent(_extractEntireElement && !overrideExtractEntireTree);
      // Trimming also applies to a serialized tree, not just to plain text content.
      if (value != null && trimContent) {
        value = value.trim();
      }
    }
    return value;
  }
  
  /**
   * Resolves variables in the modified xpath; falls back to the
   * unresolved xpath if resolution fails.
   */
  protected final String getRuntimeXPath(BatchContext context)
  {
    // In content-only mode the configuration may append "/text()". This happens before variables
    // are resolved.
    String runtimeXPath = getAssertionXPathConfiguration().getModifiedXPath(_extractEntireElement, xpath);
    String tmp = runtimeXPath;

    try {
      runtimeXPath = VariableResolverUtil.resolve(runtimeXPath, 
          new BatchVariableResolver(context), this);
    }
    catch (Exception e) {
      Logger.getLogger().warn("Unable to parse variables in xpath!");
      // If resolution fails, the modified xpath is used with its variables left unresolved, so
      // evaluation still runs.
      runtimeXPath = tmp;
    }
    return runtimeXPath;
  }
  
  @Override
  public String getElementName() {
    return getAssertionXPathConfiguration().getElementName(xpath);
  }
  
  //-------- Assertion IMPLEMENTATION ------

  @Override
  public final boolean validate(IAssertionNode root,
                                  BatchContext context,
                                  Vector<String> errors)
                throws DetailedMessageException
  {
    
   boolean ret = false;
   try{
      ret =  processXPath(root, context, errors);
   } catch (AssertionEvalException e) {
     // Only AssertionEvalException is wrapped. Runtime exceptions from processXPath propagate
     // unchanged.
     throw new DetailedMessageException(e, STR_ERROR_PROCESSING, e.getMessage());
   }
   return ret;
  }

  @Override
  public List<SearchField> getSearchFields()
  {
    // determine the search field name based on AssertionToolType
    IAssertionTool.AssertionToolType type = IAssertionTool.AssertionToolType.XML;

    // XML is kept when the assertion is not under an IAssertionTool.
    IAssertionTool tool = (IAssertionTool)BranchUtil.getBranch(this, IAssertionTool.class);
    if (tool != null) type = tool.getToolType();

    List<SearchField> fields = new ArrayList<SearchField>();

    // XML tools expose the xpath under the XPATH field name, and other tools under
    // SELECTED_ELEMENT.
    String fieldName = type == IAssertionTool.AssertionToolType.XML
                           ? IReplaceableConstants.XPATH
                           : IReplaceableConstants.SELECTED_ELEMENT;
    SearchField field = new SearchField(fieldName){

      public String getValueName()
      {
        return XPathAssertion.this.getName();
      }

      @Override
      public String getValue()
      {
        return XPathAssertion.this.getXPath();
      }

      @Override
      public void setValue(String value)
      {
        XPathAssertion.this.setXPath(value);
      }
    };
    fields.add(field);
    return fields;
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();
    // Unknown versions are rejected before super reads anything from the stream.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    // The cases fall through on purpose, newest first. Each version reads its own fields and then
    // those of every older version, in the order writeExternal writes them.
    switch (version) {
      case 6:
        _extractEntireElement = in.readBoolean("extractEntireElement", false);
      case 5:
        // Version 5 also stored the flag. It is forced on when the subclass reports
        // extractsEntireElement, while version 6 keeps the stored value.
        if(version == 5) {
          _extractEntireElement = in.readBoolean("extractEntireElement", false);
          if (extractsEntireElement()){
            _extractEntireElement = true;
          }
        }
      case 4:
        trimContent = in.readBoolean("trimContent", DEFAULT_TRIM_MODE);
      case 3:
      case 2:
      case 1:
        String externalName = NL_ASSERTION_XPATH_EXTERNAL_NAME;
        // Versions 1 and 2 stored the xpath under "xpath", and later versions under
        // "Assertion_XPath".
        if (version < 3) {
          externalName = NL_XPATH_EXTERNAL_NAME;
        }
        xpath = in.readUTF(externalName);
        if (version < 2) {
          // Version 1 also stored an element name, which is read and discarded.
          in.readUTF("elementName");
        }
        break;
      default:
        // Not reached for versions that pass the range check above.
        throw new UnsupportedVersion(version);
    }
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException
  {
    // current version is always written
    out.writeByteVersion(VERSION);

    super.writeExternal(out);
    // This order (flag, trimContent, xpath) must match the read order in the version 6 case.
    out.writeBoolean(_extractEntireElement, "extractEntireElement", false);
    out.writeBoolean(trimContent, "trimContent", DEFAULT_TRIM_MODE);
    out.writeUTF(xpath, NL_ASSERTION_XPATH_EXTERNAL_NAME);
  }

  @Override
  public boolean equals(Object obj)
  {
    boolean equal = false;
  
    if (obj == this) {
      equal = true;
    }
    else if (super.equals(obj) && obj instanceof XPathAssertion) {
      // The xpath comparison goes through StringUtil.equals, which is applied to two possibly null
      // fields.
      equal = StringUtil.equals(xpath, ((XPathAssertion)obj).xpath)
              && trimContent == ((XPathAssertion)obj).trimContent
              && _extractEntireElement == ((XPathAssertion)obj)._extractEntireElement;
    }
    return equal;
  }

  public boolean getTrimContent()
  {
    return trimContent;
  }

  public void setTrimContent(boolean trimContent)
  {
    this.trimContent = trimContent;
  }

  @Override
  public OptionsType getOptionsType() {
    return OptionsType.NO_OPTIONS;
  }

  @Override
  public boolean isUsingDataSource(Set<String> columns){

    // True if the xpath refers to any of the given columns, or if the subclass reports its own use
    // of them.
    if( VariableResolverUtil.isUsingAccessorForColumns(columns, xpath) ||
        isUsingDataSourceOther(columns)){
      return true;
    }        
    return false;
  }


  protected abstract boolean isUsingDataSourceOther(Set<String> columns);

  /**
   * Evaluates this assertion's XPath against the given node and validates the result.
   */
  protected abstract boolean processXPath(IAssertionNode node,
      BatchContext context, Vector<String> vector) throws AssertionEvalException;
  
  
  /**
   * Subclasses that are able to extract entire trees or elements should 
   * override this method to return true.
   * 
   * @return false.
   */
  protected boolean extractsEntireElement(){
    // Also consulted when reading version 5 data.
    return false;
  }  
  
  protected String getAdditionalErrorForContentOnly(String error){
    String ret = error;
    if (!getExtractEntireElement()) {
      // Example: with content-only mode, "X" becomes "X. " followed by the localized warning.
      ret += (". " + AssertionConstants.get("content.only.selected.warning.msg"));
    }
    return ret;
  }
  
  /**
   * Fetches the {@link IAssertionXPathConfiguration} object. This does not 
   * check to see whether extract entire element was on a non-"Has Element" 
   * assertion, thus content only may still be selected.
   */
  protected IAssertionXPathConfiguration getAssertionXPathConfiguration() {
    IAssertionXPathConfiguration ret = null;
    // Falls back to the default configuration when no provider is found or the provider returns
    // null.
    IAssertionXPathConfigurationProvider provider = (IAssertionXPathConfigurationProvider) BranchUtil.getBranch(this, IAssertionXPathConfigurationProvider.class);
    if (provider != null){
      ret = provider.getAssertionXPathConfiguration();
    }
    if (ret == null){
      ret = new DefaultAssertionXPathConfigurationImpl();
    }
    return ret;
  }
}

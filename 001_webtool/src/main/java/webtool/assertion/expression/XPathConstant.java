package webtool.assertion.expression;

import com.ellelia.file.FileUtil;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.xpath.XPathUtil;

import java.io.IOException;
import java.math.BigDecimal;

import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;

/**
 * An XPath location in an expression, which can be used to evaluate a value from
 * an XML node based on the XPath.
 * <br><br>
 */
public class XPathConstant extends Term {
private static final int    VERSION=1;

  /**
   * Appended to element paths so the element's text node is selected rather than the element.
   */
  private static final String    NL_TEXT_NODE          = "/text()";        //$NON-NLS-1$
  private String xpath;

/**
 * No-Arg constructor required for de-serialization
 */
  public XPathConstant() {
  }
  
  /**
   * Construct an XPathConstant with the given XPath
   * @param xpath the XPathConstant's xpath
   */
  public XPathConstant(String xpath) {
    setXPath(xpath);
  }
  
  public String getXPath() {
    return xpath;
  }
  
  public void setXPath(String xpath) {
    this.xpath = xpath;
  }
  
  
    /**
    * Evaluates the numeric value found at this XPath in the given node.
    * @param node the node to evaluate against.
    * @return the computed value.
    * @see #getTermName
    * @throws  DetailedMessageException when a value cannot be computed
    */
    public BigDecimal evaluate(IAssertionNode node) throws AssertionEvalException, DetailedMessageException{
      BigDecimal ret=new BigDecimal(0);
      // A null node yields 0 without evaluating the path.
      if (node != null) {
        IAssertionNodeList list = node.evaluate(getRuntimeXPath());
        // No match is an error naming the short form of the path.
        if (list.getLength()<=0){
          String ERR_MSG = AssertionConstants.get("element.does.not.exist.compound", new Object[]{getDisplayName()});
          throw new DetailedMessageException(null, ERR_MSG, ERR_MSG);
        }
        // Only the first match is used; further matches are ignored.
        IAssertionNode n=list.item(0);
        try{
          // The text must parse as a BigDecimal, such as "12.50". Surrounding spaces or empty text
          // fail and are reported as non-numeric.
          ret=new BigDecimal(n.getTextContent(false));
        }catch(java.lang.NumberFormatException e){
          String ERR_MSG = AssertionConstants.get("value.of.operand.must.be.numeric.value", new Object[]{getDisplayName()});
          
          throw new DetailedMessageException(null, ERR_MSG, ERR_MSG);
        }
      }
      return ret;
    }
    /**
    * Returns the XPath used for evaluation; non-attribute paths select their text node.
    * @return the runtime XPath.
    */
    protected String getRuntimeXPath() {
      // For example, "/a/b" becomes "/a/b/text()", while an attribute path is used unchanged.
      return XPathUtil.isAttribute(xpath)? xpath:xpath+NL_TEXT_NODE;
    }
    
    /**
    * Returns the term name.
    * @see #setTermName
    * @return the term name.
    */
    public  String getTermName() {
      return xpath;
    }
    /**
    * Sets the term name to the given value.
    * @see #getTermName
    * @param name the new term name.
    */
    public void setTermName (String name){
      // Renaming a term replaces the XPath itself. This is how ExpressionWrapper.updateNames
      // retargets operands.
      xpath = name;
    }
    /**
    * Returns the displayable term name.
    * @see #getTermName
    * @return the displayable term name.
    */
    public String getDisplayName (){
      return XPathUtil.getShortXPath(xpath);
    }

  /**
   * Compares this XPathConstant against an object for equality.
   * @return boolean true if the object is an XPathConstant whose xpath matches this object.
   */
  public boolean equals(Object obj){
    boolean ret=false;
    if (obj instanceof XPathConstant){
      XPathConstant other=(XPathConstant)obj;
      // Equality depends only on the XPath.
      ret=StringUtil.equals(xpath, other.xpath);
    }
    return ret;
  }

  /**
   * Read the data of this object from the specified stream.
   * @param in the stream to read data from in order to restore the object.
   * @throws IOException if I/O errors occur
   * @throws ClassNotFoundException If the class for an object being restored cannot be found.
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    byte version = in.readByteVersion();
    // Own version byte comes first, then the base Term version, then the path. This is the same
    // order writeExternal uses.
    if (version < 1 || version > VERSION) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    switch(version){
      case 1:
      this.xpath = FileUtil.readUTF(in, "xpath");   //$NON-NLS-1$
      break;
      default:
      throw new UnsupportedVersion(version);
    }
  }

  /**
   * Write the data of this object to the specified stream.
   * @param out the stream to save the object's data.
   * @throws IOException if I/O errors occur
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    // Write order must stay: own version, base version, XPath.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    FileUtil.writeUTF(out, this.xpath,"xpath");  //$NON-NLS-1$
  }
}

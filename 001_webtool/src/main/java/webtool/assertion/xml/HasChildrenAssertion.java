/*
 * Asserts either that the elements picked by an XPath have child elements or, when the expected
 * flag is false, that they have none. processXPath evaluates the runtime XPath and counts only
 * element-type children of each match. It combines the matches with a logical AND and then inverts
 * the combined result when no children are expected. The expected flag is the only state kept
 * here: it is serialized after the superclass fields, compared in equals, and can be seeded from a
 * sample node through setExpectedValue.
 */
package webtool.assertion.xml;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Set;
import java.util.Vector;

import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;
import webtool.assertion.xml.gui.HasChildrenAssertionControl;

public class HasChildrenAssertion extends XPathAssertion
{
  /**
   * Expected outcome: true requires child elements and false requires their absence; it starts as
   * false.
   */
  private boolean _hasChildren = false;
  
  public HasChildrenAssertion()
  {    
    // Turns on entire-element extraction, and extractsEntireElement below also reports true to
    // match.
    setExtractEntireElement( true );
  }
  
  public boolean getHasChildren() {
    return _hasChildren;
  }
  
  public void setHasChildren(boolean hasChildren) {
    _hasChildren = hasChildren;
  }
  
  protected boolean processXPath( IAssertionNode root,
                                  BatchContext context,
                                  Vector<String> errors )
      throws AssertionEvalException
  {
    boolean nodeHasChildren = false;
    
    IAssertionNodeList listOfSelectedNode = root.evaluate( getRuntimeXPath( context ) );
    
    if( 0 < listOfSelectedNode.getLength() ) {
      for( int i=0; i<listOfSelectedNode.getLength(); i++ ) {
        IAssertionNode node = listOfSelectedNode.item(i);
        
        IAssertionNodeList nodeList = node.getChildNodes();
        int nodeCount = 0;
        // Non-element children are skipped, so only nodes for which isElementNodeType is true make
        // a match count as having children.
        for( int j=0; j<nodeList.getLength(); j++ ) {
          IAssertionNode n = nodeList.item( j );
          if( n.isElementNodeType() ) {
            nodeCount++;
          }
        }
  
        // The first match sets the result and later matches AND into it, so the combined value is
        // true only if every match has at least one child element.
        if( i==0 ) {
          nodeHasChildren = (nodeCount > 0);
        }
        else {
          nodeHasChildren &= (nodeCount > 0);
        }
      }
  
      // Only the combined value is inverted. Example: with two matches, one with a child element
      // and one without, the AND gives false. Expecting children therefore fails, while expecting
      // none passes even though one match does have children.
      if( !_hasChildren ) { 
        nodeHasChildren = !nodeHasChildren;
      }
      
      // A failed check adds one message for the whole set of matches, not one message per node.
      if( !nodeHasChildren ) {
        errors.add( getAdditionalErrorForContentOnly( getContentErrorMessage() ) );
      }
    }
    else {
      // An XPath that matches nothing fails in either mode, because the inversion above is not
      // applied here.
      errors.add( AssertionConstants.get( "element.does.not.exist.compound", new Object[]{getElementName()} ) );  //$NON-NLS-1$
      nodeHasChildren = false;
    }
    
    return nodeHasChildren;
  }

  private String getContentErrorMessage()
  {
    // The message key follows the expected flag, so the text describes whichever outcome was
    // required.
    return AssertionConstants.get( _hasChildren ? "has.children.assertion.error.msg.compound" : "has.children.assertion.error.msg.compound2",  //$NON-NLS-1$ //$NON-NLS-2$
                                        new Object[]{getElementName()} );
  }
  
  /**
   * Returns a gui component for this class.
   * @param parentBranch The branch this gui component will be added to.
   * @return The gui component for this class.
   */
  public Component createControl( Branch parentBranch )
  {
    return new HasChildrenAssertionControl( this, parentBranch );
  }

  public String getDescription()
  {
    return getDescription( getElementName(), _hasChildren );
  }
  
  public static String getDescription( String element, boolean hasChildren )
  {
    return AssertionConstants.get( hasChildren ? "has.children.assertion.description.compound" : "has.children.assertion.description.compound2", //$NON-NLS-1$ //$NON-NLS-2$
                                        new Object[]{element} );
  }
  
  /**
   * @return The name of this class.
   * This is the value displayed on the name column in the web service(soap) assertion gui.
   */
  public String getTypeName()
  {
    return HasChildrenAssertion.STR_HAS_CHILDREN_ASSERTION;
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.SerializableEx#readExternal(com.ellelia.util.SerializationInput)
   */
  public void readExternal( SerializationInput in )
      throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();
    if( version > VERSION || version < 1 ) {
      throw new UnsupportedVersion( version );
    }
    
    // The version byte is checked before the superclass reads its fields, so an unknown version
    // fails before any more of the stream is consumed.
    super.readExternal( in );
    
    switch( version ) {
      case 1:
        // Version 1 stores the flag under the name hasChildren, the same name writeExternal uses.
        _hasChildren = in.readBoolean( "hasChildren" ); //$NON-NLS-1$
        break;
      default:
        throw new UnsupportedVersion( version );
    }
  }

  /* (non-Javadoc)
   * @see com.ellelia.util.SerializableEx#writeExternal(com.ellelia.util.SerializationOutput)
   */
  public void writeExternal( SerializationOutput out ) throws IOException
  {
    out.writeByteVersion( VERSION );
    
    super.writeExternal( out );
    
    out.writeBoolean( _hasChildren, "hasChildren" ); //$NON-NLS-1$
  }
  
  public boolean equals( Object obj )
  {
    boolean equal = false;
    
    if( obj == this ) {
      equal = true;
    }
    else if( super.equals( obj ) ) {
      if( obj instanceof HasChildrenAssertion ) {
        // Equality adds the expected flag to whatever the superclass already compares.
        equal = _hasChildren == ((HasChildrenAssertion)obj)._hasChildren;
      }
    }
    
    return equal;
  }

  /* (non-Javadoc)
   * @see com.ellelia.tool.Test#isUsingDataSourceOther(java.util.Set)
   */
  public boolean isUsingDataSourceOther( Set<String> columns )
  {
    // Nothing here can come from a data source, because the expectation is a plain boolean field.
    return false;
  }
  
  /* (non-Javadoc)
   * @see webtool.assertion.xml.XPathAssertion#extractsEntireElement()
   */
  protected boolean extractsEntireElement()
  {
    return true;
  }
  
  /*
   * (non-Javadoc)
   * @see webtool.assertion.xml.XPathAssertion#setExpectedValue(webtool.assertion.IAssertionNodeList)
   */
  public void setExpectedValue( IAssertionNodeList nodeList )
  {
    // A sample node that is not a leaf sets the expectation to having children, and a leaf sets it
    // to having none.
    setHasChildren( !nodeList.item( 0 ).isLeafNode() );
  }

  private static final String STR_HAS_CHILDREN_ASSERTION = 
      AssertionConstants.get( "has.children.assertion" ); //$NON-NLS-1$
  private static final int VERSION = 1;
}

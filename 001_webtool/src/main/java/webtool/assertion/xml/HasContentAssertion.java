/*
 * Asserts whether the elements picked by an XPath have text content. The expected answer is held
 * in a MultiValue that wraps a boolean test value and is resolved against a batch context.
 * processXPath evaluates the runtime XPath and checks each match separately: a match passes only
 * if it is a leaf node and the content check on its trimmed text equals the resolved expectation.
 * Every failing match adds its own message, and the results are ANDed. The MultiValue is the state
 * shared by evaluation, description, serialization, equality and data-source checks.
 */
package webtool.assertion.xml;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Set;
import java.util.Vector;

import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;
import webtool.assertion.xml.gui.HasContentAssertionControl;
import webtool.data.BooleanFieldTestValue;
import webtool.data.MultiValue;

public class HasContentAssertion extends XPathAssertion
{
  public HasContentAssertion()
  {
    // Starts from a fixed expectation of false built by createHasContent. Entire-element
    // extraction is also turned on, which extractsEntireElement reports as well.
    createHasContent( DEFAULT_HASCONTENT );
    setExtractEntireElement( true );
  }
  
  public MultiValue getHasContent() {
    return _hasContentValue;
  }
  
  public void setHasContent(MultiValue hasContent) {
    _hasContentValue = hasContent;
  }
  
  public void setToFixed( boolean hasContent )
  {
    createHasContent( hasContent );
  }
  
  /**
   * The Boolean string constructor yields true only for the text true, ignoring case, so any other
   * resolved text gives false.
   */
  public boolean getBoolean( BatchContext context ) {
    Boolean b = new Boolean(_hasContentValue.getValue(context));
    return b.booleanValue();
  }
  
  protected boolean processXPath( IAssertionNode root,
                                  BatchContext context,
                                  Vector<String> errors )
      throws AssertionEvalException
  {
    boolean ret = true;
    
    IAssertionNodeList list = root.evaluate( getRuntimeXPath( context ) );
    
    if( 0 < list.getLength() ) {
      for( int i=0; i<list.getLength(); i++ ) {
        boolean result = false;
        IAssertionNode node = list.item( i );
  
        // A match fails when the node is null, when it is not a leaf (even if it holds text), or
        // when its trimmed value is null.
        if( null != node && node.isLeafNode() ) {
          String value = getTrimmedTextContent( node, true );
          if( null != value ) {
            // The match passes when StringUtil.hasContent on the trimmed text equals the
            // expectation. With the expectation false, text judged to have content fails.
            result = StringUtil.hasContent( value ) == getBoolean( context );
          }
        }
    
        if ( !result ) {
          errors.add( getAdditionalErrorForContentOnly( getContentErrorMessage() ) );
        }
        ret &= result;
      }
    }
    else {
      // When nothing matches, the assertion fails regardless of the expected value.
      errors.add( AssertionConstants.get( "element.does.not.exist.compound", new Object[]{getElementName()} ) );  //$NON-NLS-1$
      ret = false;
    }
    
    return ret;
  }

  /**
   * Returns a gui component for this class.
   * @param parentBranch The branch this gui component will be added to.
   * @return The gui component for this class.
   */
  public Component createControl( Branch parentBranch )
  {
    return new HasContentAssertionControl( this, parentBranch );
  }

  public String getDescription()
  {
    // Resolves the expectation with a null context, as getContentErrorMessage does too.
    return getDescription( getElementName(), getBoolean( null ) );
  }
  
  public static String getDescription( String element, boolean hasContent )
  {
    return AssertionConstants.get( hasContent ? "has.content.assertion.description.compound" : "has.content.assertion.description.compound2", //$NON-NLS-1$ //$NON-NLS-2$
                                        new Object[]{element} );
  }

  /**
   * @return The name of this class.
   * This is the value displayed on the name column in the web service(soap) assertion gui.
   */
  public String getTypeName()
  {
    return STR_HAS_CONTENT_ASSERTION;
  }
  

  private String getContentErrorMessage()
  {
    return AssertionConstants.get( getBoolean( null ) ? "has.content.assertion.error.msg.compound" : "has.content.assertion.error.msg.compound2",  //$NON-NLS-1$ //$NON-NLS-2$
                                        new Object[]{getElementName()} );
  }

  /* (non-Javadoc)
   * @see com.ellelia.util.SerializableEx#readExternal(com.ellelia.util.SerializationInput)
   */
  public void readExternal( SerializationInput in )
      throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();
    // The version byte is checked before the superclass reads its fields, so an unsupported
    // version stops reading early.
    if( version > HasContentAssertion.VERSION || version < 1 ) {
      throw new UnsupportedVersion( version );
    }
    
    super.readExternal( in );
    
    switch( version ) {
      case 1:{
        // Version 1 stored a plain boolean, which is rebuilt here into a fixed MultiValue, while
        // version 2 stores the MultiValue itself. writeExternal always writes version 2, so old
        // data gains the new form the next time it is saved.
        createHasContent( in.readBoolean( "hasContent" ) ); //$NON-NLS-1$
        break;
      }
      case 2: {
        _hasContentValue = MultiValue.readFrom( in, this );
        break;
      }
      default:
        throw new UnsupportedVersion( version );
    }
  }

  /* (non-Javadoc)
   * @see com.ellelia.util.SerializableEx#writeExternal(com.ellelia.util.SerializationOutput)
   */
  public void writeExternal( SerializationOutput out ) throws IOException
  {
    out.writeByteVersion( HasContentAssertion.VERSION );
    
    super.writeExternal( out );
    
    _hasContentValue.writeOn( out );
  }
  
  public boolean equals( Object obj )
  {
    boolean equal = false;
    
    if( obj == this ) {
      equal = true;
    }
    else if( super.equals( obj ) ) {
      if( obj instanceof HasContentAssertion ) {
        equal = _hasContentValue.equals( ((HasContentAssertion)obj)._hasContentValue );
      }
    }
    
    return equal;
  }

  /**
   * Each call replaces the previous MultiValue with a fresh one wrapping the boolean, with its
   * selected index set to -1.
   */
  private void createHasContent( boolean b )
  {
    BooleanFieldTestValue bv = new BooleanFieldTestValue( b );
    _hasContentValue = new MultiValue( bv );
    _hasContentValue.setSelectedIndex( -1 );
  }

  /* (non-Javadoc)
   * @see com.ellelia.tool.Test#isUsingDataSourceOther(java.util.Set)
   */
  public boolean isUsingDataSourceOther( Set<String> columns )
  {    
    // Delegated to the MultiValue that holds the expectation.
    return _hasContentValue.isUsingDataSource( columns );
  }

  public OptionsType getOptionsType()
  {
    // Picks the trim-content option set that the XPath assertion control offers for this
    // assertion.
    return OptionsType.TRIM_CONTENT_OPTIONS;
  }
  
  /* (non-Javadoc)
   * @see webtool.assertion.xml.XPathAssertion#extractsEntireElement()
   */
  protected boolean extractsEntireElement()
  {
    return true;
  }
  
  public void setExpectedValue( IAssertionNodeList nodeList )
  {
    String text = nodeList.item( 0 ).getTextContent( false );
    if( null != text ) {
      // Any non-null text, even whitespace only, sets the expectation to true, because isEmpty is
      // the only test here. Null text leaves the expectation unchanged. Unlike createHasContent,
      // this leaves the selected index at the MultiValue's own default.
      BooleanFieldTestValue bv = new BooleanFieldTestValue( !text.isEmpty() );
      setHasContent( new MultiValue( bv ) );
    }
  }

  private MultiValue _hasContentValue;
  private static final String STR_HAS_CONTENT_ASSERTION =
      AssertionConstants.get( "has.content.assertion" ); //$NON-NLS-1$
  private static final int VERSION = 2;
  private static final boolean DEFAULT_HASCONTENT = false;
}

package webtool.assertion.xml;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;
import webtool.assertion.data.DataDifference;
import webtool.assertion.data.DataFormatException;
import webtool.assertion.data.assertor.DifferenceAssertor;
import webtool.assertion.xml.gui.DifferenceAssertionControl;
import webtool.data.NameValuePair;

/**
 * This is the base class for validating the difference between two elements 
 * by the assertion. Specific data difference classes should extend this class, 
 * as well as providing a data difference class of the type extending 
 * {@link DataDifference}.
 */
public class DifferenceAssertion extends XPathAssertion {
  /**
   * Constructor.
   */
  public DifferenceAssertion()
  {
  }
  
  /**
   * Constructor taking a data that contains data difference between two elements.
   * @param data the data with data difference between two elements.
   */
  public DifferenceAssertion( DataDifference data )
  {
    this.setData( data );
  }
  
  /**
   * Returns the data with difference between two elements.
   * @return the data with difference between two elements.
   */
  public DataDifference getData() {
    return data;
  }

  /**
   * A null argument is ignored, so existing data is never cleared. After the no-argument
   * constructor, data stays null until setData or readExternal supplies it, and the getters below
   * dereference it.
   */
  public void setData(DataDifference data) {
    if (data != null ) {
      this.data = data;
    }
  }

  /**
   * Perform the difference assertion against the given node.
   * @param root The node to evaluate the assertion against.
   * @param context The batch context to evaluate the assertion against.
   * @param errors A list of error messages resulting from the assertion evaluation.
   * @return true if the difference asserted was a success.
   */
  protected boolean processXPath( IAssertionNode root,
                                  BatchContext context,
                                  Vector<String> errors )
      throws AssertionEvalException
  {
    boolean ret = true;
    
    IAssertionNodeList list = root.evaluate( getRuntimeXPath( context ) );
    
    // Every matched node must pass. If the XPath matches nothing, the assertion fails with the
    // missing-element message.
    if( 0 < list.getLength() ) {
      for( int i=0; i < list.getLength(); i++ ) {
        boolean result = false;
        IAssertionNode node = list.item( i );

        // A fresh assertor is created for each node. A format error stops the loop at that node,
        // records only its message and fails the whole assertion.
        try {
          DifferenceAssertor assertor = data.createAssertor();
          result = assertor.assertDifference( data, node, context );
        } catch (DataFormatException e) {
          errors.add( e.getMessage() );
          ret = false;
          break;
        }

        if ( !result ) {
          errors.add( AssertionConstants.get( "difference.assertion.error.msg.compound",  //$NON-NLS-1$
                                              new Object[]{getTrimmedTextContent( node ), getBaseDisplayValue(), getDifferenceDisplayValue()}) );
        }
        // Failures accumulate rather than return early, so each later node is still checked and
        // adds its own message.
        ret &= result; 
      }
    }
    else {
      errors.add( AssertionConstants.get( "element.does.not.exist.compound", new Object[]{getElementName()} ) );  //$NON-NLS-1$
      ret = false;
    }
    
    return ret;
  }

  /* (non-Javadoc)
   * @see webtool.assertion.xml.XPathAssertion#createControl(com.ellelia.util.Branch)
   */
  public Component createControl( Branch parentBranch )
  {
    return new DifferenceAssertionControl( this, parentBranch );
  }

  /*
   * (non-Javadoc)
   * @see webtool.assertion.Assertion#getDescription()
   */
  public String getDescription()
  {
    return getDescription( getElementName(), getBaseDisplayValue(), getDifferenceDisplayValue() );
  }
  
  public static String getDescription( String element, String base, String difference )
  {
    return AssertionConstants.get( "difference.assertion.description.compound", //$NON-NLS-1$
                                   new Object[]{element, base, difference} );
  }
  
  /**
   * Returns a stringified value of the base value in this difference assertion.
   * If the base value is undefined, the string "undefined" will be returned.
   * @return base value as a string.
   */
  public String getBaseDisplayValue() {
    NameValuePair value = data.getBaseValue();
    // Falls back to STR_UNDEFINED when the base value has no displayable content.
    return StringUtil.hasContent( value.getDisplayValue() ) ? value.getDisplayValue() : STR_UNDEFINED;
  }
  
  /**
   * Returns a stringified value of the difference value in this difference assertion.
   * The difference value depends on the type difference, such as absolute or percentage value.
   * If the difference value is undefined, the string "nothing" will be returned.
   * @return difference value as a string.
   */
  public String getDifferenceDisplayValue() {
    return StringUtil.hasContent( data.getDifferenceDisplayValue() ) ? data.getDifferenceDisplayValue() : STR_NOTHING;
  }

  /**
   * Returns type name which is concatenation of the name in the real class and type name 
   * from its "Data" counterpart e.g. Absolute Difference Assertion. 
   * @return type name.
   */
  public String getTypeName()
  {
    return data.getTypeName() + " " + DifferenceAssertion.STR_DIFFERENCE_ASSERTION; //$NON-NLS-1$
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.util.SerializableEx#readExternal(com.ellelia.util.SerializationInput)
   */
  public void readExternal( SerializationInput in )
      throws IOException, ClassNotFoundException
  {
    // The version is checked before super.readExternal consumes any base fields. The read order
    // must mirror writeExternal: version byte, base fields, then data.
    byte version = in.readByteVersion();
    if( version > VERSION || version < 1 ) {
      throw new UnsupportedVersion( version );
    }
    
    super.readExternal( in );
    
    // Adding a version means raising VERSION and adding a matching case here. Otherwise the
    // default branch rejects it.
    switch( version ) {
      case 1:
        data = DataDifference.readFrom( in );
        break;
      default:
        throw new UnsupportedVersion( version );
    }
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.util.SerializableEx#writeExternal(com.ellelia.util.SerializationOutput)
   */
  public void writeExternal( SerializationOutput out ) throws IOException
  {
    out.writeByteVersion( VERSION );
    
    super.writeExternal( out );
    
    data.writeOn( out );
  }
  
  public boolean equals( Object obj )
  {
    boolean equal = false;
    
    // Identity short-circuits. Otherwise both the base state and data must match.
    if( obj == this ) {
      equal = true;
    }
    else if( super.equals( obj ) ) {
      if( obj instanceof DifferenceAssertion ) {
        equal = Util.equals( data, ((DifferenceAssertion)obj).data );
      }
    }
    
    return equal;
  }

  /* (non-Javadoc)
   * @see com.ellelia.tool.Test#isUsingDataSourceOther(java.util.Set)
   */
  public boolean isUsingDataSourceOther( Set<String> columns )
  {
    return data.isUsingDataSource( columns );
  }

  /* (non-Javadoc)
   * @see webtool.assertion.xml.XPathAssertion#getSearchFields()
   */
  public List<SearchField> getSearchFields()
  {
    List<SearchField> fields = new ArrayList<>();
    // Base fields come first, followed by the data's own fields.
    fields.addAll( super.getSearchFields() );
    fields.addAll( data.getSearchFields() );
    return fields;
  }
  
  /*
   * (non-Javadoc)
   * @see webtool.assertion.xml.XPathAssertion#setExpectedValue(webtool.assertion.IAssertionNodeList)
   */
  public void setExpectedValue( IAssertionNodeList nodeList )
  {
    // Only the first node's raw text is sampled. If the data's validator rejects it, the assertion
    // is left unchanged. If it is accepted, it becomes the base value and the difference resets to
    // "0".
    String value = nodeList.item( 0 ).getTextContent( false );
    if( data.createValidator().validateInput( value ) ) {
      this.data.setBaseValue( value );
      this.data.setValue( "Difference Value", "0" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }
  
  private DataDifference data;
  public static final String STR_NOTHING = AssertionConstants.get( "nothing" ); //$NON-NLS-1$
  public static final String STR_UNDEFINED = AssertionConstants.get( "undefined" ); //$NON-NLS-1$
  public static final String STR_DIFFERENCE_ASSERTION = AssertionConstants.get( "difference.assertion" ); //$NON-NLS-1$
  private static final int VERSION = 1;

}

/*
 * Compares the numeric text of each element picked by an XPath with an expected value, using a
 * chosen operator. The expected value is a NameValuePair, resolved once per evaluation against the
 * batch context. Each match's trimmed text is then passed with that value to
 * Operator.validateComparison. A mismatch or a thrown NumberFormatException adds a message and
 * fails the assertion, but the loop still checks the remaining matches. The operator and the value
 * are the state read by serialization, equality, description, search fields and data-source
 * checks.
 */
package webtool.assertion.xml;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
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
import webtool.assertion.xml.gui.NumericAssertionControl;
import webtool.data.MultiValue;
import webtool.data.NameValuePair;

/**
 * <p>
 * An assertion that checks to see how a numeric value in 
 * an xml document is related to a target value.
 * </p>
 *
 */
public class NumericAssertion extends XPathAssertion implements NumericComparisonAssertion
{
  public NameValuePair getValue()
  {
    return value;
  }

  public void setValue( NameValuePair value )
  {
    this.value = value;
  }

  /**
   * Changes the text of the existing pair instead of replacing it, so the pair object and its name
   * stay the same.
   */
  public void setValue( String value )
  {
    this.value.setValue( value );
  }

  /**
   * Returns the same pair object as getValue, so changes made through either one alter this
   * assertion.
   */
  public NameValuePair getExpectedValue()
  {
    return this.value;
  }

  public Operator getOperator()
  {
    return operator;
  }
  
  public void setOperator( Operator operator )
  {
    this.operator = operator;
  }

  protected boolean processXPath( IAssertionNode root,
                                  BatchContext context,
                                  Vector<String> errors )
      throws AssertionEvalException
  {
    boolean ret = true;
    
    IAssertionNodeList list = root.evaluate( getRuntimeXPath( context ) );
    
    if( 0 < list.getLength() ) {
      // Resolved once before the loop, so every match is compared against the same expected text.
      String expectedValue = value.getValue( context );
      
      for( int i=0; i < list.getLength(); i++ ) {
        boolean result = false;
        IAssertionNode node = list.item( i );
        String actualValue = getTrimmedTextContent( node );
        
        try {
          // If the comparison throws NumberFormatException, the catch below records it and moves
          // on to the next match instead of ending the evaluation.
          result = operator.validateComparison( expectedValue, actualValue );
          if( !result ) {
            // The message arguments are, in order, the actual value, the element name, the
            // operator and the expected value.
            errors.add( AssertionConstants.get( "numeric.assertion.error.msg.compound", new Object[]{actualValue, getElementName(), operator, expectedValue} ) ); //$NON-NLS-1$
          }
          ret &= result;
        } catch ( NumberFormatException e ) {
          // This message names neither value, and each match that throws adds another copy of it.
          errors.add( AssertionConstants.get( "one.or.more.values.are.incorrect" ) ); //$NON-NLS-1$
          ret = false;
        }               
      }
    }
    else {
      // An XPath that matches nothing fails before any comparison is attempted.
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
    return new NumericAssertionControl( this, parentBranch );
  }

  public String getDescription()
  {
    return getDescription( getElementName(), operator, getDisplayValue() );
  }
  
  public static String getDescription( String element, Operator theOperator, String value )
  {
    return AssertionConstants.get( "numeric.assertion.description.compound", new Object[]{element, theOperator, value} ); //$NON-NLS-1$
  }

  /**
   * @return The name of this class.
   * This is the value displayed on the name column in the web service(soap) assertion gui.
   */
  public String getTypeName()
  {
    return NumericAssertion.STR_NUMERIC_ASSERTION;
  }

  public String getDisplayValue()
  {
    // Falls back to the localized undefined text whenever the pair's display value has no content.
    return StringUtil.hasContent( value.getDisplayValue() ) ? value.getDisplayValue() : STR_UNDEFINED;
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.SerializableEx#readExternal(com.ellelia.util.SerializationInput)
   */
  public void readExternal( SerializationInput in )
      throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();
    if( version > NumericAssertion.VERSION || version < 1 ) {
      throw new UnsupportedVersion( version );
    }
    
    super.readExternal( in );
    
    switch( version ) {
      case 1: {
        // The operator is stored as its ordinal, with the ordinal of EQ as the default, so
        // reordering the Operator constants would change how saved data loads.
        int i = in.readInt( "operator", DEFAULT_OPERATOR.ordinal() ); //$NON-NLS-1$
        this.operator = Operator.toOperator( i );
        // The pair is read after the operator, the same order writeExternal uses.
        this.value = NameValuePair.readFrom( in, null );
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
    out.writeByteVersion( NumericAssertion.VERSION );
    
    super.writeExternal( out );
    
    out.writeInt( operator.ordinal(), "operator", DEFAULT_OPERATOR.ordinal() ); //$NON-NLS-1$
    value.writeOn( out );
  }
  
  public boolean equals( Object obj )
  {
    boolean equal = false;
    
    if( obj == this ) {
      equal = true;
    }
    else if( super.equals( obj ) ) {
      if( obj instanceof NumericAssertion ) {
        // Operators are compared by reference, and the values by Util.equals.
        equal = operator == ((NumericAssertion)obj).operator &&
            Util.equals( value, ((NumericAssertion)obj).value );
      }
    }
    
    return equal;
  }

  /* (non-Javadoc)
   * @see com.ellelia.tool.Test#isUsingDataSourceOther(java.util.Set)
   */
  public boolean isUsingDataSourceOther( Set<String> columns )
  {    
    return value.isUsingDataSource( columns );
  }

  public OptionsType getOptionsType()
  {
    return OptionsType.TRIM_CONTENT_OPTIONS;
  }
 
  public List<SearchField> getSearchFields()
  {
    List<SearchField> fields = new ArrayList<>();
    fields.addAll( super.getSearchFields() );
    // Appends the expected value's search fields, tagged as the expected-value kind, after the
    // superclass fields.
    fields.addAll( MultiValue.getSearchFields( value.getMultiValue(), IReplaceableConstants.EXPECTED_VALUE ) );
    return fields;
  }
  
  /*
   * (non-Javadoc)
   * @see webtool.assertion.xml.XPathAssertion#setExpectedValue(webtool.assertion.IAssertionNodeList)
   */
  public void setExpectedValue( IAssertionNodeList nodeList )
  {
    String value = nodeList.item( 0 ).getTextContent( false );
    // Sample text that StringUtil.isNumeric rejects leaves the expected value unchanged, and the
    // operator is never touched here.
    if( StringUtil.isNumeric( value ) ) {
      setValue( value );
    }
  }
  
  /**
   * EQ is both the initial operator and the default used when the operator field is read or
   * written.
   */
  private static final Operator DEFAULT_OPERATOR = Operator.EQ;
  private Operator operator = NumericAssertion.DEFAULT_OPERATOR;
  /**
   * Starts as an empty value under the localized numeric label; setValue(String) later fills in
   * this same object.
   */
  private NameValuePair value = new NameValuePair( STR_NUMERIC, "" ); //$NON-NLS-1$
  public static final String STR_UNDEFINED = AssertionConstants.get( "undefined" ); //$NON-NLS-1$
  public static final String STR_NUMERIC_ASSERTION =
      AssertionConstants.get( "numeric.assertion" ); //$NON-NLS-1$
  public static final String STR_NUMERIC = AssertionConstants.get( "numeric" ); //$NON-NLS-1$
  private static final int VERSION = 1;
}

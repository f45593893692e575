package com.ellelia.event;

import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.common.text.UString;

public class FailureEvent extends SimpleEvent
 {
  /** Any additional details associated with this failure */
  private final String _detail;

  /** Set if this failure results in fatal errors */
  private final boolean _fatal;

  /**
   * @param errMsg The error message associated with this failure
   * @param errDetails Any additional details associated with this failure
   * @param testIdentifierData The test identifier data that identifies the
   * specific test this failure is associated with
   * @param toolName The label of the tool generating this failure
   * @param fatal Set if this failure results in fatal errors
   */
  public FailureEvent( String     errMsg         ,
                       String     errDetails     ,
                       TestIdentifierData testIdentifierData  ,
                       String     toolName       ,
                       boolean    fatal )
   {
    // A null identifier yields an empty test name, and the trigger test comes from the same
    // identifier.
    super( errMsg, errMsg, toolName, getTestNameFromTestIdentifierData(testIdentifierData) );
    _detail = errDetails;
    _fatal = fatal;
    setTriggerTest(EventUtil.getTriggerTestFromTestIdentifierData(testIdentifierData));
   }

  /**
   * Gives "" for a null identifier, so the superclass never gets a null test name from here.
   */
  private static String getTestNameFromTestIdentifierData(TestIdentifierData idData)
   {
    return (idData != null) ? idData.getTestName() : "";
   }

  @Override
  public String toString()
   {
    StringBuilder sb = new StringBuilder();
    // Lines end in CRLF. The details line is left out when the details are null or empty.
    sb.append( "Error message: " ).append( getLabel() ).append( "\r\n" );

    if ( UString.isNonEmptyString(_detail) )
     {
      sb.append( "Error details: " ).append( _detail ).append( "\r\n" );
     }

    sb.append( "Test: " ).append( getDestination() ).append( "\r\n" );
    sb.append( "Tool: " ).append( getSource() ).append( "\r\n" );
    sb.append( "Fatal: " ).append( Boolean.toString(_fatal) ).append("\r\n");
    return sb.toString();
   }

  @Override
  public String toXML( boolean wrapMessageContentWithCDATA )
   {
    final StringBuilder buf = new StringBuilder();

    buf.append(XMLUtil.openElement("event", "timestamp",
            getTimestampFormatted())).append("\r\n");
    buf.append( XMLUtil.openElement( "failure", "fatal", Boolean.toString(_fatal)) ).append("\r\n");
    buf.append( XMLUtil.createElement( "test_name", getDestination() )).append("\r\n");
    buf.append( XMLUtil.createElement( "tool", getSource() ) ).append("\r\n");
    buf.append( XMLUtil.createElement( "message", getLabel() ) ).append("\r\n");
    // Null details still produce an empty details element, so the element is always present.
    buf.append( XMLUtil.createElement( "details", (_detail==null) ? "" : _detail )).append("\r\n");
    buf.append( XMLUtil.closeElement("failure")).append("\r\n");
    buf.append( XMLUtil.closeElement("event"));
    return buf.toString();
   }

  /**
   * Returns if this failure is fatal
   */
  public boolean isFatal()
   {
    return _fatal;
   }

 }

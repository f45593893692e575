/*
 * Turns one row of the joined report query into an event whose fields are filled from that row.
 * The constructor only keeps the ResultSet as the event object, and init() must then run while the
 * cursor still sits on that row, as OSBEventSource.createEvents does before calling rs.next()
 * again. Until init() runs, every field is null. getLabel, getSource, getDestination and toXML
 * only read the fields that init() filled, and toString returns the CDATA-wrapped XML.
 */
package com.ellelia.event;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents an OSB Reporting Database Event
 */
@SuppressWarnings("serial")
public class OSBReportingDbEvent extends AbstractEvent {
  /**
   * Counts bytes, not characters: 5 * 1024 = 5120. The field is public, static and not final, so a
   * change applies to every event initialised after it.
   */
  public static int VALUE_LENGTH_LIMIT = 5 * 1024; // maximum number of bytes read from the data value

  // properties
  private static final String NL_NL        = "\r\n";
  /**
   * A line break followed by two spaces, which puts each child element one level inside the
   * enclosing event element.
   */
  private static final String NL_NL_INDENT = "\r\n  ";

  // message identity
  private String  _msg_guid;
  private String  _dbTimestamp;

  // event attributes
  private String  _hostname;
  private String  _state;
  private String  _node;
  private String  _pipelineName;
  private String  _stageName;
  private String  _inboundServiceName;
  private String  _inboundServiceUri;
  private String  _inboundOperation;
  private String  _outboundServiceName;
  private String  _outboundServiceUri;
  private String  _outboundOperation;
  private String  _msgLabels;
  private String  _errorCode;
  private String  _errorReason;
  private String  _errorDetails;

  // event data
  private String  _dataType;
  private String  _encoding;
  private String  _dataValue;

  /**
   *  @param rs  ResultSet instance that this object will try 
   *         to mine when the init method is called
   *  
   *  @see #init
   */
  public OSBReportingDbEvent(ResultSet rs) {
    super(rs);
  }

  public void init() throws SQLException {
    // Reads from whatever row the cursor is on, so calling init() after the cursor has moved on
    // would copy the wrong row.
    ResultSet rs = (ResultSet)getEventObject();

    //Message identity
    _msg_guid                   = rs.getString("MSG_GUID");
    _dbTimestamp                = rs.getString("DB_TIMESTAMP");
    Timestamp timestamp         = rs.getTimestamp("LOCALHOST_TIMESTAMP");
    // Stored as epoch milliseconds. This is the same LOCALHOST_TIMESTAMP column that
    // OSBEventSource sorts on and filters on.
    setTimestamp(timestamp.getTime());
    _hostname                   = rs.getString("HOST_NAME");
    _state                      = rs.getString("STATE");
    _node                       = rs.getString("NODE");
    _pipelineName               = rs.getString("PIPELINE_NAME");
    _stageName                  = rs.getString("STAGE_NAME");
    _inboundServiceName         = rs.getString("INBOUND_SERVICE_NAME");
    _inboundServiceUri          = rs.getString("INBOUND_SERVICE_URI");
    _inboundOperation           = rs.getString("INBOUND_OPERATION");
    _outboundServiceName        = rs.getString("OUTBOUND_SERVICE_NAME");
    _outboundServiceUri         = rs.getString("OUTBOUND_SERVICE_URI");    
    _outboundOperation          = rs.getString("OUTBOUND_OPERATION"); 
    _msgLabels                  = rs.getString("MSG_LABELS");
    _errorCode                  = rs.getString("ERROR_CODE");
    _errorReason                = rs.getString("ERROR_REASON");
    _errorDetails               = rs.getString("ERROR_DETAILS") ;
    
    //Data
    _dataType                   = rs.getString("DATA_TYPE");
    _encoding                   = rs.getString("ENCODING");
    
    Blob b = rs.getBlob("DATA_VALUE");
    if (b != null) {
      long l = b.length();
      
      // Truncate the string to a defined length limit
      if(l > VALUE_LENGTH_LIMIT) l = VALUE_LENGTH_LIMIT;
      if(l > 0) { 
        // Blob positions start at 1. The int cast cannot overflow because l is at most
        // VALUE_LENGTH_LIMIT.
        byte[] bytes = b.getBytes(1, (int)l);
        String encoding = rs.getString("ENCODING");
        
        if(StringUtil.hasContent(encoding)) {
          try {
            // The bytes are decoded with the charset named in the row's ENCODING column.
            _dataValue = new String(bytes, encoding);
          }
          catch (UnsupportedEncodingException uee) {
            AppLogger.logException(uee);

            //attempt to store as platform default if encoding fails
            _dataValue = new String(bytes);
          }
        }
        else {
          // When there is no encoding name, the platform default charset is used.
          _dataValue = new String(bytes);
        }
      }
    }
    else {
      // A null blob gives an empty payload. A zero-length blob skips the l > 0 branch, so
      // _dataValue stays null.
      _dataValue = "";
    }
  }  
  
  /**
   * Provides the XML representation for this event
   * 
   * @return XML for this instance
   */
  public String toString() {
    return toXML();
  }

  /**
   * Provides the label of this event for human readers
   * 
   * @return human-readable label of this event
   */
  public String getLabel() {
    // For example, "ERROR: node1". When StringUtil.hasContent rejects the node, the message GUID
    // is shown instead.
    return _state + ": " + (StringUtil.hasContent(_node)? _node : _msg_guid);
  }

  public String getSource() {
    return _inboundServiceName;
  }

  public String getDestination() {
    return _outboundServiceName;
  }

  public String toXML() {
    return toXML(true);
  }

  /**
   * Provides the XML representation for this event
   * 
   * @param  wrap Whether or not to wrap the message payload
   *         in a CDATA section
   * 
   * @return XML for this instance
   */
  public String toXML(boolean wrap) {
    StringBuilder b = new StringBuilder();
    
    // The timestamp attribute and TimeAtPointOfLogging both come from the value set in init() from
    // LOCALHOST_TIMESTAMP.
    b.append(XMLUtil.openElement("event", "timestamp", getTimestampFormatted()));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("MessageID", _msg_guid));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("DatabaseTimestamp", _dbTimestamp));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("TimeAtPointOfLogging", getTimestampFormatted()));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("ServerName", _hostname));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("State", _state));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("NodeName", _node));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("PipelineName", _pipelineName));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("StageName", _stageName));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("InboundServiceName", _inboundServiceName));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("InboundServiceURI", _inboundServiceUri));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("InboundServiceOperation", _inboundOperation));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("OutboundServiceName", _outboundServiceName));   
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("OutboundServiceURI", _outboundServiceUri));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("OutboundServiceOperation", _outboundOperation));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("ReportIndexText", _msgLabels));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("FaultErrorCode", _errorCode));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("FaultReason", _errorReason));
    b.append(NL_NL_INDENT).append(XMLUtil.createElement("FaultDetail", _errorDetails));
    b.append(NL_NL_INDENT);
    
    // The TreeMap sorts attributes by key, so DataType always comes before Encoding in the output.
    Map <String, String> dataAttributeMap = new TreeMap<String, String>();
    dataAttributeMap.put("DataType", _dataType);
    dataAttributeMap.put("Encoding", _encoding);
    b.append(XMLUtil.openElement("ReportBodyDetail", dataAttributeMap));
    // With wrap set to false, the payload is appended as raw text, so any markup in it becomes
    // part of the XML. toXML() and toString() always pass true.
    if(wrap) b.append(XMLUtil.wrapCDATA(_dataValue)); else b.append(_dataValue);
    b.append(NL_NL_INDENT).append(XMLUtil.closeElement("ReportBodyDetail"));
    
    // The closing event tag goes on its own unindented line.
    b.append(NL_NL).append(XMLUtil.closeElement("event"));
    
    return b.toString();
  }
}

package webtool.errview;

import com.ellelia.gui.ReportPreferences;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.util.Date;

import webtool.app.WebtoolApp;
import webtool.traffic.Invocation;
import webtool.traffic.NamedObjectUsable;

/**
 * A static class wrapper for methods used to format the XML for either an error's traffic (request and response), or an invocations traffic.
 * Makes use of reporting file size limitations (if they exist).
 */
public class ErrorTrafficFormater {
  /**
   * The files line seperator for windows
   */
  public final static String NL_CRLF = "\r\n";
  /**
   * New line seperator twice, needed when writing request and response
   */
  public final static String NL_CRLF_CRLF = NL_CRLF + NL_CRLF;

  /**
   * The opening tag for the request section of the message text.
   */
  private final static String NL_REQUEST_CDATA = "<Request><![CDATA[";
  /**
   * The closing tag of the request text.
   */
  private final static String NL_REQUEST_CDATA_END = "]]></Request>";
  /**
   * The opening tag for the response section of the message text.
   */
  private final static String NL_RESPONSE_CDATA = "<Response><![CDATA[";
  /**
   * The closing tag of the response text.
   */
  private final static String NL_RESPONSE_CDATA_END = "]]></Response>";
  /**
   * The start tag for a Traffic portion of the XML report. 
   */
  private final static String NL_TRAFFIC = "<Traffic";
  /**
   * The closing tag for a Traffic portion of the XML report. 
   */
  private final static String NL_TRAFFIC2 = "</Traffic>\n";
  /**
   * The end of the opening tag for a Traffic portion of the XML report.
   * Needed in order to write the optional attributes.
   */
  private final static String NL_END_TAG1 = ">";
  /**
   * The index attribute for a traffic XML tag.
   */
  private static final String NL_INDEX = "index";
  /**
   * The attribute for the execution time of an invocation.
   */
  private static final String NL_EXECUTION_TIME = "executionTime";
  
  /**
   * @param traffic The traffic to get the message String from.
   * @return one long String of the traffic's request and response separated by a new line
   * (This method does not include any XML markup, only message text.)
   */
  public static String getTrafficString(NamedObjectUsable traffic) {
    // Request and response are joined by a blank line; with no request there is no separator. A
    // result that is empty or whitespace only becomes null.
    String request = getRequestString(traffic);
    String response = getResponseString(traffic);
    StringBuffer buf = new StringBuffer();
    String trafficStr = null;
    if (request != null) {
      buf.append(request).append(NL_CRLF_CRLF);
    }
    if (response != null) {
      buf.append(response);
    }
    trafficStr = buf.toString();
    if (trafficStr.trim().length() == 0) {
      trafficStr = null;
    }
    return trafficStr;
  }
  
  /**
   * @param traffic The traffic to get the request text from.
   * @return the request text, or null.
   * (This method does not include any XML markup, only message text.)
   */
  public static String getRequestString(NamedObjectUsable traffic) {
    return getTraffic(traffic, "Request HTTP Headers", "XML Request");
  }
  
  /**
   * @param traffic The traffic to get the response text from.
   * @return the response text, or null.
   * (This method does not include any XML markup, only message text.)
   */
  public static String getResponseString(NamedObjectUsable traffic) {
    return getTraffic(traffic, "Response HTTP Headers", "XML Response");
  }
  
  /**
   * @param traffic The traffic to get the request/response text from.
   * @param headerType The the type of the text headers (either request or response).
   * @param bodyType The type of the text (either request or response).
   * @return The request/response String of the NamedObjectUsable.
   */
  private static String getTraffic(NamedObjectUsable traffic, String headerType, String bodyType) {
    StringBuffer buf = null;
    String trafficStr = null;
    if (traffic != null) {
      buf = new StringBuffer();
      String header = traffic.getDataValueText(headerType);
      String body = traffic.getDataValueText(bodyType);
      // Only the body is beautified; the header is kept as it is.
      if (body != null) {
        body = XMLUtil.attemptBeautify(body);
      }
      // The header is followed by a blank line only when it has content, so a body alone is not
      // preceded by blank lines.
      if (StringUtil.hasContent(header)) {
        buf.append(header).append(NL_CRLF_CRLF);
      }
      if (StringUtil.hasContent(body)) {
        buf.append(body);
      }
      trafficStr = buf.toString();
      // Whitespace-only text becomes null, and so does a null traffic.
      if (trafficStr.trim().length() == 0) {
        trafficStr = null;
      }
    }
    return trafficStr;
  }

  /**
   * Gets the traffic information of the invocation in XML form.
   * This honors the reporting file size limitation preferences of webtool and will report which are over the limitation.
   * @param traffic
   * @return the request and response XML string, without the Traffic tag.
   */
  private static String getTrafficXML(NamedObjectUsable traffic) {
    StringBuffer buffer = new StringBuffer();
    
    ReportPreferences reportPrefs = WebtoolApp.getWebtoolApp().getWebtoolPreferences()
      .getReportPreferences();
    // The size limit is checked on the raw request body. When it is over the limit, the limit
    // message replaces the whole request text, headers included.
    boolean shouldReportReqAsIs = reportPrefs.isReportable(traffic.getRequestBody());
    String request = null;
    if (!shouldReportReqAsIs) { //If the file size is to large for this, just report the message limiation message
      request = reportPrefs.getMessageLimitStr();
    } else {
      request = getRequestString(traffic);
    }
    // The response is only looked at when there is request text. Without it the result is empty
    // and getXML writes nothing.
    if (request != null) {
      buffer.append(NL_REQUEST_CDATA);
      buffer.append(XMLUtil.toXML(request, true));
      buffer.append(NL_REQUEST_CDATA_END);
      String response = null;
      // The response is checked against the limit separately from the request.
      boolean shouldReportRespAsIs = reportPrefs.isReportable(traffic.getResponseBody());
      if (!shouldReportRespAsIs) {
        response = reportPrefs.getMessageLimitStr();
      } else {
        response = getResponseString(traffic);
      }
      if (response != null) {
        buffer.append(NL_RESPONSE_CDATA);
        buffer.append(XMLUtil.toXML(response, true));
        buffer.append(NL_RESPONSE_CDATA_END);
      }
    }
    return buffer.toString();
  }

  /**
   * Gets the traffic XML start tag, with the row number of the given string as index
   * and the execution time when they are known.
   */
  private static String getTrafficTagWithIndex(String row, NamedObjectUsable traffic) {
    int rowNumber = getRowNumber(row);
    // A time of -1 leaves the executionTime attribute out.
    long executionTime = Invocation.getExecutionTime((Date)traffic.get("XML Request Time"), (Date)traffic.get("XML Response Time"));
    String endTag = NL_END_TAG1;
    if (executionTime != -1) {
      endTag = generateAttributeValue(NL_EXECUTION_TIME, executionTime) + NL_END_TAG1;
    }
    // The index comes before executionTime. For example, row "Data (row 3)" and a time of 250 give
    // <Traffic index="3" executionTime="250">.
    if (rowNumber != -1) {
      return NL_TRAFFIC + generateAttributeValue(NL_INDEX, rowNumber) + endTag;
    }
    return NL_TRAFFIC + endTag;
  }
  
  /**
   * ex: attribute="value"
   */
  private static final String generateAttributeValue(String attribute, long value) {
    return " " + attribute + "=\"" + value + "\"";
  }
  /**
   * ex: attribute="value"
   */
  private static final String generateAttributeValue(String attribute, int value) {
    return " " + attribute + "=\"" + value + "\"";
  }

  /**
   * The row number is in the form of "Some text (row 1)" so pull the row number from that.
   * @param dataSourceStr
   * @return the row number, or -1 if the rowNumber cannot be determined.
   */
  private static int getRowNumber(String dataSourceStr) {
    final String NL_PREFIX = "(row ";
    final String NL_SUFFIX = ")";
    if (dataSourceStr != null) {
      // The last "(row " wins. For example, "a (row 2) b (row 7)" gives 7. Text such as "(row x)"
      // or "(row  3)" fails to parse, is logged, and gives -1.
      int startIndex = dataSourceStr.lastIndexOf(NL_PREFIX);
      int endIndex = dataSourceStr.indexOf(NL_SUFFIX, startIndex + NL_PREFIX.length());
      if (startIndex != -1 && endIndex != -1 && endIndex < dataSourceStr.length()) {
        try {
          return Integer.parseInt(dataSourceStr.substring(startIndex + NL_PREFIX.length(), endIndex));
        } catch (NumberFormatException e) {
         AppLogger.logException(e);
        } catch (IndexOutOfBoundsException e) {
          AppLogger.logException(e);
        }
      }
    }
    return -1;
  }
  
  /**
   * The more public interface for this class.  
   * The traffic XML report for the NamedObjectUsable (request and response) along with the Traffic tag.
   * @param traffic The traffic to get the XML for.
   * @param tag The tag with any additional attribute information to be added to the Traffic tag.
   * @return The Traffic tag with the traffic information (request and response) and the closing tag.
   */
  public static String getXML(NamedObjectUsable traffic, String tag) {
    StringBuffer sb = new StringBuffer();

    //Only write the traffic information if we have invocation information
    if (traffic != null) {
      String trafficXML = getTrafficXML(traffic);
      // When there is no request text, not even an empty Traffic element is written.
      if (trafficXML.length() != 0) {
        //Write the Traffic tag info
        String trafficTag = getTrafficTagWithIndex(tag, traffic);
        sb.append(trafficTag);
        sb.append(trafficXML);
        // The closing tag ends with a newline, so each Traffic element starts on its own line.
        sb.append(NL_TRAFFIC2);
      }
    }
    return sb.toString();
  }
}

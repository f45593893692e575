/*
 * Parses a raw HTTP header block into name/value pairs, and merges several such blocks into one
 * block of text. getNewline picks the line separator for a block. getHeaders walks the block one
 * colon-separated line at a time. mergeHeaders runs each block through getHeaders and keeps the
 * first value seen for every name.
 */
package webtool.messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import webtool.data.FixedNameValuePair;

public class MessageHeadersUtil
{
  public static final String NL_CR_LF = "\r\n";
  public static final String NL_LF = "\n";
  /**
   * A first line containing this text is treated as a status line and skipped, for example
   * "HTTP/1.1 200 OK".
   */
  public static final String NL_HTTP_SLASH = "HTTP/";
  public static final String NL_COLON = ":";
  
  public static List<FixedNameValuePair> getHeaders(String headerStr)
  {
    List<FixedNameValuePair> headers = new ArrayList<FixedNameValuePair>();
    String header = null;
    String value = null;
    String newLine = getNewline(headerStr);
    // Appending the separator makes every line, including the last, end with one, so the search
    // for a line end after a colon always finds one.
    if (!headerStr.endsWith(newLine))
    {
      headerStr = headerStr.concat(newLine);
    }
    int startIndex = 0;
    int indexOfCrlf = headerStr.indexOf(newLine);
    // The status line is only checked when the block does not start with a separator.
    if (indexOfCrlf > 0){
      String firstLine = headerStr.substring(0, indexOfCrlf);
      if(firstLine.contains(NL_HTTP_SLASH)){
        // the first line is an HTTP status line, not a header
        Logger.getLogger().debug("skipping first line of HTTP header");
        startIndex = (headerStr.indexOf(newLine)) + newLine.length();
      }
    }
    
    int colonIndex = headerStr.indexOf(NL_COLON, startIndex);
    while (colonIndex != -1 && startIndex != -1)
    {
      // Names keep any surrounding spaces but values are trimmed, and a value runs to the end of
      // its line, so "Host: a:80" gives the name "Host" and the value "a:80".
      header = headerStr.substring(startIndex, colonIndex);   
      int newLineIndex = headerStr.indexOf(newLine, startIndex);
      int firstIndex = startIndex+header.length()+(NL_COLON).length();
      if ((firstIndex < 0) || (newLineIndex < firstIndex))
      {
        value = headerStr;
      }
      else
      {
        value = headerStr.substring(firstIndex, newLineIndex).trim();
      }
      startIndex = newLineIndex+newLine.length();
      colonIndex = headerStr.indexOf(NL_COLON, startIndex);
      headers.add(new FixedNameValuePair(header, value));
    }
    return headers;
  }

  public static String mergeHeaders(List<String> headers)
  {
    // Keys are compared exactly, so "Host" and "host" both survive; the output follows the hash
    // map's iteration order, not the input order.
    Map<String, FixedNameValuePair> mergedHeadersMap =new HashMap<String, FixedNameValuePair>();
    String newline = null;
    for (String headerN : headers)
    {
      if (newline==null){
        // The separator of the first block is used for every line of the merged output.
        newline = getNewline(headerN);
      }
      List<FixedNameValuePair> headerNList = getHeaders(headerN);
      for (FixedNameValuePair pair : headerNList)
      {
        if(!mergedHeadersMap.containsKey(pair.getName())){
          mergedHeadersMap.put(pair.getName(), pair);
        }
      }
    }
    StringBuilder mergedHeaders = new StringBuilder();
    Set<Map.Entry<String, FixedNameValuePair>> mergedSet=  mergedHeadersMap.entrySet();
    for (Map.Entry<String, FixedNameValuePair> entry : mergedSet){
      FixedNameValuePair header = entry.getValue();
      mergedHeaders.append(header.toString()); 
      mergedHeaders.append(newline);   
    }
    return mergedHeaders.toString();
  }

  /**
   * Returns CRLF when the text contains it, otherwise LF when present, otherwise CRLF; "a\nb"
   * gives LF and "a" gives CRLF.
   */
  private static String getNewline(String headerStr)
  {
    if (!headerStr.contains(NL_CR_LF)) {
      if(headerStr.contains(NL_LF)) {
        return NL_LF;
      }
    }
    //return default
    return NL_CR_LF;
  
  }
}

/*
 * Converts properties to and from HTTP-header text, one "Name: value" per line. Formatting joins
 * the lines with CRLF and adds no trailing separator. Parsing builds the new pairs in a temporary
 * list, then clears the properties and adds them, so empty or null text removes every pair.
 */
package webtool.data;

import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolverUtil;

import java.util.LinkedList;
import java.util.List;

public class NameValuePropertiesHttpHeaderLiteralConverter
  implements NameValuePropertiesLiteralConverter {

  public String getFormattedStringFromProperties(NameValueProperties properties) {
    int count = 0;
    StringBuilder buf = new StringBuilder();
    for (NameValuePair nvp : properties) {
      if (count != 0) {
        buf.append("\r\n");
      }
      buf.append(nvp.getName());
      buf.append(": ");
      buf.append(StringUtil.getNotNullString(nvp.getLiteralRepresentation()));
      count++;
    }
    return buf.toString();
  }

  public void updatePropertiesUsingProvidedText(Branch branch, NameValueProperties properties,
                                                String providedText) {
    List<NameValuePair> tmpProps = new LinkedList<NameValuePair>();
    // Splitting on LF alone also handles CRLF input, because each line is trimmed and loses its
    // trailing CR; "Accept: text/html\r\nX-Id: 7" gives "Accept: text/html" and "X-Id: 7".
    String params[] = StringUtil.hasContent(providedText) ? providedText.split("\n") : null;
    if (params != null) {
      for (String param : params) {
        NameValuePair nvp = null;
        param = param.trim();
        if (!param.isEmpty()) {
          int idx = param.indexOf(":");
          // A line with no colon, or one that starts with a colon (idx 0), becomes a
          // single-argument pair made from the whole line.
          if (idx <= 0 || param.length() < 2) {
            nvp = new NameValuePair(param);
          } else {
            // The name ends at the first colon, so "Host: a:80" yields name "Host" and value "
            // a:80", which is later trimmed to "a:80".
            String name = param.substring(0, idx);
            String value = param.substring(idx + 1, param.length());
            String varName = VariableResolverUtil.getSingleVariableName(value);
            if (varName != null) {
              value = VariableResolverUtil.toVariableReference(varName);
            }
            // First character after a colon is usually a space, but this isn't necessary. Thus we trim whitespace
            // rather than just removing one character.
            MultiValue mv = MultiValue.createFromLiteralRepresentation(value.trim(), branch);
            // Note that the first occurrence of the named property is always used in updating the name/value pairs.
            nvp = properties.getPair(name);
            // The existing pair's actual value is carried over as the fixed value only when the
            // new value is parameterized; this lookup reads the old pairs, which is why the
            // properties are cleared only after parsing.
            if (nvp != null && mv.isParameterized()) {
              mv.setFixedValue(nvp.getActualValue());
            }
            nvp = new NameValuePair(name, mv);
          }
          tmpProps.add(nvp);
        }
      }
    }
    properties.clearProperties();
    for (NameValuePair pair : tmpProps) {
      properties.addProperty(pair);
    }
  }
}

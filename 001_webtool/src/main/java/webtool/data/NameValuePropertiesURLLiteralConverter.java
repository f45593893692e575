package webtool.data;

import com.ellelia.net.URLUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolverUtil;

import java.util.Vector;

public class NameValuePropertiesURLLiteralConverter
  implements NameValuePropertiesLiteralConverter {
  private static final String NL_AMPERSAND_TOKEN = "&";
  private static final String NL_EQUALSIGN_TOKEN = "=";

  public NameValuePropertiesURLLiteralConverter() {
  }

  /**
   * Gets a URL-encoded string of the properties such that:
   * <name>=<value>
   * with the pairs separated by '&'.
   *
   * @param properties The properties to be written to a string.
   * @return The string containing the delimited name/value pairs.
   */
  public String getFormattedStringFromProperties(NameValueProperties properties) {
    // Pairs (q,1) and (r,2) give "q=1&r=2".
    int count = 0;
    StringBuilder buf = new StringBuilder();
    for (NameValuePair nvp : properties) {
      if (count != 0) {
        buf.append(NL_AMPERSAND_TOKEN);
      }
      String name = URLUtil.encode(StringUtil.getNotNullString(nvp.getName()), "UTF-8");
      String value = StringUtil.getNotNullString(nvp.getLiteralRepresentation());
      // For a value that is a single variable reference, only the variable name is encoded and
      // then rewrapped. This keeps the reference syntax intact, so it parses back as a variable.
      String varName = VariableResolverUtil.getSingleVariableName(value);
      if (varName == null) {
        value = URLUtil.encode(value, "UTF-8");
      } else {
        value = VariableResolverUtil.toVariableReference(URLUtil.encode(varName, "UTF-8"));
      }
      buf.append(name);
      buf.append(NL_EQUALSIGN_TOKEN);
      buf.append(value);
      count ++;
    }
    return buf.toString();
  }

  /**
   * Parses the provided URL-encoded text and replaces the name/value pairs of the
   * properties with the parsed ones. Where a parsed value is parameterized and a
   * property of the same name exists, that property's actual value is kept as the
   * fixed value.
   * <p/>
   * Note: this is a "lossy" operation.
   *
   * @param branch The branch for the properties.
   * @param properties The properties to update.
   * @param providedText The text provided.
   */
  public void updatePropertiesUsingProvidedText(Branch branch, NameValueProperties properties, String providedText) {
    Vector<NameValuePair> tmpProps = new Vector<NameValuePair>();
    // String.split drops only trailing empty tokens. So "a=1&" yields one pair, while "a=1&&b=2"
    // yields an empty middle token that becomes a name-only pair.
    String params[] = StringUtil.hasContent(providedText) ? providedText.split(NL_AMPERSAND_TOKEN) : null;
    if (params != null) {
      for (String param : params) {
        NameValuePair nvp = null;
        // Splits at the first '='. The name is always decoded; the value is decoded unless it is a
        // single variable reference. Unlike the header format, the value is not trimmed.
        int idx = param.indexOf(NL_EQUALSIGN_TOKEN);
        if (idx != -1) {
          String name = URLUtil.decode(param.substring(0, idx), "UTF-8");
          String value = param.substring(idx + 1, param.length());
          String varName = VariableResolverUtil.getSingleVariableName(value);
          if (varName == null) {
            value = URLUtil.decode(value, "UTF-8");
          } else {
            value = VariableResolverUtil.toVariableReference(URLUtil.decode(varName, "UTF-8"));
          }
          MultiValue mv = MultiValue.createFromLiteralRepresentation(value, branch);
          // Note that the first occurrence of the named property is always used in updating the name/value pairs.
          nvp = properties.getPair(name);
          if (nvp != null && mv.isParameterized()) {
            mv.setFixedValue(nvp.getActualValue());
          }
          nvp = new NameValuePair(name, mv);
        } else {
          // A token with no '=' becomes a name-only pair built from the whole decoded token.
          nvp = new NameValuePair(URLUtil.decode(StringUtil.getNotNullString(param), "UTF-8"));
        }
        tmpProps.add(nvp);
      }
    }
    // Replaced only after parsing, since the getPair lookup above reads the old pairs.
    properties.clearProperties();
    for (NameValuePair pair : tmpProps) {
      properties.addProperty(pair);
    }
  }
}

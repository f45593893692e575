package webtool.data;

import com.ellelia.util.Branch;

/**
 * Converts properties to one editable text and back. Each implementation parses the same format it
 * formats.
 */
public interface NameValuePropertiesLiteralConverter {
  String getFormattedStringFromProperties(NameValueProperties properties);

  /**
   * Parses the provided text using the specific rules for the implementing class and
   * replaces the name/value pairs of the properties with the parsed ones. Where a parsed
   * value is parameterized and a property of the same name exists, that property's
   * actual value is kept as the fixed value.
   * <p/>
   * Note: this is a "lossy" operation.
   *
   * @param branch The branch for the properties.
   * @param properties The properties to update.
   * @param providedText The text provided.
   */
  void updatePropertiesUsingProvidedText(Branch branch, NameValueProperties properties,
                                         String providedText);
}

package com.ellelia.xml.convert.fixedlen;

import com.ellelia.util.StringUtil;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Represents the XML Schema value for a field.
 */
enum ValueType implements OptionValueProvider {

  /**
   * Decimal values go through BigDecimal in both directions. A value that can't be parsed throws
   * NumberFormatException, which is an IllegalArgumentException.
   */
  DECIMAL ("decimal") {

    @Override
    String convertFromFixed(String fixedLexeme, String unpaddedValue) {
      String fixedValue = unpaddedValue;
      // Zero padding can strip an all-zero field to nothing. For example "0000" leaves "", so the
      // raw text is parsed instead and gives "0".
      if (!StringUtil.hasContent(unpaddedValue) && ZEROES_PATTERN.matcher(fixedLexeme).matches()) {
        fixedValue = fixedLexeme;
      }
      BigDecimal d = new BigDecimal(fixedValue);
      return d.toPlainString();
    }
    
    @Override
    String convertToFixed(String value, FieldAlignment alignment, char padding, int length) {
      String formatted = null;
      // The value is parsed only when padding with '0'. Any other padding passes it to STRING
      // unchecked.
      if (padding == '0') {
        BigDecimal d = new BigDecimal(value);
        if (d.signum() < 0) {
          // The sign is kept in front and the digits are padded to one char less. For example -42
          // in a 6-char field gives "-" plus "42" padded to 5 chars.
          formatted = new StringBuilder(String.valueOf('-')).append(alignment.addPadding(d.abs().toPlainString(), padding, length - 1)).toString();
        }
      }
      
      if (formatted == null) {
        formatted = STRING.convertToFixed(value, alignment, padding, length);
      }
      return formatted;
    }

    @Override
    ValueTypeSchemaInfo createSchemaInfo(int fieldLength) {
      return new ValueTypeSchemaInfo(
          "decimal", 
          Collections.singletonList(
              new ValueTypeSchemaInfo.Restriction("pattern", new StringBuilder("[\\-0-9.]{1,").append(fieldLength).append("}").toString())));
    }

    @Override
    String toDisplayString() {
      return FixedLenConstants.get("value.type.decimal.display.string");
    }
    
  },

  INTEGER ("integer") {

    @Override
    String convertFromFixed(String fixedLexeme, String unpaddedValue) { 
      String fixedValue = unpaddedValue;
      // Same all-zero case as DECIMAL. The value must fit in a long.
      if (!StringUtil.hasContent(unpaddedValue) && ZEROES_PATTERN.matcher(fixedLexeme).matches()) {
        fixedValue = fixedLexeme;
      }
      return Long.valueOf(fixedValue).toString();
    }

    @Override
    String convertToFixed(String value, FieldAlignment alignment, char padding, int length) {
      // With zero padding, the minus sign goes in front of the padded digits.
      String formatted = null;
      if (padding == '0') {
        long x = Long.valueOf(value);
        if (x < 0) {
          formatted = new StringBuilder(String.valueOf('-')).append(alignment.addPadding(Long.toString(Math.abs(x)), padding, length - 1)).toString();
        }
      }

      if (formatted == null) {
        formatted = STRING.convertToFixed(value, alignment, padding, length);
      }
      return formatted;
    }

    @Override
    ValueTypeSchemaInfo createSchemaInfo(int fieldLength) {
      // Mapped to xs:long, with totalDigits equal to the field length.
      return new ValueTypeSchemaInfo(
          "long", 
          Collections.singletonList(
              new ValueTypeSchemaInfo.Restriction("totalDigits", String.valueOf(fieldLength))));
    }

    @Override
    String toDisplayString() {
      return FixedLenConstants.get("value.type.integer.display.string");
    }

  },

  STRING ("string") {

    @Override
    String convertFromFixed(String fixedLexeme, String unpaddedValue) { 
      return unpaddedValue;
    }

    @Override
    String convertToFixed(String value, FieldAlignment alignment, char padding, int length) {
      // Only padding is applied. No check is made on the value.
      return alignment.addPadding(value, padding, length);
    }

    @Override
    ValueTypeSchemaInfo createSchemaInfo(int fieldLength) {
      return new ValueTypeSchemaInfo(
          "string", 
          Collections.singletonList(
              new ValueTypeSchemaInfo.Restriction("maxLength", String.valueOf(fieldLength))));
    }
    
    @Override
    String toDisplayString() {
      return FixedLenConstants.get("value.type.string.display.string");
    }

  };
  
  private final String _optionValue;
  /**
   * Matches text made only of '0' characters, with at least one.
   */
  private static final Pattern ZEROES_PATTERN = Pattern.compile("0+");

  ValueType(String optionValue) {
    _optionValue = optionValue;
  }

  /**
   * Converts a string from unpadded fixed-length form into an XML form.
   * 
   * @param fixedLexeme the raw field text; used instead of <code>unpaddedValue</code>
   * when that is empty and this text consists of zeroes only.
   * @param unpaddedValue the field value with its padding removed.
   * 
   * @return the XML form for the given field.
   * 
   * @throws IllegalArgumentException if the combination of inputs is invalid and can't be converted
   * for this value type
   */
  abstract String convertFromFixed(String fixedLexeme, String unpaddedValue);
  
  /**
   * Converts an XML-form value into a fixed-length form.
   * 
   * @param value any value
   * @param alignment desired alignment of the value
   * @param padding the character to use for padding
   * @param length the length of the output
   * 
   * @return a fixed length string. 
   * 
   * @throws IllegalArgumentException if <code>value</code> is not valid for this value type.
   */
  abstract String convertToFixed(String value, FieldAlignment alignment, char padding, int length);

  abstract ValueTypeSchemaInfo createSchemaInfo(int fieldLength);
  
  abstract String toDisplayString();

  public String toOptionValue() {
    return _optionValue;
  }

}

package com.ellelia.reporting;

/**
 * Helpers that write report records as XML.
 */
final class ReportXML {

  private ReportXML() {
  }

  /**
   * Escapes text for use inside an XML attribute or element.
   */
  static String escape(String s) {
    if (s == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default:
          if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
            sb.append(' ');
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Turns an attribute name (which may hold blanks or colons) into a valid XML
   * name by replacing other characters with '_'.
   */
  static String escapeName(String s) {
    StringBuilder sb = new StringBuilder(s.length() + 1);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      boolean ok = Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
      if (i == 0 && !(Character.isLetter(c) || c == '_')) {
        sb.append('_');
      }
      sb.append(ok ? c : '_');
    }
    return sb.length() == 0 ? "_" : sb.toString();
  }
}

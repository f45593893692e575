/*
 * Base for the recorded state of one form field. The constructor stores the name with backslashes
 * and single quotes escaped, subclasses supply getValue, and static helpers build an index suffix
 * and do the escaping.
 */
package webtool.browsercontroller.ie;

public abstract class FormElementState {

    String name;
    int nameIndex;
  
    protected FormElementState(String name) {
      this.name = addEscapeChars(name);
    }
  
    public String getName() {
      return name;
    }
  
    abstract public String getValue();
  
    protected static String getIndexString(int nameIndex) {
      String s = "";
      // A negative index gives an empty suffix; 2 gives "[2]".
      if (nameIndex > -1) {
        s = new StringBuilder("[").append(String.valueOf(nameIndex)).append("]").toString();
      } 
      return s;
    }
  
    /**
     * Example: a'b becomes a\'b, and a\b becomes a\\b.
     */
    protected static String addEscapeChars(String s) {
      StringBuffer buf = new StringBuffer();
      char [] chars = s.toCharArray();
      for (int j = 0; j < chars.length; j++) {
        if (chars[j] == '\\') {
          buf.append("\\\\");
        } else if (chars[j] == '\'') {
          buf.append("\\'");
        } else {
          buf.append(chars[j]);
        }
      }
      return buf.toString();
    }
};

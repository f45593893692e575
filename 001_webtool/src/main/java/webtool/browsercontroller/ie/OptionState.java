/*
 * One option of a select, storing its value, with null turned into an empty string and quotes and
 * backslashes escaped, and whether it is selected.
 */
package webtool.browsercontroller.ie;

class OptionState {

    String value;
    boolean selected;
  
    protected OptionState(String value, boolean selected) {
      if (value == null) {
          value = "";
      }
      this.value = FormElementState.addEscapeChars(value);
      this.selected = selected;
    }
  
    protected String getValue() {
      return value;
    }
  
    protected boolean isSelected() {
      return selected;
    }
  }

package webtool.browsercontroller.ie;

/**
 * FormElementState for input fields (text, radio, checkbox, etc.).
 */
/*package*/ class InputState extends FormElementState {

    String value;
  
    /**
     * A null value is stored as an empty string, then escaped like the name.
     */
    protected InputState(String name, String value) {
      super(name);
      if (value == null) {
          value = "";
      }
      this.value = addEscapeChars(value);
    }
  
    public String getValue() {
      return value;
    }
}

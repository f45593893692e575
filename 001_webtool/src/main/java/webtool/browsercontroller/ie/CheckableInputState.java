package webtool.browsercontroller.ie;

/**
 * InputState for checkbox and radio.
 */
/*package*/ class CheckableInputState extends InputState {

    /**
     * Initial checked state, kept apart from the value the checkbox or radio would submit.
     */
    boolean checked;

    protected CheckableInputState(String name, String value, boolean checked) {
        super(name, value);
        this.checked = checked;
    }
}

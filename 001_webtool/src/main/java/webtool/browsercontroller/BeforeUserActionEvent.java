package webtool.browsercontroller;

/**
 * BeforeUserActionEvent represents all information which could be obtained
 * before performing any action on the web page
 */
public class BeforeUserActionEvent {

    /**
     * Flag if a form test should be configured
     */
    private boolean configureFormTest;

    /**
     * Name of the form to which the action applies
     */
    private String formName;

    /**
     * Flag if the current form test should be closed
     */
    private boolean closeCurrentFormTest;

    /**
     * Flag indicating if form is a login form
     */
    private boolean isLoginForm;

    /**
     * BeforeUserActionEvent constructor
     * @param configureFormTest
     * @param formName
     * @param closeCurrentFormTest
     * @param isLoginForm
     */
    public BeforeUserActionEvent(boolean configureFormTest, String formName, boolean closeCurrentFormTest, boolean isLoginForm) {
        // All fields are set only here and only read back by the getters below, so an event never
        // changes after it is built.
        this.configureFormTest = configureFormTest;
        this.formName = formName;
        this.closeCurrentFormTest = closeCurrentFormTest;
        this.isLoginForm = isLoginForm;
    }

    public boolean getConfigureFormTest() {
        return configureFormTest;
    }

    public String getFormName() {
        return formName;
    }

    public boolean getCloseCurrentFormTest() {
        return closeCurrentFormTest;
    }

    public boolean getIsLoginForm() {
        return isLoginForm;
    }

}

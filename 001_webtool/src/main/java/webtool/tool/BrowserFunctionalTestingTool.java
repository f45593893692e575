package webtool.tool;

/**
 * A tool that plays user actions in a browser as a step of a functional test. Recording a
 * browser scenario again gives new tools whose recorded data is copied onto the tools of the
 * existing suite.
 */
public interface BrowserFunctionalTestingTool {

    /**
     * @return true when the tool's action loads a new page (navigates), false when it acts on the
     *         page already shown
     */
    public boolean isNavigate();

    /**
     * Copies the data recorded for the other tool's action into this tool.
     *
     * @param other the tool at the same position of the newly recorded suite
     */
    public void copyRecordedData(BrowserFunctionalTestingTool other);
}

package webtool.gui;

import webtool.app.WebtoolConstants;

/**
 * The names of the console's tabs, as shown on them and as used to find and show a tab.
 */
public interface TabsInterface
{
    String STR_PROJECT = WebtoolConstants.get("project");
    String STR_TESTS = WebtoolConstants.get("tests");
    String STR_PATHS = WebtoolConstants.get("paths");
    String STR_LOAD_TESTS = WebtoolConstants.get("load.tests");
    String STR_FILES = WebtoolConstants.get("files");
}

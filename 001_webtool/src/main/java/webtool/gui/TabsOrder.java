package webtool.gui;

import javax.swing.JTabbedPane;

/**
 * The order of the console's tabs: the project, paths, tests, load tests and files tabs first, in
 * that order, then the others in the order they were added.
 */
final class TabsOrder
{
    private static final String[] ORDER = {
        TabsInterface.STR_PROJECT,
        TabsInterface.STR_PATHS,
        TabsInterface.STR_TESTS,
        TabsInterface.STR_LOAD_TESTS,
        TabsInterface.STR_FILES,
    };

    private TabsOrder()
    {
    }

    private static int rank(String name)
    {
        for (int i = 0; i < ORDER.length; i++)
            if (ORDER[i] != null && ORDER[i].equals(name))
                return i;
        return ORDER.length;
    }

    /**
     * @return the index at which a tab of the name goes among the tabs of the pane
     */
    static int getIndex(String name, JTabbedPane pane)
    {
        int rank = rank(name);
        int count = pane.getTabCount();
        for (int i = 0; i < count; i++)
            if (rank(pane.getTitleAt(i)) > rank)
                return i;
        return count;
    }
}

package webtool.gui;

import webtool.app.WebtoolApp;

/**
 * The console layout used when the application arranges its views in perspectives (such as
 * "Run"): the original layout, whose tabs the perspectives manager shows and hides.
 */
public class TestPerspectives extends OriginalWebtoolConsoleDelegate
{
    public TestPerspectives(WebtoolApp app, WebtoolConsole console)
    {
        super(app, console);
    }
}

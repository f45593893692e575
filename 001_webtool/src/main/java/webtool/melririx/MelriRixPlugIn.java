package webtool.melririx;

import com.ellelia.app.App;
import com.ellelia.plugin.PlugIn;

import webtool.app.WebtoolConstants;

/**
 * Marks the application as the site-testing personality (MelriRix). The configuration lists it
 * as a plug-in; once started it is a feature of the application, which is what
 * WebtoolApp.isMelriRix() and the console menus look for by this class's name.
 */
public final class MelriRixPlugIn extends PlugIn
{
    private static final String STR_MELRIRIX = WebtoolConstants.get("melririx.plugin");

    private static final int VERSION = 1;

    public MelriRixPlugIn()
    {
        super();
    }

    public void startUp(App anApp, boolean firstTime)
    {
        super.startUp(anApp, firstTime);
        anApp.addFeature(this);
    }

    public void shutDown(boolean lastTime)
    {
        // Without an application the plug-in was never started, so no feature was added.
        if (app != null) {
            app.removeFeature(this);
        }
        super.shutDown(lastTime);
    }

    public String getPrettyName()
    {
        return STR_MELRIRIX;
    }

    public int getVersion()
    {
        return VERSION;
    }
}

package webtool.site;

import com.ellelia.app.App;

import webtool.project.gui.RealmPasswordDialog;

/**
 * Installs the interactive handlers of scanning: with a user interface, the
 * password of a protected realm is asked for in a dialog; without one, no
 * password is asked for.
 */
public class SwingScanningToolHandlersManager
{
    public SwingScanningToolHandlersManager()
    {
    }

    public void setup()
    {
        PasswordProviderUtil.setHandler(new RealmPasswordHandler() {
            public boolean askForPassword(RealmPassword password, PasswordProvider provider) {
                App app = App.getApp();
                if (app == null || !app.hasUI()) {
                    return false;
                }
                return new RealmPasswordDialog(password, provider).getOk();
            }
        });
    }
}

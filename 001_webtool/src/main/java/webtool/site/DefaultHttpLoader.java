package webtool.site;

import java.net.URL;
import java.util.Vector;

import webtool.project.WebProject;

/**
 * An HttpLoader for requests made outside a scan (scripts, the link
 * checker). Passwords given by the user for a single request are kept as
 * temporary passwords of the loader.
 */
public class DefaultHttpLoader extends HttpLoader
{
    private final Vector<RealmPassword> tempPasswords = new Vector<RealmPassword>();

    public DefaultHttpLoader(WebProject project)
    {
        super(project, (project == null) ? null : project.getCookieJar());
    }

    public DefaultHttpLoader(ScanningEngineUser user)
    {
        super(user, (user == null) ? null : user.getSitesContainer(), null);
    }

    public DefaultHttpLoader(CookieJar jar)
    {
        super((WebProject) null, jar);
    }

    /** @return the passwords kept for this loader only */
    public Vector<RealmPassword> getTempPasswords()
    {
        return tempPasswords;
    }

    public Vector<RealmPassword> getPasswords()
    {
        if (user == null && project == null) {
            return tempPasswords;
        }
        Vector<RealmPassword> v = new Vector<RealmPassword>(super.getPasswords());
        v.addAll(tempPasswords);
        return v;
    }

    public void addPassword(RealmPassword password)
    {
        if (user == null && project == null) {
            if (!tempPasswords.contains(password)) {
                tempPasswords.addElement(password);
            }
        } else {
            super.addPassword(password);
        }
    }

    public RealmPassword getPassword(String realm, URL url, boolean create, boolean ntlm)
    {
        if (user == null && project == null) {
            return PasswordProviderUtil.getMatchingPassword(realm, url, null, null, ntlm, true, tempPasswords, create);
        }
        return super.getPassword(realm, url, create, ntlm);
    }
}

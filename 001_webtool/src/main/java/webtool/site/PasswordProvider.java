package webtool.site;

import java.net.URL;
import java.util.Vector;

/**
 * Holds the passwords of protected realms that a scan or a request may need.
 */
public interface PasswordProvider
{
    /** @return the passwords known */
    Vector<RealmPassword> getPasswords();

    /** Adds a password. */
    void addPassword(RealmPassword password);

    /**
     * @param realm the realm, or null for any
     * @param url the URL requested
     * @param create whether to create an empty entry when none matches
     * @param ntlm whether NTLM authentication is wanted
     * @return the matching password, or null
     */
    RealmPassword getPassword(String realm, URL url, boolean create, boolean ntlm);
}

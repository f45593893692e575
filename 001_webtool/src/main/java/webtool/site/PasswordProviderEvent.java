package webtool.site;

import java.util.ArrayList;

/**
 * Tells which passwords of a PasswordProvider changed.
 */
public class PasswordProviderEvent
{
    /** Passwords were added. */
    public static final int ADDED = 0;
    /** Passwords were removed. */
    public static final int REMOVED = 1;

    private final int type;
    private final ArrayList<RealmPassword> passwords;

    public PasswordProviderEvent(int type, ArrayList<RealmPassword> passwords)
    {
        this.type = type;
        this.passwords = passwords;
    }

    public int getType()
    {
        return type;
    }

    public ArrayList<RealmPassword> getPasswords()
    {
        return passwords;
    }
}

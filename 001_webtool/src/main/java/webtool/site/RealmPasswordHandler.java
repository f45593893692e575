package webtool.site;

/**
 * Asks the user for the password of a realm.
 */
public interface RealmPasswordHandler
{
    /**
     * @return true if the user gave a password, which is then stored in the password object
     */
    boolean askForPassword(RealmPassword password, PasswordProvider provider);
}

package webtool.site;

/**
 * Told when the passwords of a PasswordProvider change.
 */
public interface PasswordProviderListener
{
    void passwordProviderChanged(PasswordProvider provider, PasswordProviderEvent event);
}

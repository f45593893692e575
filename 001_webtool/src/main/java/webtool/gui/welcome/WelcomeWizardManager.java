package webtool.gui.welcome;

import com.ellelia.util.AppLogger;

/**
 * Knows the welcome wizard of the application (the class that the configuration file names) and
 * makes it when it is first asked for.
 */
public class WelcomeWizardManager
{
    private Class<?> welcomeWizardClass;
    private WelcomeWizard wizard;

    public WelcomeWizardManager()
    {
    }

    public synchronized void setWelcomeWizardClass(Class<?> theClass)
    {
        welcomeWizardClass = theClass;
        wizard = null;
    }

    /**
     * @return the welcome wizard, or null if none is named or it cannot be made
     */
    public synchronized WelcomeWizard getWelcomeWizard()
    {
        if (wizard == null && welcomeWizardClass != null) {
            try {
                wizard = (WelcomeWizard) welcomeWizardClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return wizard;
    }
}

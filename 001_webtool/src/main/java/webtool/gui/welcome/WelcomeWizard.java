package webtool.gui.welcome;

import javax.swing.JFrame;

/**
 * The wizard that greets the user when the console starts, named by the configuration file.
 */
public interface WelcomeWizard
{
    /**
     * @return true if the wizard is to be shown now
     */
    boolean shouldShowWizard();

    /**
     * Shows the wizard over the console.
     */
    void showDialog(JFrame parent);
}

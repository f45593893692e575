package webtool.gui.welcome;

import com.ellelia.gui.WizardControlPanel;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardLayout;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.wizard.WizardContainerFactory;

import javax.swing.JFrame;

/**
 * The dialog of a welcome wizard: a wizard dialog whose buttons include the choice of not
 * showing the wizard at start-up.
 */
public class WelcomeWizardDialog extends WizardDialog
{
    private static final long serialVersionUID = 1L;

    public WelcomeWizardDialog(JFrame parent, String title, WizardModel model,
            WizardContainerFactory factory, WizardLayout layout)
    {
        super(parent, title, model, factory, layout);
    }

    protected WizardControlPanel getWizardControlPanel(boolean hasControl)
    {
        return new WelcomeWizardControlPanel(this, hasControl);
    }
}

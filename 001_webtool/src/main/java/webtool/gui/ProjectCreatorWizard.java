package webtool.gui;

import com.ellelia.tool.Tool;

import javax.swing.JDialog;

/**
 * A wizard that a project creator works in: the creator hands it what it created and tells it
 * when it is done.
 */
public interface ProjectCreatorWizard
{
    /**
     * @return the dialog of the wizard
     */
    JDialog getWizard();

    /**
     * Sets what the wizard returns (the created project or site).
     */
    void setTarget(Object target);

    /**
     * Ends the wizard.
     */
    void setDone();

    boolean isDone();

    /**
     * @return the tool to run on what is created, or null
     */
    Tool getAttachedTool();
}

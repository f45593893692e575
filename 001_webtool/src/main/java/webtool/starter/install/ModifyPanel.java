/*
 * Shows and applies the one editable service setting, version synchronization, inside MainFrame's
 * shared frame. display loads the stored settings into the StarterService and binds a checkbox to
 * it. The choice changes only the in-memory service object until Proceed is pressed. Proceed then
 * runs saveAndRestart on a separate thread, which writes the settings and restarts the service
 * while reporting each step in a ProgressPanel.
 */
package webtool.starter.install;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;
import webtool.starter.service.StarterService;
import webtool.starter.service.StarterServiceException;

public class ModifyPanel
{
    
    private static final String STR_MODIFIABLE_SETTINGS = WebtoolConstants.get("modifiable.settings");
    
    private static final String STR_ALLOW_VERSION_SYNCHRONIZATION = WebtoolConstants.get("allow.version.synchronization");
    
    private static final String STR_SERVICE_WILL_BE = WebtoolConstants.get("service.will.be.restarted");
    
    private static final String STR_PROCEED = WebtoolConstants.get("proceed2");
    
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");
    
    private static final String STR_SAVING_PARAMETERS = WebtoolConstants.get("saving.parameters");
    
    private static final String STR_DONE = WebtoolConstants.get("done");
    
    private static final String STR_STOPPING_SERVICE = WebtoolConstants.get("stopping.service");
    
    private static final String STR_STARTING_SERVICE = WebtoolConstants.get("starting.service");
    
    private static final String STR_SERVICE_MODIFICATION_COMPLETED = WebtoolConstants.get("service.modification.completed");
    
    private static final String STR_FAILED = WebtoolConstants.get("failed2");
    
    private static final String STR_SERVICE_MODIFICATION_ERROR = WebtoolConstants.get("service.modification.error");
    
    private static final String STR_SERVICE_MODIFICATION_WAS = WebtoolConstants.get("service.modification.was.incomplete");
    
    private static final String NL_OPTION_PANE_WARNING_ICON = "OptionPane.warningIcon";
    
    protected MainFrame mainFrame;
    
    /**
     * The same StarterService instance MainFrame owns, so setting changes made here are what
     * writeExternal later saves.
     */
    protected StarterService ss;
    
    public ModifyPanel(MainFrame mainFrame, StarterService ss)
    {
        this.mainFrame = mainFrame;
        this.ss = ss;
    }
    
    public void display()
    {
        JPanel outerPanel = new JPanel(new BorderLayout());
        JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.setBorder(new TitledBorder(STR_MODIFIABLE_SETTINGS));
        
        final JCheckBox allowSync = new JCheckBox(STR_ALLOW_VERSION_SYNCHRONIZATION);
        
        try
        {
            // Any read failure is ignored; the checkbox then shows whatever value the service
            // object already holds.
            ss.readExternal();
        }
        catch (StarterServiceException e)
        {
        }

        // information label
        JPanel commentPanel = new JPanel();
        JLabel icon = new JLabel(UIManager.getIcon(NL_OPTION_PANE_WARNING_ICON));
        JLabel comment = new JLabel(STR_SERVICE_WILL_BE);
        outerPanel.add(comment, BorderLayout.NORTH);
        commentPanel.add(icon, BorderLayout.WEST);
        // A Swing component has only one parent, so adding the label here takes it out of
        // outerPanel. The NORTH slot is then taken by formatPanel, which wraps the icon and label.
        commentPanel.add(comment, BorderLayout.CENTER);
        JPanel formatPanel = new JPanel(new BorderLayout());
        formatPanel.add(commentPanel, BorderLayout.WEST);
        outerPanel.add(formatPanel, BorderLayout.NORTH);
        
        allowSync.setSelected(ss.getAllowSynchronization());
        allowSync.addActionListener(new ActionListener()
        {
            // Changes only the in-memory setting; nothing is stored until saveAndRestart calls
            // writeExternal.
            public void actionPerformed(ActionEvent e)
            {
                if (allowSync.isSelected())
                    ss.setAllowSynchronization(true);
                else
                    ss.setAllowSynchronization(false);
            }
        });
        innerPanel.add(allowSync, BorderLayout.CENTER);
        
        outerPanel.add(innerPanel, BorderLayout.CENTER);
        
        JButton proceedBtn = new JButton(STR_PROCEED);
        proceedBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Runs off the event dispatch thread so the progress panel can repaint while the
                // slow save, stop and start calls block.
                Thread worker = new Thread(new Runnable()
                {
                    public void run()
                    {
                        saveAndRestart();
                    }
                });
                worker.start();
            }
        });
        
        JButton cancelBtn = new JButton(STR_CANCEL);
        cancelBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Cancel ends the process and leaves the stored settings unchanged.
                System.exit(0);
            }
        });
        
        // put panel with buttons to proceed with modification or cancel it to
        // bottom of main panel
        JPanel controlsPanel = new JPanel();
        controlsPanel.add(proceedBtn);
        controlsPanel.add(cancelBtn);
        outerPanel.add(controlsPanel, BorderLayout.SOUTH);
        
        mainFrame.getFrame().getContentPane().add(outerPanel);
        MainFrame.refreshFrame(mainFrame.getFrame());
    }
    
    /**
     * The steps run in a fixed order: save the parameters, stop the service, start it again, so
     * the service restarts with the newly written settings. The first step that throws skips the
     * rest, marks that step failed, shows the error in a dialog and closes the progress panel with
     * the incomplete message. A failed stop therefore leaves the saved settings in place but does
     * not attempt the start.
     */
    protected void saveAndRestart()
    {
        ProgressPanel modProgress = new ProgressPanel(mainFrame,
            WebtoolConstants.get("modifying.service.compound", ss.getName()));
        modProgress.display();
        
        try
        {
            modProgress.addProgressStep(STR_SAVING_PARAMETERS);
            ss.writeExternal();
            modProgress.addText(STR_DONE);
            
            modProgress.addProgressStep(STR_STOPPING_SERVICE);
            ss.stop();
            modProgress.addText(STR_DONE);
            
            modProgress.addProgressStep(STR_STARTING_SERVICE);
            ss.start();
            modProgress.addText(STR_DONE);
            
            modProgress.complete(STR_SERVICE_MODIFICATION_COMPLETED);
        }
        catch (StarterServiceException e)
        {
            modProgress.addText(STR_FAILED);
            
            JOptionPane.showMessageDialog(mainFrame.getFrame(), e.getMessage(),
                STR_SERVICE_MODIFICATION_ERROR, JOptionPane.ERROR_MESSAGE);
            
            modProgress.complete(STR_SERVICE_MODIFICATION_WAS);
        }
    }
}

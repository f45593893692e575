/*
 * Installs, uninstalls or administers a native background service through a small Swing window, or
 * does the install or uninstall silently. Each of the five entry methods first calls init(). init
 * builds a centered frame, finds the service executable in a few directories around the install
 * root, sets the window icon, loads the native "starter" library and creates the StarterService.
 * checkService then stops the run if no service was created. The interactive modes show a panel
 * and park the calling thread in waitExit, so the process ends only through System.exit from a
 * Close button or from closing the window. The fields frame, service, serviceExecPath and
 * adminSelection are shared by the panels and button listeners.
 */
package webtool.starter.install;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.nativecode.NativeDLL;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;
import webtool.starter.service.StarterService;
import webtool.starter.service.StarterServiceException;

public class MainFrame
{

    
    /**
     * Display texts are looked up once, when the class loads, through WebtoolConstants.get; the
     * NL_ constants below are literal names and are not looked up.
     */
    private static final String STR_COULD_NOT_LOAD = WebtoolConstants.get("could.not.load.starter");
    
    private static final String STR_SERVICE_EXECUTABLE_NOT = WebtoolConstants.get("service.executable.not.found");
    
    private static final String STR_UNINSTALL = WebtoolConstants.get("uninstall");
    
    private static final String STR_STOPPING_SERVICE = WebtoolConstants.get("stopping.service");
    
    private static final String STR_DONE = WebtoolConstants.get("done");
    
    private static final String STR_FAILED = WebtoolConstants.get("failed2");
    
    private static final String STR_UNINSTALLING_SERVICE = WebtoolConstants.get("uninstalling.service");
    
    private static final String STR_UNINSTALLATION_WAS_INCOMPLETE = WebtoolConstants.get("uninstallation.was.incomplete");
    
    private static final String STR_UNINSTALLATION_WAS_INCOMPLETE2 = WebtoolConstants.get("uninstallation.was.incomplete2");
    
    private static final String STR_UNINSTALLATION_ERROR = WebtoolConstants.get("uninstallation.error");
    
    private static final String STR_UNINSTALLATION_COMPLETE = WebtoolConstants.get("uninstallation.complete");
    
    private static final String STR_INSTALL = WebtoolConstants.get("install");
    
    private static final String STR_MODIFY = WebtoolConstants.get("modify");
    
    private static final String STR_ADMINISTRATIVE_TASKS = WebtoolConstants.get("administrative.tasks");
    
    private static final String STR_PROCEED = WebtoolConstants.get("proceed2");
    
    private static final String STR_CLOSE = WebtoolConstants.get("close");
    
    private static final String STR_SERVICE_INSTALLER_ERROR = WebtoolConstants.get("service.installer.error");
    
    private static final String NL_STSERVICE_EXE = "stservice.exe";
    
    private static final String NL_WKSERVICE_EXE = "wkservice.exe";
    
    private static final String NL_LTSERVICE_EXE = "ltservice.exe";
    
    private static final String NL_WEB_KING = "MelriRix";
    
    private static final String NL_PARASOFT_LOAD_TEST = "Parasoft Load Test";
    
    private static final String NL_SERVICE = "service";
    
    /**
     * Prefixed with "/" in init so the icon is looked up from the classpath root rather than
     * relative to this class's package.
     */
    private static final String NL_WEBTOOL_IMAGES = "webtool/images/";
    
    private static final String NL_MELRIRIX_GIF = "melririx.gif";
    
    private static final String NL_SOAPTEST_GIF = "soaptest.gif";
    
    private static final String NL_ELT_GIF = "elt.gif";
    
    private static final String NL_STARTER = "starter";
    
    private static final String NL_OPTION_PANE_ERROR_ICON = "OptionPane.errorIcon";
    
    /**
     * Port settings applied only by installSilent; 65535 is the highest valid TCP port number, so
     * the range runs from 7878 to the top in steps of 1.
     */
    private static final int DEFAULT_SILENT_INSTALL_LOWER_PORT = 7878;
    
    private static final int DEFAULT_SILENT_INSTALL_UPPER_PORT = 65535;
    
    private static final int DEFAULT_SILENT_INSTALL_PORT_STEP = 1;
    
    /**
     * deduceServiceName checks each file name against these executable names and returns the
     * matching service name below, which also picks the icon in init and is passed to
     * StarterService.
     */
    public static final String ST_SERVICE_EXEC = "stservice.exe";
    
    public static final String WK_SERVICE_EXEC = "wkservice.exe";
    
    public static final String LT_SERVICE_EXEC = "ltservice.exe";
    
    public static final String ST_SERVICE_NAME = "SOAtest";
    
    public static final String WK_SERVICE_NAME = "MelriRix";
    
    public static final String LT_SERVICE_NAME = "Parasoft Load Test";
    
    public static final String SERVICE_DIR_NAME = "service";
    
    /**
     * Replaced on every init() call; every panel and dialog is placed in or parented to this one
     * frame.
     */
    protected JFrame frame;
    
    protected ModifyPanel modifyPanel;
    
    protected InstallerPanel installerPanel;
    
    /**
     * Holds the radio button named by the most recent ItemEvent. Within a ButtonGroup the old
     * button is deselected before the new one is selected, so the last event names the current
     * choice.
     */
    protected Object adminSelection;
    
    protected StarterService service;
    
    /**
     * Set only by deduceServiceName, as the directory that matched plus the constant executable
     * name; it is used by InstallerPanel and installSilent.
     */
    protected String serviceExecPath;
    
    /**
     * invalidate plus validate lays the content pane out again after components were added or
     * removed, and repaint redraws the result.
     */
    public static void refreshFrame(JFrame frame)
    {
        frame.invalidate();
        frame.validate();
        frame.repaint();
    }
    
    /**
     * Only removes the components; callers must re-lay out, either through refreshFrame or after
     * adding the new content.
     */
    public static void clearFrame(JFrame frame)
    {
        frame.getContentPane().removeAll();
    }
    
    /**
     * Blocks the calling thread for good: nothing notifies this private lock, and interrupts are
     * swallowed, so the loop never ends. Interactive entry methods therefore never return, and the
     * process ends only through System.exit in a listener.
     */
    protected void waitExit()
    {
        Object wait = new Object();
        
        synchronized (wait)
        {
            while (true)
            {
                try
                {
                    wait.wait(10000); // wait for ten seconds
                }
                catch (Exception e)
                {
                    // interrupted - continue with the loop
                }
            }
        }
    }
    
    public JFrame getFrame()
    {
        return frame;
    }
    
    public StarterService getService()
    {
        return service;
    }
    
    protected void init()
    {
        try
        {
            // Any failure is ignored and Swing's default look and feel stays in use.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Throwable e1)
        {
        }
        
        frame = new JFrame();
        frame.setSize(400, 300);
        frame.setResizable(false);
        
        // Closing the window ends the whole JVM, which is the only way out of waitExit apart from
        // the Close buttons.
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        
        // make it centered
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: on a 1920x1080 screen, x = (1920 - 400) / 2 = 760 and y = (1080 - 300) / 2 =
        // 390.
        int x = (int)((d.getWidth() - frame.getWidth()) / 2);
        int y = (int)((d.getHeight() - frame.getHeight()) / 2);
        frame.setLocation(x, y);
        
        // get icon image
        try
        {
            // Also sets serviceExecPath. If it throws, the icon, the library load and the service
            // creation are all skipped, so service stays null and checkService stops the run.
            String serviceName = deduceServiceName();
            
            String resourceStr = "/" + NL_WEBTOOL_IMAGES;
            if (serviceName != null)
            {
                if (serviceName.equals(WK_SERVICE_NAME))
                    resourceStr += NL_MELRIRIX_GIF;
                else if (serviceName.equals(ST_SERVICE_NAME))
                    resourceStr += NL_SOAPTEST_GIF;
                else if (serviceName.equals(LT_SERVICE_NAME))
                    resourceStr += NL_ELT_GIF;
            }
            

            // getResource returns null when the image is missing; the frame then keeps its default
            // icon.
            URL url = getClass().getResource(resourceStr);
            
            if (url != null)
            {
                ImageIcon imageIcon = new ImageIcon(url);
                frame.setIconImage(imageIcon.getImage());
            }
            
            // The service is created only if the native library loads. Otherwise the error panel
            // is built but not shown here; checkService(true) later shows it.
            if (!NativeDLL.load(NL_STARTER))
            {
                showUnrecoverableError(STR_COULD_NOT_LOAD);
            }
            else
            {
                service = new StarterService(serviceName);
            }
        }
        catch (MainFrameException e)
        {
            showUnrecoverableError(e.getMessage());
        }
        catch (StarterServiceException e)
        {
            showUnrecoverableError(e.getMessage());
        }
    }
    
    /**
     * Directories are tried in the order getServiceSearchPaths gives them, and the first file
     * whose name ends with a known executable name decides the result. Within one directory, the
     * order of File.list decides which match is found first. Because the test is endsWith, a file
     * named "xwkservice.exe" matches too, but the stored path still ends in "wkservice.exe". If no
     * directory matches, it throws with the not-found text.
     */
    protected String deduceServiceName() throws MainFrameException
    {
        Iterator it = getServiceSearchPaths().iterator();
        while (it.hasNext())
        {
            File serviceDir = (File)it.next();
            if (serviceDir.exists())
            {
                String serviceFiles[] = serviceDir.list();
                for (int i = 0; i < serviceFiles.length; i++)
                {
                    String curFile = serviceFiles[i];
                    if (curFile.endsWith(WK_SERVICE_EXEC))
                    {
                        serviceExecPath = serviceDir.toString() + File.separator + WK_SERVICE_EXEC;
                        return WK_SERVICE_NAME;
                    }
                    else if (curFile.endsWith(ST_SERVICE_EXEC))
                    {
                        serviceExecPath = serviceDir.toString() + File.separator + ST_SERVICE_EXEC;
                        return ST_SERVICE_NAME;
                    }
                    else if (curFile.endsWith(LT_SERVICE_EXEC))
                    {
                        serviceExecPath = serviceDir.toString() + File.separator + LT_SERVICE_EXEC;
                        return LT_SERVICE_NAME;
                    }
                }
            }
        }
        
        throw new MainFrameException(STR_SERVICE_EXECUTABLE_NOT);
    }
    
    /**
     * Returns the install root, which must exist or an exception naming it is thrown. It then adds
     * the directories three and four levels above the root, each only if it exists, in canonical
     * form. Example: root "C:\a\b\c\d\e\" gives "C:\a\b\c\d\e", then "C:\a\b", then "C:\a".
     */
    private List getServiceSearchPaths() throws MainFrameException
    {
        Vector ret = new Vector();
        String servicePath = App.getInstallRoot();
        // The trailing separator is dropped so the ".." paths built below have no doubled
        // separator.
        if (servicePath.charAt(servicePath.length() - 1) == File.separatorChar)
            servicePath = servicePath.substring(0, servicePath.length() - 1);
        
        File serviceDir = new File(servicePath);
        if (!serviceDir.exists())
            throw new MainFrameException(WebtoolConstants.get("service.directory.not.compound",
                servicePath));
        ret.add(serviceDir);
        
        serviceDir = new File(servicePath + File.separator + ".." + File.separator + ".." + File.separator + "..");
        if (serviceDir.exists())
            ret.add(FileUtil.attemptCanonicalFile(serviceDir));
        
        serviceDir = new File(servicePath + File.separator + ".." + File.separator + ".." + File.separator + ".." + File.separator + "..");
        if (serviceDir.exists())
            ret.add(FileUtil.attemptCanonicalFile(serviceDir));
        
        return ret;
    }
    
    public void install(boolean showConfirmPanel)
    {
        init();
        
        if (!checkService(true))
            return;
        
        frame.show();
        frame.setTitle(WebtoolConstants.get("install.service.compound", service.getName()));
        
        // With the confirm panel, the user passes through InstallConfirmPanel before the install
        // panel; otherwise the install panel appears at once.
        if (showConfirmPanel)
        {
            InstallConfirmPanel confirmPanel = new InstallConfirmPanel(this);
            confirmPanel.display();
        }
        else
        {
            showInstallPanel();
        }
        
        waitExit();
    }
    
    public void installSilent()
    {
        init();
        
        // With false, a failed check only logs a message, and this method returns without showing
        // any window.
        if (!checkService(false))
            return;
        
        // Silent installs get no port choice from the user, so adaptive allocation is turned on
        // with the fixed range above.
        service.setAdaptivePortAllocation(true);
        service.setLowerPort(DEFAULT_SILENT_INSTALL_LOWER_PORT);
        service.setUpperPort(DEFAULT_SILENT_INSTALL_UPPER_PORT);
        service.setPortStep(DEFAULT_SILENT_INSTALL_PORT_STEP);
        
        try
        {
            // start runs only if install did not throw; a failure in either step is reported in
            // one error dialog over the hidden frame.
            service.install(serviceExecPath);
            service.start();
        }
        catch (StarterServiceException sse)
        {
            JOptionPane.showMessageDialog(frame, sse.getMessage(),
                STR_SERVICE_INSTALLER_ERROR, JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public void uninstall()
    {
        init();
        
        if (!checkService(true))
            return;
        
        // When the service is not installed there is nothing to remove, so the method returns
        // without showing the frame or waiting.
        if (!service.isInstalled())
            return;
        
        frame.show();
        frame.setTitle(WebtoolConstants.get("uninstall.service.compound", service.getName()));
        
        showUninstallPanel();
        
        waitExit();
    }
    
    public void uninstallSilent()
    {
        init();
        
        if (!checkService(false))
            return;
        
        if (!service.isInstalled())
            return;
        
        try
        {
            // If stop throws, remove is skipped. showUninstallPanel, by contrast, still attempts
            // removal after a failed stop.
            service.stop();
            service.remove();
        }
        catch (StarterServiceException sse)
        {
            JOptionPane.showMessageDialog(frame, sse.getMessage(),
                STR_UNINSTALLATION_ERROR, JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public void admin()
    {
        init();
        
        if (!checkService(true))
            return;
        
        frame.show();
        frame.setTitle(WebtoolConstants.get("administer.service.compound", service.getName()));
        
        showAdminPanel();
        
        waitExit();
    }
    
    /**
     * A null service means init() failed. The user is told, and the caller returns; with showError
     * the error panel stays shown until its Close button exits.
     */
    private boolean checkService(boolean showError)
    {
        if (service == null)
        {
            String NL_MESSAGE = "Could not create service.";
            AppLogger.showMessage(NL_MESSAGE);
            if (showError)
            {
                frame.show();
                waitExit();
            }
            return false;
        }
        
        return true;
    }
    
    /**
     * Lays out the emptied pane at once, so nothing of the old panel stays on screen while the
     * next one is built.
     */
    protected void clearFrame()
    {
        clearFrame(frame);
        refreshFrame();
    }
    
    protected void refreshFrame()
    {
        refreshFrame(frame);
    }
    
    /**
     * Places install panel in frame's pane copying fields from current
     * StarterService object
     */
    public void showInstallPanel()
    {
        clearFrame();
        // The panel is created once and reused, so returning to it keeps the values entered
        // earlier.
        if (installerPanel == null)
            installerPanel = new InstallerPanel(this, service, serviceExecPath);
        installerPanel.display();
    }
    
    /**
     * Places modify panel in frame's pane copying fields from current
     * StarterService object
     */
    public void showModifyPanel()
    {
        clearFrame();
        // Created once and reused, like installerPanel.
        if (modifyPanel == null)
            modifyPanel = new ModifyPanel(this, service);
        modifyPanel.display();
    }
    
    /**
     * Places uninstall panel in frame's pane and uninstalls the service
     */
    public void showUninstallPanel()
    {
        // Runs both steps at once on the calling thread. The inner try lets removal be attempted
        // even when stopping fails, and the outer catch records a failed removal. Example: stop
        // fails and remove succeeds; the log shows the stop failure, then "done" for removal,
        // incomplete is true, and the error dialog appears.
        clearFrame();
        
        String header = WebtoolConstants.get("uninstalling.service.compound", service.getName());
        ProgressPanel progress = new ProgressPanel(this, header);
        progress.display();
        
        boolean incomplete = false;
        
        try
        {
            try
            {
                progress.addProgressStep(STR_STOPPING_SERVICE);
                service.stop();
                progress.addText(STR_DONE);
            }
            catch (StarterServiceException e)
            {
                // Appended after the step label, followed by the exception text, so each step
                // reads as its label, then its outcome.
                progress.addText(STR_FAILED + " ");
                progress.addText(e.getMessage());
                incomplete = true;
            }
            
            progress.addProgressStep(STR_UNINSTALLING_SERVICE);
            service.remove();
            progress.addText(STR_DONE);
        }
        catch (StarterServiceException e)
        {
            progress.addText(STR_FAILED + " ");
            progress.addText(e.getMessage());
            incomplete = true;
        }
        
        if (incomplete)
        {
            progress.complete(STR_UNINSTALLATION_WAS_INCOMPLETE);
            JOptionPane.showMessageDialog(frame, STR_UNINSTALLATION_WAS_INCOMPLETE2,
                STR_UNINSTALLATION_ERROR, JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            progress.complete(STR_UNINSTALLATION_COMPLETE);
        }
    }
    
    /**
     * Adds to the content pane without clearing it. admin() calls this only after checkService
     * passed, and init adds nothing to the pane in that case.
     */
    protected void showAdminPanel()
    {
        JPanel adminTaskChoice = new JPanel();
        
        // create radio buttons for install-modify-uninstall choice
        final JRadioButton installChoice = new JRadioButton(STR_INSTALL);
        final JRadioButton uninstallChoice = new JRadioButton(STR_UNINSTALL);
        final JRadioButton modChoice = new JRadioButton(STR_MODIFY);
        
        ButtonGroup group = new ButtonGroup();
        
        // put all radio buttons into button group so only selected
        // will remain active
        group.add(uninstallChoice);
        group.add(modChoice);
        group.add(installChoice);
        
        // create listener
        class RadioButtonListener implements ItemListener
        {
            public void itemStateChanged(ItemEvent e)
            {
                Object source = e.getItemSelectable();
                adminSelection = source;
            }
        }
        // The listener is attached before the default button is selected below, so adminSelection
        // already holds that default when the panel appears.
        RadioButtonListener rbListener = new RadioButtonListener();
        installChoice.addItemListener(rbListener);
        uninstallChoice.addItemListener(rbListener);
        modChoice.addItemListener(rbListener);
        
        // arrange elements of the layout
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout bag = new GridBagLayout();
        JPanel radioPanel = new JPanel(bag);
        c.insets.left = 5;
        c.insets.right = 5;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.anchor = GridBagConstraints.WEST;
        bag.setConstraints(radioPanel, c);
        radioPanel.setBorder(new TitledBorder(STR_ADMINISTRATIVE_TASKS));
        // GridBagLayout stores a copy of the constraints on each add, so c can be reused, with
        // gridy raised by one per row, to stack the three buttons in one column.
        c.gridx = 0;
        c.gridy = 0;
        radioPanel.add(installChoice, c);
        c.gridy++;
        radioPanel.add(uninstallChoice, c);
        c.gridy++;
        radioPanel.add(modChoice, c);
        
        // if service isn't installed yet, disable modify + uninstall choices
        if (service.isInstalled())
        {
            // An installed service starts on Modify with Install greyed out; Uninstall stays
            // available.
            installChoice.setEnabled(false);
            modChoice.setSelected(true);
        }
        else
        {
            installChoice.setSelected(true);
            uninstallChoice.setEnabled(false);
            modChoice.setEnabled(false);
        }
        
        // put panel with buttons to proceed with user's choice to
        // bottom of main panel
        JButton proceedBtn = new JButton(STR_PROCEED);
        proceedBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Each branch replaces the frame content with the chosen panel. Because a default
                // is always selected, one branch runs on every click.
                if (installChoice.equals(adminSelection))
                    showInstallPanel();
                else if (uninstallChoice.equals(adminSelection))
                    showUninstallPanel();
                else if (modChoice.equals(adminSelection))
                    showModifyPanel();
            }
        });
        
        // Labelled Close; it ends the process, which is the way out of admin's waitExit.
        JButton cancelBtn = new JButton(STR_CLOSE);
        cancelBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                System.exit(0);
            }
        });
        
        JPanel proceedPanel = new JPanel();
        proceedPanel.add(proceedBtn);
        proceedPanel.add(cancelBtn);
        
        // do the layout
        adminTaskChoice.setLayout(new BorderLayout());
        adminTaskChoice.add(radioPanel, BorderLayout.CENTER);
        adminTaskChoice.add(proceedPanel, BorderLayout.SOUTH);
        
        frame.getContentPane().add(adminTaskChoice);
        
        refreshFrame();
    }
    
    /**
     * Replaces the frame content with an error icon on the left, the message in the middle and a
     * Close button below it. It does not show the frame; callers such as checkService(true) do
     * that.
     */
    public void showUnrecoverableError(String details)
    {
        clearFrame(frame);
        frame.setTitle(STR_SERVICE_INSTALLER_ERROR);
        
        JLabel errLabel = new JLabel(UIManager.getIcon(NL_OPTION_PANE_ERROR_ICON));
        JButton closeBtn = new JButton(STR_CLOSE);
        closeBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                System.exit(0);
            }
        });
        
        JPanel westPanel = new JPanel();
        westPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        
        JTextArea text = new JTextArea();
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        // The text area takes the pane's background so the read-only message looks like a label,
        // not an input field.
        text.setBackground(frame.getContentPane().getBackground());
        // The leading newline moves the message down one line beside the icon.
        text.append("\n");
        text.append(details);
        
        westPanel.add(errLabel);
        
        JPanel southPanel = new JPanel();
        southPanel.add(closeBtn);
        
        frame.getContentPane().setLayout(new BorderLayout(10, 10));
        frame.getContentPane().add(westPanel, BorderLayout.WEST);
        frame.getContentPane().add(southPanel, BorderLayout.SOUTH);
        frame.getContentPane().add(text, BorderLayout.CENTER);
        
        refreshFrame(frame);
    }
    
    /**
     * Carries only a message. deduceServiceName and getServiceSearchPaths throw it, and init
     * catches it and turns the message into the error panel.
     */
    private class MainFrameException extends Exception
    {
        
        MainFrameException(String message)
        {
            super(message);
        }
    }
}

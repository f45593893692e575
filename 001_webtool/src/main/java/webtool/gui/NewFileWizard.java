/*
 * Builds and runs a modal dialog that asks the user to pick one of several file creators and fill
 * in that creator's own settings panel before creating something. The selection listener on the
 * creator list swaps the chosen creator's component into the config panel and keeps the OK button
 * in step with the creator's readiness. The static create methods must run off the Swing thread:
 * one shows the dialog and polls the shared volatile done flag, then returns target, while the
 * other hands an empty wizard to a ProjectCreator and returns the site's project.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.gui.ReadyIndicatingWizard;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ThreadUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.project.ProjectCreator;
import webtool.project.WebProject;
import webtool.project.gui.ProjectCreationPanel;
import webtool.site.WebSite;

public class NewFileWizard extends OkCancelDialog implements ReadyIndicatingWizard, ProjectCreatorWizard {

    private static final String NEW_FILE_TITLE = WebtoolConstants.get("new.file2");

    /**
     * Component to focus after the creator panel; it is set to the OK button whenever readiness
     * checks leave OK enabled.
     */
    private JComponent focusAfterCreator;

    private JComponent creatorComponent = null;

    private JList list;

    private JPanel config;

    /**
     * Volatile because the Swing thread writes target and done while a create caller on another
     * thread polls them.
     */
    private volatile Object target = null;

    private volatile boolean done = false;

    private Tool attachedTool = null;

    public NewFileWizard(WebtoolConsole console) {
        this(console, FileCreator.getCreators());
    }

    public NewFileWizard(WebtoolConsole console, Vector creators) {
        this(console, NEW_FILE_TITLE, creators);
    }

    public NewFileWizard(Dialog owner, String title, Vector creators) {
        super(owner, title);
        init(owner, creators);
    }

    public NewFileWizard(Frame owner, String title, Vector creators) {
        super(owner, title);
        init(owner, creators);
    }

    /**
     * Builds the list, preselects a default creator, lays out the panes, sets OK's initial state
     * and shows the dialog; a single creator gets neither list nor border.
     */
    private void init(Window owner, Vector creators) {

        App.enableHelp(this.getRootPane(), "menus.htm");

        getCreatorsList(creators);
        // Preselection fires the list listener before config exists, so that listener only sets
        // creatorComponent here and this method adds it to config further down.
        getCurrentConfigDefault(creators);

        ((JComponent) getContentPane()).setBorder(new EmptyBorder(4, 4, 4, 4));
        ((BorderLayout) getContentPane().getLayout()).setVgap(10);
        if (creators.size() > 1) {
            getContentPane().add("West", new JScrollPane(list));
        }

        // Fixed 500x400 preferred size keeps the dialog from resizing to each creator's component.
        config = new JPanel(new BorderLayout()) {
            public Dimension getPreferredSize() {
                return new Dimension(500, 400);
            }
        };

        if (creators.size() > 1) {
            config.setBorder(new EtchedBorder());
        }

        if (creatorComponent != null) {
            config.add("Center", creatorComponent);
        }

        getContentPane().add("Center", config);

        FileCreator c = (FileCreator) list.getSelectedValue();
        // With no preselected creator, for example when the creators vector is empty, OK starts
        // disabled.
        if (c == null || !c.isReady(creatorComponent)) {
            okButton.setEnabled(false);
        }
        display();
    }

    private void getCreatorsList(Vector creators) {
        // Widened by 20 pixels beyond the list's own preferred width.
        list = new JList(creators) {
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                d.width += 20;
                return d;
            }
        };
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // ignore events while the selection is still changing
                if (e.getValueIsAdjusting()) {
                    return;
                }
                // Both okButton and config are null-checked because this listener can fire while
                // the dialog is still being built.
                if (okButton != null) {
                    okButton.setEnabled(false);
                }
                FileCreator c = (FileCreator) list.getSelectedValue();

                if (c == null) {
                    creatorComponent = null;
                } else {
                    // Each selection asks the creator for its component again, passing this wizard
                    // so the creator can call back, for example checkReady or setTarget.
                    creatorComponent = c.getComponent(NewFileWizard.this);
                }
                // Lockable panels follow the application's locked state at the moment they are
                // shown.
                if (creatorComponent instanceof Lockable) {
                    if (App.isAppLocked()) {
                        ((Lockable) creatorComponent).lock();
                    } else {
                        ((Lockable) creatorComponent).unlock();
                    }
                }
                if (config != null) {
                    // Replaces the previous creator's panel; revalidate and repaint are needed
                    // because the container changed after it was laid out.
                    config.removeAll();
                    if (creatorComponent != null) {
                        config.add("Center", creatorComponent);
                    }
                    config.revalidate();
                    config.repaint();
                }
                if (okButton != null) {
                    okButton.setEnabled(c != null && c.isReady(creatorComponent));
                    if (okButton.isEnabled()) {
                        focusAfterCreator = okButton;
                    }
                }

                if (creatorComponent != null) {
                    final JComponent focusTarget = creatorComponent;

                    // The focus request is passed through a new thread and then back onto the
                    // Swing thread, so it runs after this event finishes.
                    new Thread() {
                        public void run() {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    focusTarget.grabFocus();
                                }
                            });
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Example: for creators [A, P, T] where P is a ProjectCreator, idx becomes 1; with no
     * ProjectCreator, the first entry the ConsoleTestManager calls a test creator wins; if neither
     * is found, nothing is selected.
     */
    private void getCurrentConfigDefault(Vector creators) {
        int idx = -1;
        int i;
        /*
         * Preselect the only creator, else the first project creator, else the
         * first test creator.
         */
        if (creators.size() == 1) {
            idx = 0;
        }
        if (idx < 0) {
            for (i = 0; i < creators.size(); i++) {
                if (creators.elementAt(i) instanceof ProjectCreator) {
                    idx = i;
                    break;
                }
            }
        }
        if (idx < 0) {
            ConsoleTestManager m = (ConsoleTestManager) AppFeatureProvider.getAppFeature(ConsoleTestManager.class);
            if (m != null) {
                for (i = 0; i < creators.size(); i++) {
                    if (m.isTestCreator(creators.elementAt(i))) {
                        idx = i;
                        break;
                    }
                }
            }
        }
        /*
         * Select the current FileCreator by index as indicated.
         */
        if (idx >= 0) {
            list.setSelectedIndex(idx);
        }
    }

    public static Object create(WebtoolConsole console, Vector creators) {
        return create(console, creators, null);
    }

    /**
     * Blocks the calling thread, which must not be the Swing thread, checking done every 500 ms
     * until OK or Cancel sets it, then returns target, which stays null unless a creator set it.
     */
    public static Object create(WebtoolConsole console, Vector creators, Tool attachedTool) {
        SwingUtil.assertNotSwingThread();
        final NewFileWizard wizard = new NewFileWizard(console, creators);
        wizard.setAttachedTool(attachedTool);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                wizard.setVisible(true);
            }
        });
        while (!wizard.isDone()) {
            ThreadUtil.sleep(500);
        }
        return wizard.target;
    }

    public static Object create(Window owner, ProjectCreationPanel prop, Tool attachedTool, int depth) {
        return create(owner, prop.getSite(), attachedTool, depth);
    }

    /**
     * Builds a wizard with no creators under a Dialog or Frame owner, lets ProjectCreator drive it
     * for the site's project and returns that project.
     */
    public static Object create(Window owner, WebSite site, Tool attachedTool, int depth) {
        SwingUtil.assertNotSwingThread();
        NewFileWizard wizard = null;
        if (owner instanceof Dialog) {
            // Any owner that is not a Dialog is cast to Frame.
            wizard = new NewFileWizard((Dialog) owner, NEW_FILE_TITLE, new Vector());
        } else {
            wizard = new NewFileWizard((Frame) owner, NEW_FILE_TITLE, new Vector());
        }
        wizard.setAttachedTool(attachedTool);
        ProjectCreator pc = new ProjectCreator(false);

        WebProject project = site.getProject();
        pc.create(wizard, project, site, depth, false);

        if (!wizard.done) {
            AppLogger.firewall("");
        }
        return project;
    }

    /**
     * Called from creators when their input changes, so OK tracks readiness.
     */
    public void checkReady() {
        FileCreator c = (FileCreator) list.getSelectedValue();
        okButton.setEnabled(c != null && c.isReady(creatorComponent));
        if (okButton.isEnabled()) {
            focusAfterCreator = okButton;
        }
    }

    public JDialog getWizard() {
        return this;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public void setDone() {
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public Tool getAttachedTool() {
        return attachedTool;
    }

    public JComponent getFocusAfterCreator() {
        // Readiness is rechecked first so the returned focus target matches OK's current state.
        checkReady();
        return focusAfterCreator;
    }

    protected void onCancel() {
        // Cancel ends the polling loop in create, leaving target as it was.
        done = true;
        super.onCancel();
    }

    protected void onOk() {
        // The enabled check also keeps programmatic or keyboard OK from acting when the creator is
        // not ready.
        if (okButton.isEnabled()) {
            WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
            if (console != null) {
                console.closeConfiguration();
            }
            FileCreator creator = (FileCreator) list.getSelectedValue();
            // The dialog stays open when create returns false, so the user can correct the input.
            if (creator.create(creatorComponent)) {
                // A DoneIndicator creator leaves done unset here, so a polling create keeps
                // waiting until setDone is called.
                if (!(creator instanceof DoneIndicator)) {
                    done = true;
                }
                dispose();
            }
        }
    }

    /**
     * The dialog is packed to its preferred sizes before it is adjusted and centred.
     */
    protected void doit() {
        pack();
        adjustSize();
        com.ellelia.app.App.centerDialog(this);
    }

    public void setAttachedTool(Tool tool) {
        attachedTool = tool;
    }
}

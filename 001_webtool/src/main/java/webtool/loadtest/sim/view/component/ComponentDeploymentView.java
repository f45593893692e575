/*
 * Swing panel that shows a component archive's descriptor (its runnable and runnable output class
 * names) in one read-only table and a one-row validation result in another, stacked in a vertical
 * split pane. processComponentArchive deploys an archive on a background thread. It clears both
 * tables on the event thread, deploys through a progress helper that reports to the console when
 * one exists, and installs or keeps the component factory in the shared simulator configuration.
 * It then posts the table updates back to the event thread and asks the parent view to refresh.
 * Archive errors produce a failure row plus a parent error, and cancellation changes nothing.
 */
package webtool.loadtest.sim.view.component;

import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.monitor.view.MonitorCanceledException;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorPreferences;
import com.ellelia.simulator.api.SimRunnableProperties;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentDeployment;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.component.view.ComponentDeploymentProgress;
import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import webtool.app.WebtoolApp;
import webtool.loadtest.sim.view.LoadTestProfilesView;

/**
 * Component deployment view
 */
public class ComponentDeploymentView extends ApplyableView {

    /**
     * Names passed to App.getAppIcon to look up the status dot icons, which are package-visible so
     * other code in this package can reach them.
     */
    private static final String NL_GREEN_DOT_NAME  = "GreenDot";
    private static final String NL_RED_DOT_NAME    = "RedDot";
    private static final String NL_YELLOW_DOT_NAME = "YellowDot";

    static final Icon           greenDotIcon       = App.getAppIcon(NL_GREEN_DOT_NAME);
    static final Icon           redDotIcon         = App.getAppIcon(NL_RED_DOT_NAME);
    static final Icon           yellowDotIcon      = App.getAppIcon(NL_YELLOW_DOT_NAME);

    /**
     * Localized texts resolved once when the class loads; they serve as section headings,
     * descriptor row names and the success message.
     */
    private final static String STR_COMPONENT_DESCRIPTOR = ResourceBundleManager.getString("component.descriptor");
    private final static String STR_COMPONENT_VALIDATION = ResourceBundleManager.getString("component.validation");
    private final static String STR_COMPONENT_ARCH_VALID = ResourceBundleManager.getString("component.arch.valid");
    private final static String STR_RUNNABLE             = ResourceBundleManager.getString("runnable");
    private final static String STR_RUNNABLE_OUTPUT      = ResourceBundleManager.getString("runnable.output");

    /**
     * Column headers; the arrays below hold them and are passed again on every setDataVector call
     * so that replacing the rows keeps the headers.
     */
    private final static String STR_MESSAGE     = ResourceBundleManager.getString("message");
    private final static String STR_DESCRIPTION = ResourceBundleManager.getString("description");
    private final static String STR_PROPERTY    = ResourceBundleManager.getString("property");
    private final static String STR_VALUE       = ResourceBundleManager.getString("value");

    static final String STR_SUCCESS             = ResourceBundleManager.getString("success2");
    static final String STR_FAILURE             = ResourceBundleManager.getString("failure2");
    
    /**
     * Shared simulator configuration; the worker reads its preferences and replaces its component
     * factory, so every holder of this configuration sees the new factory.
     */
    protected SimulatorConfiguration simConfig;
    /**
     * Refreshed after a successful deployment and asked to show an error after an archive failure.
     */
    protected LoadTestProfilesView    parentView;
    
    /**
     * Assigned inside getValidatorTable while the panel is built; clear and the validation methods
     * read it, so they only work after init has run.
     */
    protected JTable        validatorTable;
    protected Object[]      validatorColumns =
                                                 new Object[] { STR_MESSAGE, STR_DESCRIPTION };

    /**
     * Assigned in getCustomComponentPanel from the result of getDescriptorTable and read by clear
     * and showComponentData.
     */
    protected JTable        descriptorTable;
    protected Object[]      descriptorColumns =
                                                  new Object[] { STR_PROPERTY, STR_VALUE };

    /**
     * Constructor
     * 
     * @param simConfig
     * @param parentView
     */
    public ComponentDeploymentView(SimulatorConfiguration simConfig, LoadTestProfilesView parentView) {
        this.simConfig = simConfig;
        this.parentView = parentView;
        // Building the layout here sets both table fields before any call to
        // processComponentArchive can use them.
        init();
    }

    /**
     * Initialize
     */
    public void init() {
        setLayout(new BorderLayout());

        // All four sides of the current insets are overwritten with 1, giving a one-pixel empty
        // margin around the view.
        Insets insets = getInsets();
        insets.bottom = 1;
        insets.top = 1;
        insets.left = 1;
        insets.right = 1;
        setBorder(new EmptyBorder(insets));

        add(getCustomComponentPanel(), BorderLayout.CENTER);
    }

    /**
     * Returns at once and deploys on a new thread. With refreshOnly true the existing factory is
     * kept and its profile prototypes are reset; with false a new factory is built from the
     * deployment result.
     */
    public void processComponentArchive(final ComponentArchiveLocation caLoc, final boolean refreshOnly) {
        Thread worker = new Thread() {
            @Override
            public void run() {
                try {
                    // clean up tables
                    try { SwingUtilities.invokeAndWait(new Runnable(){
                            public void run() {
                                clear();
                            }
                        }); } catch (Exception exc) {
                    }

                    // With a console, the progress helper reports there and displayProgress tells
                    // deployArchive to show progress; without one, progress is not displayed.
                    ComponentDeploymentProgress progress = null;
                    Console console = WebtoolApp.getWebtoolApp().getConsole();
                    if (console != null) {
                        progress = new ComponentDeploymentProgress(console);  
                    } else {
                        progress = new ComponentDeploymentProgress();
                    }
                    boolean displayProgress = console != null;
                    
                    SimulatorPreferences prefs = simConfig.getPreferences();
                    ComponentDeployment cd = progress.deployArchive(caLoc, prefs.getComponentPrefs(), refreshOnly, displayProgress);

                    // In refresh mode the installed factory stays and only its profile prototypes
                    // are reset.
                    if (refreshOnly) {
                        simConfig.resetProfilePrototypes();
                    } else {
                        // A null deployment result leaves the currently installed factory in
                        // place.
                        if (cd != null) {
                            // Saveable prototype properties from the old factory are handed to the
                            // new one, so prototype settings carry over a redeploy; on a first
                            // deployment they are null.
                            SimRunnableProperties prototypeProps = null;
                            ComponentFactory oldFactory = simConfig.getComponentFactory();
                            if (oldFactory != null) {
                                prototypeProps = oldFactory.getSaveablePrototypeProps();
                            }
                            ComponentFactory newFactory = new ComponentFactory(caLoc, cd, simConfig, prototypeProps);
                            simConfig.setComponentFactory(newFactory);
                        }
                    }
                    // Read again from the configuration so that both branches notify whichever
                    // factory is installed now.
                    ComponentFactory cFactory = simConfig.getComponentFactory();
                    cFactory.onComponentDeploy();
                    
                    // Table writes are posted to the event thread, and the descriptor is read from
                    // the installed factory's deployment at that moment.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showComponentData(simConfig.getComponentFactory().getComponentDeployment().getDescriptor());
                            validationSucceeded();
                        }
                    });

                    // Runs on the worker thread right after the table update is posted, not on the
                    // event thread.
                    parentView.updateViews();
                } catch (final ComponentArchiveException ex) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            validationFailed(ex);
                            parentView.showError();
                        }
                    });
                } catch (MonitorCanceledException ce) {
                    // Canceled by the user, so the current factory stays and no error is shown.
                } catch (Throwable t) {
                    // Any other error, runtime ones included, is reported through the application
                    // logger, and both tables stay cleared.
                    AppLogger.showMessage(ExceptionUtil.getMessage(t));
                }
            }
        };
        worker.start();
    }

    /**
     * Gets the custom component panel
     * 
     * @return JPanel
     */
    protected JPanel getCustomComponentPanel() {
        // Descriptor section on top, validation section below, split vertically with a 2-pixel
        // divider; the scroll panes ask for preferred heights of 200 and 100 pixels.
        JPanel customComponentPanel = new JPanel(new BorderLayout());

        JPanel descriptorPanel = new JPanel(new BorderLayout());

        JLabel descriptorLabel = new JLabel(STR_COMPONENT_DESCRIPTOR);
        descriptorLabel.setBorder(new EmptyBorder(1, 1, 3, 1));
        descriptorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        descriptorLabel.setFont(descriptorLabel.getFont().deriveFont(Font.BOLD));
        descriptorPanel.add(descriptorLabel, BorderLayout.NORTH);

        // Stored in the field that clear and showComponentData use to reach the model.
        descriptorTable = getDescriptorTable();
        descriptorTable.getTableHeader().setReorderingAllowed(false);

        // Adding the scroll pane to the descriptor panel
        JScrollPane descriptorScroll = new JScrollPane(descriptorTable);
        descriptorScroll.setPreferredSize(new Dimension(100, 200));
        descriptorPanel.add(descriptorScroll, BorderLayout.CENTER);

        JPanel validatorPanel = new JPanel(new BorderLayout());
        
        JLabel validatorLabel = new JLabel(STR_COMPONENT_VALIDATION);
        validatorLabel.setBorder(new EmptyBorder(3, 1, 3, 1));
        validatorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Bold font derived from the descriptor label's font, so both headings match.
        validatorLabel.setFont(descriptorLabel.getFont().deriveFont(Font.BOLD));
        validatorPanel.add(validatorLabel, BorderLayout.NORTH);
        
        // Adding the scroll pane to the validator panel
        JTable validatorTable = getValidatorTable();
        validatorTable.getTableHeader().setReorderingAllowed(false);

        JScrollPane validatorScroll = new JScrollPane(validatorTable);
        validatorScroll.setPreferredSize(new Dimension(100, 100));
        validatorPanel.add(validatorScroll, BorderLayout.CENTER);
        
        JSplitPane splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        splitPanel.setTopComponent(descriptorPanel);
        splitPanel.setBottomComponent(validatorPanel);
        splitPanel.setDividerSize(2);
        customComponentPanel.add(splitPanel, BorderLayout.CENTER);
        
        return customComponentPanel;
    }

    /**
     * Gets the descriptor table
     * 
     * @return JTable
     */
    protected JTable getDescriptorTable() {

        // An empty row array starts the table with zero rows and the two descriptor columns.
        Object[][] data = {};

        // Set default values for the table model
        DefaultTableModel descriptorModel = new DefaultTableModel(data, descriptorColumns);

        // Anonymous subclass that makes every cell read-only.
        JTable descriptorTable = new JTable(descriptorModel) {
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        return descriptorTable;
    }

    protected JTable getValidatorTable() {
        // This constructor takes the column names first and then a row count of zero.
        DefaultTableModel validatorModel = new DefaultTableModel(validatorColumns, 0);

        // One renderer instance is shared by every row of column 0, which holds ValidationState
        // values; the other column falls back to the default renderer.
        final ValidationStateRenderer validationRenderer = new ValidationStateRenderer();
        // Assigns the field as a side effect as well as returning the table.
        validatorTable = new JTable(validatorModel) {
            public TableCellRenderer getCellRenderer(int row, int column) {
                if (column == 0) {
                    return validationRenderer;
                }
                return super.getCellRenderer(row, column);
            }

            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };

        return validatorTable;
    }

    /**
     * Meant for the event thread; resets both models to zero rows while keeping their original
     * column headers.
     */
    protected void clear() {
        DefaultTableModel validatorModel = (DefaultTableModel)validatorTable.getModel();
        Object[][] data = {};
        validatorModel.setDataVector(data, validatorColumns);
        DefaultTableModel componentModel = (DefaultTableModel)descriptorTable.getModel();
        data = new Object[][]{};
        componentModel.setDataVector(data, descriptorColumns);
    }

    /**
     * Replaces all validation rows with a single row: a failed ValidationState in column 0 and the
     * exception message in column 1.
     */
    protected void validationFailed(ComponentArchiveException e) {
        DefaultTableModel validatorModel = (DefaultTableModel)validatorTable.getModel();
        Object[] validated = new Object[] { new ValidationState(false), e.getMessage()};
        Object[][] data = new Object[][]{validated };
        validatorModel.setDataVector(data, validatorColumns);
    }

    /**
     * Update the view with the validation results.
     */
    public void validationSucceeded() {
        // Single row holding a passed ValidationState and the localized valid-archive message,
        // replacing any earlier failure row.
        DefaultTableModel validatorModel = (DefaultTableModel)validatorTable.getModel();
        Object[] validated = new Object[] { new ValidationState(true), STR_COMPONENT_ARCH_VALID };
        Object[][] data = new Object[][]{validated };
        validatorModel.setDataVector(data, validatorColumns);
    }

    /**
     * Replaces the descriptor rows with two fixed rows, runnable class name then runnable output
     * class name, taken from the given descriptor.
     */
    public void showComponentData(ComponentDescriptor componentData) {
        DefaultTableModel componentModel = (DefaultTableModel)descriptorTable.getModel();
        Object[] runnable = new Object[]{ STR_RUNNABLE, componentData.getRunnableClassName() };
        Object[] runnableOutput = new Object[]{ STR_RUNNABLE_OUTPUT, componentData.getRunnableOutputClassName() };
    
        Object[][] data = new Object[][]{runnable, runnableOutput};
        componentModel.setDataVector(data, descriptorColumns);
    }

    /**
     * Always returns null and apply has an empty body, so applying this view changes nothing; the
     * factory changes only through processComponentArchive.
     */
    public String canApply() {
        return null;
    }

    public void apply() {
    }
}

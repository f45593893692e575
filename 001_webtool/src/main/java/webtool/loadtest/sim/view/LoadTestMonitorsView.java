/*
 * Builds a Swing panel that lists the monitor archives known to the simulator configuration's
 * deployment processor, with a status cell per row, and shows details for the selected archive
 * below the list. init places the archive table at the top, or a centered "no deployed monitors"
 * label when there are none. Selecting a row calls getArchivePanel, which stacks a descriptor
 * table showing the class name over a validation table of errors or a single success row. The
 * archivePanel field holds the detail panel now on screen so the next selection can swap it out.
 * main shows the view in its own frame for standalone use.
 */
package webtool.loadtest.sim.view;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.deployable.MonitorArchive;
import com.ellelia.monitor.deployable.MonitorDeploymentProcessor;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.CloseItemListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class LoadTestMonitorsView extends ApplyableView
{
	private static final String STR_AVAILABLE_MONITORS;
	private static final String STR_NAME;
	private static final String STR_DESCRIPTION;
	private static final String STR_VALUE;
	private static final String STR_MESSAGE;
	private static final String STR_MONITOR_CLASS;
	private static final String STR_SUCCESS;
	private static final String STR_FAILURE;
	private static final String STR_MONITOR_ARCHIVE_VALID;
	private static final String STR_MONITOR_DESCRIPTOR;
	private static final String STR_MONITOR_VALIDATION;
	private static final String STR_NO_DEPLOYED_MONITORS;
	
	static {
		// Each label is looked up once, when the class loads, by its key in MonitorConstants.
		STR_AVAILABLE_MONITORS = MonitorConstants.get("available.monitor.types");
		STR_NAME = MonitorConstants.get("name");
		STR_DESCRIPTION = MonitorConstants.get("description");
		STR_VALUE = MonitorConstants.get("value");
		STR_MESSAGE = MonitorConstants.get("message");
		STR_MONITOR_CLASS = MonitorConstants.get("monitor.class");
		STR_SUCCESS = MonitorConstants.get("success");
		STR_FAILURE = MonitorConstants.get("failure");
		STR_MONITOR_ARCHIVE_VALID = MonitorConstants.get("monitor.archive.valid");
		STR_MONITOR_DESCRIPTOR = MonitorConstants.get("monitor.descriptor");
		STR_MONITOR_VALIDATION = MonitorConstants.get("monitor.validation");
		STR_NO_DEPLOYED_MONITORS = MonitorConstants.get("no.deployed.monitors");
	}
	
	private static final String NL_GRN_DOT_NAME = "GreenDot";
	private static final String NL_RED_DOT_NAME = "RedDot";
	private static final String NL_YEL_DOT_NAME = "YellowDot";
	
    /**
     * These fields are package-visible rather than private, so other classes in this package can
     * read them.
     */
    static final Icon grnDotIcon = App.getAppIcon(NL_GRN_DOT_NAME);
    static final Icon redDotIcon = App.getAppIcon(NL_RED_DOT_NAME);
    static final Icon yelDotIcon = App.getAppIcon(NL_YEL_DOT_NAME);
	
	/**
	 * This must be non-null before init runs, because init reads the deployment processor from it
	 * at once.
	 */
	protected SimulatorConfiguration simConfig;
	/**
	 * This is the detail panel now in the CENTER slot; it is null until the first row is selected.
	 */
	protected JPanel archivePanel;

    public LoadTestMonitorsView(SimulatorConfiguration simConfig)
    {
    	this.simConfig = simConfig;
    	// init is called from the constructor, so the view is fully built when construction
    	// returns.
    	init();
    }
    
    protected void init()
    {
    	setLayout(new BorderLayout());
    	setBorder(new TitledBorder(STR_AVAILABLE_MONITORS));

    	MonitorDeploymentProcessor monitorDeployment = simConfig.getMonitorDeploymentProcessor();
    	Vector monitorArchives = monitorDeployment.getMonitorArchives();
    	
		// The empty case needs its own branch because getMonitorsPanel selects row 0, and JTable
		// throws IllegalArgumentException when asked to select a row in an empty table.
		if (monitorArchives.size() > 0) {
			add(getMonitorsPanel(), BorderLayout.NORTH);
		}
		else {
			add(new JLabel(STR_NO_DEPLOYED_MONITORS, JLabel.CENTER));
		}
    }
    
    protected JPanel getMonitorsPanel()
    {
    	JPanel monitorsPanel = new JPanel(new BorderLayout());
    	
    	// Column 0 holds Status objects, so its cells use a StatusRenderer that is created once
    	// per table rather than once per call.
    	final JTable monitorsTable = new JTable() {
            final StatusRenderer statusRenderer = new StatusRenderer();
            public TableCellRenderer getCellRenderer(int row, int column) {
                if (column == 0) {
                    return statusRenderer;
                }
                return super.getCellRenderer(row, column);
            }
            public boolean isCellEditable(int row, int col){
            	return false;
            }
        };
        
    	// Fixing the column order keeps view column 0 as the status column that getCellRenderer
    	// checks by index.
    	monitorsTable.getTableHeader().setReorderingAllowed(false);
    	monitorsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	
    	Object[] monitorsColumns = new Object[] {
				STR_NAME,
				STR_DESCRIPTION
		};
		    		
		MonitorDeploymentProcessor monitorDeployment = simConfig.getMonitorDeploymentProcessor();
    	// This is final because the selection listener captures it; table row i maps to element i
    	// because rows are filled in vector order and the table does not sort.
    	final Vector monitorArchives = monitorDeployment.getMonitorArchives();
    	
    	// fill the table rows
    	DefaultTableModel monitorsModel = (DefaultTableModel)monitorsTable.getModel();
    	Object[][] data = new Object[monitorArchives.size()][];	
		for (int i = 0; i < monitorArchives.size(); i++) {
			MonitorArchive archive = (MonitorArchive) monitorArchives.elementAt(i);
			// The status is true only when the archive has no errors, and it carries the archive
			// name as its text.
			Status status = new Status(!archive.hasErrors(), archive.getName());
			data[i] = new Object[] { status, archive.getDescription() };
		}
    	
		// make the listener for the monitors panel, so that the monitor panel gets updated
		// when the selection changes
    	ListSelectionModel listSelectionModel = monitorsTable.getSelectionModel();
    	// The listener is attached before the data is set and row 0 is selected, so that selection
    	// fires it and the first detail panel is built right away.
    	listSelectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Events still adjusting are skipped, and so is a cleared selection, where
				// getSelectedRow returns -1.
				if (!e.getValueIsAdjusting() && monitorsTable.getSelectedRow() >= 0) {
					int row = monitorsTable.getSelectedRow();
					// The old panel must be removed explicitly; BorderLayout would only forget it
					// as the CENTER component, and it would stay a child of this container.
					if (archivePanel != null) {
						remove(archivePanel);
					}
					// This assigns the outer view's field, not the local variable of the same name
					// inside getArchivePanel.
					archivePanel = getArchivePanel((MonitorArchive)monitorArchives.elementAt(row));
					add(archivePanel, BorderLayout.CENTER);
					// The component tree changes after the view is on screen, so layout and
					// painting must be redone by hand.
					revalidate();
					repaint();
				}
			}
    	});
    	
    	monitorsModel.setDataVector(data, monitorsColumns);
		monitorsTable.setRowSelectionInterval(0, 0);
    	
    	JScrollPane monitorsScroll = new JScrollPane(monitorsTable);
    	// Only the height of 200 matters much here; BorderLayout stretches the panel's width to
    	// fill the view.
    	monitorsScroll.setPreferredSize(new Dimension(100, 200));
    	monitorsPanel.add(monitorsScroll, BorderLayout.CENTER);
    	
    	return monitorsPanel;
    }
    
    protected JPanel getArchivePanel(MonitorArchive archive)
    {
    	// This local shadows the archivePanel field; the caller stores the returned panel in the
    	// field.
    	JPanel archivePanel = new JPanel(new BorderLayout());
		
		JPanel descriptorPanel = new JPanel(new BorderLayout());
		JLabel l = new JLabel(STR_MONITOR_DESCRIPTOR);
		l.setFont(l.getFont().deriveFont(Font.BOLD));
		l.setHorizontalAlignment(JLabel.CENTER);
		descriptorPanel.add(l, BorderLayout.NORTH);
		JScrollPane descriptorScroll = new JScrollPane(getDescriptorTable(archive));
		descriptorScroll.setPreferredSize(new Dimension(100, 100));
		descriptorPanel.add(descriptorScroll, BorderLayout.CENTER);
		
    	JPanel validationPanel = new JPanel(new BorderLayout());
		l = new JLabel(STR_MONITOR_VALIDATION);
		l.setFont(l.getFont().deriveFont(Font.BOLD));
		l.setHorizontalAlignment(JLabel.CENTER);
		validationPanel.add(l, BorderLayout.NORTH);
		JScrollPane validationScroll = new JScrollPane(getValidationTable(archive));
		validationScroll.setPreferredSize(new Dimension(100, 100));
		validationPanel.add(validationScroll, BorderLayout.CENTER);

		archivePanel.add(descriptorPanel, BorderLayout.NORTH);
		archivePanel.add(validationPanel, BorderLayout.CENTER);
		
		return archivePanel;
    }

	protected JTable getDescriptorTable(MonitorArchive archive)
	{
		JTable propsTable = getUneditableTable();
		
		Object[] columns = new Object[] {
				STR_NAME,
				STR_VALUE
		};
		
    	// fill the table rows
    	DefaultTableModel propsModel = (DefaultTableModel)propsTable.getModel();
    	// The descriptor table always has exactly one row, the monitor class name.
    	Object[][] data = new Object[1][];
		data[0] = new Object[] { STR_MONITOR_CLASS, archive.getClassName() };
    	propsModel.setDataVector(data, columns);
    	
    	return propsTable;
	}

	protected JTable getValidationTable(MonitorArchive archive)
	{
		// The renderer is final so the anonymous table subclass below can capture it.
		final StatusRenderer statusRenderer = new StatusRenderer();
		JTable statusTable = new JTable() {
			public TableCellRenderer getCellRenderer(int row, int column) {
				if (column == 0) {
					return statusRenderer;
				}
				return super.getCellRenderer(row, column);
			}
			public boolean isCellEditable(int row, int col){
				return false;
			}
		};
    	statusTable.getTableHeader().setReorderingAllowed(false);
    	
		Object[] columns = new Object[] {
				STR_MESSAGE,
				STR_DESCRIPTION
		};
    	DefaultTableModel statusModel = (DefaultTableModel)statusTable.getModel();
    	
    	Object[][] data = null;
    	Vector errors = archive.getErrors();
    	// An archive with two errors, for example, gives two failure rows, one message each; an
    	// archive with none gives a single success row saying the archive is valid.
    	if (errors.size() != 0) {
    		data = new Object[errors.size()][];
    		for (int i = 0; i < errors.size(); i++) {
    			// Each error element is cast to String, so the errors vector must hold only
    			// strings.
    			String error = (String) errors.elementAt(i);
    			data[i] = new Object[] { new Status(false, STR_FAILURE), error };
    		}
    	}
    	else {
    		data = new Object[1][];
    		data[0] = new Object[] { new Status(true, STR_SUCCESS), STR_MONITOR_ARCHIVE_VALID };
    	}
    	
    	statusModel.setDataVector(data, columns);
    	
    	return statusTable;
	}

	/**
	 * This gives a plain read-only table with fixed column order, without the status renderer.
	 */
	protected JTable getUneditableTable()
	{
		JTable table = new JTable() {
			public boolean isCellEditable(int row, int col){
				return false;
			}
		};
		table.getTableHeader().setReorderingAllowed(false);
		return table;
	}
	
	/**
	 * @return null
	 */
	public String canApply(){
		
		return null;
	}
	
	public void apply(){
		
		// nothing to do
	}
    
    public static void main(String[] args)
    {
        try {
            // Any failure to set the system look and feel is ignored, and the default look and
            // feel stays in effect.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable t) {
        }
        
        
    	MonitorDeploymentProcessor processor = new MonitorDeploymentProcessor();
    	File bldroot = FileUtil.findBLDROOT();
    	// Archives are loaded from the monitors directory under the build root that
    	// FileUtil.findBLDROOT finds.
    	processor.processDirectory(new File(bldroot, "monitors"));

    	LoadTestMonitorsView monitorsView = new LoadTestMonitorsView(new SimulatorConfiguration());
    	
        final String NL_TEST = "Test";
        // A local frame class implements CloseItemListener, with onClose left empty.
        class MyFrame extends JFrame implements CloseItemListener {
            public MyFrame(String title) {
               super(title);
            }
            public void onClose() {
            }
        }

        MyFrame frame = new MyFrame(NL_TEST);
        frame.getContentPane().add(monitorsView);
        frame.setSize(800,600);
        frame.show();
        // Closing the test window ends the whole JVM.
        frame.addWindowListener(new WindowAdapter() {
        	public void windowClosing(WindowEvent e) {
        		System.exit(0);
        	}
        });
    }
    
}

/*
 * Swing panel for browsing an agent's MBean tree and choosing which attributes to monitor. On the
 * left is the tree the agent supplies; on the right is a table that lists the attributes of the
 * node selected in that tree. A checkbox column adds an attribute to, or removes it from, the
 * agent's selected-attributes container, keyed by its path string. The table model reads the
 * current tree selection each time it is called, so the table needs no data of its own. Reload
 * swaps in a freshly built split pane, and main is a standalone harness that can also load and
 * save the selection.
 */
package com.ellelia.monitor.jmx.view;

import com.ellelia.app.App;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.jmx.JMXAgent;
import com.ellelia.monitor.jmx.JMXAgentLoader;
import com.ellelia.monitor.jmx.MBeanAttribute;
import com.ellelia.monitor.jmx.MBeanAttributeContainer;
import com.ellelia.monitor.jmx.websphere.JMXWebSphereConfig;
import com.ellelia.monitor.view.MonitorProgress;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class JMXAgentTreeView extends ApplyableView {

	private static final String STR_NAME = MonitorConstants.get("name");
	private static final String STR_DESCRIPTION = MonitorConstants.get("description");
	private static final String STR_VALUE = MonitorConstants.get("value");
	private static final String STR_SELECT = MonitorConstants.get("select");

	private static final String NL_WEBDIR_EXP = "webdir_exp";
	private static final String NL_WEBDIR = "webdir";
	/**
	 * Folder icons for branch nodes, one for the expanded state and one for the collapsed state.
	 */
	private static final Icon WEBDIR_EXP_ICON = App.getAppIcon(NL_WEBDIR_EXP);
	private static final Icon WEBDIR_ICON = App.getAppIcon(NL_WEBDIR);

    protected JMXAgent agent;
    protected JTree tree;
    protected AbstractTableModel attribModel;
    protected JTable attribTable;
    /**
     * Column titles: four entries when the agent has attribute details, three otherwise (no
     * description).
     */
    protected String columnNames[];
    protected JSplitPane splitView;

    public JMXAgentTreeView(JMXAgent agent, MonitorProgress mp) {
        this.agent = agent;
        setLayout(new BorderLayout());
        init(mp, false);
    }

    /**
     * Any earlier split pane is removed first so that a reload replaces the view instead of
     * stacking a second one; revalidate and repaint make the swap visible.
     */
    protected void init(MonitorProgress mp, boolean reload) {
    	if (splitView != null) {
    		remove(splitView);
    	}
        splitView = getSplitPane(mp, reload);
        add(splitView, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * Passes reset=true to the agent so it rebuilds its browse tree rather than reusing it.
     */
    public void reload(MonitorProgress mp) {
    	init(mp, true);
    }

    public JMXAgent getAgent() {
        return agent;
    }

	/**
	 * Maps a table column to a fixed logical index (0 name, 1 description, 2 value, 3 select).
	 * Without details, columns from 1 upward shift by one: view 0,1,2 become 0,2,3, so the value
	 * and the checkbox still land in the right cases.
	 */
	protected int adjustForNoDetails(int column) {
		if (! agent.hasAttributeDetails() && column >= 1) {
			column += 1;
		}
		return column;
	}

    protected JSplitPane getSplitPane(MonitorProgress mp, boolean reset) {
        JSplitPane splitPane = null;
        tree = (JTree)agent.getBrowseView(mp, reset);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            	super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                // Leaf nodes keep the default renderer icon; only branches get the folder icons.
                if (!leaf) {
                    setIcon(expanded ? WEBDIR_EXP_ICON : WEBDIR_ICON);
                }
                return this;
            }
        });
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The model reads attributes from the current selection on every call, so repainting the
        // table is enough to show the new node's rows.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                attribTable.revalidate();
                attribTable.repaint();
            }
        });
        if (agent.hasAttributeDetails()) {
	        columnNames = new String[] {
				STR_NAME, STR_DESCRIPTION, STR_VALUE, STR_SELECT
	        };
        } else {
	        columnNames = new String[] {
				STR_NAME, STR_VALUE, STR_SELECT
	        };
        }
        attribModel = new AbstractTableModel() {
            public String getColumnName(int col) {
                return columnNames[col];
            }
            // The row count follows the selected node and is zero when nothing is selected or the
            // node holds no attribute container.
            public int getRowCount() { return getAttributes().size(); }
            public int getColumnCount() { return columnNames.length; }
            public Object getValueAt(int row, int col) {
    			col = adjustForNoDetails(col);
                Vector v = getAttributes();
                MBeanAttribute attrib = (MBeanAttribute)v.elementAt(row);
                Object cellValue = "";
                switch (col) {
                case 0:
                    cellValue = attrib.getName();
                    break;
                case 1:
                    cellValue = attrib.getDesc();
                    break;
                case 2:
                    cellValue = attrib.getValue();
                    break;
                case 3:
                    // The attribute's path is set from the selected tree path plus its name before
                    // the lookup, because the selected container is keyed by that path string.
                    attrib.setPath(getPath(getValueAt(row, 0).toString()));
                    cellValue = new Boolean(agent.getSelectedAttributes().getAttribute(attrib.getPathAsString()) != null);
                    break;
                default:
                    break;
                }
                return cellValue;
            }
            // Only the select column writes. Checking adds the attribute unless its path is
            // already present, which keeps duplicates out; unchecking removes it.
            public void setValueAt(Object value, int row, int col) {
            	col = adjustForNoDetails(col);
                if (col == 3) {
                    MBeanAttribute attrib = (MBeanAttribute)getAttributes().elementAt(row);
                    attrib.setPath(getPath(getValueAt(row, 0).toString()));
                    if (((Boolean)value).booleanValue()) {
                        if (agent.getSelectedAttributes().getAttribute(attrib.getPathAsString()) == null) {
                            agent.getSelectedAttributes().addAttribute(attrib);
                        }
                    } else {
                        agent.getSelectedAttributes().removeAttribute(attrib);
                    }
                }
            }
            // The class comes from row 0, so the select column reports Boolean and JTable draws it
            // as a checkbox.
            public Class getColumnClass(int c) {
                return getValueAt(0, c).getClass();
            }
            public boolean isCellEditable(int row, int col) {
            	col = adjustForNoDetails(col);
                if (col == 3) {
                    return true;
                }
                return false;
            }
        };
        attribTable = new JTable(attribModel) {
            // Tooltips show only over the description column, which exists only when the agent has
            // details; the row check guards against rowAtPoint returning -1 or a stale index.
            public String getToolTipText(MouseEvent e) {
                String tip = null;
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = convertColumnIndexToModel(columnAtPoint(p));
	    		colIndex = adjustForNoDetails(colIndex);
                if (colIndex == 1) {
                    Vector attribs = getAttributes();
                    if (rowIndex >= 0 && rowIndex < attribs.size()) {
						MBeanAttribute attrib = (MBeanAttribute)attribs.elementAt(rowIndex);
						tip = attrib.getDesc();
                    }
                }
                return tip;
            };
        };
        JScrollPane treeScroll = new JScrollPane(tree);
        JScrollPane attribScroll = new JScrollPane(attribTable);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, attribScroll);
        splitPane.setDividerLocation(200);
        return splitPane;
    }

    /**
     * Builds the tree path names followed by the attribute name. For a selection root, A, B and
     * the name x, the result is [root, A, B, x]. A tree node must be selected, and every node on
     * the path must hold an MBeanAttributeContainer.
     */
    protected String[] getPath(String argName) {
        TreePath selPath = tree.getSelectionPath();
        Object pathObjs[] = selPath.getPath();
        String path[] = new String[pathObjs.length + 1];
        for (int i = 0; i < pathObjs.length; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)pathObjs[i];
                MBeanAttributeContainer ctr = (MBeanAttributeContainer)node.getUserObject();
                path[i] = ctr.getName();
        }
        path[path.length - 1] = argName;
        return path;
    }

    /**
     * Returns an empty Vector when there is no selection or when the user object is not a
     * container.
     */
    protected Vector getAttributes() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        if (node != null) {
            Object usrObject = node.getUserObject();
            if (usrObject instanceof MBeanAttributeContainer) {
                return ((MBeanAttributeContainer)usrObject).getAttributes();
            }
        }
        return new Vector();
    }

	public String canApply() {
		return null;
	}

	/**
	 * Apply only refreshes the agent's own view; the selection was already changed directly
	 * through the checkboxes.
	 */
	public void apply() {
		// refresh the agent's view
		agent.getView().refresh();
	}

    /**
     * Basic test for this view.
     * @param args String[]
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        // Standalone test: sets the system look and feel, ignoring any failure, then loads a
        // WebSphere agent from a fixed install root and shows this view in a frame. Its menus save
        // and load the selection and time a data collection.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable t) {}

        String NL_TITLE = "JMX Monitor Test";
        final JFrame frame = new JFrame(NL_TITLE);
        frame.setSize(800, 700);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        String NL_ROOT = "C:\\ibm\\WebSphere";
        String websphereInstallRoot = "C:\\ibm\\WebSphere";

        // set jmx config and load jmx agent
        JMXWebSphereConfig config = new JMXWebSphereConfig();
        JMXAgentLoader loader = new JMXAgentLoader(config, websphereInstallRoot);
        final JMXAgent agent = loader.getAgent(true);
        // A null agent means loading failed, and the process exits with status 1.
        if (agent == null) {
        	String NL_ERROR = "Could not load JMX agent!";
            System.err.println(NL_ERROR);
            System.exit(1);
        }
        // initialize agent connection
        agent.init();
        // A null progress object is passed through to the agent's browse view.
        final JMXAgentTreeView view = new JMXAgentTreeView(agent, null);
        String NL_CONFIG = "Config";
        String NL_LOAD = "Load";
        String NL_SAVE = "Save";
        JMenuBar bar = new JMenuBar();
        JMenu configMenu = new JMenu(NL_CONFIG);
        JMenuItem loadItem = new JMenuItem(NL_LOAD);
        JMenuItem saveItem = new JMenuItem(NL_SAVE);
        configMenu.add(loadItem);
        configMenu.add(saveItem);
        loadItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File selection = getSelectedFile(true, view);
                if (selection != null) {
                    try {
                    	SerializationInput in = null;
                    	// The stream is closed in finally even if reading fails; errors are
                    	// printed and the current selection stays as it was.
                    	try {
	                    	in = new ObjectSerializationInputStream(new FileInputStream(selection));
	                    	view.getAgent().setSelectedAttributes(MBeanAttributeContainer.readFrom(in));
                    	} finally {
                    		if (in != null) {
                    			in.close();
                    		}
                    	}
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        saveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File selection =  getSelectedFile(false, view);
                if (selection != null) {
                    try {
                    	SerializationOutput out = null;
                    	try {
	                    	// The selection is written through the serialization stream, flushed,
	                    	// and then closed in finally.
	                    	out = new ObjectSerializationOutputStream(new FileOutputStream(selection));
	                        view.getAgent().getSelectedAttributes().writeOn(out);
	                        out.flush();
                    	} finally {
                    		if (out != null) {
                    			out.close();
                    		}
                    	}
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        String NL_DATA = "Data";
        String NL_REFRESH = "Refresh";
        String NL_Q_TOOK = "Query took ";
        String NL_MS = " ms. ";
        JMenu dataMenu = new JMenu(NL_DATA);
        JMenuItem refreshItem = new JMenuItem(NL_REFRESH);
        refreshItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                long startTime = System.currentTimeMillis();
                // Reports how long one collect call takes, in milliseconds.
                agent.collect();
                System.out.println(NL_Q_TOOK + (System.currentTimeMillis() - startTime) + NL_MS);
            }
        });
        dataMenu.add(refreshItem);
        bar.add(configMenu);
        bar.add(dataMenu);
        frame.setJMenuBar(bar);
        frame.getContentPane().add(view);
        frame.show();
        // Keeps the main thread alive by waiting in 10-second slices in an endless loop; the
        // window-closing handler ends the process through System.exit.
        Object wait = new Object();
        synchronized (wait) {
            while (true) {
                try {
                    wait.wait(10000);
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Shows an open or save chooser filtered to cfg files and returns the chosen file, or null if
     * the user did not approve.
     */
    private static File getSelectedFile(boolean open, JPanel parent) {
        JFileChooser chooser = new JFileChooser();
        String NL_CFG = "cfg";
        String NL_CONFIGURATION = "Configuration";
        ExtensionFileFilter filter = new ExtensionFileFilter(NL_CFG, NL_CONFIGURATION);
        chooser.setFileFilter(filter);
        int returnVal = 0;
        if (open) {
            returnVal = chooser.showOpenDialog(parent);
        } else {
            returnVal = chooser.showSaveDialog(parent);
        }
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }
}

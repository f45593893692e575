/*
 * Shows the statistics of one simulation output as a Swing panel. The top holds a bar with an
 * output-type chooser and, when the parent view supports tree format, a layout chooser. The chosen
 * view sits in the centre, and a report-path strip appears at the bottom when the output has
 * runnable output paths. applyFilter merges the instance and profile IDs that pass a filter into a
 * ProfileOutput off the event thread and builds a factory provider from it. It then refills the
 * type chooser on the event thread and calls outputTypeChanged, which loads that factory's view
 * names, and viewChanged puts the chosen view in the centre. Programmatic chooser edits run inside
 * MethodExec.go, which raises the shared ignoreSelectEvents flag so the item listeners do not fire
 * again.
 */
package com.ellelia.simulator.output.view;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.PopupUtil;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.TableLegendProvider;
import com.ellelia.simulator.output.view.treetable.PathRendererComponent;
import com.ellelia.simulator.util.WorkingDirectoryProvider;
import com.ellelia.simulator.view.IconListRenderer;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.swing.SwingWorker;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationOutput;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Table factories get this view as their OutputTableListener in outputTypeChanged, and factories
 * that are PopupMenuChainLinks get it as their parent popup link.
 */
public class StatOutputView extends CommonSimulationOutputView implements PopupMenuChainLink, FilterableView,OutputTableListener {

	private static final String STR_EXPORT_XML =ResourceBundleManager.getString ("export.xml");
	private static final String STR_SAVE_AS_XML = ResourceBundleManager.getString("save.as.xml");
	private static final String STR_XML_FILES = ResourceBundleManager.getString("xml.files");
	private static final String STR_STATISTICS = ResourceBundleManager.getString("statistics");
	private static final String STR_OUTPUT_TYPES =ResourceBundleManager.getString ("output.types");
	public static final String STR_HIERARCHICAL =ResourceBundleManager.getString ("hierarchical");
	public static final String STR_FLAT =ResourceBundleManager.getString ("flat");
	private static final String STR_LAYOUT =ResourceBundleManager.getString ("layout");
	private static final String STR_SELECT_REPORT_IN_TABLE = ResourceBundleManager.getString("select.report.in.table");
	private static final String STR_REPORT_PATH_HTML = ResourceBundleManager.getString("report.path.html");
	
    /**
     * Extensions are kept without the dot, and the dot is added where they are used.
     */
    private static final String NL_OUTPUT_FILE_EXTENSION = "out";
    private static final String NL_XML_FILE_EXTENSION = "xml";
    
    /**
     * True only while a MethodExec.go call runs. The item listeners of both choosers skip their
     * work while it is set.
     */
    protected boolean ignoreSelectEvents = false;
    /**
     * Set only inside applyFilter, which also fills the type chooser. outputTypeChanged therefore
     * reaches it only once the chooser has items.
     */
    protected OutputViewFactoryProvider factoryProvider;
    protected OutputViewFactory viewFactory;
        
    protected JPanel outputPanel;
    protected JComboBox viewChooser;

    protected JPanel controlPanel;

    protected JPanel outputTypePanel;
    protected JPanel pathPanel;
    protected JComboBox outputTypeChooser;
    protected JComboBox layoutChooser;

    protected PopupMenuChainLink parentPopupMenuLink;

    protected WorkingDirectoryProvider workingDirProvider;

    protected SimulationOutputView parentView;

    protected String title;
    
    public StatOutputView(SimulationOutput output, SimulationOutputView parentView) {
	super(output);
	// Must be assigned before createControlPanel, because initLayoutChooser reads parentView.
	this.parentView = parentView;
	setLayout(new BorderLayout());
	
	outputPanel = new JPanel(new BorderLayout());
	// Besides returning the bar, this sets the outputTypeChooser, viewChooser and layoutChooser
	// fields.
	controlPanel = createControlPanel();
	
	add(BorderLayout.NORTH, controlPanel);
	add(BorderLayout.CENTER, outputPanel);
	
	// createPathPanel already stores the panel in this field before calling rowSelected, because
	// rowSelected works on the field. It returns null when there are no runnable output paths.
	pathPanel = createPathPanel();
	if (pathPanel != null) {
	    add(BorderLayout.SOUTH, pathPanel);
	}
    }
    
    public SimulationOutputView getParentView() {
	return parentView;
    }
    
    public OutputViewFactory getViewFactory() {
	return viewFactory;
    }

    /**
     * The args table is not read. The parent link is asked with null, and the export item is
     * appended after a separator, either to the parent's menu or to a new empty one.
     */
    public JPopupMenu getPopupMenu(Hashtable args) {
	JPopupMenu popup = null;

	if (parentPopupMenuLink != null) {
	    popup = parentPopupMenuLink.getPopupMenu(null);
	} else {
	    popup = new JPopupMenu();
	}

	JMenuItem saveAsXMLItem = new JMenuItem(STR_EXPORT_XML);
	saveAsXMLItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    JFileChooser fileChooser = null;
		    
		    // The dialog opens in the provider's working directory when one is set.
		    if (workingDirProvider != null && workingDirProvider.getWorkingDirectory() != null) {
			fileChooser = new JFileChooser(workingDirProvider.getWorkingDirectory());
		    } else {
			fileChooser = new JFileChooser();
		    }
		    
		    fileChooser.setDialogTitle(STR_SAVE_AS_XML);
		    FileFilter xmlFilter = new ExtensionFileFilter(NL_XML_FILE_EXTENSION,STR_XML_FILES);
		    fileChooser.addChoosableFileFilter(xmlFilter);

		    if (fileChooser.showSaveDialog(StatOutputView.this) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			file = FileUtil.addMissingExtension(file, NL_XML_FILE_EXTENSION,false);

			PrintStream out = null;
			try {
			    // A PrintStream does not throw on write errors, so checkError is tested after toXML
			    // and a write failure is logged like an open failure. The working directory is
			    // updated only after a successful write.
			    out = new PrintStream(new FileOutputStream(file));
			    output.toXML(out,"");
			    if (out.checkError()) {
				throw new IOException("Error writing " + file);
			    }
			    if (workingDirProvider != null) {
				workingDirProvider.setWorkingDirectory(file.getParent());
			    }
			}  catch (IOException ex) {
			    Log.general().error(ex.getMessage(),ex);
			}  finally {
			    if (out != null) { out.close(); }
			}
		    }
		}
	    });
	
	popup.addSeparator();
	popup.add(saveAsXMLItem);
	
	return popup;
    }

    public OutputViewFactoryProvider getFactoryProvider() {
	return factoryProvider;
    }
    
    public void setParentPopupMenuLink(PopupMenuChainLink parentLink) {
	this.parentPopupMenuLink = parentLink;
    }
    
    public void setWorkingDirectoryProvider(WorkingDirectoryProvider provider) {
	this.workingDirProvider = provider;
    }
    
    public String getTitle() {
	// With no title set, the localized statistics string is used. viewLayoutChanged passes this
	// value to parentView.selectView to pick the view.
	return title != null ? title : STR_STATISTICS;
    }
    
    public void setTitle(String title) {
	this.title = title;
    }
    
    protected JPanel createControlPanel() {
	outputTypeChooser = new JComboBox();
	// Only SELECTED events count, so a switch between two types runs outputTypeChanged once and
	// not also for the deselection.
	outputTypeChooser.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		    if (e.getStateChange() == ItemEvent.SELECTED) {
			MethodExec exec = new MethodExec() {
				public void exec() {
				    outputTypeChanged();
				}
			    };
			// When the flag is already raised by an outer programmatic change, the call is skipped
			// entirely.
			if (!ignoreSelectEvents) {
			    exec.go();
			}
		    }
		}	    
	    });
	
	viewChooser = new JComboBox();
	
	final JPanel control = new JPanel(new BorderLayout());

	JPanel outputTypePanelWrapper = new JPanel(new BorderLayout());
	outputTypePanel = new JPanel();
	outputTypePanel.add(new JLabel(STR_OUTPUT_TYPES));
	outputTypePanel.add(outputTypeChooser);
	outputTypePanelWrapper.add(outputTypePanel,BorderLayout.CENTER);
	    
	// layoutChooser stays null when the parent view lacks tree format, and then no layout panel is
	// added.
	initLayoutChooser();
	if (layoutChooser != null) {
	    JPanel layoutPanel = new JPanel();
	    layoutPanel.add(new JLabel(STR_LAYOUT));
	    layoutPanel.add(layoutChooser);

	    control.add(layoutPanel, BorderLayout.WEST);
	}

	control.add(outputTypePanelWrapper,BorderLayout.CENTER);
	// An empty component with a preferred size of 200 by 30 pixels keeps that space free on the
	// right of the bar.
	control.add(new JComponent() { 
		public Dimension getPreferredSize() {
		    return new Dimension(200,30);
		}
	    }, BorderLayout.EAST);	
	
	// The popup is checked on both press and release, since Swing reports the popup trigger on
	// either one depending on the platform.
	control.addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
		    processPopup(e);
		}
		
		public void mouseReleased(MouseEvent e) {
		    processPopup(e);
		}

		protected void processPopup(MouseEvent e) {
		    if (e.isPopupTrigger()) {
			JPopupMenu menu = getPopupMenu(null);
			if (menu != null) {
			    PopupUtil.show(menu,control,e.getX(),e.getY());
			}
		    }
		}
	    });
	return control;
    }    

    protected JPanel createPathPanel() {
	JPanel pathPanel = null;
	// When the output has no runnable output paths, no strip is built and the caller gets null.
	if (output.getSimulationOutputHelper().hasRunnableOutputPaths()) {
	    pathPanel = new JPanel(new BorderLayout());
	    this.pathPanel = pathPanel;
	    rowSelected(null);
	}
	return pathPanel;
    }

    protected void initLayoutChooser() {
	if (parentView.supportsTreeFormat()) {
	    JLabel lf = new JLabel(App.getAppIcon("layoutFlat"));
	    JLabel lh= new JLabel(App.getAppIcon("layoutHierarchical"));

	    // The icons are keyed by the same localized strings used as combo items, so the renderer
	    // can look each item up.
	    Map<Object, Icon> icons = new HashMap<Object, Icon>();
	    icons.put(STR_HIERARCHICAL, lh.getIcon());
	    icons.put(STR_FLAT, lf.getIcon());

	    layoutChooser = new JComboBox(new String[] {STR_HIERARCHICAL, STR_FLAT});
	    layoutChooser.addItemListener(new ItemListener() {
		    public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
			    MethodExec exec = new MethodExec() {
				    public void exec() {
					viewLayoutChanged();
				    }
				};
			    if (!ignoreSelectEvents) {
				exec.go();
			    }
			}
		    }
		});

	    layoutChooser.setSelectedItem(STR_HIERARCHICAL);
	    layoutChooser.setRenderer(new IconListRenderer(icons));
	}
    }

    /**
     * applyFilter calls this hook once per filter run with the merged ProfileOutput.
     */
    protected OutputViewFactoryProvider getViewFactoryProvider(ProfileOutput po, OutputFilter filter) {
	return new OutputViewFactoryProvider(po,output,filter);
    }

    protected void outputTypeChanged() {
		outputTypeChanged(true);
	}
    
	public JComboBox getOutputTypeChooser(){
		return outputTypeChooser;
	}
	
    /**
     * If nothing is selected, the first type is chosen. With an empty chooser the method returns
     * at once and leaves the current view in place.
     */
    public void outputTypeChanged(boolean resetFilter) {
		if (outputTypeChooser.getSelectedItem() == null) {
		    if (outputTypeChooser.getItemCount() > 0) {
			outputTypeChooser.setSelectedIndex(0);
		    } else {
			return;
		    }
		}
	
		String factoryName = outputTypeChooser.getSelectedItem().toString();
		
		viewFactory = factoryProvider.getFactory(factoryName);
		// The listener is registered before the null check, which does no harm because instanceof
		// is false for null.
		if(viewFactory instanceof OutputTableViewFactory){
			((OutputTableViewFactory)viewFactory).setOutputTableListener(this);
		}
		if (viewFactory != null) {
		    // The working directory provider is handed on only to factories that are also popup
		    // chain links.
		    if (viewFactory instanceof PopupMenuChainLink) {
			((PopupMenuChainLink) viewFactory).setParentPopupMenuLink(this);
			viewFactory.setWorkingDirectoryProvider(workingDirProvider);
		    }

		    // When the chooser is empty, adding the first name also selects it, so viewChanged
		    // below shows the factory's first view. If the factory is null, old names remain, but
		    // viewChanged then returns without changing the panel.
		    viewChooser.removeAllItems();
		    Enumeration viewNames = viewFactory.getViewNames();
		    while(viewNames.hasMoreElements()) {
			String name = viewNames.nextElement().toString();
			viewChooser.addItem(name);
		    }
		}
		
		viewChanged();
    }

    /**
     * In flat layout the target is the parent's flat view, with its path row cleared; otherwise
     * the target is the tree-table view. The target may be this same view. Its layout and type are
     * copied over and the parent's filter is re-applied to it.
     */
    public void viewLayoutChanged() {
	StatOutputView viewToSelect = null;
	
	if (layoutChooser.getSelectedItem().equals(STR_FLAT)) {
	    viewToSelect = parentView.getStatOutputView();
	    viewToSelect.rowSelected(null);
	} else {
	    viewToSelect = parentView.getStatOutputTreeTableView();
	}	

	if (viewToSelect != null) {
	    viewToSelect.setSelectedLayout(layoutChooser.getSelectedItem());
	    viewToSelect.setOutputType(outputTypeChooser.getSelectedItem());
	    final StatOutputView view = viewToSelect;
	    final Thread worker = viewToSelect.applyFilter(parentView.getFilter());
	    // The join runs on a separate thread because applyFilter's worker calls invokeAndWait.
	    // Joining on the event thread would block the very thread that worker waits for.
	    new Thread() {
		public void run() {
		    try {
			// Waits for the filter thread off the event thread, so the factory provider and
			// type list are rebuilt before outputTypeChanged reads them.
			worker.join();
		    } catch (InterruptedException ex) {
		    }
		    // Once the filter's chooser update is done, the type is reselected and the parent
		    // switches to the target by title.
		    SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
				view.outputTypeChanged(true);
				parentView.selectView(view.getTitle());
			    }
			});
		}
	    }.start();
	}
    }

    /**
     * This does nothing on views without a layout chooser.
     */
    public void setSelectedLayout(Object layout) {
	if (layoutChooser != null) {
	    layoutChooser.setSelectedItem(layout);
	}
    }
    
    public Object getSelectedLayout() {
	Object layout = null;
	if (layoutChooser != null) {
	    layout = layoutChooser.getSelectedItem();
	}
	return layout;
    }
    
    public void setOutputType(Object type) {
	if (outputTypeChooser != null) {
	    outputTypeChooser.setSelectedItem(type);
	}
    }
    
    /**
     * The method returns when no view name or no factory is set. The view is fetched on the
     * calling thread, and only the panel swap is scheduled.
     */
    public void viewChanged() {
	if (viewChooser.getSelectedItem() == null || viewFactory == null) {
	    return;
	}
	
	String viewName = viewChooser.getSelectedItem().toString();
	final Component view = viewFactory.getView(viewName);
	
	SwingUtil.invokeSoonest(new Runnable() {
		public void run() {
		    outputPanel.removeAll();

		    // When the factory supplies a legend, it goes above the view in a wrapper; otherwise
		    // the view fills the centre directly.
		    if (viewFactory instanceof TableLegendProvider) {
			Component legend = ((TableLegendProvider) viewFactory).getTableLegend();
	    		JPanel wrapper = new JPanel(new BorderLayout());
			wrapper.add(legend, BorderLayout.NORTH);
			wrapper.add(view, BorderLayout.CENTER);
			outputPanel.add(BorderLayout.CENTER, wrapper);
		    } else {
			outputPanel.add(BorderLayout.CENTER, view);
		    }

		    // The new view starts with no selected row, so the path strip goes back to its prompt.
		    rowSelected(null);
		    revalidate();
		}
	    });
    }
    
    public void clear() {
	outputPanel.removeAll();
	outputPanel.revalidate();
    }
    
    public void write(Writer out) throws IOException {
    }
    
    /**
     * Appends ".out" when the name does not end with ".out", ignoring case. For example "results"
     * becomes "results.out", and "results.OUT" is kept as it is.
     */
    public void writeBinary(File out) throws IOException {
	SerializationOutput oos = null;
	
	String name = out.getName();
	if (!name.toLowerCase().endsWith("." + NL_OUTPUT_FILE_EXTENSION)) {
	    out = new File(out.getParentFile(),name + "." + NL_OUTPUT_FILE_EXTENSION);
	}


	// Errors from writeExternal or flush propagate to the caller. Any failure while closing is
	// swallowed, so it cannot replace the original exception.
	try {
	    oos = new ObjectSerializationOutputStream(new FileOutputStream(out));
	    output.writeExternal(oos);
	    oos.flush();
	} finally {
	    try {
		if (oos != null) {
		    oos.close();
		}
	    } catch (Throwable ignored) {}
	}
    }
    
    
    public String getText() {
	return null;
    }
    
    
    /**
     * Filterability is delegated to the current factory. It is false when there is no factory or
     * the factory is not a FilterableView, and the same holds for the two methods below.
     */
    public boolean isProfileFilterable() {
	if (viewFactory instanceof FilterableView) {
	    return ((FilterableView) viewFactory).isProfileFilterable();
	} else {
	    return false;
	}
    }
    
    
    public boolean isInstanceFilterable() {
	if (viewFactory instanceof FilterableView) {
	    return ((FilterableView) viewFactory).isInstanceFilterable();
	} else {
	    return false;
	}
    }
    
    
    public boolean isOutputFilterable() {
	if (viewFactory instanceof FilterableView) {
	    return ((FilterableView) viewFactory).isOutputFilterable();
	} else {
	    return false;
	}
    }

	/**
	 * Runs the filtering on a SwingWorker and returns its thread, so callers can join it. The
	 * chooser and view update runs on the event thread before that thread ends.
	 */
	public Thread applyFilter(final OutputFilter filter) {
	SwingWorker worker = new SwingWorker() {
		
		// construct runs on the worker's own thread, so the merge below does not block the event
		// thread.
		public Object construct() throws Exception {
		    Vector instanceIDs = output.getInstanceIDs();		
		    // Instance IDs the filter rejects are removed from the returned vector through its
		    // iterator.
		    for(Iterator iter = instanceIDs.iterator(); iter.hasNext();) {
			String instID = iter.next().toString();
			if (!filter.acceptInstanceID(instID)) {
			    iter.remove();
			}
		    }
		    
		    Vector profileIDs = output.getProfileIDs();
		    for(Iterator iter = profileIDs.iterator(); iter.hasNext();) {
			if (!filter.acceptProfileID(iter.next().toString())) {
			    iter.remove();
			}
		    }

		    // This filter keeps the instance and profile tests but accepts every output ID, so the
		    // factories receive all outputs of the merged profile.
		    final OutputFilter statFilter = new OutputFilter() {
			    public boolean acceptInstanceID(String id) { return filter.acceptInstanceID(id); }
			    public boolean acceptOutputID(String id) { return true; }
			    public boolean acceptProfileID(String id) { return filter.acceptProfileID(id); }
			};
		    
		    ProfileOutput po = output.merge(instanceIDs, profileIDs,new ExecutionMode(0));
		    final OutputViewFactoryProvider provider = getViewFactoryProvider(po,statFilter);

		    // The factory provider and the choosers are updated on the event thread. Waiting here
		    // means the worker thread ends only after they are done, which is what
		    // viewLayoutChanged's join relies on.
		    SwingUtil.invokeAndWait(new Runnable() {
			    public void run() {
		    factoryProvider = provider;
		    
		    final Enumeration outputTypeNames = factoryProvider.getAllFactoryNames();
		    String selection = null;
		    // The previous type is remembered and reselected after the refill if that name is
		    // still in the list.
		    if (outputTypeChooser.getSelectedItem() != null) {
			selection = outputTypeChooser.getSelectedItem().toString();	
		    }
		    outputTypeChooser.removeAllItems();
		    
		    MethodExec exec = new MethodExec() {
			    public void exec() {
				while(outputTypeNames.hasMoreElements()) {
				    Object o = outputTypeNames.nextElement();
				    outputTypeChooser.addItem(o);
				}
			    }
			};
		    // The items are added inside go, so the automatic selection of the first item does not
		    // start outputTypeChanged. That happens once, explicitly, below.
		    exec.go();

		    if (selection != null) {
			outputTypeChooser.setSelectedItem(selection);
		    }
		   
		    // The chooser is enabled only when more than one factory has content. For example, one
		    // non-empty factory leaves it disabled.
		    enableControlPanel(factoryProvider.getNonEmptyFactoryNames().size() > 1);
		    
		    outputTypeChanged(false);
			    }
			});

		    return null;
		}
	    };
	
	worker.start();
	return worker.getThread();
    }
	
	/**
	 * go raises ignoreSelectEvents around exec and clears it in finally, so an exception thrown
	 * inside exec still leaves the listeners active again.
	 */
	private abstract class MethodExec {
	    public abstract void exec();
	    
	    public void go() {
		ignoreSelectEvents = true;
		try {
		    exec();
		} finally {
		    ignoreSelectEvents = false;
		}
	    }
	}

    /**
     * Row (boss or runnable output) has been selected.
     * Link can show some information depending on selected runnable output or 
     * boss output.
     */
    public void rowSelected(SimRunnableOutput o) {
	
	// Without a path strip, row selection has no effect. By default the strip shows a prompt
	// label.
	if (pathPanel != null) {		
		JPanel pathRenderer = new JPanel(new BorderLayout());
		pathRenderer.add(new JLabel(STR_SELECT_REPORT_IN_TABLE),BorderLayout.CENTER);
			
		// Only a CommonTestOutput replaces the prompt with a renderer for its path; null and other
		// outputs keep the prompt.
		if (o instanceof CommonTestOutput) {
			PathRendererComponent prc = new PathRendererComponent();
			prc.init(((CommonTestOutput)o).getPath());
			pathRenderer = prc;	
		}
		
		// The strip is rebuilt each time, with the hierarchical-layout icon label on the left and
		// the renderer or prompt in the centre.
		pathPanel.removeAll();

		pathPanel.add(new JLabel(STR_REPORT_PATH_HTML, App.getAppIcon("layoutHierarchical"), SwingConstants.LEFT), BorderLayout.WEST);
		pathPanel.add(pathRenderer, BorderLayout.CENTER);
		pathPanel.revalidate();
		pathPanel.repaint();
	}
    }

    /**
     * Only the output-type chooser is toggled, while the layout chooser stays enabled.
     */
    protected void enableControlPanel(boolean enable) {
    	outputTypeChooser.setEnabled(enable);
	}
    
    public JPanel getPathPanel() {
    	return pathPanel;
    }
}

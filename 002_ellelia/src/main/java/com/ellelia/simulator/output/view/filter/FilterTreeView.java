/*
 * Builds a Swing panel that shows the path elements of the chosen profiles as a checkbox tree, and
 * keeps a FilterTreeViewConfig in step with what is ticked. reloadTreeView asks the
 * PathElementTreeProvider for a PathElementTree, using the configuration first and the output
 * second. It mirrors that tree into FilterTreeNode objects, builds the Select and Options
 * controls, and then restores either the saved selection or the default selection. Each selection
 * action runs a FilterTreeNodeSelector from the root or from the clicked node. It then calls
 * update(), which writes every node's selected or unselected path back into the config and
 * forwards apply() to the OutputFilterView.
 */
package com.ellelia.simulator.output.view.filter;

import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathElement;
import com.ellelia.simulator.api.path.PathElementProvider;
import com.ellelia.simulator.api.path.PathElementTree;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.CheckTreeCellEditor;
import com.ellelia.simulator.view.CheckTreeCellRenderer;
import com.ellelia.simulator.view.PathElementTreeProvider;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.util.UIUtil;
import com.ellelia.swing.DropDownButton;
import com.ellelia.swing.NamedActionListener;
import com.ellelia.swing.TreeUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Each FilterTreeNode is built with a reference to this view, and the two option flags below are
 * kept here, so the nodes and the checkboxes share one copy of that state.
 */
public class FilterTreeView extends ApplyableView {

	private static final String STR_SELECT = ResourceBundleManager.getString("select2"); //$NON-NLS-1$
	private static final String STR_ALL = ResourceBundleManager.getString("all");  //$NON-NLS-1$
	private static final String STR_NONE = ResourceBundleManager.getString("none"); //$NON-NLS-1$
	private static final String STR_OPTIONS = ResourceBundleManager.getString("options");  //$NON-NLS-1$
	private static final String STR_SINGLE_SELECTION = ResourceBundleManager.getString("single.selection");  //$NON-NLS-1$
	private static final String STR_ALL_TESTS = ResourceBundleManager.getString("all.tests"); //$NON-NLS-1$
	private static final String STR_ALL_SUB_TESTS = ResourceBundleManager.getString("all.sub.tests"); //$NON-NLS-1$
	private static final String STR_ALL_TEST_SUITES = ResourceBundleManager.getString("all.test.suites"); //$NON-NLS-1$
	private static final String STR_PROPAGATE_SELECTION = ResourceBundleManager.getString("propagate.selection"); //$NON-NLS-1$
	private static final String STR_TESTS = ResourceBundleManager.getString("tests");  //$NON-NLS-1$

	protected JPanel _filterTreeViewControls;
	protected JPanel _filterTreeViewContainer;
	
	protected JPanel _filterTreeView;    // - contains the FilterTree

	protected JTree _filterTree;
	protected DropDownButton _individualSelectionBtn;

	protected JButton _selectionOptionsBtn;
	protected JPanel _selectionOptionsPanel;
	/**
	 * Flipped by the Options button; when true, the checkbox options panel is attached below the
	 * Select and Options buttons.
	 */
	protected boolean _showOptions = false;
	protected DropDownButton _selectBtn;
	protected JCheckBox _singleNodeOnPathCheck;
	protected JCheckBox _propagateSelectionCheck;
	
	/**
	 * While this is true the propagate option is forced off and its checkbox is disabled; the
	 * single-selection checkbox listener enforces this.
	 */
	protected boolean _singleNodeOnPath = true; // determines how selecting nodes works when multiple paths are involved
	protected boolean _propagateSelection = false; // propagates the selection of one node down its children regardless of other paths it may have
	
	protected FilterTreeNode _rootNode;
	protected SimulatorConfiguration _config;
	protected SimulationOutput _output; 
	protected PathElementTreeProvider _treeProvider;
	protected FilterTreeViewConfig _treeViewConfig;  // gives information as to which nodes are selected or not   
	protected OutputFilterView _outputFilterView;    // gives info to the filter about the profile choosen
	protected FilterTreeNodeSelector _defaultNodeSelector; // used for the default selection
	protected FilterTreeNodeSelector _nodeTestSelector;  // used to select all test requests
	protected FilterTreeNodeSelector _nodeTestSuiteSelector; // used to select all suites requests
	protected FilterTreeNodeSelector _nodeSubTestSelector; // used to select all sub-test requests
	
	/**
	 * Matches every node; used by the "All" entries of the Select menu and the popup menu.
	 */
	protected FilterTreeNodeSelector _nodeAllSelector = new FilterTreeNodeSelector(){ // used for select all requests
		@Override
		public boolean select(FilterTreeNode node){
			return true;
		}
	};
	
	protected FilterTreeNodeSelector _nodeNoneSelector = new FilterTreeNodeSelector(){ // used for unselect all requests
		@Override
		public boolean select(FilterTreeNode node){
			return false;
		}
	};
	
	/**
	 * Decides whether the tree's scroll pane may show a horizontal scrollbar: VERTICAL allows one
	 * as needed, any other layout never shows one.
	 */
	protected OutputFilterView.LAYOUT _layout = OutputFilterView.LAYOUT.VERTICAL;
	
   
	/**
	 * The outputFilterView must be non-null, because reloadTreeView() asks it for the selected
	 * profile straight away. The BorderLayout is set before the reload because the reload adds its
	 * children at CENTER and SOUTH.
	 */
	public FilterTreeView(FilterTreeViewConfig treeViewConfig, OutputFilterView outputFilterView, 
			SimulatorConfiguration config, SimulationOutput output, PathElementTreeProvider treeProvider, OutputFilterView.LAYOUT layout) {
		super();
		
		this._treeViewConfig = treeViewConfig;
		this._config = config;
		this._output = output;
		this._treeProvider = treeProvider;
		this._outputFilterView = outputFilterView;
		this._layout = layout;
		
		setLayout(new BorderLayout());
		reloadTreeView();
	}
	
	/**
	 * Picks the profiles to show. A selected profile other than the all-profiles entry is used
	 * alone; otherwise every profile ID of the configuration is used, or failing that every
	 * profile ID of the output. For example, a selection of "p1" gives ["p1"], while the
	 * all-profiles entry with a configuration gives that configuration's full list. With no
	 * selection, no configuration and no output, the vector stays empty.
	 */
	public void reloadTreeView() {
		Vector<String> profileIDs = new Vector<String>();
		String selectedProfileID = _outputFilterView.getSelectedProfileID();
		if (selectedProfileID != null && !selectedProfileID.equals(OutputFilterView.STR_ALL_PROFILES)) {
			profileIDs.add(selectedProfileID);
		}
		else if (_config != null) {
			profileIDs = _config.getProfileIDs();
		}
		else if (_output != null) {
			profileIDs = _output.getProfileIDs();
		}
		reloadTreeView(profileIDs);
	}

	@SuppressWarnings("serial")
	public void reloadTreeView(Vector<String> selectedProfiles) {
		while (getComponentCount() > 0) 
			remove(0);
		
		setBorder(new TitledBorder(STR_TESTS)); 
		PathElementTree tree = null;
		if (_config != null)
			tree = _treeProvider.getPathElementTree(_config, selectedProfiles);
		else if (_output != null) {
			tree = _treeProvider.getPathElementTree(_output, selectedProfiles);
		}

		if (tree != null) {
			tree.sortByIndex(); // sort this the tree to be displayed
			
			_filterTree = new JTree(); 
			
			// A right click first moves the tree selection to the nearest row, so the popup
			// entries act on that node, because addPopupMenuItem reads the tree's last selected
			// node.
			_filterTree.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent me) { // right click selects the closest row and shows the selection menu
					if (SwingUtilities.isRightMouseButton(me)) {
						int row = _filterTree.getClosestRowForLocation(me.getX(), me.getY());
						_filterTree.setSelectionRow(row);
						_filterTree.revalidate();
						_filterTree.repaint(); 
						FilterTreeNode node = (FilterTreeNode) _filterTree.getLastSelectedPathComponent();
						getPopupMenu(node).show(_filterTree, me.getX(), me.getY());
					}
				}
			});
			
			// The view root wraps the model root element, and initRootNode adds the descendants
			// beneath it before the model is built from it.
			_rootNode = new FilterTreeNode(tree.getRootElement(), this);
			initRootNode(_rootNode, tree.getRootElement());
			DefaultTreeModel model = new DefaultTreeModel(_rootNode); 
			_filterTree.setModel(model);

			CheckTreeCellRenderer tr = new CheckTreeCellRenderer(); 
			CheckTreeCellEditor te = new CheckTreeCellEditor(); 
			_filterTree.setEditable(true); 
			_filterTree.setCellRenderer(tr);
			_filterTree.setCellEditor(te); 
			_filterTree.setLargeModel(true); 
			// Expands the tree so that its nodes are visible at once; TestHelper's visible row
			// count depends on this.
			TreeUtil.expand(_filterTree);
			
			// The Select button, Options button and both checkboxes must exist before
			// initControlPanel() runs, because that method adds them to panels.
			initSelectButton();
			initSelectionOutions();
			
			_singleNodeOnPathCheck = new JCheckBox(STR_SINGLE_SELECTION);
			_singleNodeOnPathCheck.setSelected(getSingleNodeOnPath());
			_singleNodeOnPathCheck.setToolTipText(ResourceBundleManager.getString("single.selection.tooltip"));
			
			// This listener uses _propagateSelectionCheck, which is created a few lines below; it
			// only runs on a click, by which time that field is set.
			_singleNodeOnPathCheck.addActionListener( new  ActionListener() {
				public void actionPerformed (ActionEvent e) {
					setSingleNodeOnPath(_singleNodeOnPathCheck.isSelected());
					if (_singleNodeOnPathCheck.isSelected()) {
						_propagateSelectionCheck.setSelected(false);
						setPropagateSelection(false);
						_propagateSelectionCheck.setEnabled(false);
					} else {
						_propagateSelectionCheck.setEnabled(true);
					}
				}
			});	
			
			// The propagation checkbox starts from the stored flag, and is enabled only while
			// single selection is off.
			_propagateSelectionCheck = new JCheckBox(STR_PROPAGATE_SELECTION);
			_propagateSelectionCheck.setSelected(getPropagateSelection());
			_propagateSelectionCheck.setEnabled(!getSingleNodeOnPath());
			_propagateSelectionCheck.setToolTipText(ResourceBundleManager.getString("propagate.selection.tooltip"));
			
			_propagateSelectionCheck.addActionListener( new  ActionListener() {
				public void actionPerformed (ActionEvent e) {
					setPropagateSelection(_propagateSelectionCheck.isSelected());
				}
			});	
			
			initControlPanel();
			_filterTreeView = new JPanel(new BorderLayout());
			_filterTreeView.add(_filterTree, BorderLayout.CENTER);
			JScrollPane scroll = null;
			// Only the vertical layout lets the tree scroll sideways; in the other layout a wide
			// row is clipped instead.
			if ( _layout == OutputFilterView.LAYOUT.VERTICAL ) {
				scroll = new JScrollPane(_filterTreeView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			} else {
				scroll = new JScrollPane(_filterTreeView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			}
			
			_filterTreeViewContainer = new JPanel(new BorderLayout());
			_filterTreeViewContainer.add(scroll, BorderLayout.CENTER);

			// Clears this panel before the scrolled tree goes in the CENTER and the controls go in
			// the SOUTH.
			removeAll();
			
			add(_filterTreeViewContainer, BorderLayout.CENTER);
			add(_filterTreeViewControls, BorderLayout.SOUTH);

			// The selection is restored last, once every node exists in the model, so saved paths
			// can be found.
			applyTreeViewConfig();
		}
}
	
	/**
	 * The Options button toggles the options panel, and its icon follows the toggled state.
	 */
	protected void initSelectionOutions() {
		_selectionOptionsBtn = new JButton(STR_OPTIONS); 
		UIUtil.configDropDownButton(_selectionOptionsBtn);
		_selectionOptionsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_showOptions = ! _showOptions;
				showControlOptionsPanel(_showOptions);
				_selectionOptionsBtn.setIcon(UIUtil.getMoreOptionsIcon(_showOptions));
			}
		});
	}

	/**
	 * A new menu is built on each right click, so selectors set after construction are picked up.
	 * The sub-tests entry appears only when a leaf below the clicked node matches the sub-test
	 * selector.
	 */
	public JPopupMenu getPopupMenu(FilterTreeNode node) {
		JPopupMenu popup = new JPopupMenu(); 

		addPopupMenuItem(popup, STR_ALL_TESTS, _nodeTestSelector);
		addPopupMenuItem(popup, STR_ALL_TEST_SUITES, _nodeTestSuiteSelector);
		if(node != null && hasRequests(node))
			addPopupMenuItem(popup, STR_ALL_SUB_TESTS, _nodeSubTestSelector);
		
		addPopupMenuItem(popup, STR_ALL, _nodeAllSelector); 
		addPopupMenuItem(popup, STR_NONE, _nodeNoneSelector);

		return popup;
	}

	/**
	 * Same entries as the popup, but judged and applied from the root. It is called only once, the
	 * first time the Select menu opens.
	 */
	protected void populateSelectButton(){
		addActionListener(STR_ALL_TESTS, _selectBtn, _nodeTestSelector);
		addActionListener(STR_ALL_TEST_SUITES, _selectBtn, _nodeTestSuiteSelector);
		if(hasRequests(_rootNode))
			addActionListener(STR_ALL_SUB_TESTS, _selectBtn, _nodeSubTestSelector);
		
		addActionListener(STR_ALL, _selectBtn, _nodeAllSelector); 
		addActionListener(STR_NONE, _selectBtn, _nodeNoneSelector);
	}
	
	/**
	 * The listener acts on the tree's current selection at click time; when nothing is selected it
	 * does nothing and update() is not called.
	 */
	protected void addPopupMenuItem(JPopupMenu popup, String title, final FilterTreeNodeSelector selector) {
		JMenuItem mi = new JMenuItem(title); 
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object o = _filterTree.getLastSelectedPathComponent();
				if (o != null) {
					FilterTreeNode node = (FilterTreeNode) o;
					node.select(selector, true); 
					update();
				}
			}
		}); 
		popup.add(mi); 
	}

	/**
	 * Applies the selector to the whole tree from the root, then syncs the config and applies it.
	 */
	protected void addActionListener(String title, DropDownButton ddButton, final FilterTreeNodeSelector selector) {
		ddButton.addNamedActionListener(new NamedActionListener (title, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_rootNode.select(selector, true);
				update();
			}
		}));
	}	

	/**
	 * Depth-first search for a leaf that the sub-test selector matches. Nodes with children are
	 * only recursed into, never tested themselves. For example, root → suite → [leaf A (no match),
	 * leaf B (match)] returns true at B. The result is false when there is no sub-test selector or
	 * no children at all.
	 */
	protected boolean hasRequests(FilterTreeNode root){
		boolean hasRequests = false;
		for(int i = 0; i < root.getChildCount(); i++){
			FilterTreeNode ftn = (FilterTreeNode)root.getChildAt(i);
			if(ftn.getChildCount() > 0){
					hasRequests = hasRequests(ftn);
					if(hasRequests)
						return hasRequests;
			}else if(_nodeSubTestSelector != null && _nodeSubTestSelector.select(ftn)){
				hasRequests = true;
				return hasRequests;
			}
		}
		
		return hasRequests;
	}
	
	/**
	 * The menu is filled lazily, because the setters that supply the selectors can only be called
	 * after the constructor, which is already where this button is created.
	 */
	protected void initSelectButton() {
		_selectBtn = new DropDownButton(STR_SELECT) {
			boolean populated = false;
			
			protected void showMenu(Component c, int x, int y) {
				if(!populated){
					populateSelectButton();
					populated = true;
				}
				// Opens the menu at the button's bottom-left corner instead of at the click point
				// passed in.
				menu.show(this, 0, this.getHeight()); // - we show the menu under the button 
			}

			protected void setCustomMargin() {} 
		};
 
		UIUtil.configDropDownButton(_selectBtn);
	}

	/**
	 * Does the default selection based on the default node selector rule that is set through 
	 * <code>setFilterTreeDefaultNodeSelector()</code>.
	 * If no default node selector was set, then all the tests are selected.
	 */
	public void doDefaultSelection () {
		if (_defaultNodeSelector != null ) {
			FilterTreeNode root = (FilterTreeNode) _filterTree.getModel().getRoot();
			root.select(_defaultNodeSelector, true);
		} else {
			// Without a default selector the fallback continues in selectAllTests(), which selects
			// every leaf when no test selector is set.
			selectAllTests();
		}
	}
	
	/**
	 * Without a test selector, every leaf is treated as a test and selected.
	 */
	public void selectAllTests() {
		if (_nodeTestSelector != null) {
			FilterTreeNode root = (FilterTreeNode) _filterTree.getModel().getRoot();
			root.select(_nodeTestSelector, true);
		} else {
			selectLeafs(true);
		}
	}
	
	/**
	 * Without a sub-test selector this falls back to selecting every leaf, the same as
	 * selectAllTests().
	 */
	public void selectAllSubTests() {
		if (_nodeSubTestSelector != null) {
			FilterTreeNode root = (FilterTreeNode) _filterTree.getModel().getRoot();
			root.select(_nodeSubTestSelector, true);
		} else {
			selectLeafs(true);
		}
	}
	/**
	 *  Selects all the test suites; without a test suite selector, all the elements in the tree
	 *  that are not leafs (that have children).
	 */
	protected void selectAllTestSuites() {
		if (_nodeTestSuiteSelector != null) {
			FilterTreeNode root = (FilterTreeNode) _filterTree.getModel().getRoot();
			root.select(_nodeTestSuiteSelector, true);
		} else {
			selectNonLeafs(true);
		}
	}
	
	/**
	 * The options panel goes into the SOUTH of the controls, under the buttons. revalidate() on
	 * this whole view lets the outer layout make room for the extra height.
	 */
	protected void showControlOptionsPanel(boolean show) {
		if (show) {
			_filterTreeViewControls.add(_selectionOptionsPanel, BorderLayout.SOUTH); 
		} else {
			_filterTreeViewControls.remove(_selectionOptionsPanel);
		}
		revalidate(); 
		repaint(); 
	}
	
	/**
	 * The buttons sit in the CENTER of the controls panel. The options panel is built here but
	 * only attached when the Options button toggles it on.
	 */
	protected void initControlPanel() {
		_filterTreeViewControls = new JPanel(new BorderLayout()); 
		_filterTreeViewControls.setOpaque(false);
		
		JPanel buttonsPanel = new JPanel(); 
		buttonsPanel.add(_selectBtn);
		buttonsPanel.add(_selectionOptionsBtn);
		
		_selectionOptionsPanel = new JPanel(new BorderLayout()); 
		
		JPanel optionsPanel = new JPanel(); 
		optionsPanel.setOpaque(false); 
		
		// create a grid bag layout to arrange the checkboxes
		GridBagLayout bag = new GridBagLayout();
		// Both checkboxes share column 0 in rows 0 and 1 with no insets, anchored to the west
		// edge.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;		
		optionsPanel.setLayout(bag);
		
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 0, 0, 0 );
		bag.setConstraints(_singleNodeOnPathCheck, c);
		optionsPanel.add(_singleNodeOnPathCheck);
		
		c.gridy++;
		bag.setConstraints(_propagateSelectionCheck, c);
		optionsPanel.add(_propagateSelectionCheck);
		
		_selectionOptionsPanel.add(optionsPanel, BorderLayout.CENTER);	
		_filterTreeViewControls.add(buttonsPanel, BorderLayout.CENTER); 
		_singleNodeOnPathCheck.setHorizontalAlignment(SwingConstants.CENTER); 
	}
	
	/**
	 * A non-default config selects each saved path in turn; paths that match no node are skipped
	 * by selectPath. A default config ignores the saved paths and runs the default selection
	 * instead.
	 */
	protected void applyTreeViewConfig() {
		if (!_treeViewConfig.isDefaultSelection()) {
			for (Path path : _treeViewConfig.getSelectedPaths()) {
				selectPath(path, true);
			}
			return;
		}
		
		doDefaultSelection ();
	}
	
	public FilterTreeNode getRootNode() {
		return _rootNode;
	}
	
	/**
	 * Walks the whole tree twice, so every node's path is recorded as either selected or
	 * unselected. Paths of profiles that are not currently loaded are left as they were in the
	 * config.
	 */
	public void updateTreeViewConfig() { 
		for (Path path : getSelectedPaths()) {
			_treeViewConfig.selectPath(path);
		}
		for (Path path : getUnselectedPaths()) {
			_treeViewConfig.unselectPath(path);
		}
	}
	
	public FilterTreeViewConfig getFilterTreeViewConfig() {
		return _treeViewConfig;
	}
	
	public void selectLeafs(boolean select) {
		FilterTreeNode root = (FilterTreeNode) _filterTree.getModel().getRoot();
		root.selectLeafs(select);
	}
	
	/**
	 *  Selects all the elements in the tree that are not leafs (that have children).
	 */
	public void selectNonLeafs(boolean select) {
		FilterTreeNode root = (FilterTreeNode) _filterTree.getModel().getRoot();
		root.selectNonLeafs(select);
	}
	
	public void selectAll() {
		FilterTreeNode root = (FilterTreeNode) _filterTree.getModel().getRoot();
		root.select(true, true);
	}
	
	public void unselectAll() {
		FilterTreeNode root = (FilterTreeNode) _filterTree.getModel().getRoot();
		root.select(false, true);
	}
	
	/**
	 * The config is synced before apply(), so the OutputFilterView sees the selection that was
	 * just made.
	 */
	public void update() {
		revalidate();
		repaint();
		updateTreeViewConfig();
		apply();
	}

	/**
	 * Sets the <code>FilterTreeNodeSelector</code> that will trigger the default selection when the 
	 * view is populated.
	 * 
	 * @see FilterTreeNodeSelector
	 */
	public void setFilterTreeDefaultNodeSelector(FilterTreeNodeSelector defaultNodeSelector) {
		_defaultNodeSelector = defaultNodeSelector;
	}
	
	/**
	 * Sets the <code>FilterTreeNodeSelector</code> that will trigger the all test suites selection
	 * 
	 * @see FilterTreeNodeSelector
	 */
	public void setFilterTreeTestSuiteNodeSelector(FilterTreeNodeSelector nodeSelector) {
		_nodeTestSuiteSelector = nodeSelector;
	}
	
	/**
	 * Sets the <code>FilterTreeNodeSelector</code> that will trigger the all tests selection
	 * 
	 * @see FilterTreeNodeSelector
	 */
	public void setFilterTreeTestNodeSelector(FilterTreeNodeSelector nodeSelector) {
		_nodeTestSelector = nodeSelector;
	}
	
	/**
	 * Sets the <code>FilterTreeNodeSelector</code> that will trigger the all sub-tests selection
	 * 
	 * @see FilterTreeNodeSelector
	 */
	public void setFilterTreeSubTestNodeSelector(FilterTreeNodeSelector nodeSelector) {
		_nodeSubTestSelector = nodeSelector;
	}
	
	/**
	 * Matching begins at the root node, so the path's first element must equal the root's element.
	 * getPathLeafNode removes elements from the vector it gets as it descends, so it is passed the
	 * path's elements copy.
	 */
	public void selectPath(Path path, boolean select) {
		FilterTreeNode pathLeafNode = getPathLeafNode(_rootNode, path.getPathElementsCopy());
		if (pathLeafNode != null) {
			pathLeafNode.select(select, false);
		}
	}
	
	private Vector<Path> getSelectedPaths() {
		Vector<Path> selectedPaths = new Vector<Path>();
		getPaths(_rootNode, selectedPaths, true);

		return selectedPaths;
	}
	
	private Vector<Path> getUnselectedPaths() {
		Vector<Path> unselectedPaths = new Vector<Path>();
		getPaths(_rootNode, unselectedPaths, false);
		
		return unselectedPaths;
	}

	/**
	 * Pre-order walk that adds the node's own path before those of its children; the root's path
	 * is included.
	 */
	protected void getPaths(FilterTreeNode node, Vector<Path> paths, boolean selected) {

		if (selected && node.isSelected()) {
			paths.add(node.getNodePath());
		} else if (!selected && !node.isSelected()) {
			paths.add(node.getNodePath());
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			FilterTreeNode childNode = (FilterTreeNode) node.getChildAt(i);
			getPaths(childNode, paths, selected);
		}
	}	
	
	/**
	 * Unlike selectPath, matching starts at the root's first child, so the path must begin with
	 * that child's element and nodes under other children of the root are never found. A null
	 * path, an empty tree or no match all give false.
	 */
	public boolean isPathSelected(Path path) {
		
		boolean selected = false;
		
		if (_rootNode != null && _rootNode.getChildCount() > 0) {
			
			TreeNode firstTreeNode = _rootNode.getChildAt(0);
			if (path != null && firstTreeNode != null) {
				
				FilterTreeNode pathLeafNode = getPathLeafNode((FilterTreeNode) firstTreeNode, path.getPathElementsCopy());
				if (pathLeafNode != null) {
					selected = pathLeafNode.isSelected();
				}
			}
		}
		
		return selected;
	}
	
	/**
	 * Returns the leaf node of a path that starts with the given parent node; pathElements contains
	 * the remaining elements of the path
	 */
	protected FilterTreeNode getPathLeafNode(FilterTreeNode parentNode, Vector<PathElement> pathElements) {
		
		FilterTreeNode pathLeafNode = null;
		
		if (pathElements.size() > 0) {
			PathElement parentPathElement = (PathElement) parentNode.getUserObject();
			if (parentPathElement.equals(pathElements.firstElement())) {
				if (pathElements.size() > 1) {
					pathElements.remove(0);
					for (int i = 0; i < parentNode.getChildCount(); i++) {
						FilterTreeNode childNode = (FilterTreeNode) parentNode.getChildAt(i);
						pathLeafNode = getPathLeafNode(childNode, pathElements);
						if (pathLeafNode != null) {
							return pathLeafNode;
						}
					}
				}
				else {
					return parentNode;
				}
			}
		}
		
		return pathLeafNode;
	}
	
	/**
	 * Takes the profile name directly, not from the OutputFilterView, but chooses the profile list
	 * with the same rules as reloadTreeView(). It then drops the old tree and controls and
	 * rebuilds them.
	 */
	public void filterByProfile(String profileName) {
		Vector<String> selectedProfiles = new Vector<String>();
		if (profileName != null && 
				(profileName == null || !profileName.equals(OutputFilterView.STR_ALL_PROFILES))) {
			selectedProfiles.add(profileName);
		}
		else if (_config != null) {
			selectedProfiles = _config.getProfileIDs();
		}
		else if (_output != null) {
			selectedProfiles = _output.getProfileIDs();
		}

		if (_filterTreeViewContainer != null) 
			remove(_filterTreeViewContainer); 
		if (_filterTreeViewControls != null) 
			remove(_filterTreeViewControls); 
		
		reloadTreeView(selectedProfiles);
		
		revalidate();
		repaint();
	}

	/**
	 * Recursive and depth-first: children are added in the order the provider returns them, and
	 * only elements that are themselves PathElementProviders get children of their own.
	 */
	protected void initRootNode(FilterTreeNode viewRootNode, PathElementProvider modelRootNode) {
		for (PathElement pe : modelRootNode.getChildElements()) {
			
			FilterTreeNode newNode = new FilterTreeNode(pe, this);
			viewRootNode.add(newNode);
			
			if (pe instanceof PathElementProvider) {
				
				initRootNode(newNode, (PathElementProvider) pe);
			}
		}
	}
	
	public boolean getSingleNodeOnPath() {
		return _singleNodeOnPath;
	}

	public void setSingleNodeOnPath(boolean state) {
		this._singleNodeOnPath = state;
	}
	
	public boolean getPropagateSelection() {
		return _propagateSelection;
	}
	
	public void setPropagateSelection(boolean state) {
		this._propagateSelection = state;
	}
	
	public OutputFilterView getOutputFilterView(){
		return _outputFilterView;
	}
	
	
	public String canApply() {
		return null;
	}
	
	/**
	 * Selection changes take effect only through the OutputFilterView; with none set, apply does
	 * nothing.
	 */
	public void apply() {
		if (_outputFilterView != null) {
			_outputFilterView.apply();
		}
	}
	
	/**
	 * Gives test code access to the view's protected tree and checkbox fields through the view it
	 * is given.
	 */
	public class TestHelper {
		FilterTreeView _treeView;
		
		public TestHelper(FilterTreeView treeView) {
			this._treeView = treeView; 
		}
		
		/**
		 * JTree's row count covers only rows that are currently visible, the root included, so
		 * collapsed branches are not counted.
		 */
		public int getVizibleTreeNodeCount() {
			return _treeView._filterTree.getRowCount(); 
		}
		
		public void selectAllTests() {
			_treeView.selectAllTests(); 
			_treeView.update(); 
		}
		
		/**
		 * JCheckBox.setSelected does not fire ActionEvents, so the listener that updates
		 * _singleNodeOnPath is not run here; only the checkbox's state changes before update() is
		 * called.
		 */
		public void setSingleNodeOnPath(boolean selection) {
			_treeView._singleNodeOnPathCheck.setSelected(selection); 
			_treeView.update(); 
		}
		
		public void update() {
			_treeView.update(); 
		}
	}
}

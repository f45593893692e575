/*
 * A Swing panel that narrows simulation output by instance, by profile and, through a
 * FilterTreeView, by output path, and answers PathOutputFilter queries from the current widget
 * selections. The constructor stores its collaborators, then init builds both combo boxes before
 * picking one of three layouts, because every layout method adds those boxes. Chooser listeners
 * write each new selection into the shared OutputFilterViewConfig and notify registered observers;
 * apply does the same and also tells the legend listener. getViewConfig builds a fresh config from
 * the live widgets rather than returning the stored one.
 */
package com.ellelia.simulator.output.view.filter;

import com.ellelia.gui.LegendListener;
import com.ellelia.gui.OkDialog;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.output.PathOutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.SimulationOutputView;
import com.ellelia.simulator.view.PathElementTreeProvider;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OutputFilterView extends FilterView implements PathOutputFilter {

  /**
   * Chooses the arrangement init builds; any value other than VERTICAL or HORIZONTAL falls through
   * to the tree-optional layout.
   */
  public static enum LAYOUT { VERTICAL, HORIZONTAL, TREE_OPTIONAL };
  
  private static final String STR_MACHINES = ResourceBundleManager.getString("instances");
  private static final String STR_PROFILES = ResourceBundleManager.getString("profiles");
  /**
   * The two "all" strings are sentinel combo items: the getters map them to null and the accept
   * methods treat them as matching any ID.
   */
  private static final String STR_ALL_MACHINES = ResourceBundleManager.getString("all.machines");
  public static final String STR_ALL_PROFILES = ResourceBundleManager.getString("all.profiles");
  private static final String STR_TESTS = ResourceBundleManager.getString("tests");
  private static final String STR_CLOSE = ResourceBundleManager.getString("close");
  private static final String STR_SHOW = ResourceBundleManager.getString("show");
  private static final String STR_HIDE = ResourceBundleManager.getString("hide");
  
  
  private SimulatorConfiguration _config;
  private SimulationOutput _output;
  private SimulationOutputView _outputView;
  /**
   * Changed only by showPanel and hidePanel, and only when _outputView is non-null; the toggle
   * button reads it to decide whether its next click shows or hides.
   */
  private boolean _panelDisplayed = true;
  private OutputFilterViewConfig _viewConfig;
  private PathElementTreeProvider _treeProvider;
  private LAYOUT _layout = LAYOUT.VERTICAL;

  private JComboBox _instanceChooser;
  private JComboBox _profileChooser;
  private JButton _showTreeButton;
  /**
   * Stays null in the tree-optional layout without a tree provider; acceptOutputPath,
   * getViewConfig and the profile listener check for that. The horizontal layout creates it
   * without adding it to this panel.
   */
  private FilterTreeView _testTreeView;
  private ActionListener _instanceChooserListener;
  private ActionListener _profileChooserListener;
  /**
   * Each observer gets update(null, this), so it receives no Observable, only this view as the
   * argument.
   */
  private Vector<Observer> _observers = new Vector<Observer>();
  private LegendListener _listener;
  private TestHelper _testHelper;

  public OutputFilterView(OutputFilterViewConfig viewConfig,
      SimulatorConfiguration config,
      SimulationOutput output,
      SimulationOutputView outputView,
      PathElementTreeProvider treeProvider,
      LegendListener listener,
      LAYOUT layout) {
    _viewConfig = viewConfig;
    _config = config;
    _outputView = outputView;
    _output = output;
    _treeProvider = treeProvider;
    _listener = listener;
    _layout = layout;
    
    _testHelper = new TestHelper(this);
    
    // Must run after every field above is assigned, since chooser setup reads _config, _output and
    // _viewConfig.
    init();
  }
  
  protected void init() {
    initInstanceChooser();
    initProfileChooser();
    if (_layout == LAYOUT.VERTICAL) {
      initVerticalLayout();
    } else if(_layout == LAYOUT.HORIZONTAL) {
      initHorizontalLayout();
    } else {
      initTreeOptionalLayout();
    }
  }
  
  protected void initVerticalLayout() {
    setLayout(new BorderLayout());
    
    JPanel choosersPanel = new JPanel();
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    choosersPanel.setLayout(bag);
    // Vertical grid: labels go in column 0 and combo boxes in column 1, with instances on row 0
    // and profiles on row 1.
    c.insets.left = 4;
    c.insets.right = 4;
    c.insets.top = 2;
    c.insets.bottom = 2;
    c.gridx = 0;
    c.gridy = 0;
    c.fill = c.HORIZONTAL;
    c.anchor = c.WEST;
    JLabel l = new JLabel(STR_MACHINES);
    bag.setConstraints(l, c);
    choosersPanel.add(l);
    c.gridx++;
    bag.setConstraints(_instanceChooser, c);
    choosersPanel.add(_instanceChooser);
    c.gridy++;
    c.gridx = 0;
    l = new JLabel(STR_PROFILES);
    bag.setConstraints(l, c);
    choosersPanel.add(l);
    c.gridx++;
    bag.setConstraints(_profileChooser, c);
    choosersPanel.add(_profileChooser);
    
    // The tree is given the HORIZONTAL layout inside this vertical panel, then filtered by the
    // configured profile ID, which is null when all profiles are selected.
    _testTreeView = new FilterTreeView(_viewConfig.getFilterTreeViewConfig(),
        this, _config, _output, _treeProvider, LAYOUT.HORIZONTAL);
    _testTreeView.filterByProfile(_viewConfig.getSelectedProfile());
    
    add(choosersPanel, BorderLayout.NORTH);
    add(_testTreeView, BorderLayout.CENTER);
  }
  
  protected void initTreeOptionalLayout() {
    setLayout(new BorderLayout());
    
    JPanel choosersPanel = new JPanel();
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    choosersPanel.setLayout(bag);
    c.insets.left = 4;
    c.insets.right = 4;
    c.insets.top = 2;
    c.insets.bottom = 2;
    c.gridx = 0;
    c.gridy = 0;
    c.fill = c.HORIZONTAL;
    c.anchor = c.WEST;
    JLabel l = new JLabel(STR_MACHINES);
    bag.setConstraints(l, c);
    choosersPanel.add(l);
    c.gridx++;
    bag.setConstraints(_instanceChooser, c);
    choosersPanel.add(_instanceChooser);
    // Unlike the vertical layout, all four widgets share row 0, in columns 0 to 3.
    c.gridx++;
    l = new JLabel(STR_PROFILES);
    bag.setConstraints(l, c);
    choosersPanel.add(l);
    c.gridx++;
    bag.setConstraints(_profileChooser, c);
    choosersPanel.add(_profileChooser);
    
    // Without a provider no tree is built, so only the choosers are shown and every output path is
    // accepted.
    if(_treeProvider != null) {
      _testTreeView = new FilterTreeView(_viewConfig.getFilterTreeViewConfig(),
          this, _config, _output, _treeProvider, LAYOUT.HORIZONTAL);
      _testTreeView.filterByProfile(_viewConfig.getSelectedProfile());
      add(_testTreeView, BorderLayout.CENTER);
    }
    
    add(choosersPanel, BorderLayout.NORTH);
  }
  
  protected void initHorizontalLayout() {
    setLayout(new BorderLayout());
    
    JPanel choosersPanel = new JPanel();
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    choosersPanel.setLayout(bag);
    c.insets.left = 4;
    c.insets.right = 4;
    c.insets.top = 2;
    c.insets.bottom = 2;
    c.gridx = 0;
    c.gridy = 0;
    c.fill = c.HORIZONTAL;
    c.anchor = c.WEST;
    JLabel l = new JLabel(STR_MACHINES);
    bag.setConstraints(l, c);
    choosersPanel.add(l);
    c.gridx++;
    bag.setConstraints(_instanceChooser, c);
    choosersPanel.add(_instanceChooser);
    c.gridx++;
    l = new JLabel(STR_PROFILES);
    bag.setConstraints(l, c);
    choosersPanel.add(l);
    c.gridx++;
    bag.setConstraints(_profileChooser, c);
    choosersPanel.add(_profileChooser);
    
    // Together with the increment at 222 this skips column 4: instance label 0, chooser 1, profile
    // label 2, chooser 3, tests label 5, button 6; the empty column takes no width in
    // GridBagLayout.
    c.gridx++;
    _testTreeView = new FilterTreeView(_viewConfig.getFilterTreeViewConfig(),
        this, _config, _output, _treeProvider, LAYOUT.VERTICAL);
    JLabel tests = new JLabel(STR_TESTS);
    _showTreeButton = new JButton(">>");
    Insets insets = _showTreeButton.getInsets();
    insets.left = 0;
    _showTreeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // ">>" means the tree panel is shown, so a click hides it and switches to "<<"; the
        // tooltip always names what the next click will do.
        if(!_panelDisplayed) {
          showPanel();
          _showTreeButton.setText(">>");
          _showTreeButton.setToolTipText(STR_HIDE);
        } else {
          hidePanel();
          _showTreeButton.setText("<<");
          _showTreeButton.setToolTipText(STR_SHOW);
        }
      }
    });
    // Keeps the button's own preferred width but pins its height at 24 pixels.
    _showTreeButton.setPreferredSize(new Dimension(_showTreeButton.getPreferredSize().width, 24));
    
    c.gridx++;
    bag.setConstraints(tests, c);
    choosersPanel.add(tests);
    c.gridx++;
    bag.setConstraints(_showTreeButton, c);
    choosersPanel.add(_showTreeButton);
    
    add(choosersPanel, BorderLayout.CENTER);
  }

  public String getSelectedInstanceID() {
    // Returns null when the "all" item is selected, otherwise the instance ID shown in the box.
    String selection = _instanceChooser.getSelectedItem().toString();
    if (selection.equals(STR_ALL_MACHINES)) {
      selection = null;
    }
    return selection;
  }

  public void setSelectedInstanceID(String id) {
    // A null ID selects the "all" item; an ID missing from a non-editable JComboBox is ignored and
    // the previous selection stays.
    if (id == null) _instanceChooser.setSelectedItem(STR_ALL_MACHINES);
    else _instanceChooser.setSelectedItem(id);
  }

  protected void initInstanceChooser() {
    Vector<String> instanceIDs = new Vector<String>();
    // The configuration takes precedence over the output; if both are null the box holds only the
    // "all" entry.
    if (_config != null) instanceIDs = _config.getInstanceIDs();
    else if (_output != null) instanceIDs = _output.getInstanceIDs();
    _instanceChooser = new JComboBox();
    _instanceChooser.addItem(STR_ALL_MACHINES);
    for (String id: instanceIDs) _instanceChooser.addItem(id);
    // The stored selection is restored before the listener is attached, so restoring it neither
    // writes back to the config nor notifies observers.
    setSelectedInstanceID(_viewConfig.getSelectedInstance());
    _instanceChooserListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object instanceObj = _instanceChooser.getSelectedItem();
        if(instanceObj != null) {
          if(_instanceChooser.getSelectedItem().equals(STR_ALL_MACHINES)) {
            _viewConfig.setSelectedInstance(null);
          } else {
            _viewConfig.setSelectedInstance(_instanceChooser.getSelectedItem().toString());
          }
        }
        // Observers are notified even when nothing is selected and the config was left unchanged.
        notifyObservers();
      }
    };
    _instanceChooser.addActionListener(_instanceChooserListener);
  }
  
  public String getSelectedProfileID() {
    String selection = _profileChooser.getSelectedItem().toString();
    if (selection.equals(STR_ALL_PROFILES)) {
      selection = null;
    }
    return selection;
  }

  public void setSelectedProfileID(String id) {
    if (id == null) _profileChooser.setSelectedItem(STR_ALL_PROFILES);
    else _profileChooser.setSelectedItem(id);
  }

  protected void initProfileChooser() {
    Vector<String> profileIDs = new Vector<String>();
    if (_config != null) profileIDs = _config.getProfileIDs();
    else if (_output != null) profileIDs = _output.getProfileIDs();
    _profileChooser = new JComboBox();
    _profileChooser.addItem(STR_ALL_PROFILES);
    for (String id: profileIDs) _profileChooser.addItem(id);
    setSelectedProfileID(_viewConfig.getSelectedProfile());
    _profileChooserListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object profileObj = _profileChooser.getSelectedItem();
        if(profileObj != null) {
          if(_profileChooser.getSelectedItem().equals(STR_ALL_PROFILES)) {
            _viewConfig.setSelectedProfile(null);
          } else {
            _viewConfig.setSelectedProfile(_profileChooser.getSelectedItem().toString());
          }
        }
        if(_testTreeView != null) {
          // The tree receives the display string, so "all profiles" reaches it as STR_ALL_PROFILES
          // rather than null.
          _testTreeView.filterByProfile(_profileChooser.getSelectedItem().toString());
        }
        notifyObservers();
      }
    };
    _profileChooser.addActionListener(_profileChooserListener);
  }

  
  public FilterTreeView getFilterTreeView() {
    return _testTreeView;
  }

  /**
   * PathOutputFilter
   */
  public boolean acceptInstanceID(String id) {
    // Example: with "all" selected any ID, including null, is accepted; with "m1" selected only
    // "m1" is.
    boolean accept = false;
    String instanceSelection = _instanceChooser.getSelectedItem().toString();
    accept = instanceSelection.equals(STR_ALL_MACHINES);
    if (!accept)
      accept = instanceSelection.equals(id);
    return accept;
  }

  public boolean acceptProfileID(String id) {
    boolean accept = false;
    String profileSelection = _profileChooser.getSelectedItem().toString();
    accept = profileSelection.equals(STR_ALL_PROFILES);
    if (!accept)
      accept = profileSelection.equals(id);
    return accept;
  }
  
  public boolean acceptOutputID(String id) {
    // The ID string is parsed into a Path and judged by the tree selection like any other path.
    return acceptOutputPath(Path.parse(id));
  }
  
  public boolean acceptOutputPath(Path path) {
    // With no tree, every path passes.
    return _testTreeView == null || _testTreeView.isPathSelected(path);
  }
  
  /**
   * end of PathOutputFilter
   */
  
  public LAYOUT getViewLayout() {
    return _layout;
  }

  public OutputFilterViewConfig getViewConfig() {
    // Built fresh from the widgets; the tree first syncs its config from its own state, and the
    // result is wrapped in a new FilterTreeViewConfig before being stored.
    OutputFilterViewConfig config = new OutputFilterViewConfig();
    config.setSelectedInstance(getSelectedInstanceID());
    config.setSelectedProfile(getSelectedProfileID());
    if(_testTreeView != null) {
      _testTreeView.updateTreeViewConfig();
      config.setFilterTreeViewConfig(new FilterTreeViewConfig(_testTreeView.getFilterTreeViewConfig()));
    }
    return config;
  }

  public void setViewConfig(OutputFilterViewConfig viewConfig) {
    // Only swaps the stored object: the widgets are not updated, but the chooser listeners write
    // into this new config from now on.
    _viewConfig = viewConfig;
  }

  
  public void notifyObservers() {
    for(Observer o : _observers) {
      o.update(null, this);
    }
  }
  
  public void addObserver(Observer o) {
    _observers.addElement(o);
  }
  
  public void clearObservers() {
    _observers.removeAllElements();
  }

  public void hidePanel() {
    // Without an output view neither the flag nor the display changes.
    if(_outputView != null) {
      _panelDisplayed = false;
      _outputView.getRawOutputView().showFilterTreeView(false);
    }
  }
  
  public void showPanel() {
    if(_outputView != null) {
      _panelDisplayed = true;
      _outputView.getRawOutputView().showFilterTreeView(true);
    }
  }
  
  public void showDialog() {
    
    // The local subclass exists only to reach OkDialog's okButton and relabel it with the close
    // text.
    class CloseDialog extends OkDialog {
      
      public CloseDialog(Component content, String title) {
        super(content, title);
      }
      
      public void setButtonTitle(String title) {
        okButton.setText(title);
      }
      
    };
    
    // Adding the tree to the dialog moves it out of any container it currently sits in, as a Swing
    // component has only one parent.
    CloseDialog dialog = new CloseDialog(_testTreeView, STR_TESTS);
    dialog.setPreferredSize(new Dimension(500, 600));
    dialog.setButtonTitle(STR_CLOSE);
    dialog.display();
  }
  
  public void enableFilters(FILTER[] filterArray) {
    
    // Copied into a Vector so contains can be used on the array's entries.
    Vector<FILTER> filters = new Vector<FILTER>();
    for(int i = 0; i < filterArray.length; i++) {
      filters.add(filterArray[i]);
    }
    
    // Each chooser is enabled only when its filter is listed; for example {PROFILES} enables the
    // profile box and disables the instance box and, if present, the tree button.
    if(filters.contains(FILTER.INSTANSES)) {
      _instanceChooser.setEnabled(true);
    } else {
      _instanceChooser.setEnabled(false);
    }

    if(filters.contains(FILTER.PROFILES)) {
      _profileChooser.setEnabled(true);
    } else {
      _profileChooser.setEnabled(false);
    }
    
    // The button exists only in the horizontal layout, so other layouts skip this step.
    if(_showTreeButton != null && filters.contains(FILTER.OUTPUTS)) {
      _showTreeButton.setEnabled(true);
    } else if(_showTreeButton != null) {
      _showTreeButton.setEnabled(false);
    }
    
  }
  
  
  public Dimension getPreferredSize() {
    Dimension dim = super.getPreferredSize();
    if(_layout == LAYOUT.VERTICAL) {
      // In the vertical layout the width is fixed at 100 pixels while the height follows the
      // content.
      dim = new Dimension(100, super.getPreferredSize().height);
    }
    return dim;
  }
  
  /**
   * If returns not null filter is in invalid state
   */
  public String canApply() {
    // Always null here, so this filter never reports an invalid state.
    return null;
  }

  /**
   * called on apply selected by user
   */
	public void apply() {
    // Observers are updated before the legend listener is told that the state changed.
    notifyObservers();
    if(_listener != null) _listener.legendStateChanged();
	}
  
  public TestHelper getTestHelper() {
    return _testHelper;
  }
  
  /**
   * Inner class holding an explicit back-reference so callers can reach the private combo boxes.
   */
  public class TestHelper {
    
    OutputFilterView _view;
    
    TestHelper(OutputFilterView view) {
      _view = view;
    }

    public JComboBox getInstanceChooser() {
      return _view._instanceChooser;
    }

    public JComboBox getProfileChooser() {
      return _view._profileChooser;
    }
    
  }
  
}

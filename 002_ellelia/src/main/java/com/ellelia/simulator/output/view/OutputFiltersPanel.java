package com.ellelia.simulator.output.view;

import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.view.filter.FilterView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 *  Class that models the selection of instance, profile, and output filters of simulation output.
 */
public class OutputFiltersPanel extends FilterView implements OutputFilter {
  /**
   * Combo labels come from the resource bundle. An ID whose text equals one of the "all" labels is
   * therefore read back as null, the same as the "all" entry.
   */
  private static final String STR_MACHINES    = ResourceBundleManager.getString("instances");
  private static final String STR_PROFILES    = ResourceBundleManager.getString("profiles");
  private static final String STR_TESTS       = ResourceBundleManager.getString("tests");
  private static final String STR_ALL_MACHINES= ResourceBundleManager.getString("all.machines");
  private static final String STR_ALL_PROFILES= ResourceBundleManager.getString("all.profiles");
  private static final String STR_ALL_TESTS   = ResourceBundleManager.getString("all.tests");

  /**
   * Public aliases of the localized "all" labels, so callers can compare against combo items.
   */
  public static final String ALL_MACHINES = STR_ALL_MACHINES;
  public static final String ALL_PROFILES = STR_ALL_PROFILES;
  public static final String ALL_TESTS    = STR_ALL_TESTS;

  public static final int LAYOUT_HORIZONTAL = 1;
  public static final int LAYOUT_VERTICAL   = 2;

  /**
   * Each chooser holds its "all" entry at index 0 after any fill, followed by the IDs in the order
   * given.
   */
  private JComboBox instanceChooser;
  private JComboBox profileChooser;
  private JComboBox outputChooser;
  private ActionListener instanceChooserListener;
  private ActionListener profileChooserListener;
  private ActionListener outputChooserListener;
  /**
   * Set only while fillOutputChooser rebuilds the output combo, so the item changes it makes do
   * not reach observers.
   */
  private boolean fillingOutputChooser = false;

  private Hashtable runnableIDs;

  /**
   * These mirror the combo items index for index. The getSelected*ID methods read them at the
   * combo's selected index, so a combo and its vector must always be filled together.
   */
  private Vector instanceNames = new Vector();
  private Vector profileNames = new Vector();
  private Vector outputNames = new Vector();

  private Vector observers = new Vector();

  /**
   * Default constructor
   */
  public OutputFiltersPanel() {
    this( new Vector(), new Vector(), new Hashtable() );
  }

  /**
   * Constructs instance defining instances and profiles
   * @param instanceIDs the instance set
   * @param profileIDs the profile set
   * @param runnableIDs the set of IDs associating profile ID and
   * vector of test IDs in it
   */
  public OutputFiltersPanel(Vector instanceIDs, Vector profileIDs, Hashtable runnableIDs) {
    this(instanceIDs, profileIDs, runnableIDs, LAYOUT_HORIZONTAL);
  }

  /**
   * Constructs instance defining instances and profiles
   * @param instanceIDs the instance set
   * @param profileIDs the profile set
   * @param runnableIDs the set of IDs associating profile ID and
   * vector of test IDs in it
   * @param layout defines the organization of the chooser components.  Can be
   * OutputFiltersPanel.LAYOUT_VERTICAL, or LAYOUT_HORIZONTAL
   */
  public OutputFiltersPanel(Vector     instanceIDs,
                            Vector     profileIDs,
                            Hashtable  runnableIDs,
                            int        layout) {

    instanceChooser    = new JComboBox();
    profileChooser     = new JComboBox();
    outputChooser      = new JComboBox();
    instanceChooser.setRenderer(getListCellRenderer(instanceChooser));
    profileChooser.setRenderer(getListCellRenderer(profileChooser));
    outputChooser.setRenderer(getListCellRenderer(outputChooser));

    // These fills run before any listener is attached, so building the initial lists notifies no
    // observer.
    fillInstanceChooser( instanceIDs );

    fillProfileChooser ( profileIDs );

    // Placeholder until fillOutputChooser(runnableIDs) below builds the real list.
    outputChooser.addItem(STR_ALL_TESTS);

    instanceChooser.setSelectedItem(STR_ALL_MACHINES);
    profileChooser.setSelectedItem(STR_ALL_PROFILES);
    outputChooser.setSelectedItem(STR_ALL_TESTS);

    // changes in instance and profile should automatically notify observers,
    // but for output they should only if it's done filling

    instanceChooserListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        notifyObservers();
      }
    };
    instanceChooser.addActionListener(instanceChooserListener);

    outputChooserListener =  new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if( !fillingOutputChooser )
          notifyObservers();
      }
    };
    outputChooser.addActionListener(outputChooserListener);

    // Outputs are refilled before notifying, so observers see a test list that matches the new
    // profile. If the previous test is not in that profile, the output selection falls back to all
    // tests.
    profileChooserListener =  new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        outputChooser.removeActionListener(outputChooserListener);
        fillOutputChooser();
        outputChooser.addActionListener(outputChooserListener);
        notifyObservers();
      }
    };
    profileChooser.addActionListener(profileChooserListener);

    // This runs after profileChooser holds its initial selection, because the test list depends on
    // the selected profile.
    fillOutputChooser(runnableIDs);

    GridBagLayout       bag;
    GridBagConstraints  c;
    JLabel              l;

    bag  = new GridBagLayout();
    c    = new GridBagConstraints();
    setLayout(bag);

    c.insets.left   = 4;
    c.insets.right  = 4;
    c.insets.top    = 2;
    c.insets.bottom = 2;
    c.gridx  = 0;
    c.gridy  = 0;
    c.fill   = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;

    l = new JLabel(STR_MACHINES);
    bag.setConstraints(l, c);
    add(l);

    c.gridx++;
    bag.setConstraints(instanceChooser, c);
    add(instanceChooser);

    // Horizontal puts the three label/combo pairs in one row, columns 0 to 5. Any other value
    // stacks them as three rows of label and combo.
    if (layout == LAYOUT_HORIZONTAL) {
      c.gridx++;
    } else {
      c.gridy++;
      c.gridx = 0;
    }

    l = new JLabel(STR_PROFILES);
    bag.setConstraints(l, c);
    add(l);

    c.gridx++;
    bag.setConstraints(profileChooser, c);
    add(profileChooser);

    if (layout == LAYOUT_HORIZONTAL) {
      c.gridx++;
    } else {
      c.gridy++;
      c.gridx = 0;
    }

    l = new JLabel(STR_TESTS);
    bag.setConstraints(l, c);
    add(l);

    c.gridx++;
    bag.setConstraints(outputChooser, c);
    add(outputChooser);
  }

  /**
   * Sets the selection to default values
   */
  public void reset(){
    instanceChooser.setSelectedItem(STR_ALL_MACHINES);
    profileChooser.setSelectedItem(STR_ALL_PROFILES);
    outputChooser.setSelectedItem(STR_ALL_TESTS);

    // Notifies once after all three defaults are set, so observers see the whole default selection
    // together.
    notifyObservers();
  }

  /**
   * Enables or disables the combo box controls and the set values
   * by checking the value of isInstanceFilterable(), isProfileFilterable(), or isOutputFilterable()
   * on the given controlledComponent.  If the controlledComponent is not a FilterableView, they
   * are all disabled.
   * @param controlledComponent may or may not be a FilterableView
   */
  public void enableControls( Component controlledComponent ){
    // A component that is not a FilterableView, including null, disables all three choosers.
    if(controlledComponent instanceof FilterableView ){
      FilterableView filterable = (FilterableView)controlledComponent;
      instanceChooser.setEnabled( filterable.isInstanceFilterable() );
      profileChooser.setEnabled( filterable.isProfileFilterable() );
      outputChooser.setEnabled( filterable.isOutputFilterable() );
    } else {
      instanceChooser.setEnabled( false );
      profileChooser.setEnabled( false );
      outputChooser.setEnabled( false );
    }
  }

  /**
   * Refills the instance combo box with the given instanceIDs.
   * The instance remain the same as long as it still exists in the
   * set.
   * @param instanceIDs the new instance set
   */
  public void fillInstanceChooser(Vector instanceIDs){
    // An index above 0 means a real ID is selected. Index 0 is the "all" entry, which is restored
    // through a null id.
    String id = null;
    if( instanceChooser.getSelectedIndex() > 0 )
      id = getSelectedInstanceID();

    // Detached while items are removed and re-added, so the rebuild notifies no observer.
    instanceChooser.removeActionListener(instanceChooserListener);

    instanceChooser.removeAllItems();
    instanceNames.removeAllElements();
    instanceChooser.addItem(STR_ALL_MACHINES);
    instanceNames.add(STR_ALL_MACHINES);

    Iterator i = instanceIDs.iterator();
    while ( i.hasNext() ) {
      String instName = i.next().toString();
      instanceChooser.addItem(instName);
      instanceNames.add(instName);
    }
    
    // If the previously selected ID is gone from the new set, setSelectedItem on a non-editable
    // combo leaves the current selection unchanged.
    setSelectedInstanceID(id);
    instanceChooser.addActionListener(instanceChooserListener);

  }

  /**
   * Refills the output combo box with the previously given set of runnableIDs
   */
  public void fillOutputChooser(){
    fillOutputChooser( runnableIDs );
  }

  /**
   * Refills the output combo box with the given runnableIDs
   * The selected profile (which is unmodified by invoking this method)
   * dictates which tests are available for selection from the output
   * chooser - all the tests in this profile. If the selection
   * is ALL PROFILES, all tests from each profile are available.
   * The previously selected test stays selected if it is still available.
   * 
   * @param runnableIDs the new set of IDs associating profile ID and
   * vector of test IDs in it
   */
  public void fillOutputChooser(Hashtable runnableIDs){
    String id = null;
    if( outputChooser.getSelectedIndex() > 0 )
      id = getSelectedOutputID();
    // Stored so the no-argument overload, called on profile changes, can refill from the same map.
    this.runnableIDs = runnableIDs;

    Vector selectedIDs = new Vector();
    String profileName = getSelectedProfileID();
    // No selected profile means all profiles. Their test vectors are concatenated, so a test in
    // two profiles appears twice.
    if (profileName == null) {
      // combining all profiles together
      Iterator i = runnableIDs.entrySet().iterator();
      while ( i.hasNext() ) {
        Map.Entry entry = (Map.Entry)i.next();
        selectedIDs.addAll((Vector) entry.getValue());
      }
    } else {
      // A profile missing from the map gives an empty list, so only the all-tests entry remains.
      if (runnableIDs.get(profileName) != null) {
        selectedIDs = (Vector)runnableIDs.get(profileName);
      }
    }

    outputChooser.removeActionListener(outputChooserListener);
    fillingOutputChooser = true;

    outputChooser.removeAllItems();
    outputNames.removeAllElements();

    outputChooser.addItem(STR_ALL_TESTS);
    outputNames.add( STR_ALL_TESTS );

    Iterator i = selectedIDs.iterator();
    while ( i.hasNext() ) {
      String outputName = i.next().toString();
      outputChooser.addItem(outputName);
      outputNames.add(outputName);
    }
    // The default is selected first. If id is null or no longer listed, all tests stays selected.
    outputChooser.setSelectedItem(STR_ALL_TESTS);
    setSelectedOutputID(id);
    outputChooser.addActionListener(outputChooserListener);
    // The flag is cleared only after the listener is reattached. Every selection change made
    // during the fill is therefore silent.
    fillingOutputChooser = false;

  }

  /**
   * Refills the profile combo with the given profileIDs
   * 
   * @param profileIDs the new profile set
   */
  public void fillProfileChooser(Vector profileIDs) {
    String id = null;
    if( profileChooser.getSelectedIndex() > 0 )
      id = getSelectedProfileID();

    // Detached so the rebuild neither refills the outputs nor notifies observers. Callers that
    // need the test list to match must refill it themselves.
    profileChooser.removeActionListener(profileChooserListener);

    profileChooser.removeAllItems();
    profileNames.removeAllElements();
    profileChooser.addItem(STR_ALL_PROFILES);
    profileNames.add(STR_ALL_PROFILES);

    Iterator i = profileIDs.iterator();
    while ( i.hasNext() ) {
      String profName = i.next().toString();
      profileChooser.addItem(profName);
      profileNames.add(profName);
    }

    setSelectedProfileID(id);
    profileChooser.addActionListener(profileChooserListener);

  }

  /**
   * Returns the selected item from the transaction instance chooser combo box.
   * @return the instance ID currently selected
   */
  public String getSelectedInstanceID() {
    // The name vector is indexed with the combo's index. Every fill leaves the "all" entry at
    // index 0 and selects an item, so the index stays valid.
    String selection = instanceNames.elementAt(instanceChooser.getSelectedIndex()).toString();

    // "All Machines" is a special case, which isn't really an instance ID
    if (selection.equals( STR_ALL_MACHINES )) {
      selection = null;
    }
    return selection;
  }

  /**
   * Sets the defined in id value of selected item of the transaction instance chooser combo box
   * @param id the instance ID, or null to select all machines.  It must be a valid instance ID,
   * else the instance ID will not be selected.
   */
  public void setSelectedInstanceID(String id) {
    if( id == null )
      instanceChooser.setSelectedItem(STR_ALL_MACHINES);
    else
      instanceChooser.setSelectedItem(id);
  }

  /**
   * Returns the currently selected profile ID.
   * @return the selected profile ID, or null if it is set to ALL_PROFILES
   */
  public String getSelectedProfileID() {
    String selection = profileNames.elementAt(profileChooser.getSelectedIndex()).toString();
    if (selection.equals( STR_ALL_PROFILES )) {
      selection = null;
    }
    return selection;
  }

  /**
   * Sets the given profile ID as the currently selected one, as long as it's a member
   * of the previously set profile vector
   * @param id the profile ID
   */
  public void setSelectedProfileID(String id) {
    if (id == null) {
      profileChooser.setSelectedItem(STR_ALL_PROFILES);
    } else {
      profileChooser.setSelectedItem(id);
    }
  }

  /**
   * Returns the output Id of the selected item from the transaction output chooser combo box.
   * @return the output ID for the currently selected output, or null if it is set to
   * ALL_TESTS
   */
  public String getSelectedOutputID() {
    String selection = outputNames.elementAt(outputChooser.getSelectedIndex()).toString();
    if (selection.equals( STR_ALL_TESTS )) {
      selection = null;
    }
    return selection;
  }


  /**
   * Sets the given output as the current selected one, as long as it is
   * a member of the previously set output vector.
   * @param id the output ID to set as the selected output
   */
  public void setSelectedOutputID(String id) {
    if (id == null) {
      outputChooser.setSelectedItem(STR_ALL_TESTS);
    } else {
      outputChooser.setSelectedItem(id);
    }
  }

  /**
   * Sets the given selection as the current one:
   * instanceID, profileID, outputID.
   * @param filtersSelection container for IDs to set
   */
  public void setSelection( OutputFiltersPanelSelection filtersSelection ) {
    // set the profile before output, so output vector is properly filled
    setSelectedInstanceID( filtersSelection.getInstanceSelection() );
    setSelectedProfileID( filtersSelection.getProfileSelection() );
    // An output ID not present in the list, as refilled for the profile, leaves the current output
    // selection unchanged.
    setSelectedOutputID( filtersSelection.getOutputSelection() );
  }

  /**
   * Gets the current selection:
   * instanceID, profileID, outputID.
   * @return selection container with the IDs
   */
  public OutputFiltersPanelSelection getSelection(){
    OutputFiltersPanelSelection  filtersSelection = new OutputFiltersPanelSelection();

    filtersSelection.setInstanceSelection( getSelectedInstanceID() );
    filtersSelection.setProfileSelection( getSelectedProfileID() );
    filtersSelection.setOutputSelection( getSelectedOutputID() );

    return filtersSelection;
  }

  /**
   * Gets the output chooser component
   * @return the output chooser component
   */
  public JComboBox getOutputChooser() {
     return outputChooser;
  }

  /**
   * Gets the profile chooser component
   * @return the profile chooser component
   */
  public JComboBox getProfileChooser() {
     return profileChooser;
  }

  /**
   * Gets the instance chooser component
   * @return the instance chooser component
   */
  public JComboBox getInstanceChooser() {
     return instanceChooser;
  }

  /**
   * Determines if the given ID is accepted.  Acceptance depends on whether the ID accurately matches
   * the currently selected preference, or if the currently selected preference is null.
   * @param selection the criteria that the ID must match
   * @param id the ID to test
   * @return true if the given ID is accepted, or false if not.
   */
  protected boolean accept(String selection, String id) {
    // A null selection means "all", so every id is accepted, including null. Otherwise only an
    // equal id is accepted.
    boolean accepted = true;

    if (selection != null) {
      if (selection != null) {
        if (!selection.equals(id)) {
          accepted = false;
        }
      }
    }

    return accepted;
  }

  /**
   * Determines whether this instance should accept the given instance ID, based on
   * what is currently selected in the combo box.
   * @param id the instance ID to test
   * @return true if the ID is accepted, otherwise false.
   */
  public boolean acceptInstanceID(String id) {
    return accept(getSelectedInstanceID(), id);
  }

  /**
   * Determines if this instance should accept the given profile ID, based on
   * what is currently selected in the combo box.
   * @param id the profile ID to test
   * @return true if the ID is accepted, otherwise false.
   */
  public boolean acceptProfileID(String id) {
    return accept(getSelectedProfileID(), id);
  }

  /**
   * Determines if the given output ID is acceptable based on what is currently
   * selected in the combo box.
   * @param id the output ID to test
   * @return true if the ID is accepted, otherwise false
   */
  public boolean acceptOutputID(String id) {
    return accept(getSelectedOutputID(), id);
  }


  /**
   * Notifies all observers that something changed
   */
  protected void notifyObservers() {
    Iterator i = observers.iterator();
    while ( i.hasNext() ) {
      Observer o = ((Observer)i.next());
      // Observers get a null Observable and this panel as the argument. They are called in the
      // order they were added, and one added twice is called twice.
      o.update(null, this);
    }
  }

  /**
   * Allows another observer to be added to this instance
   * @param o the observer to add to this instance
   */
  public void addObserver(Observer o) {
    observers.addElement(o);
  }

  /**
   * Clears all current observers out of this instance
   */
  public void clearObservers() {
    observers.removeAllElements();
  }

  /**
   * Enable given filters and disable others.
   * Can be overridden by the subclasses
   * @param filterArray array of Filter elements
   */
  public void enableFilters(FILTER[] filterArray) {
    // A chooser is enabled only if its constant is in the array. An empty array disables all
    // three, and duplicates have no effect.
    Vector filters = new Vector();
    for(int i=0; i<filterArray.length;i++){
      filters.add(filterArray[i]);
    }
    if(filters.contains(FILTER.INSTANSES))
      instanceChooser.setEnabled(true);
    else
      instanceChooser.setEnabled(false);
    if(filters.contains(FILTER.PROFILES))
      profileChooser.setEnabled(true);
    else
      profileChooser.setEnabled(false);
    if(filters.contains(FILTER.OUTPUTS))
      outputChooser.setEnabled(true);
    else
      outputChooser.setEnabled(false);
  }

  protected ListCellRenderer getListCellRenderer(final JComboBox box){
    return new BasicComboBoxRenderer() {
      public Component getListCellRendererComponent(JList list,
          Object value,
          int index,
          boolean isSelected,
          boolean cellHasFocus) {
        if (isSelected) {
          setBackground(list.getSelectionBackground());
          setForeground(list.getSelectionForeground());
        }
        else {
          setBackground(list.getBackground());
          setForeground(list.getForeground());
        }
        setFont(list.getFont());
        // Null and Icon values render as empty text. Other values are shown through toString,
        // shortened by trim.
        setText(isValidValue(value)?this.trim(value.toString(),box):"");

        return this;
      }
      
      private boolean isValidValue(Object value){
        return value == null || value instanceof Icon?false:true;
      }
      
      // cuts leading characters until the text fits, then prefixes "..."
      private String trim(String orig, JComboBox box){
        // The limit is in pixels, measured with the editor's font rather than the list's. The
        // "..." is added after the fit, so the shown text can be slightly wider than 150.
        int lim = 150;
        Component editor = box.getEditor().getEditorComponent();
        FontMetrics metrics = editor.getFontMetrics(editor.getFont());
        if(metrics.stringWidth(orig) >lim){
          int step = 1;
          // Drops one leading character per pass, so the end of a long ID stays visible.
          for(; metrics.stringWidth(orig) > lim; orig=orig.substring(step, orig.length())){}
          orig = "..." + orig;
        }
        
        return orig;
      }
    };
  }
}

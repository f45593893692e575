/*
 * Builds a Swing panel for one tool parameter whose value comes from one of three sources: a fixed
 * control where the user enters the value directly, a column picked from a combo box of column
 * names, or extra options the caller supplies. Every construct overload ends in the six-argument
 * version. That version wraps each option's control and stacks the controls as cards in a
 * CardLayout panel, with a selector combo box beside it whose choice flips the visible card. With
 * only a fixed control and no columns or extra options, no selector is built and box stays null,
 * which the query methods treat as fixed mode. createValue reads the options' values and packs
 * them into a MultiValue with the selected mode: -1 for fixed, -2 for parameterized, otherwise an
 * index into additionalOptions.
 */
package webtool.data;

import com.ellelia.data.DataSource;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.GuiConstants;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * This class provides a visual representation of tool parameters that allow them to be dynamic. It combines 2 controls
 * and lets the user select which one to use to get the parameter's value.  Configuration options may be provided.
 *
 *
 */
public abstract class DualControl extends JPanel
{
  /**
   * Constructor
   */
  public DualControl()
  {
  }

  /**
   * The anchor is read only while construct and wrapComponent lay out components, so it must be
   * set before construct to have any effect.
   */
  protected void setAnchor(int anchor)
  {
    // Only GridBagConstraints.WEST is stored; any other argument leaves the current anchor,
    // NORTHWEST by default, unchanged.
    if (anchor == GridBagConstraints.WEST)
    {
      this.anchor = anchor;
    }
  }

  protected void construct(DualControlOption fixedControl,
                           Vector additionalOptions,
                           int selectedMode)
  {
    // No column names are passed, so no parameterized option is offered; the selector then holds
    // the fixed option plus the additional options.
    construct(fixedControl,
              null,
              additionalOptions,
              null,
              false,
              selectedMode);
  }

  protected void construct(Component fixedControl,
                           String selectedColumn,
                           DataSource source,
                           boolean useOptionsButton,
                           boolean setParameterized)
  {
    // A null source gives a null name list, which later means no parameterized option and no
    // column combo box.
    java.util.List<String> allColumnNames = null;
    if (source != null)
    {
      allColumnNames = source.getColumnNames();
    }
    construct(fixedControl,
              selectedColumn,
              useOptionsButton,
              setParameterized,
              allColumnNames);
  }

  protected void construct(Component fixedControl,
                           String column,
                           boolean useOptionsButton,
                           boolean setParameterized,
                           List<String> allColumnNames)
  {
    // Wraps the plain component in an option that returns that same component; calling getValue on
    // that option throws, so createValue cannot be used with it.
    DualControlOption option = createPredefinedFixedOption(fixedControl);
    construct(option,
              column,
              useOptionsButton,
              setParameterized,
              allColumnNames);
  }

  protected void construct(DualControlOption fixedControl,
                           String selectedColumn,
                           boolean useOptionsButton,
                           boolean setParameterized,
                           List<String> allColumnNames)
  {
    // Turns the flag into a mode code: true selects the parameterized option (-2), false the fixed
    // one (-1).
    construct(fixedControl,
              selectedColumn,
              null,
              allColumnNames,
              useOptionsButton,
              setParameterized ? -2 : -1);
  }

  /**
   * Initializes a new instance of the class with 2 components; one fixed and the other whose value can be
   * parameterized, as an optional set of additional options (perhaps predefined values or more parameterized values, etc).
   *
   * @param	fixedControl		the first component.  This one allows a user to enter a value directly.
   * @param	selectedColumn		the name associated with the current value
   * @param	additionalOptions	any other value controls that may be interesting
   * @param	allColumnNames		column names from the table
   * @param	useOptionsButton	whether an options button is desired
   * @param	selectedMode		-1 for the fixed option, -2 for the parameterized option, otherwise the index of an additional option
   *
   */
  protected void construct(DualControlOption fixedControl,
                           String selectedColumn,
                           Vector additionalOptions,
                           List<String> allColumnNames,
                           boolean useOptionsButton,
                           int selectedMode)
  {
    this.additionalOptions = additionalOptions;
    this.fixedOption = fixedControl;
    // The option is always created but its control is built only if it is added below, so
    // columnNames stays null when there are no column names.
    paramOption = createParameterizedOption(allColumnNames,
                                            selectedColumn,
                                            useOptionsButton);

    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    setLayout(bag);
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = .1;
    c.weighty = 0;
    // Uses whatever anchor is current at this point, which is why setAnchor has to come first.
    c.anchor = anchor;
    c.insets.left = 2;
    c.insets.right = 2;
    c.insets.top = 2;
    c.insets.bottom = 2;
    final CardLayout cardLayout = new CardLayout();
    valuePanel = new JPanel(cardLayout);
    final boolean createParamOption = allColumnNames != null &&
                                allColumnNames.size() > 0;
    // The selector is skipped only when there is nothing to choose between: no column names and no
    // additional options.
    if (! createParamOption &&
        (additionalOptions == null || additionalOptions.isEmpty()))
    {
      // This lone control goes in without a wrapper and is added to otherComponents, so
      // setEnabled reaches it.
      final Component fixedComponent = fixedControl.createControl();
      otherComponents.add(fixedComponent);
      valuePanel.add(fixedComponent, fixedControl.getDescription());
    }
    else
    {
      // The first item added to the empty combo box becomes its selection before the listener
      // exists, and CardLayout also shows its first card, so the fixed option starts visible.
      box = new JComboBox();
      addOption(fixedControl, valuePanel);
      if (createParamOption)
      {
        addOption(paramOption, valuePanel);
      }
      if (additionalOptions != null)
      {
        for (Iterator it = additionalOptions.iterator(); it.hasNext();)
        {
          final DualControlOption prov = (DualControlOption)it.next();
          addOption(prov, valuePanel);
        }
      }
      // A selection change fires a DESELECTED event for the old item and then a SELECTED event for
      // the new one, so the new card ends up shown. The card is looked up by the item's toString,
      // which has to match the description that addOption used as the card name.
      box.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          cardLayout.show(valuePanel, e.getItem().toString());
        }
      });
      bag.setConstraints(box, c);
      add(box);
      // Runs after the options are added because it may query the fixed option's control.
      setBoxEnable();
      c.gridx++;
    }
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;

    // Runs after the listener is registered, so a mode other than fixed switches the card as well
    // as the combo box item.
    setSelected(selectedMode);

    bag.setConstraints(valuePanel, c);
    add(valuePanel);
  }
  
  protected void reconstruct(DualControlOption fixedOption,
      						 String column,
      						 List<DualControlOption> additionalOptions,
      						 List<String> allColumnNames,
      						 boolean useOptionsButton,
      						 int selectedMode)
  {
	  // This reuses the combo box that construct made; if construct built no box, the control is
	  // built again by construct, which then makes one.
	  this.additionalOptions = additionalOptions;
	  
	  final boolean createParamOption = allColumnNames != null &&
	  							   allColumnNames.size() > 0;
	  // When there are neither columns nor additional options, the existing box is not rebuilt and
	  // only the selection below is reapplied.
	  if (createParamOption || (additionalOptions != null && !additionalOptions.isEmpty()))
	  {
		  if (box == null)
		  {
			  // No selector exists yet, so the panel is cleared and built from scratch; the list
			  // is copied into a Vector for the older construct signature.
			  removeAll();
			  construct(fixedOption, column,
			            additionalOptions != null ? new Vector(additionalOptions) : null,
			            allColumnNames, useOptionsButton, selectedMode);
			  revalidate();
			  return;
		  }
		  box.removeAllItems();
		  // The fixed option is put back only as a combo box item; its card is still in valuePanel
		  // from the earlier construct.
		  box.addItem(fixedOption);
		  
		  if (createParamOption)
		  {
			  // Builds a new parameterized option. Adding it creates a new column combo box and
			  // reassigns columnNames, which is why the selection is applied right after.
			  paramOption = createParameterizedOption(allColumnNames, column, useOptionsButton);
			  addOption(paramOption, valuePanel);
			  columnNames.setSelectedItem(column);
		  }
		  if (additionalOptions != null)
		  {
			  for (Iterator it = additionalOptions.iterator(); it.hasNext();)
			  {
				  final DualControlOption prov = (DualControlOption)it.next();
				  addOption(prov, valuePanel);
			  }
		  }
		  
		  setBoxEnable();
	  }
	  
	  setSelected(selectedMode);
  }

  private void setBoxEnable()
  {
    // Starts from the subclass's allowOptionChange. If dependOnFixedControl is true, it is ANDed
    // with the enabled state of the fixed option's control, so a disabled fixed control also locks
    // the selector.
    boolean boxEnable = allowOptionChange();
    if (dependOnFixedControl() && fixedOption != null) {
      Component fixedComponent = fixedOption.createControl();
      if (fixedComponent != null)
      {
        boxEnable = boxEnable & fixedComponent.isEnabled();
      }
    }
    box.setEnabled(boxEnable);
  }

  private void setSelected(int selectedMode)
  {
    if (box != null)
    {
      // The mode codes match getSelectedIndex: -1 fixed, -2 parameterized, others index
      // additionalOptions.
      if (selectedMode == -1)
      {
        box.setSelectedItem(fixedOption);
      }
      else
      if (selectedMode == -2)
      {
        box.setSelectedItem(paramOption);
      }
      else
      if (box.getItemCount() > selectedMode && additionalOptions != null)
      {
         DualControlOption selected = (DualControlOption) additionalOptions.get(selectedMode);
         box.setSelectedItem(selected);
      }
    }
  }

  private void addOption(DualControlOption option,
                         JPanel valuePanel)
  {
    box.addItem(option);
    final Component c = option.createControl();
    // The control is recorded so that setEnabled can later enable or disable it along with the
    // panel.
    otherComponents.add(c);
    valuePanel.add(wrapComponent(c), option.getDescription());
  }

  private JPanel wrapComponent(final Component comp)
  {

    GridBagLayout boxBag = new GridBagLayout();
    GridBagConstraints boxConstraints = new GridBagConstraints();
    boxConstraints.fill = GridBagConstraints.HORIZONTAL;
    boxConstraints.gridx = 0;
    // RELATIVE leaves a last cell in the row free, which createParameterizedControl uses for the
    // options button.
    boxConstraints.gridwidth = GridBagConstraints.RELATIVE;
    boxConstraints.weightx = 1.0;
    boxConstraints.weighty = 1.0;
    boxConstraints.anchor = anchor;
    JPanel boxPanel = new JPanel(boxBag);
    boxBag.setConstraints(comp, boxConstraints);
    boxPanel.add(comp);

    return boxPanel;
  }

  private JPanel createParameterizedControl(List<String> allColumnNames,
                                            String selectedColumn,
                                            boolean useOptionsButton)
  {
    // Builds a new column combo box on every call and stores it in columnNames, replacing any
    // earlier one; a null list gives an empty combo box.
    columnNames = new JComboBox(allColumnNames != null?new Vector(allColumnNames):new Vector());
    if (selectedColumn != null && selectedColumn.length() > 0)
    {
      columnNames.setSelectedItem(selectedColumn);
    }
    JPanel boxPanel = wrapComponent(columnNames);
    GridBagLayout boxBag = (GridBagLayout) boxPanel.getLayout();
    // getConstraints returns a copy of the combo box's constraints, so changing it here moves only
    // the button: one column to the right, at natural size, ending the row.
    GridBagConstraints boxConstraints = boxBag.getConstraints(columnNames);
    if (useOptionsButton)
    {
      if (optionsButton == null)
      {
        // One button instance is kept and reused across rebuilds, so listeners added through
        // addOptionsButtonListener stay attached.
        optionsButton = new JButton(GuiConstants.get(NL_OPTIONS));
      }
      boxConstraints.gridx++;
      boxConstraints.weightx = 0.0;
      boxConstraints.fill = GridBagConstraints.NONE;
      boxConstraints.gridwidth = GridBagConstraints.REMAINDER;
      boxBag.setConstraints(optionsButton, boxConstraints);
      boxPanel.add(optionsButton);
    }
    return boxPanel;
  }

  /**
   * Return whether this parameter value is parameterized (as opposed to hard-coded)
   *
   * @return	<code>true</code> if parameterized
   */
  public boolean isParameterized()
  {
    boolean bool = false;
    if (box != null)
    {
  	  // Compares by identity against the stored parameterized option; without a selector this is
  	  // always false.
  	  if (box.getSelectedItem() == paramOption)
        bool = true;
    } 
    return bool;
  }

  public boolean isFixed()
  {
    boolean bool = false;
    if (box != null)
    {
  	  if (box.getSelectedItem() == fixedOption)
        bool = true;
    } 
    else
    {
      // Without a selector the lone fixed control is the only source, so the value counts as
      // fixed.
      bool = true;
    }
    return bool;
  }

  /**
   * Return the name associated with this parameter value
   *
   * @return	the column name or <code>null</code>
   */
  public String getColumnName()
  {
    String value = null;
    if (columnNames != null)
    {
      // Gives the selected column even while the fixed or an additional option is the active
      // choice.
      value = (String)columnNames.getSelectedItem();
    }
    return value;
  }

  protected void addOptionsButtonListener(ActionListener l)
  {
    // If no options button was requested at construction, the listener is silently dropped.
    if (optionsButton != null)
    {
      optionsButton.addActionListener(l);
    }
  }

  public void updateColumnNames(ToolControlDataSourceUser user)
  {
    updateColumnNames(user.getColumnNames());
  }

  public void updateColumnNames(DataSource source)
  {
    updateColumnNames(source.getColumnNames());
  }

  public void updateColumnNames(List<String> allColumnNames)
  {
    updateColumnNames(allColumnNames,
                      null);
  }

  public void updateColumnNames(List<String> allColumnNames,
                                String selected)
  {
    // Does nothing when no column combo box was built, that is, when there were no column names at
    // construction.
    if (columnNames == null)
    {
      return;
    }
    if (selected == null)
    {
      // With no explicit choice, the current selection is kept if it is still in the new list.
      selected = (String)columnNames.getSelectedItem();
    }
    // After clearing, the first added item becomes selected automatically, so a name missing from
    // the new list leaves the first column selected.
    columnNames.removeAllItems();
    if (allColumnNames != null)
    {
      for (Iterator it = allColumnNames.iterator(); it.hasNext();)
      {
        Object next = it.next();
        columnNames.addItem(next);
        if (next.equals(selected))
        {
          columnNames.setSelectedItem(next);
        }
      }
    }
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    if (box != null)
    {
      // The selector is enabled only if the subclass also allows switching options.
      box.setEnabled(enabled && allowOptionChange());
    }
    if (columnNames != null)
    {
      columnNames.setEnabled(enabled);
    }
    if (optionsButton != null)
    {
      optionsButton.setEnabled(enabled);
    }
    // Covers every option control added at construction, including the fixed control when there is
    // no selector.
    int count = otherComponents.size();
    for (int i=0; i<count; i++)
    {
      Component c = (Component)otherComponents.elementAt(i);
      c.setEnabled(enabled);
    }
  }

  protected int getSelectedIndex()
  {
    // The default -1 also covers the case with no selector; an option missing from
    // additionalOptions would give -1 from indexOf.
    int index = -1;
    if (box != null)
    {
      DualControlOption selected = (DualControlOption)box.getSelectedItem();
      if (selected != fixedOption)
      {
        if (selected == paramOption)
        {
          index = -2;
        }
        else
        if (additionalOptions != null)
        {
          index = additionalOptions.indexOf(selected);
        }
      }
    }
    return index;
  }

  /**
   * Subclasses can return false to keep the selector disabled, both at construction and in
   * setEnabled.
   */
  public boolean allowOptionChange()
  {
    return true;
  }

  private Vector<TestValue> getAdditionalOptionValues()
  {
    // Returns the values in the same order as additionalOptions, so the mode index also points
    // into this list; with no options the list is empty.
    Vector<TestValue> values = new Vector<TestValue>();
    if (additionalOptions != null)
    {
      final Iterator<DualControlOption> it = additionalOptions.iterator();
      while (it.hasNext())
      {
        values.add(it.next().getValue());
      }
      return values;
    }
    return values;
  }

  /**
   * Creates and returns a value based on what's currently being shown
   *
   * @return	a multi-value
   */
  public MultiValue createValue()
  {
    Vector<TestValue> values = getAdditionalOptionValues();
    // Throws UnsupportedOperationException when the fixed option came from a plain component
    // passed to construct.
    TestValue fixedValue = fixedOption.getValue();
    // Reads the column combo box at the time of the call through the option's getValue.
    ParameterizedTestValue paramValue = (ParameterizedTestValue)paramOption.getValue();
    return createValue(fixedValue, paramValue,
                       values, getSelectedIndex());
  }

  protected MultiValue createValue(TestValue fixed,
                                   ParameterizedTestValue param,
                                   Vector v,
                                   int index)
  {
    // A hook that lets subclasses return their own MultiValue built from the same parts.
    return new MultiValue(fixed, param, v, index);
  }

  private DualControlOption createPredefinedFixedOption(final Component fixedControl)
  {
    DualControlOption fixedOption = new DualControlOption()
    {
      public Component createControl()
      {
        return fixedControl;
      }

      public String getDescription()
      {
        return STR_FIXED;
      }

      public TestValue getValue()
      {
        throw new UnsupportedOperationException(STR_CANNOT_USE_GETVALUE);
      }
    };
    return fixedOption;
  }

  protected DualControlOption createParameterizedOption(final List<String> allColumnNames,
                                                        final String selectedColumn,
                                                        final boolean useOptionsButton)
  {
    return new DualControlOption()
    {
      public Component createControl()
      {
        return createParameterizedControl(allColumnNames, selectedColumn, useOptionsButton);
      }

      public String getDescription()
      {
        return STR_PARAMETERIZED;
      }

      public TestValue getValue()
      {
        // When no column combo box exists there is no selection to read, and the value is built
        // with no column name selected.
        String selected = (DualControl.this.columnNames != null)?(String)DualControl.this.columnNames.getSelectedItem():"";
        return createParameterizedTestValue(selected);
      }
    };
  }

  public ParameterizedTestValue createParameterizedTestValue(String column)
  {
    // Public and overridable, so subclasses can build a different parameterized value for the
    // chosen column.
    return new ParameterizedTestValue(column);
  }

  protected boolean dependOnFixedControl()
  {
    // Subclasses return true to tie the selector's enabled state to the fixed control, as applied
    // in setBoxEnable.
    return false;
  }

  public void addActionListenerForSelection(ActionListener l)
  {
    if (box != null)
    {
      // Without a selector the listener is not registered, since there is nothing to select.
      box.addActionListener(l);
    }
  }

  protected int									anchor = GridBagConstraints.NORTHWEST;
  DualControlOption                 fixedOption;
  private JPanel                                 valuePanel;
  protected JComboBox                          box;
  protected JComboBox                          columnNames;
  /**
   * Holds every control registered by construct and addOption; reconstruct adds to it without
   * clearing.
   */
  private Vector otherComponents = new Vector();
  protected JButton                            optionsButton;
  DualControlOption paramOption;
  protected List<DualControlOption> additionalOptions;
  /**
   * A key looked up through GuiConstants for the options button label.
   */
  private static final String NL_OPTIONS = "options";
  /**
   * The message used by the predefined fixed option when getValue is called on it.
   */
  private static final String STR_CANNOT_USE_GETVALUE = DataConstants.get("cannot.use.getValue.when.fixed.control.is.supplied");
}

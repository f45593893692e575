/*
 * Wizard page for the layout options of a generated test suite: two organization check boxes, a
 * synchronous or asynchronous choice and four asynchronous messaging patterns. The constructor
 * builds the controls from the state's LayoutOptions and places them in two titled sub-panels. It
 * then enables the pattern buttons only if asynchronous is selected, and a listener on the
 * asynchronous button keeps that enablement current. apply copies every control's selection back
 * into the same LayoutOptions object.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;

/**
 * Java class that defines layout options panel.
 */
public class LayoutOptionsPanel extends WizardPanel
{
  //
  // Private consts
  //
  private static final String STR_PARLAY =
    WebtoolConstants.get("parlay");
  private static final String STR_PARLAYX =
    WebtoolConstants.get("parlay.x");
  private static final String STR_SCP =
    WebtoolConstants.get("scp");
  private static final String STR_WSA =
    WebtoolConstants.get("ws.addressing");
  private static final String STR_ORGANIZE_AS_POSITIVE =
    WebtoolConstants.get("organize.as.positive");
  private static final String STR_SORT_TESTS_ALPHABETICALLY =
    WebtoolConstants.get("sort.tests.alphabetically");
  private static final String STR_MESSAGING_PATTERN =
    WebtoolConstants.get("messaging.pattern");
  private static final String STR_ASYNCHRONOUS =
    WebtoolConstants.get("asynchronous");
  private static final String STR_SYNCHRONOUS =
    WebtoolConstants.get("synchronous");
  private static final String STR_TEST_SUITE_ORGANIZATION =
    WebtoolConstants.get("test.suite.organization");

  //
  // Private members.
  //
  private LayoutOptionsState state;

  private JRadioButton syncButton;
  private JRadioButton asyncButton;
  private JRadioButton parlayButton;
  private JRadioButton parlayXButton;
  private JRadioButton scpButton;
  private JRadioButton wsaButton;
  private JCheckBox organizeAsPositiveButton;
  private JCheckBox sortTestsButton;

  /**
   * Construct the new panel.
   *
   * @param state the backing wizard state object
   */
  public LayoutOptionsPanel(LayoutOptionsState state)
  {
    super(new GridBagLayout());

    this.state = state;

    this.initComponents(state.getLayoutOptions());
    this.layoutComponents();
    // This call is needed once at start-up, because the item listener only reacts to later changes
    // of the asynchronous button.
    this.checkAsyncEnabled();
  }

  private void initComponents(LayoutOptions options)
  {
    this.organizeAsPositiveButton = new JCheckBox(
      STR_ORGANIZE_AS_POSITIVE, options.getUnitTests());

    this.sortTestsButton = new JCheckBox(
      STR_SORT_TESTS_ALPHABETICALLY, options.getSortTests());

    // Both buttons are derived from one flag, so exactly one of the pair starts selected.
    this.syncButton = new JRadioButton(
      STR_SYNCHRONOUS, !options.getAsyncTesting());

    this.asyncButton = new JRadioButton(
      STR_ASYNCHRONOUS, options.getAsyncTesting());

    ButtonGroup group = new ButtonGroup();
    group.add(this.syncButton);
    group.add(this.asyncButton);

    // The listener fires on both selection and deselection, so picking synchronous also disables
    // the patterns, since the group then deselects this button.
    this.asyncButton.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        checkAsyncEnabled();
      }
    });

    this.parlayButton = new JRadioButton(
      STR_PARLAY, options.getParlay());
    this.parlayXButton = new JRadioButton(
      STR_PARLAYX, options.getParlayX());
    this.scpButton = new JRadioButton(
      STR_SCP, options.getScp());
    this.wsaButton = new JRadioButton(
      STR_WSA, options.getWsaddressing());
    
    // When several pattern flags are true, the group keeps the first selected button added and
    // deselects the later ones. With parlay and WS-Addressing both true, only parlay stays
    // selected; with none true, no pattern is selected.
    ButtonGroup asyncGroup = new ButtonGroup();
    asyncGroup.add(this.parlayButton);
    asyncGroup.add(this.parlayXButton);
    asyncGroup.add(this.scpButton);
    asyncGroup.add(this.wsaButton);
  }

  private void layoutComponents()
  {
    GridBagLayout bag = (GridBagLayout) this.getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets.left = 2;
    c.insets.right = 2;
    c.insets.top = 2;
    c.insets.bottom = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0;

    // The page's own GridBagLayout also lays out both sub-panels, so each component's constraints
    // are registered on it with setConstraints before the add rather than passed to add.
    JPanel organizePanel = new JPanel(bag);
    organizePanel.setBorder(new TitledBorder(
      STR_TEST_SUITE_ORGANIZATION));

    // REMAINDER puts every control on its own row.
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(this.organizeAsPositiveButton, c);
    bag.setConstraints(this.sortTestsButton, c);
    organizePanel.add(this.organizeAsPositiveButton);
    organizePanel.add(this.sortTestsButton);

    c.weightx = 1;
    bag.setConstraints(organizePanel, c);
    this.add(organizePanel);

    JPanel syncPanel = new JPanel(bag);
    syncPanel.setBorder(new TitledBorder(
      STR_MESSAGING_PATTERN));
    c.weightx = 0;
    bag.setConstraints(this.syncButton, c);
    syncPanel.add(this.syncButton);
    bag.setConstraints(this.asyncButton, c);
    syncPanel.add(this.asyncButton);
    
    // The pattern buttons are indented by 20 pixels to sit under the asynchronous option, and the
    // inset goes back to 2 before the sub-panel itself is registered.
    c.insets.left = 20;
    bag.setConstraints(this.parlayButton, c);
    syncPanel.add(this.parlayButton);
    bag.setConstraints(this.parlayXButton, c);
    syncPanel.add(this.parlayXButton);
    bag.setConstraints(this.scpButton, c);
    syncPanel.add(this.scpButton);
    bag.setConstraints(this.wsaButton, c);
    syncPanel.add(this.wsaButton);

    c.insets.left = 2;
    c.weightx = 1;
    bag.setConstraints(syncPanel, c);
    this.add(syncPanel);
  }

  private void checkAsyncEnabled()
  {
    // Disabled pattern buttons keep their selection, so a pattern chosen earlier survives a switch
    // to synchronous.
    boolean enabled = this.asyncButton.isSelected();
    this.parlayButton.setEnabled(enabled);
    this.parlayXButton.setEnabled(enabled);
    this.scpButton.setEnabled(enabled);
    this.wsaButton.setEnabled(enabled);
  }

  public void apply()
  {
    LayoutOptions options = this.state.getLayoutOptions();
    options.setUnitTests(this.organizeAsPositiveButton.isSelected());
    options.setSortTests(this.sortTestsButton.isSelected());
    options.setAsyncTesting(this.asyncButton.isSelected());
    // The pattern flags are written even when synchronous is chosen, and these setters do not run
    // the one-pattern check that the LayoutOptions constructor runs.
    options.setParlay(this.parlayButton.isSelected());
    options.setParlayX(this.parlayXButton.isSelected());
    options.setScp(this.scpButton.isSelected());
    options.setWsaddressing(this.wsaButton.isSelected());
  }
}

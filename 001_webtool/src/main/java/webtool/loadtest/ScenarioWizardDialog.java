/*
 * Shows a dialog that asks the user to confirm or choose a load test scenario, optionally choosing
 * a configuration first. It previews the selected scenario as a user-distribution graph with its
 * duration and its peak users or hits. The caller passes configs and scenarios as parallel lists:
 * scenarios[i] holds the SettingNodes of the i-th configuration. Changing the configuration
 * refills the scenario box while suppress is set and then redraws, and changing the scenario
 * redraws through onScenarioChanged. getScenario builds the dialog and returns node, which only
 * onOk fills.
 */
package webtool.loadtest;

import com.ellelia.app.App;
import com.ellelia.gui.GraphThumbnail;
import com.ellelia.gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.LoadTestUtil;
import webtool.monkey.Scenario;

public class ScenarioWizardDialog extends OkCancelDialog
{
  private static final String STR_CONFIRM_SCENARIO =
    WebtoolConstants.get("confirm.scenario");

  private static final String STR_PLEASE_CHOOSE_SCENARIO =
    WebtoolConstants.get("please.choose.a.scenario");

  private static final String STR_CONFIGURATION =
    WebtoolConstants.get("configuration");

  private static final String STR_SCENARIO_SPACE =
    WebtoolConstants.get("scenario2");

  private static final String STR_MAX_USERS =
    WebtoolConstants.get("max.users");

  private static final String STR_USER_DISTRIBUTION =
    WebtoolConstants.get("user.distribution");

  private static final String STR_MAX_HITS =
    WebtoolConstants.get("max.hits");

  /**
   * True only while the configuration listener refills scenarioBox, so the item events fired by
   * removeAllItems and addItem are ignored by onScenarioChanged.
   */
  boolean suppress = false;

  JComboBox configBox;

  JComboBox scenarioBox;

  SettingNode node = null;

  SettingNode current = null;

  JPanel graphWrapper;

  JLabel durationLabel;

  JLabel usersLabel;

  ScenariosNode currentConfig;

  /**
   * defaultConfig must be an element of configs, and each scenario list used must be non-empty;
   * otherwise indexOf gives -1 or elementAt(0) fails and the constructor throws.
   */
  public ScenarioWizardDialog(final Vector configs, final Vector[] scenarios, ScenariosNode defaultConfig)
  {
    super(STR_CONFIRM_SCENARIO);
    currentConfig = defaultConfig;

    ((JComponent)getContentPane()).setBorder(new EmptyBorder(4, 4, 4, 4));
    ((BorderLayout)getContentPane().getLayout()).setVgap(10);
    // The prompt appears only when there is something to choose: more than one configuration, or
    // more than one scenario in the first list.
    if (configs.size() > 1 || scenarios[0].size() > 1)
    {
      getContentPane().add(BorderLayout.NORTH, new JLabel(STR_PLEASE_CHOOSE_SCENARIO));
    }

    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.insets.left = 5;
    c.insets.right = 5;
    c.insets.top = 5;
    c.insets.bottom = 5;

    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;

    JPanel p = new JPanel(bag);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.gridwidth = 2;

    int currentIndex = configs.indexOf(currentConfig);

    if (configs.size() > 1)
    {
      configBox = new JComboBox(configs);
      int x = configs.indexOf(defaultConfig);
      configBox.setSelectedIndex(x);
      configBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e)
        {
          ScenariosNode n = (ScenariosNode)configBox.getSelectedItem();
          // A selection change fires a deselect and a select event, and getSelectedItem already
          // holds the new config for both, so this identity check makes the second event a no-op.
          if (n == currentConfig)
            return;
          currentConfig = n;
          int x = configs.indexOf(currentConfig);
          suppress = true;
          try
          {
            scenarioBox.removeAllItems();
            for (int i = 0; i < scenarios[x].size(); i++)
              scenarioBox.addItem(scenarios[x].elementAt(i));
            DefaultMutableTreeNode defaultScenario = currentConfig.getDefaultScenario();
            // With no default the first scenario is chosen; a default missing from the list gives
            // index -1, which clears the selection.
            if (defaultScenario == null)
              scenarioBox.setSelectedIndex(0);
            else
              scenarioBox.setSelectedIndex(scenarios[x].indexOf(defaultScenario));
          }
          finally
          {
            suppress = false;
          }
          // Runs after suppress is reset so current is updated; the explicit redraw below still
          // draws when onScenarioChanged sees no change.
          onScenarioChanged();
          updateScenarioImage(current.getUserObject());
        }
      });

      JPanel spanel = new JPanel(new BorderLayout());
      spanel.add(BorderLayout.WEST, new JLabel(STR_CONFIGURATION));
      spanel.add(BorderLayout.CENTER, configBox);

      bag.setConstraints(spanel, c);
      p.add(spanel);

      c.gridy++;
    }

    // A fresh Vector is used because a JComboBox built from a Vector keeps that Vector as its
    // model storage, so removeAllItems in the config listener would otherwise empty the caller's
    // list.
    Vector v = new Vector();
    for (int i = 0; i < scenarios[currentIndex].size(); i++)
      v.add(scenarios[currentIndex].elementAt(i));
    scenarioBox = new JComboBox(v);

    current = null;
    DefaultMutableTreeNode defaultScenario = currentConfig.getDefaultScenario();
    // The default is matched by identity; if none matches, the box keeps its initial first-item
    // selection, which the fallback below mirrors in current.
    for (int i = 0; i < scenarios[currentIndex].size(); i++)
    {
      Object o = scenarios[currentIndex].elementAt(i);

      SettingNode node = (SettingNode)o;
      if (node == defaultScenario)
      {
        current = node;
        scenarioBox.setSelectedIndex(i);
        break;
      }
    }
    if (current == null)
    {
      current = (SettingNode)scenarios[currentIndex].elementAt(0);
    }

    // Added after the initial selection, so setSelectedIndex above does not trigger a redraw
    // before the graph panel exists.
    scenarioBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e)
      {
        onScenarioChanged();
      }
    });

    JPanel spanel = new JPanel(new BorderLayout());
    // With exactly one configuration and one scenario there is nothing to pick, so a plain label
    // naming the scenario replaces the combo box.
    if (configs.size() == 1 && scenarios[0].size() == 1)
    {
      spanel.add(BorderLayout.WEST, new JLabel(WebtoolConstants.get("scenario.compound", current)));
    }
    else
    {
      spanel.add(BorderLayout.WEST, new JLabel(STR_SCENARIO_SPACE));
      spanel.add(BorderLayout.CENTER, scenarioBox);
    }

    bag.setConstraints(spanel, c);
    p.add(spanel);

    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    c.gridwidth = 1;
    c.gridy++;

    graphWrapper = new JPanel(new BorderLayout());
    graphWrapper.setBorder(new EtchedBorder());

    bag.setConstraints(graphWrapper, c);
    p.add(graphWrapper);

    JPanel box = new JPanel(new GridLayout(2, 1));

    durationLabel = new JLabel("");
    usersLabel = new JLabel("");
    box.add(durationLabel);
    box.add(usersLabel);

    c.gridx = 1;
    bag.setConstraints(box, c);
    p.add(box);

    getContentPane().add(BorderLayout.CENTER, p);

    updateScenarioImage(current.getUserObject());

    App.setHelp((JComponent)getContentPane(), "lttool.htm");

    display();
  }

  protected void onOk()
  {
    node = (SettingNode)scenarioBox.getSelectedItem();
    super.onOk();
  }

  protected void onScenarioChanged()
  {
    // Ignored during a refill; a null selection, as while the box is empty, is ignored too,
    // leaving current unchanged.
    if (suppress)
      return;
    SettingNode n = (SettingNode)scenarioBox.getSelectedItem();
    if (n != null && n != current)
    {
      current = n;
      updateScenarioImage(current.getUserObject());
    }
  }

  /**
   * Accepts either scenario type held by a SettingNode; any other class throws
   * IllegalArgumentException, and null throws NullPointerException at getClass. The thumbnail is
   * replaced and both labels are rewritten.
   */
  protected void updateScenarioImage(Object o)
  {
    int maxX = 0;
    int maxY = 0;
    String maxUsersStr = STR_MAX_USERS;
    JLabel image = null;

    if (o instanceof Scenario)
    {
      Scenario scenario = (Scenario)o;
      maxX = scenario.getDuration();
      maxY = scenario.getMaxUsers();

      Vector[] users = scenario.getUsers();
      GraphThumbnail gt = new GraphThumbnail(users, maxX, STR_USER_DISTRIBUTION);
      image = new JLabel(new ImageIcon(gt.getImage()));
    }
    else if (o instanceof com.ellelia.simulator.Scenario)
    {
      com.ellelia.simulator.Scenario scenario = (com.ellelia.simulator.Scenario)o;
      GraphThumbnail gt = LoadTestUtil.createScenarioImage(scenario);
      image = new JLabel(new ImageIcon(gt.getImage()));
      maxX = (int)scenario.getDurationSec();
      maxY = scenario.getCombinedMaximum();
      // 1 means the scenario controls hits rather than users
      if (scenario.getControlledParameter() == 1)
      {
        maxUsersStr = STR_MAX_HITS;
      }
    }
    else
    {
      throw new IllegalArgumentException(o.getClass().toString());
    }

    graphWrapper.removeAll();
    graphWrapper.add(BorderLayout.CENTER, image);
    String placeHolder = "";
    // Only on the first fill, while the label text is still empty, trailing spaces are appended,
    // so the first texts take more width than later updates.
    if (durationLabel.getText().equals(""))
    {
      placeHolder = "           ";
    }
    durationLabel.setText(WebtoolConstants.get("duration.compound", getTimeString(maxX) + placeHolder));
    usersLabel.setText(maxUsersStr + ": " + maxY + placeHolder);

    graphWrapper.revalidate();
    graphWrapper.repaint();
  }

  public static SettingNode getScenario(final Vector configs, final Vector[] scenarios, ScenariosNode defaultConfig)
  {
    ScenarioWizardDialog wizard = new ScenarioWizardDialog(configs, scenarios, defaultConfig);
    return wizard.node;
  }

  /**
   * Picks a message key by range: under a minute, under an hour, or hours, where leftover seconds
   * are dropped. For example, 65 gives m=1, s=5 and the min.0 key; 75 gives s=15 and the min.10
   * key; 3725 gives h=1, m=2 and the hrs.0 key.
   */
  public static String getTimeString(long seconds)
  {
    if (seconds < 60)
    {
      // Time in seconds (<60s)
      return WebtoolConstants.get("sec.compound", Long.toString(seconds));
    }
    else if (seconds < 3600)
    {
      // Time in minutes (<60m)
      long m = seconds / 60;
      long s = seconds % 60;
      if (s == 0)
      {
        return WebtoolConstants.get("min.compound", Long.toString(m));
      }
      else if (s < 10)
      {
        return WebtoolConstants.get("min.0.compound", Long.toString(m), Long.toString(s));
      }
      else
      {
        return WebtoolConstants.get("min.10.compound", Long.toString(m), Long.toString(s));
      }
    }
    else
    { // Time in hrs (>=60m)
      long h = seconds / 3600;
      long m = (seconds % 3600) / 60;
      if (m == 0)
      {
        return WebtoolConstants.get("hrs.compound", Long.toString(h));
      }
      else if (m < 10)
      {
        return WebtoolConstants.get("hrs.0.compound", Long.toString(h), Long.toString(m));
      }
      else
      {
        return WebtoolConstants.get("hrs.10.compound", Long.toString(h), Long.toString(m));
      }
    }
  }
}

/*
 * Shows and edits one monkey profile: a name field, four radio buttons for the profile type (codes
 * 0 to 3) and a tabbed pane of settings tabs, most of them built lazily by factories. The
 * constructor finds the profile's tree node, the project's MonkeyInfo and whether a path tree
 * exists, which decides if the Paths tab and the path-based types 1 and 2 are offered. Choosing a
 * type calls setMode, which enables or disables the Project, Paths and Links tabs and moves the
 * selection off a tab it disables. apply writes the name, type and every tab that has been built
 * back to the profile and renames the profile in all scenarios.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.Closeable;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.GradientPanel;
import com.ellelia.gui.NameChangeListener;
import com.ellelia.gui.NameChanger;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.LazyJTabbedPane;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NotYetImplementedException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.ConfigurationMatcher;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.SettingNode;
import webtool.loadtest.SettingsNode;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.Scenario;

public class MonkeyProfilePanel extends GradientPanel
  implements Applyable, Lockable, Closeable, NameChanger, ConfigurationMatcher
{
  private static final String STR_NAME        = WebtoolConstants.get("name2");
  private static final String STR_NEW_PROFILE = WebtoolConstants.get("new.profile");
  private static final String STR_TYPE        = WebtoolConstants.get("type3");

  private static final String STR_PROJECT     = WebtoolConstants.get("project");
  private static final String STR_PATHS       = WebtoolConstants.get("paths");
  private static final String STR_MISC        = WebtoolConstants.get("misc");
  private static final String STR_BROWSER     = WebtoolConstants.get("browser");
  private static final String STR_LINKS       = WebtoolConstants.get("links");
  private static final String STR_FORMS       = WebtoolConstants.get("forms");
  private static final String STR_PROFILE     = WebtoolConstants.get("profile");

  /**
   * BorderLayout constraint strings, used with both the add(String, Component) and add(Component,
   * Object) forms.
   */
  private static final String NL_NORTH  = "North";
  private static final String NL_CENTER = "Center";

  SettingNode node;
  MonkeyProfile profile;
  /**
   * Name as of the last apply; apply compares the field against it to rename references in
   * scenarios.
   */
  String oldName;

  JLabel nameLabel;
  JTextField name;

  JLabel typeLabel;
  JRadioButton random;
  JRadioButton fixedPath;
  JRadioButton weighted;
  JRadioButton scripted;

  LazyJTabbedPane tabbedPane;
  MonkeyProjectTab projectTab;
  MonkeyPathsTab pathsTab;
  MonkeyChoicePanel miscTab;
  BrowserPanel     browserTab;
  MonkeyLinksPanel linksTab;
  MonkeyFormsPanel formsTab;

  /**
   * Index of the Paths tab, or -1 when no path tree exists and the tab was not added; setMode and
   * setEnabled test it before touching that tab.
   */
  int pathIndex = -1;

  public MonkeyProfilePanel(final MonkeyProfile profileArg)
  {
    super(new BorderLayout());

    LoadTestTab tab = LoadTestTab.getTab();
    node = tab.getNode(profileArg);
    profile = profileArg;

    // The profile's node sits under a settings node whose parent is the project node; apply walks
    // the same chain.
    ProjectNode pn = (ProjectNode)node.getParent().getParent();

    WebtoolApp app = WebtoolApp.getWebtoolApp();
    MonkeyInfo info = pn.info;

    oldName = profile.getName();

    //create name panel
    JPanel northPanel = new JPanel(new BorderLayout());

    JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));

    nameLabel = new JLabel(STR_NAME);
    namePanel.add(nameLabel);

    name = new JTextField(20);
    name.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        // Selecting the default name on focus lets typing replace it instead of appending to it.
        if (name.getText().startsWith(STR_NEW_PROFILE)) {
          name.selectAll();
        }
      }

      public void focusLost(FocusEvent e) {
        // Leaving the field commits the name, as pressing Enter does below.
        applyName();
      }
    });
    name.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applyName();
      }
    });
    ClipboardUtil.addMenu(name);
    name.setText(profile.getName());
    namePanel.add(name);
    northPanel.add(NL_NORTH, namePanel);

    JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));

    ButtonGroup group = new ButtonGroup();
    typeLabel = new JLabel(STR_TYPE+" ");
    typePanel.add(typeLabel);

    // Random starts selected; the end of the constructor reselects to match the profile's stored
    // type.
    random = new JRadioButton(MonkeyProfile.getTypeString(0), true);
    random.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (random.isSelected()) {
          setMode(0);
        }
      }
    });
    group.add(random);

    fixedPath = new JRadioButton(MonkeyProfile.getTypeString(1), false);
    fixedPath.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (fixedPath.isSelected()) {
          setMode(1);
        }
      }
    });
    group.add(fixedPath);

    weighted = new JRadioButton(MonkeyProfile.getTypeString(2), false);
    weighted.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (weighted.isSelected()) {
          setMode(2);
        }
      }
    });
    group.add(weighted);

    scripted = new JRadioButton(MonkeyProfile.getTypeString(3), false);
    scripted.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (scripted.isSelected()) {
          setMode(3);
        }
      }
    });
    group.add(scripted);

    // Buttons are laid out as random, scripted, fixed path, weighted, not in code order.
    typePanel.add(random);
    typePanel.add(scripted);
    typePanel.add(fixedPath);
    typePanel.add(weighted);

    northPanel.add(NL_CENTER, typePanel);
    add(northPanel, NL_NORTH);

    //create project tab
    projectTab = new MonkeyProjectTab(info, profile);
    App.enableHelp(getRootPane(), "utconfig.htm");
    App.setHelp(projectTab, "utconfig.htm");

    //create tab panel
    tabbedPane = new LazyJTabbedPane(SwingConstants.TOP);
    tabbedPane.checkLockable(true);
    tabbedPane.addTab(STR_PROJECT, projectTab);

    if (app.getWebtoolConsole().getPathTree() != null) {
      pathIndex = tabbedPane.getTabCount();
      // Tab fields filled inside factories stay null until the factory runs, which is why apply,
      // close and setMode test them for null.
      tabbedPane.addLazyTab(STR_PATHS, new ControlFactory() {
        public Component createControl() {
          pathsTab = new MonkeyPathsTab(profile);
          App.setHelp(pathsTab, "utconfig.htm");
          return pathsTab;
        }
      });
    }

    tabbedPane.addLazyTab(STR_MISC, new ControlFactory() {
      public Component createControl() {
        miscTab = new MonkeyChoicePanel(MonkeyProfilePanel.this, info, profile);
        // setMode skips miscTab while it is null, so the new tab copies the current radio
        // selection here.
        if (random.isSelected()) {
          miscTab.setMode(0);
        } else if (fixedPath.isSelected()) {
          miscTab.setMode(1);
        } else if (weighted.isSelected()) {
          miscTab.setMode(2);
        } else if (scripted.isSelected()) {
          miscTab.setMode(3);
        }
        App.setHelp(miscTab, "utconfig.htm");
        return new JScrollPane(miscTab);
      }
    });

    tabbedPane.addLazyTab(STR_BROWSER, new ControlFactory() {
      public Component createControl() {
        browserTab = new BrowserPanel(profile);
        return browserTab;
      }
    });

    tabbedPane.addLazyTab(STR_LINKS, new ControlFactory() {
      public Component createControl() {
        linksTab = new MonkeyLinksPanel(profile);
        App.setHelp(linksTab, "utconfig.htm");
        return linksTab;
      }
    });

    //only add "Forms" tab if there are actually forms to show
    Vector forms = profile.getForms();

    // A null or empty forms vector adds no Forms tab, so formsTab stays null.
    if ((forms != null) && (forms.size() > 0)) {
      tabbedPane.addLazyTab(STR_FORMS, new ControlFactory() {
        public Component createControl() {
          formsTab = new MonkeyFormsPanel(profile);
          setDividerLocation(formsTab.split, 0.5);
          App.setHelp(formsTab, "utconfig.htm");
          return formsTab;
        }
      });
    }


    tabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        Component selected = tabbedPane.getSelectedComponent();

        // Calls grabToolPanel on the project or paths tab when it becomes the selected tab; other
        // tabs trigger nothing.
        if (selected == projectTab) {
          projectTab.grabToolPanel();
        } else if (selected == pathsTab) {
          pathsTab.grabToolPanel();
        }
      }
    });
    add(tabbedPane, NL_CENTER);

    // Without a path tree the path-based types cannot be shown, so the buttons are disabled and a
    // stored type 1 or 2 is downgraded to random, with type 1 also losing its fixed paths.
    if (app.getWebtoolConsole().getPathTree() != null) {
      //select the button matching the profile's path-based type
      if (profile.getType() == 1) {
        fixedPath.setSelected(true);
      } else if (profile.getType() == 2) {
        weighted.setSelected(true);
      }
    } else {
      //no path tree - make sure things are set up appropriately
      fixedPath.setEnabled(false);
      weighted.setEnabled(false);

      if (profile.getType() == 1) {
        profile.clearFixedPaths();
        profile.setType(0);
      } else if (profile.getType() == 2) {
        profile.setType(0);
      }
    }

    if (profile.getType() == 3) {
      scripted.setSelected(true);
    }

    // set mode after we have created other tabs to avoid NPEs
    setMode(profile.getType());

    // pathIndex is valid here, since types 1 and 2 survive only when the Paths tab was added.
    if ((profile.getType() == 1) ||
        (profile.getType() == 2)) {
      tabbedPane.setSelectedIndex(pathIndex);
    } else {
      tabbedPane.setSelectedComponent(projectTab);
      projectTab.grabToolPanel();
    }
  }

  /**
   * sets the divider location and the last divider
   * location on a split pane.
   */

  private void setDividerLocation(JSplitPane split, double location)
  {
    // A null split pane is ignored.
    if (split == null)
      return;

    split.setDividerLocation(location);
    // Records the pixel position the proportional call produced as the last divider location as
    // well.
    split.setLastDividerLocation(split.getDividerLocation());
  }


  public void apply()
  {
    // Commits the name first so profName below holds the uniquified text.
    applyName();

    SettingsNode sn = (SettingsNode)node.getParent();
    ProjectNode pn = (ProjectNode)sn.getParent();
    MonkeyInfo info = pn.info;
    String profName = name.getText().trim();

    // Example: oldName "A" and field "B" call renameProfile("A", "B") on each scenario, then
    // oldName becomes "B" so a second apply renames nothing.
    if (!profName.equals(oldName)) {
      //rename all instances of the profile in scenarios
      Enumeration scenarios = info.getScenarios().elements();

      while (scenarios.hasMoreElements()) {
        Scenario scenario = (Scenario)scenarios.nextElement();
        scenario.renameProfile(oldName, profName);
      }

      oldName = profName;
    }

    // The type comes from the radio buttons; with none of the other three selected it is random.
    if (fixedPath.isSelected()) {
      profile.setType(1);
    } else if (weighted.isSelected()) {
      profile.setType(2);
    } else if (scripted.isSelected()) {
      profile.setType(3);
    } else {
      profile.setType(0);
    }

    // The project tab is always built in the constructor; the lazy tabs are applied only if their
    // factories have run.
    projectTab.apply();

    if (pathsTab != null) {
      pathsTab.apply();
    }

    if (miscTab != null) {
      miscTab.apply();
    }

    if (browserTab != null) {
      browserTab.apply();
    }

    if (linksTab != null) {
      linksTab.apply();
    }

    if (formsTab != null) {
      formsTab.apply();
    }
  }


  public void setMode(int type)
  {
    // Clears raw mode first so links are re-enabled unless case 1 sets raw mode again.
    setRawMode(false);

    if (miscTab != null) {
      miscTab.setMode(type);
    }

    switch (type) {
    case 0:
    case 3:
      tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(projectTab), true);

      // The selection moves off the Paths tab before that tab is disabled.
      if (pathIndex != -1) {
        if (tabbedPane.getSelectedIndex() == pathIndex) {
          tabbedPane.setSelectedComponent(projectTab);
        }

        tabbedPane.setEnabledAt(pathIndex, false);
      }
      break;
    case 1:
      // Raw mode counts if either the misc tab's check box or the stored profile says so; the
      // check box is read only once miscTab exists.
      if (((miscTab != null) && miscTab.rawMode.isSelected()) ||
           profile.getRawMode()) {
        // Selection leaves the Links tab for Paths before setRawMode disables Links.
        if ((pathIndex != -1) && (tabbedPane.getSelectedComponent() == linksTab)) {
          tabbedPane.setSelectedIndex(pathIndex);
        }

        setRawMode(true);
      }

    // Case 1 has no break and falls through here, so both path-based types disable the Project tab
    // and enable Paths; with no Paths tab nothing changes.
    case 2:
      if (pathIndex != -1) {
        if (tabbedPane.getSelectedComponent() == projectTab) {
          tabbedPane.setSelectedIndex(pathIndex);
        }

        tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(projectTab), false);
        tabbedPane.setEnabledAt(pathIndex, true);
      }
      break;
    }
  }

  public void close()
  {
    projectTab.close();

    // The paths tab is closed only if its factory has run.
    if (pathsTab != null) {
      pathsTab.close();
    }
  }

  public String getCloseableName()
  {
    AppLogger.firewall("");
    return STR_PROFILE;
  }

  public void addNameChangeListener(NameChangeListener listener)
  {
    throw new NotYetImplementedException();
  }

  /**
   * Trims the field, falls back to the default new-profile name when empty, then asks the settings
   * node for a unique name, which may differ from the typed one, and writes that back to the
   * field. The profile is renamed only if the result still differs from its current name, and the
   * node's sort is then queued on the event thread from a new thread.
   */
  public void applyName()
  {
    String profName = name.getText().trim();

    if (profName.length() == 0) {
      profName = STR_NEW_PROFILE;
    }

    if (!profName.equals(profile.getName())) {
      SettingsNode sn = (SettingsNode)node.getParent();
      profName = sn.getUniqueName(profName, profile);
      name.setText(profName);

      if (!profName.equals(profile.getName())) {
        profile.setName(profName);

        new Thread() {
          public void run() {
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                sn.sort();
              }
            });
          }
        }.start();
      }
    }
  }


  //lock all gui elements
  public void lock()
  {
    // Uses this class's setEnabled, which also keeps fixed path and weighted off when there is no
    // Paths tab.
    setEnabled(false);
    tabbedPane.lock();
  }

  //unlock all gui elements
  public void unlock()
  {
    setEnabled(true);
    tabbedPane.unlock();
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    nameLabel.setEnabled(enabled);
    name.setEnabled(enabled);
    typeLabel.setEnabled(enabled);
    random.setEnabled(enabled);
    // The path-based buttons are enabled only when a Paths tab exists.
    fixedPath.setEnabled(enabled && (pathIndex != -1));
    weighted.setEnabled(enabled && (pathIndex != -1));
    scripted.setEnabled(enabled);
  }


  public boolean matches(Object other)
  {
    // Matches by identity on this panel's tree node or its profile only.
    if ((other == node) ||
        (other == profile)) {
      return true;
    }

    return false;
  }

  public void setRawMode(boolean rawMode)
  {
    // Raw mode disables the shared tools panel instance, if one exists, and the Links tab and its
    // content; false re-enables them.
    if (MonkeyToolsPanel.instance != null) {
      MonkeyToolsPanel.instance.setEnabled(!rawMode);
    }

    if (linksTab != null) {
      linksTab.setEnabled(!rawMode);
    }

    tabbedPane.setEnabledAt(tabbedPane.indexOfTab(STR_LINKS), !rawMode);
  }
}

package webtool.starter.view;

import com.ellelia.gui.PopupUtil;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.starter.Starter;
import com.ellelia.starter.StarterLocator;
import com.ellelia.starter.view.StarterLocatorView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolApp;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.sim.view.tree.LoadTestTreeModel;
import webtool.starter.WebtoolStarter;

/**
 * WebtoolStarterLocatorView consists of the Starter list with a popup menu for
 * adding starters to the machine list and viewing the log. Synchronization is
 * confirmed by the user before it is done.
 */
public class WebtoolStarterLocatorView extends StarterLocatorView {
  /**
   * Starter-specific labels come from WebtoolStarterConstants. The view classes it opens get their
   * table labels from WebtoolConstants.
   */
  private static final String STR_ADD_MACHINE_LIST = WebtoolStarterConstants.getString("add.to.machine.list");
  private static final String STR_WARNING = WebtoolStarterConstants.getString("warning");
  private static final String STR_PROCEED = WebtoolStarterConstants.getString("proceed2");
  private static final String STR_CANCEL = WebtoolStarterConstants.getString("cancel");
  private static final String STR_VIEW_LOG = WebtoolStarterConstants.getString("view.log2");

  /**
   * Extends the inherited starter table with a right-click menu and a two-step confirmation before
   * synchronizing. The menu adds selected starters as machine nodes to the load test tree model
   * and offers the log view. synchronize first opens a confirmation dialog listing all starters to
   * be synchronized. On proceed, starters whose version string differs from the application
   * version are gathered. If there are any, a second dialog lists them before the inherited
   * synchronize runs. If there are none, it runs at once. Both dialogs close on cancel without
   * synchronizing.
   */
  public WebtoolStarterLocatorView(StarterLocator locator) {
    super(locator);

    // Both press and release are checked because platforms differ on which mouse event is the
    // popup trigger.
    startersT.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        processPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
        processPopup(e);
      }

      protected void processPopup(MouseEvent e) {
        // No menu is shown while the view is locked.
        if (e.isPopupTrigger() && !isLocked) {
          JPopupMenu menu = getPopupMenu();
          if (menu != null) {
            PopupUtil.show(menu, startersT, e.getX(), e.getY());
          }
        }
      }
    });
  }

  /**
   * A new menu is built on every popup, so its enabled state reflects the selection at the moment
   * the menu opens.
   */
  protected JPopupMenu getPopupMenu() {
    JPopupMenu menu = new JPopupMenu();

    JMenuItem addToMachineList = new JMenuItem(STR_ADD_MACHINE_LIST);
    addToMachineList.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        /** set machines list **/
        Vector selectedStarters = getSelectedStarters();
        for (Iterator iter = selectedStarters.iterator(); iter.hasNext();) {
          Starter s = (Starter) iter.next();
          if (s.getProcessState() != 1) {
            iter.remove();
          }
        }

        // The load test tree model is taken from the shared LoadTestTab tab, and each node
        // receives a vector holding the host followed by the server port.
        LoadTestTreeModel model = (LoadTestTreeModel) LoadTestTab.getTab().getTree().getModel();
        for (Iterator iter = getSelectedStarters().iterator(); iter.hasNext();) {
          Starter s = (Starter) iter.next();
          Vector args = new Vector();
          args.add(s.getHost());
          // The port is boxed as an Integer so it can be stored in the argument vector.
          args.add(new Integer(s.getServerPort()));
          model.addMachinesNode(args);
        }
      }
    });
    menu.add(addToMachineList);

    menu.addSeparator();

    menu.add(getLogMenuItem(STR_VIEW_LOG));

    // The same iterator is used for both checks. hasNext does not consume an element, so the loop
    // below still visits every selected starter.
    Iterator iter = getSelectedStarters().iterator();
    if (iter.hasNext()) {
      addToMachineList.setEnabled(true);
    } else {
      addToMachineList.setEnabled(false);
    }
    while (iter.hasNext()) {
      Starter s = (Starter) iter.next();
      // "Add to machine list" is enabled only when at least one starter is selected and every
      // selected starter reports running.
      if (!s.running()) {
        addToMachineList.setEnabled(false);
        break;
      }
    }
    return menu;
  }

  /**
   * The application name and version string are read at call time and passed on, so each dialog
   * compares against the version currently running.
   */
  protected void synchronize(Vector starters) {
    String appName = WebtoolApp.getWebtoolApp().getName();
    String appVersion = WebtoolApp.getWebtoolApp().getVersionObject().toString();
    confirmSynchronize(starters, appName, appVersion);
  }

  /**
   * Opens the first dialog, which lists all the given starters. Proceed collects the mismatching
   * starters and moves on to the second step, and cancel closes the dialog without synchronizing.
   */
  protected void confirmSynchronize(final Vector starters, final String appName, final String appVersion) {
    final IndependentModalDialog warningDialog = IndependentModalDialog.buildInstance(this, STR_WARNING);
    SynchronizeConfirmationView warningView = new SynchronizeConfirmationView(starters, appName, appVersion);
    warningDialog.getContentPane().setLayout(new BorderLayout());
    warningDialog.getContentPane().add(warningView, BorderLayout.CENTER);

    JButton proceedBtn = new JButton(STR_PROCEED);
    proceedBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Vector diffStarters = new Vector();
        for (Enumeration enumr = starters.elements(); enumr.hasMoreElements();) {
          WebtoolStarter starter = (WebtoolStarter) enumr.nextElement();
          // Versions are compared as exact strings. For example, starters at "2.1", "2.0" and
          // "2.1" against an application at "2.1" yield one mismatching starter.
          if (!starter.getVersion().equals(appVersion)) {
            diffStarters.addElement(starter);
          }
        }
        // The first dialog is disposed before the second step, so only one warning dialog is open
        // at a time.
        warningDialog.dispose();
        confirmVersionMismatch(diffStarters, appName, appVersion);
        return;
      }
    });
    JButton cancelBtn = new JButton(STR_CANCEL);
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        warningDialog.dispose();
      }
    });
    JPanel controlPanel = new JPanel();
    controlPanel.add(proceedBtn);
    controlPanel.add(cancelBtn);

    warningDialog.getContentPane().add(controlPanel, BorderLayout.SOUTH);
    warningDialog.displayCenter(this);
  }

  protected void confirmVersionMismatch(Vector diffStarters, final String appName, final String appVersion) {
    // With an empty vector no second dialog is shown and synchronization starts immediately.
    if (diffStarters.size() > 0) {
      final IndependentModalDialog warningDialog = IndependentModalDialog.buildInstance(this, STR_WARNING);
      AppOrVersionMismatchView warningView = new AppOrVersionMismatchView(diffStarters, appName, appVersion);
      warningDialog.getContentPane().setLayout(new BorderLayout());
      warningDialog.getContentPane().add(warningView, BorderLayout.CENTER);

      JButton proceedBtn = new JButton(STR_PROCEED);
      proceedBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The qualified super call reaches the inherited synchronize. Calling synchronize
          // unqualified would reach this class's override and restart the confirmation. The
          // selection is read again when the button is pressed.
          WebtoolStarterLocatorView.super.synchronize(getSelectedStarters());
          warningDialog.dispose();
          return;
        }
      });
      JButton cancelBtn = new JButton(STR_CANCEL);
      cancelBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          warningDialog.dispose();
        }
      });
      JPanel controlPanel = new JPanel();
      controlPanel.add(proceedBtn);
      controlPanel.add(cancelBtn);

      warningDialog.getContentPane().add(controlPanel, BorderLayout.SOUTH);
      warningDialog.displayCenter(this);
    } else {
      // No starter differs in version, so the inherited synchronize runs on the current selection
      // without further prompting.
      super.synchronize(getSelectedStarters());
    }
  }
}

/*
 * Shows the hosts of starters found by a StarterLocator in a list and lets the user select some
 * and add them through a StarterWizard. The view registers itself as a locator listener, so each
 * starter found is appended to the list unless its host is already shown. The list model holds
 * host strings only. getSelectedStarters maps the selected hosts back to locator starters. Refresh
 * clears the list and starts a new locating run on the Swing event thread. lock and unlock enable
 * or disable the list and both buttons together.
 */
package webtool.starter.view;

import com.ellelia.gui.GradientPanel;
import com.ellelia.starter.Starter;
import com.ellelia.starter.StarterLocator;
import com.ellelia.starter.StarterLocatorListener;
import com.ellelia.starter.view.CommonStarterView;
import com.ellelia.starter.view.StarterController;
import com.ellelia.starter.view.StarterLocatorAction;
import com.ellelia.util.VectorUtil;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import webtool.starter.view.wizard.StarterWizard;

/**
 * Shows the list of located starters, from which the user can select and add
 * them.
 */
public class WebtoolStarterListView extends GradientPanel implements CommonStarterView, StarterLocatorListener {
  private static final String STR_MAKE_SELECTION = WebtoolStarterConstants.getString("make.selection.and.click.add");
  private static final String STR_ADD = WebtoolStarterConstants.getString("add");
  private static final String STR_REFRESH = WebtoolStarterConstants.getString("refresh");

  /**
   * Built in the constructor after the controller, because the wizard receives both this view and
   * that controller.
   */
  private StarterWizard wizard;

  private StarterLocator locator;

  private StarterController controller;

  /**
   * The list's model holds host strings rather than Starter objects, which is why selections are
   * matched back by host.
   */
  private JList theList;

  private DefaultListModel model;

  private JButton add;

  private JButton refresh;

  public WebtoolStarterListView(StarterLocator locator) {
    this.locator = locator;
    // Registering before init means foundStarter can add hosts even while a locating run started
    // by refreshModel is still in progress.
    locator.addListener(this);

    controller = new StarterController(this);
    wizard = new StarterWizard(this, controller);

    init();
  }

  private void init() {
    setLayout(new BorderLayout(0, 3));

    add = new JButton(STR_ADD);
    add.setMargin(new Insets(2, 7, 2, 7));
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // doAdd runs on a new thread so the event dispatch thread stays free to repaint while
        // adding proceeds.
        new Thread() {
          public void run() {
            wizard.doAdd();
          }
        }.start();
      }
    });

    refresh = new JButton(STR_REFRESH);
    refresh.setMargin(new Insets(2, 7, 2, 7));
    refresh.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Passing true always clears the list and starts a fresh locating run, even when the
        // locator already has starters.
        refreshModel(true);
      }
    });

    JPanel topPanel = new JPanel(new BorderLayout());
    JPanel buttonPanel = new JPanel(new BorderLayout());
    buttonPanel.add(add, BorderLayout.WEST);
    buttonPanel.add(refresh, BorderLayout.EAST);

    topPanel.add(new JLabel(STR_MAKE_SELECTION), BorderLayout.CENTER);
    topPanel.add(buttonPanel, BorderLayout.EAST);

    add(topPanel, BorderLayout.NORTH);

    initList();
    add(theList, BorderLayout.CENTER);
  }

  private void initList() {
    model = new DefaultListModel();
    theList = new JList(model);
    // The border is borrowed from a fresh text field so the list looks like an input box under the
    // current look and feel.
    theList.setBorder(new JTextField().getBorder());
    // Passing false reuses starters the locator already holds and locates only when it has none.
    refreshModel(false);
  }

  /**
   * Every locator starter whose host is among the selected strings is collected. If two starters
   * share a host, both are returned, and an empty selection returns an empty vector.
   */
  public Vector getSelectedStarters() {
    Vector starters = new Vector();
    Vector selections = VectorUtil.toVector(theList.getSelectedValues());
    Vector allStarters = locator.getStarters();
    for (Iterator iter = allStarters.iterator(); iter.hasNext();) {
      Starter starter = (Starter) iter.next();
      if (selections.contains(starter.getHost())) {
        starters.add(starter);
      }
    }
    return starters;
  }

  public void updateStartersView() {
  }

  /**
   * The model is cleared first in both branches. For example, with relocate false and two starters
   * held, the list shows their two hosts. With relocate true or zero starters held, the list stays
   * empty until foundStarter adds hosts.
   */
  private void refreshModel(boolean relocate) {
    model.removeAllElements();
    if (!relocate && (locator.getStarters().size() > 0)) {
      Vector starters = locator.getStarters();
      for (Iterator iter = starters.iterator(); iter.hasNext();) {
        Starter starter = (Starter) iter.next();
        model.addElement(starter.getHost());
      }
    } else {
      final WebtoolStarterListView thisView = this;
      // invokeLater defers the locator action to the event dispatch thread, after the current
      // event finishes.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          StarterLocatorAction.create(locator, thisView).start(thisView);
        }
      });
    }
  }

  public void foundStarter(Starter starter) {
    // Comparing by host keeps the list free of duplicate hosts when a starter is reported more
    // than once.
    if (!model.contains(starter.getHost())) {
      model.addElement(starter.getHost());
    }
  }

  /**
   * Overridden so that disabling the panel also disables its child list and buttons, which
   * setEnabled on a container does not do by itself.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    theList.setEnabled(enabled);
    add.setEnabled(enabled);
    refresh.setEnabled(enabled);
  }

  public void lock() {
    setEnabled(false);
  }

  public void unlock() {
    setEnabled(true);
  }
}

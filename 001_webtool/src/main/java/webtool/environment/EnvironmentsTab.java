package webtool.environment;

import com.ellelia.app.App;
import com.ellelia.gui.ConsoleComponent;
import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import webtool.app.WebtoolApp;
import webtool.environment.gui.EnvironmentConfigurationPanel;
import webtool.gui.WebtoolConsole;
import webtool.gui.docking.DockingViewConstants;

/**
 * The console tab that shows the environments of the selected test suite. It is shown while a
 * test with environments is selected.
 */
public class EnvironmentsTab {

  private static final String NL_NAME = DockingViewConstants.ENVIRONMENTS_VIEW;

  private static EnvironmentsTab tab;

  private final WebtoolConsole console;
  private final JPanel panel = new JPanel(new BorderLayout());
  private final ConsoleComponent component;
  private EnvironmentConfiguration configuration;
  private boolean visible = false;

  private EnvironmentsTab(WebtoolConsole console) {
    this.console = console;
    this.component = new ConsoleComponent(NL_NAME, null, panel, NL_NAME);
  }

  /**
   * @return the tab of the console, made when first asked for; null while there is no console
   */
  public static synchronized EnvironmentsTab getTab() {
    if (tab == null) {
      WebtoolApp app = (WebtoolApp) App.getApp();
      WebtoolConsole console = app == null ? null : app.getWebtoolConsole();
      if (console != null) {
        tab = new EnvironmentsTab(console);
      }
    }
    return tab;
  }

  /**
   * Shows the environments of the configuration; null shows none.
   */
  public void setConfiguration(final EnvironmentConfiguration config) {
    configuration = config;
    SwingUtil.invokeSoonest(new Runnable() {
      public void run() {
        panel.removeAll();
        if (config != null) {
          panel.add(new EnvironmentConfigurationPanel(config), BorderLayout.CENTER);
        }
        panel.revalidate();
        panel.repaint();
      }
    });
  }

  public EnvironmentConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Adds the tab to the console or takes it away.
   */
  public void setVisible(final boolean visible) {
    if (this.visible == visible) {
      return;
    }
    this.visible = visible;
    SwingUtil.invokeSoonest(new Runnable() {
      public void run() {
        if (visible) {
          console.insertTab(component);
        } else {
          console.removeTab(NL_NAME);
        }
      }
    });
  }

  public boolean isVisible() {
    return visible;
  }
}

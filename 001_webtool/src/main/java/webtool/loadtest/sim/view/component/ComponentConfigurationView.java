/*
 * Holds the configuration panel for the simulator's current prototype runnable. `reload` puts into
 * the centre either the view the prototype supplies, or a label saying the component is not
 * configurable, or a label describing why the supplied view failed. For `LoadTestRunnable`
 * prototypes `reload` changes nothing. `apply`, `canApply` and `redraw` forward to the current
 * panel when one exists. The constructor calls `reload` only when the configuration has a
 * component factory holding a component.
 */
package webtool.loadtest.sim.view.component;

import com.ellelia.gui.Redrawable;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.SimApiException;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.view.SimRunnableConfigView;
import com.ellelia.simulator.api.view.SimRunnableConfigViewProvider;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import webtool.loadtest.LoadTestRunnable;
import webtool.loadtest.sim.view.LoadTestProfilesView;

/**
 * Configuration view for SimRunnable component
 */
public class ComponentConfigurationView extends ApplyableView implements Redrawable {

  /**
   * Globalized strings
   */
  private static final String STR_COMPONENT_NOT_CONFIGURABLE = ResourceBundleManager
      .getString("this.component.not.configurable"); //$NON-NLS-1$

  /**
   * Simulator configuration
   */
  protected SimulatorConfiguration simConfig;
  /**
   * Runnable configuration view
   */
  protected SimRunnableConfigView runnableView;

  /**
   * Parent profiles view
   */
  protected LoadTestProfilesView parentView;

  /**
   * Constructor
   * 
   * @param simConfig SimulatorConfiguration instance
   * @param parentView LoadTestProfilesView instance
   */
  public ComponentConfigurationView(SimulatorConfiguration simConfig, LoadTestProfilesView parentView) {
    this.simConfig = simConfig;
    this.parentView = parentView;
    // create runnable view if needed
    ComponentFactory componentFactory = simConfig.getComponentFactory();
    // Without a factory or component, `runnableView` stays null, so `canApply` returns null and
    // `apply` and `redraw` do nothing until `reload` is called.
    if (componentFactory != null && componentFactory.getComponent() != null) {
      reload();
    }
  }

  /**
   * Returns the runnable config view
   * 
   * @return SimRunnableConfigView
   */
  public SimRunnableConfigView getRunnableConfigView() {
    return runnableView;
  }

  /**
   * Will reload the view
   */
  public void reload() {
    // Set the layout to border
    setLayout(new BorderLayout());

    SimRunnable prototype = simConfig.getPrototype();

    // For a `LoadTestRunnable` prototype the existing panel is neither removed nor replaced.
    if (!(prototype instanceof LoadTestRunnable)) {
      // remove the old one (may be null)
      if (runnableView != null)
        this.remove(runnableView);

      // Determine if we should create the provided view or a dummy view.
      if (prototype instanceof SimRunnableConfigViewProvider) {
        SimRunnableConfigViewProvider viewProvider = (SimRunnableConfigViewProvider) prototype;
        try {
          runnableView = viewProvider.getConfigView();
          // A null view is turned into an exception so it reaches the same error panel as a
          // failure thrown by the provider; catching Throwable also covers errors raised by the
          // provider's code.
          if (runnableView == null) {
            String NL_NULL = "null"; //$NON-NLS-1$
            throw new SimApiException(NL_NULL);
          }
        }
        catch (final Throwable t) {
          // The error text is the localized message with the caught throwable's message from
          // `ExceptionUtil` inserted.
          final String err = ResourceBundleManager.getString(
              "component.configuration.view.error", new Object[] {ExceptionUtil.getMessage(t)}); //$NON-NLS-1$
          runnableView = new SimRunnableConfigView() {
            @Override
            public void init() {
              JLabel label = new JLabel(err, SwingConstants.CENTER);
              setLayout(new BorderLayout());
              add(label, BorderLayout.CENTER);
            }
          };
          runnableView.init();
        }
      }
      else {
        runnableView = new SimRunnableConfigView() {
          @Override
          public void init() {
            JLabel label = new JLabel(STR_COMPONENT_NOT_CONFIGURABLE, SwingConstants.CENTER);
            setLayout(new BorderLayout());
            add(label, BorderLayout.CENTER);
          }
        };
        runnableView.init();
      }
      this.add(runnableView, BorderLayout.CENTER);
    }
  }

  /**
   * Implements ApplyableView.canApply().
   */
  public String canApply() {
    // Returns null when there is no panel; otherwise the panel's own answer is passed through
    // unchanged.
    return (runnableView == null) ? null : runnableView.canApply();
  }

  /**
   * Implements ApplyableView.apply().
   */
  public void apply() {
    if (runnableView != null) {
      runnableView.apply();
    }
  }

  /**
   * @see com.ellelia.gui.Redrawable#redraw()
   */
  public void redraw() {
    if (runnableView != null) {
      runnableView.redraw();
    }
  }
}

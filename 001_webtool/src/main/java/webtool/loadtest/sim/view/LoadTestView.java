/*
 * Builds the tabbed panel shown while a load test runs and connects it to the simulator's output
 * collection coordinator. init picks or creates the view configuration and registers the log,
 * snapshot and progress views as coordinator observers, recording them in occObservers. When
 * WebtoolApp.isELT() is true, the graph tab holds a replaceable container fed by a snapshot
 * collector; otherwise it holds a single CombinedProgressView. simulatorStateChanged opens the
 * stop-sequence dialog for state 40, and for state 50 it closes that dialog and deregisters the
 * recorded observers. Log messages reach update, which copies their text to the application
 * message log.
 */
package webtool.loadtest.sim.view;

import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.simulator.OutputCollectionCoordinator;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.logger.view.LogView;
import com.ellelia.simulator.logger.view.LogViewMessage;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.SimulatorStoppingDialog;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.FixedSizeStack;
import com.ellelia.util.UniqueNameProvider;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.FirewallIndicator;
import webtool.gui.MessageLog;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.sim.LoadTestSnapshot;
import webtool.loadtest.sim.view.progress.ProgressViewContainerConfig;
import webtool.loadtest.sim.view.progress.ProgressViewContainerLayout;
import webtool.loadtest.sim.view.stop.LoadTestStopSequenceDialog;

/**
 * View displayed during the simulation
 *  
 */
public class LoadTestView extends ApplyableView implements Observer {
  private static final String STR_GRAPH = WebtoolConstants.get("graph");
  private static final String STR_SNAPSHOT = WebtoolConstants.get("snapshot");
  private static final String STR_LOG = WebtoolConstants.get("log");

  protected Simulator sim;

  protected LogView logView;
  protected LoadTestSnapshotView snapshotView;

  /**
   * Embedded simulator views.
   */
  protected Vector views = new Vector();

  /**
   * Observers that init and initProgressContainer add to the coordinator; state 50 walks this list
   * to deregister them, so anything added to the coordinator here must also go in this list to be
   * removed then.
   */
  protected Vector occObservers = new Vector();

  /**
   * Stopping dialog
   */
  protected SimulatorStoppingDialog stoppingDialog;

  /**
   * Display graphs and log.
   */
  protected JTabbedPane tabbedPane = new JTabbedPane();

  /**
   * Tracks whether the log tab currently carries the firewall icon; it is only changed inside the
   * Swing runnables of displayFirewall and clearFirewall.
   */
  protected boolean firewallDisplayed = false;

  protected ProgressViewContainer progressContainer;

  protected JScrollPane progressViewScroll;
  
  protected SnapshotCollector snapshotCollector;

  protected LoadTestViewConfig ltViewConfig;
  
  public LoadTestView(Simulator sim) {
    super();
    this.sim = sim;
    
    init();
  }

  /**
   * Must run before the view is shown, because the tab contents and observers exist only after it.
   */
  protected void init() {
    logView = new LogView(sim);
    logView.addObserver(this);

    snapshotView = new LoadTestSnapshotView();

    // An existing view configuration is reused; a new one is stored back into the simulator
    // configuration, so later changes such as a new progress layout are kept with that
    // configuration.
    if (sim.getConfiguration().getViewConfig() != null) {
      ltViewConfig = (LoadTestViewConfig)sim.getConfiguration().getViewConfig();
    } else {
      ltViewConfig = new LoadTestViewConfig();
      sim.getConfiguration().setViewConfig(ltViewConfig);
    }

    OutputCollectionCoordinator occ = sim.getOutputCollectionCoordinator();

    // Data views
    occ.setSnapshotType(LoadTestSnapshot.class);
    occ.addObserver(logView);
    occ.addObserver(snapshotView);
    occObservers.add(logView);
    occObservers.add(snapshotView);

    // The snapshot collector must exist before initProgressContainer, which hands the collector's
    // snapshot stack to the new container.
    if (WebtoolApp.isELT()) {
      // Start collecting snapshots
      snapshotCollector = new SnapshotCollector();
      
      // Create the progress view container
      ProgressViewContainerConfig progressViewConfig = ltViewConfig.getContainerConfig();
      ProgressViewContainerLayout layout = progressViewConfig.getLayout();
      // A configuration without a saved layout falls back to a default one.
      if (layout == null) {
        layout = new ProgressViewContainerLayout();
      }
      initProgressContainer(layout);
      
      occ.addObserver(snapshotCollector);
    } else {
      CombinedProgressView progressView = new CombinedProgressView(sim, null);
      progressView.init(null);
      occ.addObserver(progressView);
      occObservers.add(progressView);
      // In this branch the scroll pane is built here; in the other branch initProgressContainer
      // builds it, so progressViewScroll is non-null before the tabs are added in either case.
      progressViewScroll = new JScrollPane(progressView, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    tabbedPane.addTab(STR_GRAPH, progressViewScroll);
    tabbedPane.addTab(STR_SNAPSHOT, snapshotView);
    // The log tab is added last; displayFirewall and clearFirewall remove it and append it again,
    // which keeps it in the last position.
    tabbedPane.addTab(STR_LOG, logView);

    setLayout(new BorderLayout());
    add(tabbedPane, BorderLayout.CENTER);
  }
  
  /**
   * Initialize the progress container, replacing any existing one.
   */
  public void initProgressContainer(ProgressViewContainerLayout layout) {
    OutputCollectionCoordinator occ = sim.getOutputCollectionCoordinator();
    
    // The old container is detached from the coordinator and from occObservers so that it stops
    // receiving output and is not deregistered a second time when state 50 arrives.
    if (progressContainer != null) {
      occ.deleteObserver(progressContainer);
      occObservers.remove(progressContainer);
    }

    ProgressViewContainer newContainer = new ProgressViewContainer(this, layout, snapshotCollector.getSnapshots());
    // Saving the layout into the shared configuration makes the chosen layout the one used the
    // next time this view is built.
    ltViewConfig.getContainerConfig().setLayout(layout);

    progressContainer = newContainer;

    occ.addObserver(progressContainer);
    occObservers.add(progressContainer);
    
    // The scroll pane is created only once and is reused for every later container.
    if (progressViewScroll == null) {
      progressViewScroll = new JScrollPane(
          progressContainer,
          JScrollPane.VERTICAL_SCROLLBAR_NEVER,
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    
    // This must be done in either case, so that the viewport of the scroll pane
    // shows the current container.
    progressViewScroll.setViewportView(progressContainer);
  }

  public SimulatorStoppingDialog getStoppingDialog() {
    return stoppingDialog;
  }

  public ProgressViewContainer getProgressViewContainer() {
    return progressContainer;
  }
  
  /**
   * Get the collected snapshots.  Use with care!
   */
  public FixedSizeStack getSnapshots() {
    return snapshotCollector.getSnapshots();
  }

  public Iterator getViews() {
    return views.iterator();
  }

  public Simulator getSimulator() {
    return sim;
  }
  
  /**
   * Stop the load test.
   */
  public void stop() {
    // stop simulator
    sim.stopAndWait();

    // stop progress renderer
    if (progressContainer != null) {
      progressContainer.stop();
    }
  }  

  public void showReport() {
    final Console console = WebtoolApp.getWebtoolApp().getConsole();
    // The report view is built on the calling thread, and only the window registration runs in the
    // Swing runnable.
    final LoadTestReportView reportView = new LoadTestReportView(sim.getOutput(), sim.getConfiguration(), null);
    // Open Results Window.
    try {
      SwingUtil.invokeSoonest(new Runnable() {
        @Override
        public void run() {
          ResultWindowManager rwm = console.getResultWindowManager();
          // make name unique
          UniqueNameProvider nameProvider = new UniqueNameProvider(rwm);
          String reportTitle = sim.getOutput().getID();
          // The report title is made unique against the open result windows, and the output ID is
          // set to the same name so that the stored output and its window title match.
          String newName = nameProvider.getUniqueName(reportTitle, reportView);
          reportView.setName(newName);
          sim.getOutput().setID(newName);

          reportView.showClearMenuItem(false);
          App.setHelp(reportView.getComponent(), "loadtest.htm#1006576");
          rwm.addWindow(reportView.getName(), reportView);

          console.showResults(reportView);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Implements {@link ApplyableView#canApply()}.
   */
  @Override
  public String canApply() {
    return null;
  }

  /**
   * Implement {@link ApplyableView#apply()}.
   */
  @Override
  public void apply() {
  }

  public void simulatorStateChanged(int newState) {
    // Scans the result windows in sorted order for the one that wraps this view. A failed
    // invokeAndWait is logged and the scan continues; the first successful display ends it. The
    // stop-sequence dialog opens whether or not a window was found.
    if (newState == 40) {
      final Console console = App.getAppConsole();
      ResultWindowManager rwm = console.getResultWindowManager();
      Iterator iter = rwm.sorted();
      while (iter.hasNext()) {
        final ResultWindow rw = (ResultWindow)iter.next();
        if (rw.getComponent() == this) {
          try {
            SwingUtil.invokeAndWait(new Runnable() {
              @Override
              public void run() {
                console.showResults(rw);
              }
            });
          } catch (InterruptedException e) {
            AppLogger.logException(e);
            continue;
          } catch (InvocationTargetException e) {
            AppLogger.logException(e);
            continue;
          }
          break;
        }
      }
      this.stoppingDialog = LoadTestStopSequenceDialog.buildLoadTestSequenceDialog(this);
      this.stoppingDialog.displayCenter(this);
      return;
    }
    
    if (newState == 50) {
      // The dialog is only set by state 40, so it may still be null here.
      if (this.stoppingDialog != null) {
        this.stoppingDialog.dispose();
      }      
      
      Scenario scenario = sim.getConfiguration().getCurrentScenario();
      AppLogger.showMessage(WebtoolConstants.get("finished.compound", scenario.getName()));
  
      // deregister observers
      OutputCollectionCoordinator occ = sim.getOutputCollectionCoordinator();
      // Removes every observer recorded in occObservers, so no view receives output after the run
      // has finished.
      for (Iterator iter = occObservers.iterator(); iter.hasNext();) {
        occ.deleteObserver((Observer)iter.next());
      }
  
      // Refresh the tree.
      LoadTestTab.refreshTree();
      return;
    }
  }

  @Override
  public void update(Observable o, Object arg) {
    // Receives messages from logView, the only Observable this view registers with. Content is
    // trimmed before posting, and messages with null content skip the post but are still checked
    // for the firewall type.
    if (arg instanceof LogViewMessage) {
      LogViewMessage message = (LogViewMessage)arg;
      MessageLog appLog =
        WebtoolApp.getWebtoolApp().getWebtoolConsole().getMessageLog(true);
      if (message.getContent() != null) {
        appLog.postMessage(message.getContent().trim());
      }

      if (message.getType().equals("SHOW_FIREWALL")) {
        FirewallIndicator indicator =
          WebtoolApp.getWebtoolApp().getProblemIndicator();
        if (indicator != null) {
          indicator.logFirewall();
        }
      }
    }
  }

  public synchronized void displayFirewall() {

    // Swing can attach an icon to a tab through addTab, so the log tab is removed and added again
    // with the icon and then selected.
    if (!firewallDisplayed) {
      final String NL_FIREWALL = "firewall";

      final Icon firewall =
        WebtoolApp.getWebtoolApp().getIcon(NL_FIREWALL);
      SwingUtil.invokeSoonest(new Runnable() {
        @Override
        public void run() {
          tabbedPane.remove(logView);
          tabbedPane.addTab(STR_LOG, firewall, logView);
          tabbedPane.setSelectedComponent(logView);

          firewallDisplayed = true;
        }
      });


    }

  }

  public synchronized void clearFirewall() {
    if (firewallDisplayed) {
      // Re-adds the log tab without an icon, reversing displayFirewall; this does nothing unless
      // the flag was set.
      SwingUtil.invokeSoonest(new Runnable() {
        @Override
        public void run() {
          tabbedPane.remove(logView);
          tabbedPane.addTab(STR_LOG, logView);
          tabbedPane.setSelectedComponent(logView);

          firewallDisplayed = false;
        }
      });
    }
  }
}

/*
 * Swing panel for choosing which channels of a deployable monitor are shown as counters, and for
 * applying that choice. init inspects the top level of the monitor's root provider. If any child
 * is itself a provider, it shows a tree from ChannelProviderTree; otherwise it shows a table from
 * ChannelProviderTable. Only one of channelsTable and channelsTree is therefore set. apply
 * rebuilds the wrapper's counters, from the table rows or from the monitor's stored selection, and
 * then refreshes the owning DeployableMonitorView.
 */
package com.ellelia.monitor.deployable.view;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.deployable.DeployableCounterWrapper;
import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.ChannelProvider;
import com.ellelia.monitor.deployable.api.ChannelSelection;
import com.ellelia.monitor.deployable.api.DeployableMonitor;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ApplyableView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableModel;

/**
 * Builds view and applies user changes for DeployableMonitors configuration.
 */
public class ChannelProviderView extends ApplyableView {

  private static final String STR_CHANNEL_ID = MonitorConstants.get("channel.id");
 
  protected DeployableMonitorView dmonView;

  protected JTextField graphTitle;
  protected JTable channelsTable;
  protected JTree channelsTree;

  public ChannelProviderView(DeployableMonitorView dmonView) {
    // init reads the monitor through dmonView straight away, so a null view is rejected up front.
    if (dmonView == null)
      throw new IllegalArgumentException();
    this.dmonView = dmonView;
    init();
  }

  protected void init() {
    setLayout(new BorderLayout());
    
    add(getChannelsPanel(), BorderLayout.CENTER);
  }

  protected JPanel getChannelsPanel() {
    DeployableMonitor dmon = dmonView.getMonitorWrapper().getDeployableMonitor();

    // With no monitor, an empty panel is shown and neither table nor tree is created, so apply
    // only refreshes the view.
    if (dmon == null)
      return new JPanel();
    
    ChannelProvider cp = dmon.getChannelProvider();
    boolean isList = true;
    // Only direct children are checked, and an empty provider keeps isList true, which gives a
    // table. For example, JavaTreeMonitor's "Memory" child makes this a tree.
    for (Iterator i = cp.getChannels().iterator(); i.hasNext();) {
      Object o = i.next();
      if (o instanceof ChannelProvider) {
        isList = false;
        break;
      }
    }

    return isList ? getListChannelsPanel(dmon) : getTreeChannelsPanel(dmon);
  }

  protected JPanel getTreeChannelsPanel(DeployableMonitor dmon) {
    JPanel channelsPanel = new JPanel(new BorderLayout());

    ChannelProviderTree providerTree = new ChannelProviderTree();
    channelsTree = providerTree.getTree(dmon);
    // Expands every group so that nested channels are visible without manual clicks.
    providerTree.expandAll();
    
    JScrollPane scroll = new JScrollPane(channelsTree);
    scroll.setPreferredSize(new Dimension(400,300));
    channelsPanel.add(scroll,BorderLayout.CENTER);

    return channelsPanel;
  }

  protected JPanel getListChannelsPanel(DeployableMonitor dmon) {
    JPanel channelsPanel = new JPanel(new BorderLayout());

    channelsTable = new ChannelProviderTable().getTable(dmon);
      
    JScrollPane scroll = new JScrollPane(channelsTable);
    scroll.setPreferredSize(new Dimension(400,300));
    channelsPanel.add(scroll,BorderLayout.CENTER);

    return channelsPanel;
  }

  public JTable getChannelsTable() {
    return channelsTable;
  }

  public JTree getChannelsTree() {
    return channelsTree;
  }
  
  /**
   * Returns null in every case; no condition is checked before apply.
   */
  public String canApply() {
    return null;
  }

  public void apply() {
    // At most one of the two is non-null, because getChannelsPanel builds either the table or the
    // tree.
    if (channelsTable != null)
      applyTable();
    else if (channelsTree != null)
      applyTree();
    
    dmonView.refresh();
  }
  
  protected void applyTable() {
    TableModel model = channelsTable.getModel();
    DeployableMonitor dmon = dmonView.getMonitorWrapper().getDeployableMonitor();
    
    if (dmon == null) {
      Log.general().error("Unexpected value");
      return;
    }

    ChannelSelection chSel = dmon.getChannelSelection();
    
    // The selection and all counters are cleared first, so the result depends only on the table's
    // current rows.
    chSel.clear(); //remove all
    dmonView.getMonitorWrapper().removeAllCounters();

    for (int i = 0; i < model.getRowCount(); i++) {
      // Column 0 of the model holds the Channel and column 1 holds its Boolean check mark, as laid
      // out by ChannelProviderTable.
      Channel ch = (Channel) model.getValueAt(i, 0);
      Boolean sel = (Boolean) model.getValueAt(i, 1);

      if ( sel.booleanValue() ) {
        DeployableCounterWrapper c = new DeployableCounterWrapper(ch);
        c.setID(ch.getId());
        c.setTitle(ch.getName());
        // The counter copies the channel's id, name and state value.
        c.setState(ch.getState().getStateValue());

        dmonView.getMonitorWrapper().addCounter(c);

        // Mark as selected
        dmon.getChannelSelection().selectChannel(ch.getId());
      } else {
        // remove from graph view
        dmonView.getMonitorWrapper().removeCounter(ch.getId());
        
        // unmark as selected
        dmon.getChannelSelection().unselectChannel(ch.getId());
      }
    }
  }
  
  /**
   * Tree nodes write their check marks straight into the monitor's ChannelSelection through
   * ChannelTreeNode.select. Here the selection is therefore kept as is, and only the counters are
   * rebuilt from it.
   */
  protected void applyTree() {
    DeployableMonitor dmon = dmonView.getMonitorWrapper().getDeployableMonitor();
    
    if (dmon == null) {
      Log.general().error("Unexpected value");
      return;
    }

    ChannelSelection chSel = dmon.getChannelSelection();
    
    dmonView.getMonitorWrapper().removeAllCounters();

    for (Iterator i = chSel.getSelectedChannelds(); i.hasNext();) {
      String channelId = (String) i.next();
      Channel ch = dmon.getChannelProvider().getChannel(channelId);
      
      // Selected ids that no longer resolve to a channel get no counter.
      if (ch != null) {
      
        DeployableCounterWrapper c = new DeployableCounterWrapper(ch);
        c.setID(ch.getId());
        c.setTitle(ch.getName());
        c.setState(ch.getState().getStateValue());
  
        dmonView.getMonitorWrapper().addCounter(c);
        
      }
    }
  }

}

package com.ellelia.monitor.deployable.view;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.ChannelProvider;
import com.ellelia.monitor.deployable.api.DeployableMonitor;

import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the channels of a deployable monitor as a table: each row holds a
 * channel (column 0) and whether it is selected for monitoring (column 1,
 * the only editable one).
 */
public class ChannelProviderTable {

  private static final String STR_CHANNELS = MonitorConstants.get("channels");

  public ChannelProviderTable() {
  }

  /**
   * Builds the table of the monitor's channels, with the current selection checked.
   */
  public JTable getTable(DeployableMonitor dmon) {
    DefaultTableModel model = new DefaultTableModel(new Object[] { STR_CHANNELS, "" }, 0) {
      private static final long serialVersionUID = 1L;

      public Class<?> getColumnClass(int col) {
        return col == 1 ? Boolean.class : Object.class;
      }

      public boolean isCellEditable(int row, int col) {
        return col == 1;
      }
    };
    ChannelProvider root = dmon.getChannelProvider();
    if (root != null) {
      addRows(model, root, dmon);
    }
    JTable table = new JTable(model);
    table.getTableHeader().setReorderingAllowed(false);
    return table;
  }

  private void addRows(DefaultTableModel model, ChannelProvider provider, DeployableMonitor dmon) {
    if (provider.getChannels() == null) {
      return;
    }
    for (Iterator<?> it = provider.getChannels().iterator(); it.hasNext();) {
      Channel ch = (Channel) it.next();
      if (ch instanceof ChannelProvider) {
        addRows(model, (ChannelProvider) ch, dmon);
      } else {
        boolean selected = dmon.getChannelSelection().isChannelSelected(ch.getId());
        model.addRow(new Object[] { ch, Boolean.valueOf(selected) });
      }
    }
  }
}

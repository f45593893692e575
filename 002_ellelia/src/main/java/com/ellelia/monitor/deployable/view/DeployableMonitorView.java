/*
 * Swing panel for one deployable monitor: it edits the monitor name, opens a properties dialog,
 * lists the monitor's counters in a table, and runs a collect request whose values are appended to
 * the response area. The name field writes straight back to the wrapper through applyInternally.
 * addParameter and sendRequest store the channel dialog and the last output in fields that the
 * public getters return. When the wrapper has no monitor archive, init locks every control, the
 * header shows a red-dot warning, and unlock leaves the controls disabled.
 */
package com.ellelia.monitor.deployable.view;

import com.ellelia.app.App;
import com.ellelia.monitor.Counter;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.deployable.DeployableMonitorWrapper;
import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.ChannelSelection;
import com.ellelia.monitor.deployable.api.DeployableMonitor;
import com.ellelia.monitor.deployable.api.DeployableMonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.view.ModifyCounterView;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

@SuppressWarnings("unchecked")
public class DeployableMonitorView extends MonitorView {
  /**
   * Icon key passed to App.getAppIcon for the warning shown when the monitor archive is missing.
   */
  private static final String NL_RED_DOT = "RedDot"; //NLS-MULTIPLE  
  //monitor ui constants
  private static final String STR_DEPLOYED_MONITOR =  MonitorConstants.get("deployed.monitor");
  private static final String STR_PROPERTIES = MonitorConstants.get("properties");
  private static final String STR_NAME = MonitorConstants.get("name");
  private static final String STR_SELECT_MONITOR_CHANNELS = MonitorConstants.get("select.monitor.channels"); 
  private static final String STR_MODIFY_PARAM = MonitorConstants.get("modify.parameter"); 
  
  
  /**
   * Text sent to AppLogger.firewall when collect returns no output.
   */
  private static final String NL_FW_OUTPUT_NULL = "Output is null"; //NLS-MULTIPLE
 
  protected JButton propsButton;
  /**
   * Replaced by addParameter each time the channel dialog opens; null until the first call.
   */
  protected ChannelProviderView chView;
  /**
   * Output of the last sendRequest; reset to null first, so it stays null if init, connect or
   * collect throws.
   */
  protected MonitorOutput output;
  protected OKCancelDialog addParamDlg;

  public DeployableMonitorView(DeployableMonitorWrapper dmonWrapper) {
    super(dmonWrapper);
  }
  
  public DeployableMonitorWrapper getMonitorWrapper() {
    return (DeployableMonitorWrapper) monitor;
  }
  
  /**
   * lock() dereferences host, propsButton and the table fields, so it must run after super.init;
   * with no archive the view starts locked.
   */
  protected void init() {
    super.init();
    if (getMonitorWrapper().getMonitorArchive() == null) 
      lock();
  }
  
  /**
   * Builds the name row (label, stretching text field, properties button); without an archive it
   * wraps that row in a BorderLayout panel with the warning label on top.
   */
  protected JPanel getHostPropsPanel() {
    JPanel panel = new JPanel(); 
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    
    panel.setLayout(bag);
    c.insets.left = 2;
    c.insets.right = 2;
    c.insets.top = 2;
    c.insets.bottom = 2;
    
    // name 
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    JLabel l = new JLabel(STR_NAME);
    bag.setConstraints(l, c);
    panel.add(l);
    c.gridx++;
    c.weightx = 1.0d;
    c.fill = GridBagConstraints.HORIZONTAL; 
    this.host = new JTextField(30);
    this.host.setText(getMonitorWrapper().getName());
    bag.setConstraints(this.host, c);
    panel.add(this.host);
    // Saving on focus loss as well as on Enter means a name typed and then tabbed away from still
    // reaches the wrapper.
    host.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
      }
      public void focusLost(FocusEvent e) {
        applyInternally();
      }
    });
    host.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applyInternally();
      }
    });

    this.propsButton = new JButton(STR_PROPERTIES);
    // Each click builds a fresh MonitorPropertiesView over the wrapper's current archive and
    // properties map.
    this.propsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        OKCancelDialog mcDlg = OKCancelDialog.buildInstance 
          (DeployableMonitorView.this, getPropsView(), STR_PROPERTIES);
        mcDlg.displayCenter(DeployableMonitorView.this);
      }
    });
    c.gridx++;
    panel.add(this.propsButton);
    panel.setBorder(new TitledBorder(STR_DEPLOYED_MONITOR));
    // add red dot on the top of the panel 
    JPanel headPanel = panel;
    // Missing archive: the warning names the monitor type so the user can see which archive could
    // not be found.
    if (getMonitorWrapper().getMonitorArchive() == null) {
      headPanel = new JPanel(new BorderLayout()); 
      Icon redDotIcon = App.getAppIcon(NL_RED_DOT);
      String errStr = MonitorConstants.get
        ("monitor.archive.not.found", new Object[] {getMonitorWrapper().getMonitorTypeName()});
      JLabel err = new JLabel(errStr, redDotIcon, SwingConstants.CENTER);
      headPanel.add(err, BorderLayout.NORTH);
      headPanel.add(panel, BorderLayout.CENTER);
    }
    
    return headPanel;
  }
  
  public ChannelProviderView getChannelProviderView() {
    return this.chView;
  }
  
  public MonitorOutput getMonitorOutput() {
    return this.output;
  }
  
  public OKCancelDialog getAddParamDialog() {
    return this.addParamDlg;
  }
  
  /**
   * For each selected row, the channel id in column 0 is removed both as a counter from the
   * monitor and from the deployable monitor's channel selection, keeping chart and selection in
   * step; rows 0 and 2 selected remove both their ids.
   */
  protected void onDelete() { 
    DeployableMonitor dm = getMonitorWrapper().getDeployableMonitor();
    if (dm != null) { // will deal with parameters
      ChannelSelection chSel = dm.getChannelSelection();
      // selected rows
      int[] sel = paramTable.getSelectedRows();
      for (int i = 0; i < sel.length; i++) {
        // remove counter from chart:
        String channelId = paramModel.getValueAt(sel[i], 0).toString();
        monitor.removeCounter(channelId);
        // unregister channel from monitor
         chSel.unselectChannel(channelId);
      }
    } else {
      // never happens
      Log.general().error("Unexpected value");
    }
  }
  
  protected JTable getTable() {
    // Read-only table whose column type comes from the value in row 0, with any Channel reported
    // as Channel.class.
    return new JTable(paramModel) {
      public boolean isCellEditable(int row, int column) {
        return false;
      }
      public Class getColumnClass(int c) {
        Object o = getValueAt(0, c);
        if (o instanceof Channel) {
          return Channel.class;
        }
        return o.getClass();
      }      
    };  
  }
  
  protected ApplyableView getPropsView() {
    return new MonitorPropertiesView
      (getMonitorWrapper().getMonitorArchive(), getMonitorWrapper().getProperties());
  }
  
  public void addParameter() {
    // A new ChannelProviderView bound to this view is created each time; it and its dialog are
    // kept for getChannelProviderView and getAddParamDialog.
    this.chView = new ChannelProviderView(this);
    this.addParamDlg = OKCancelDialog.buildInstance(this, chView, STR_SELECT_MONITOR_CHANNELS);
    this.addParamDlg.displayCenter(this);
  }

  /**
   * Runs init, connect and collect in that order, then always disconnects; each collected value is
   * appended as "title = value", so a counter titled cpu with value 42 prints "cpu = 42".
   */
  public void sendRequest() {
    this.output = null;
    DeployableMonitorWrapper dm = (DeployableMonitorWrapper) monitor;
    try {
      dm.init();
      dm.connect();
      this.output = monitor.collect();
      // After a successful collect the wrapper's state is set with an empty message.
      dm.setState(1, "");
      if (this.output != null) {
        Iterator iter = this.output.getValues();
        while (iter.hasNext()) {
          CounterValue value = (CounterValue) iter.next();
          responseArea.append(value.getTitle() + " = " + value.getValue() + "\n");        
        }
      } else {
        // this is a firewall message
        AppLogger.firewall(NL_FW_OUTPUT_NULL);      
      }    
    } catch (DeployableMonitorException e) {
      // Any step failing sets state 3 with the exception text and echoes that text to the response
      // area.
      dm.setState(3, e.getMessage());
      responseArea.append(e.getMessage() + "\n");
    } finally {
      // Disconnect is attempted even after a failure; its own error text is appended without a
      // newline.
      try {
        dm.disconnect();
      } catch (DeployableMonitorException e) {
        // nothing more can be done about this
        this.responseArea.append(e.getMessage());
      }
    }
    // Separator marks the end of each request's output.
    responseArea.append("----------------------\n");
  }

  protected void showParamModifyDlg(int selectedRow) {

    // Linear search for the counter whose ID matches column 0 of the row; if none matches, no
    // dialog is shown.
    String counterId = paramModel.getValueAt(selectedRow, 0).toString();
    Counter theCounter = null;
    Iterator i = this.monitor.getCounters();
    while (i.hasNext()) {
      Counter counter = (Counter) i.next();
      if (counter.getID().equals(counterId)) {
        theCounter = counter;
        break;
      }
    }
    if (theCounter != null) {
      ModifyCounterView mcView = new ModifyCounterView(this, theCounter);
      OKCancelDialog mcDlg = OKCancelDialog.buildInstance(this, mcView, STR_MODIFY_PARAM);
      mcDlg.displayCenter(this);
    }
  }

  public void verify() {
    try {
      // The response area is cleared on the event thread and the call waits for it, so old text is
      // gone before sendRequest appends; interruption or an error in the clear does not stop the
      // request.
      SwingUtil.invokeAndWait(new Runnable() {
          public void run() {
            responseArea.setText("");
          }
        });
    } catch (InterruptedException e1) {
    } catch (InvocationTargetException e1) {
    }
    sendRequest();
  }
  
  public void refresh() {
    super.refresh();
    // repopulate
    Iterator iter = this.monitor.getCounters();
    while (iter.hasNext()) {
      Counter counter = (Counter) iter.next();
      this.paramModel.addRow(new Object[]{counter.getID(), counter.getTitle()});  
    }
    // Sending is only possible once the table has at least one counter row.
    this.sendRequestBtn.setEnabled(this.paramModel.getRowCount() > 0);
  }  
  
  /**
   * Shared by the Enter and focus-loss listeners on the name field.
   */
  protected void applyInternally() {
    getMonitorWrapper().setName(this.host.getText());      
  }

  public void lock() {
    this.host.setEnabled(false);
    this.newBtn.setEnabled(false);
    this.delBtn.setEnabled(false);
    this.propsButton.setEnabled(false);
    this.clearBtn.setEnabled(false);
    this.sendRequestBtn.setEnabled(false);
    this.paramTable.setEnabled(false);
  }

  public void unlock() {
    // Without an archive nothing is re-enabled; with one, the send button still depends on the row
    // count.
    if (getMonitorWrapper().getMonitorArchive() != null) {
      this.host.setEnabled(true);
      this.newBtn.setEnabled(true);
      this.delBtn.setEnabled(true);
      this.propsButton.setEnabled(true);
      this.clearBtn.setEnabled(true);
      this.paramTable.setEnabled(true);
      this.sendRequestBtn.setEnabled(this.paramModel.getRowCount() > 0);
    }
  }

}

/*
 * Provides the monitor panel for an rstat agent, letting the user add attributes through a
 * selector dialog, edit a counter picked in the parameter table, test the connection and request
 * values. Sending a request collects one output from the monitor and appends each value's title
 * and value to the response area. After the base refresh, refresh adds one table row per counter
 * of the monitor.
 */
package com.ellelia.monitor.rstat.view;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.rstat.RstatAgent;
import com.ellelia.monitor.view.ModifyCounterView;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.simulator.view.OKCancelDialog;

import java.util.Iterator;

public class RstatAgentView extends MonitorView
{
  private static final String STR_ADD_RSTAT_ATTRIBUTE = MonitorConstants.get("add.rstat.attribute");
  private static final String STR_MODIFY_PARAM = MonitorConstants.get("modify.parameter");
  private static final String STR_NO_OUTPUT_AVAILABLE_TO_APPEND = MonitorConstants.get("no.output.available.to.append");

  public RstatAgentView(RstatAgent agent)
  {
    super(agent);
  }

  public RstatAgent getMonitor()
  {
    // The cast holds because the constructor only accepts an RstatAgent as the monitor.
    return (RstatAgent) monitor;
  }

  protected void addParameter()
  {
    // create and show the counter selector
    RstatAttribSelector selector = new RstatAttribSelector(this);
    OKCancelDialog addParamDlg = OKCancelDialog.buildInstance(this, selector, STR_ADD_RSTAT_ATTRIBUTE);
    addParamDlg.displayCenter(this);
  }

  protected void sendRequest()
  {
    MonitorOutput output = monitor.collect();
    if (output != null)
    {
      Iterator  iter = output.getValues();
      CounterValue value;
      while (iter.hasNext()) {
        value = (CounterValue) iter.next();
        responseArea.append(value.getTitle() + " = " + value.getValue() + "\n");
      }
    } else
    {
      responseArea.append(STR_NO_OUTPUT_AVAILABLE_TO_APPEND);
    }
    // The separator is appended in both branches, so the results of successive requests stay
    // apart.
    responseArea.append("----------------------\n");
  }

  protected void showParamModifyDlg(int selectedRow)
  {
    // Column 0 of the selected row holds the counter ID written by refresh, which serves as the
    // lookup key.
    Counter c = monitor.getCounter(paramModel.getValueAt(selectedRow, 0).toString());
    ModifyCounterView mcView = new ModifyCounterView(this, c);
    OKCancelDialog mcDlg = OKCancelDialog.buildInstance(this, mcView, STR_MODIFY_PARAM);
    mcDlg.displayCenter(this);
  }

  public void verify()
  {
    try {
      // test if the connection can be established
      getMonitor().init();
    }
    catch (MonitorException e) {
      // A failed connection is reported in the response area instead of being thrown; success
      // prints nothing.
      responseArea.append(e.getMessage() + "\n");
      return;
    }
  }

  /**
   * Updates the state of the view from the state of monitor.
   */
  public void refresh()
  {
    super.refresh();

    Counter counter;
    Iterator iter;
    for (iter = monitor.getCounters(); iter.hasNext();) {
      counter = (Counter) iter.next();
      paramModel.addRow(new Object[] {counter.getID(), counter.getTitle()});
    }
    // The send button is enabled only when the table has at least one row.
    sendRequestBtn.setEnabled(paramModel.getRowCount() > 0);
  }
}

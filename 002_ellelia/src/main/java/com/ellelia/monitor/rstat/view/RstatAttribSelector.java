/*
 * Form for picking one RSTAT attribute that is not yet monitored and giving it a graph title. init
 * fills the combo box with the RstatAgent constants that lack a counter on the monitor. It then
 * lays out either a single message, when none remain, or two rows: the combo box and a title field
 * whose text follows the selection. apply turns the choice into a Counter on the parent view's
 * monitor and refreshes that view.
 */
package com.ellelia.monitor.rstat.view;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.rstat.RstatAgent;
import com.ellelia.simulator.view.ApplyableView;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class RstatAttribSelector extends ApplyableView
{
  private static final String STR_ALL_PARAMS_SELECTED = MonitorConstants.get("all.params.are.selected");
  private static final String STR_PARAM_ID = MonitorConstants.get("parameter.id");
  private static final String STR_GRAPH_TITLE = MonitorConstants.get("graph.title");


  private RstatAgentView parentView;
  private JComboBox attribs = new JComboBox();
  private JTextField title = new JTextField(20);

  public RstatAttribSelector(RstatAgentView parentView)
  {
    this.parentView = parentView;
    init();
  }

  protected void addItem(String item)
  {
    // Attributes that already exist as counters are skipped, so an attribute added once is missing
    // from the list the next time a selector is built.
    if (parentView.getMonitor().getCounter(item) == null) {
      attribs.addItem(item);
    }
  }

  protected void init()
  {
    setBorder(new EmptyBorder(10, 10, 10, 10));

    addItem(RstatAgent.CPU_USER);
    addItem(RstatAgent.CPU_SYSTEM);
    addItem(RstatAgent.CPU_IO);
    addItem(RstatAgent.CPU_IDLE);
    addItem(RstatAgent.CPU_UTIL);
    addItem(RstatAgent.AVG_LOAD);
    addItem(RstatAgent.CNTX_SWITCH_RATE);
    addItem(RstatAgent.INT_RATE);
    addItem(RstatAgent.PAGE_IN_RATE);
    addItem(RstatAgent.PAGE_OUT_RATE);
    addItem(RstatAgent.PAGING_RATE);
    addItem(RstatAgent.IN_PACKET_RATE);
    addItem(RstatAgent.IN_ERROR_RATE);
    addItem(RstatAgent.OUT_PACKET_RATE);
    addItem(RstatAgent.OUT_ERROR_RATE);
    addItem(RstatAgent.COLLISION_RATE);

    // Zero items means all sixteen attributes already have counters. Only a label is shown, and
    // apply then does nothing.
    if (attribs.getItemCount() == 0) {
      setLayout(new BorderLayout());
      add(new Label(STR_ALL_PARAMS_SELECTED), BorderLayout.CENTER);
    } else {
      GridBagLayout bag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      setLayout(bag);
      c.insets.left = 5;
      c.insets.right = 5;
      c.insets.top = 2;
      c.insets.bottom = 2;
      c.gridx = 0;
      c.gridy = 0;

      JLabel l = new JLabel(STR_PARAM_ID);
      bag.setConstraints(l, c);
      add(l);

      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.gridx++;
      bag.setConstraints(attribs, c);
      add(attribs);

      c.gridx = 0;
      c.gridy++;
      l = new JLabel(STR_GRAPH_TITLE);
      bag.setConstraints(l, c);
      add(l);

      c.gridx++;
      bag.setConstraints(title, c);
      add(title);

      // The combo box selects the first item added, so the title starts as that attribute's ID.
      // getSelectedItem is non-null here because this branch has at least one item.
      title.setText(attribs.getSelectedItem().toString());

      // listen for selection events
      attribs.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          // Each selection overwrites any title the user typed for the previous attribute.
          title.setText(attribs.getSelectedItem().toString());
        }
      });
    }
  }

  public String canApply()
  {
    // Always returns null. The title field is not checked, so apply accepts an empty title.
    return null;
  }

  public void apply()
  {
    if (attribs.getItemCount() > 0) {
      Counter c = new Counter();
      // The ID is the chosen attribute constant and the title is the typed text; for example, ID
      // "user cpu" with the untouched default title "user cpu".
      c.setID(attribs.getSelectedItem().toString());
      c.setTitle(title.getText());
      parentView.getMonitor().addCounter(c);
      // Refreshing the parent lists the new counter and enables the request button now that at
      // least one row exists.
      parentView.refresh();
    }
  }
}

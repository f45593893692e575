/*
 * Shows the UI control that the monitor's agent builds through ControlFactory, filling a gradient
 * panel with it. Apply, lock, unlock and enable calls are forwarded to that control, and update
 * swaps in a freshly built control.
 */
package com.ellelia.monitor.jmx.view;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.GradientPanel;
import com.ellelia.monitor.jmx.JMXMonitor;

import java.awt.BorderLayout;
import java.awt.Component;

public class JMXMonitorView extends GradientPanel implements Applyable, Lockable   {

    private Component agentView;

    public JMXMonitorView(JMXMonitor m) {
      // The agent must implement ControlFactory, and its control must also be Applyable and
      // Lockable, or the casts here and in apply, lock and unlock throw ClassCastException.
      agentView = ((ControlFactory) m.getAgent()).createControl();
      init();
    }

    private void init() {
      setLayout(new BorderLayout());
      add(agentView);
    }

    //Applyable.
    public void apply() {
      ((Applyable)agentView).apply();
    }

    //Lockable implementation
    public void lock() {
      ((Lockable)agentView).lock();
    }

    public void unlock() {
      ((Lockable)agentView).unlock();
    }
    
    public void setEnabled(boolean b) {
      // Only the agent control is enabled or disabled; the panel's own enabled state is left
      // unchanged.
      agentView.setEnabled(b);
    }
    
    public void update(JMXMonitor m) {
      agentView = ((ControlFactory) m.getAgent()).createControl();
      removeAll();
      add(agentView);
      // revalidate and repaint are needed for the replaced child to be laid out and drawn.
      revalidate();
      repaint();
    }

    public Component getAgentView() {
      return agentView;
    }

}

/*
 * Shows a placeholder panel for a source whose report has not been loaded: a notice, the source's
 * display id and a Load button. Pressing the button runs the source's loader on a new thread so
 * the Swing event thread is not blocked, then notifies the owning composite.
 */
package com.ellelia.simulator.output.composite.view;

import com.ellelia.simulator.output.composite.OutputLoader;
import com.ellelia.simulator.output.composite.OutputSource;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OutputSourceView extends JPanel {

  protected final static String STR_REPORT_NOT_LOADED = ResourceBundleManager.getString("report.not.loaded");
  protected final static String STR_LOAD = ResourceBundleManager.getString("load");

  protected OutputSource source;

  public OutputSourceView(OutputSource source) {
    this.source = source;
    init();
  }

  protected void init() {
    setLayout(new BorderLayout());

    JPanel controlPanel = new JPanel();
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets.left = 5;
    c.insets.right = 5;
    c.insets.top = 5;
    c.insets.bottom = 5;
    c.gridx = 0;
    c.gridy = 0;
    controlPanel.setLayout(bag);
    JLabel l = new JLabel(STR_REPORT_NOT_LOADED);
    bag.setConstraints(l, c);
    controlPanel.add(l);
    c.gridy++;
    // getDisplayID needs the source to have a composite.
    l = new JLabel(ResourceBundleManager.getString("source", new Object[]{source.getDisplayID()}));
    bag.setConstraints(l, c);
    controlPanel.add(l);
    c.gridy++;
    JButton loadBtn = new JButton(STR_LOAD);
    loadBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final OutputLoader loader = source.getLoader();
        // The loader is read when the button is pressed, so it must be set by then. sourceChanged
        // then runs on this worker thread, not on the Swing event thread.
        final Thread loadThread = new Thread(new Runnable() {
          @Override
          public void run() {
            loader.loadOutput(source);
            // A detached source has no composite, so it gets no change notice.
            if (source.getComposite() != null) {
              source.getComposite().sourceChanged(source);
            }
          }
        });
        loadThread.start();
      }
    });
    bag.setConstraints(loadBtn, c);
    controlPanel.add(loadBtn);

    add(controlPanel, BorderLayout.CENTER);
  }
}

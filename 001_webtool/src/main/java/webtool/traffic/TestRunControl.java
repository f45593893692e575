/*
 * Pairs a list of the run's control keys with a panel holding the control of the selected key's
 * sequence. Each selection change applies the control being left and builds the new one from the
 * run. apply also stores the selected key, which a later panel for the same run selects again.
 */
package webtool.traffic;

import com.ellelia.data.ControlKey;
import com.ellelia.gui.Applyable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows one test run of the traffic viewer: the list of its tools (control keys) and, for the
 * selected one, the control of its sequence of invocations.
 */
public class TestRunControl extends JPanel implements Applyable
{
  private final TestRun run;

  private final JList keyList;

  private final JPanel sequencePanel = new JPanel(new BorderLayout());

  private Component sequenceControl;

  public TestRunControl(TestRun run)
  {
    super(new BorderLayout());
    this.run = run;
    keyList = new JList(run.getControlKeys());
    keyList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e)
      {
        // Ignores the intermediate events of a drag, so the control is rebuilt once, when the
        // selection settles.
        if (!e.getValueIsAdjusting()) {
          showSelection();
        }
      }
    });
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(keyList), sequencePanel);
    split.setResizeWeight(0.2);
    add(split, BorderLayout.CENTER);
    ControlKey last = run.getLastSelectedKey();
    if (last != null) {
      keyList.setSelectedValue(last, true);
    } else if (keyList.getModel().getSize() > 0) {
      keyList.setSelectedIndex(0);
    }
    // Runs even when the selection above already triggered it through the listener, so the panel
    // is set up when no event fired, as with an empty list; a repeat call applies and rebuilds the
    // same control.
    showSelection();
  }

  /**
   * Applies the shown sequence control and shows the one of the selected key.
   */
  private void showSelection()
  {
    // Applies the old control before it is removed, so its state is passed on before it is
    // discarded.
    if (sequenceControl instanceof Applyable) {
      ((Applyable)sequenceControl).apply();
    }
    removeListeners();
    sequencePanel.removeAll();
    sequenceControl = null;
    ControlKey key = (ControlKey)keyList.getSelectedValue();
    if (key != null) {
      Sequence seq = run.getSequence(key);
      if (seq != null) {
        sequenceControl = seq.createControl();
        sequencePanel.add(sequenceControl, BorderLayout.CENTER);
      }
    }
    // Needed because components were swapped after the panel was laid out.
    sequencePanel.revalidate();
    sequencePanel.repaint();
  }

  public void apply()
  {
    run.setLastSelectedKey((ControlKey)keyList.getSelectedValue());
    if (sequenceControl instanceof Applyable) {
      ((Applyable)sequenceControl).apply();
    }
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    keyList.setEnabled(enabled);
    if (sequenceControl != null) {
      sequenceControl.setEnabled(enabled);
    }
  }

  /**
   * Detaches the shown sequence control from its listeners.
   */
  public void removeListeners()
  {
    if (sequenceControl instanceof SequenceControl) {
      ((SequenceControl)sequenceControl).removeListeners();
    }
  }
}

/*
 * Drives a wizard dialog for JMX configuration on top of a JMXConfigWizard panel, with the step
 * field choosing which buttons showCurrentStep enables. Next calls applyOk and advances, and Back
 * calls applyBack and steps back. Finish checks dependencies and runs applyFinish on a worker
 * thread, shows an error dialog for each kind of failure, then re-enables the buttons on the event
 * thread. When the panel needs no external dependencies, only Finish and Cancel are shown and step
 * 0 enables Finish at once.
 */
package com.ellelia.monitor.jmx.view;

import com.ellelia.gui.OkCancelDialog;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.jmx.JMXJarFinder;
import com.ellelia.util.AppLogger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class JMXConfigWizardDialog extends OkCancelDialog {
  /**
   * Labels and error titles are looked up once, when the class loads.
   */
  private static final String STR_BACK = MonitorConstants.get("back.arrow");
  private static final String STR_NEXT = MonitorConstants.get("next.arrow");
  private static final String STR_FINISH = MonitorConstants.get("finish");
  private static final String STR_INVALID_INPUT = MonitorConstants.get("invalid.input");
  private static final String STR_FILE_NOT_FOUND = MonitorConstants.get("file.not.found");
  private static final String STR_CLASS_NOT_FOUND = MonitorConstants.get("class.not.found");
  private static final String STR_ILLEGAL_ACCESS = MonitorConstants.get("illegal.access");
  private static final String STR_MONITOR_ERROR = MonitorConstants.get("monitor.error");
  private static final String STR_INSTANTIATION_ERROR = MonitorConstants.get("instantiation.error");
  private static final String STR_INITIALIZATION_ERROR = MonitorConstants.get("initialization.error");
  private static final String STR_INVALID_PORT_NUMBER = MonitorConstants.get("invalid.port.number");

  protected JButton backButton;
  protected JButton finishButton;

  /**
   * Step index from 0 to 2; any other value falls to the empty default and leaves the buttons as
   * they are.
   */
  protected int step = 0;

  public JMXConfigWizardDialog(JMXConfigWizard wizardPanel, String title) {
    super(wizardPanel, title, false);
    showCurrentStep();
  }

  protected JMXConfigWizard getWizardPanel() {
    return (JMXConfigWizard)userPanel;
  }

  protected void initDialog(Component content) {
    super.initDialog(content);
    // Both buttons must exist before configButtonNamesAndPositions adds them to the button panel.
    addBack();
    addFinish();
    configButtonNamesAndPositions();
  }

  protected void addBack() {
    backButton = new JButton(STR_BACK);
    // The button is only created here; configButtonNamesAndPositions decides whether it is placed.
    backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onBack();
      }
    });
  }

  protected void addFinish() {
    finishButton = new JButton(STR_FINISH);
    finishButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Finish shares onOk with Next, so it reaches the finish branch only while Next is
        // disabled.
        onOk();
      }
    });
  }

  private void configButtonNamesAndPositions() {
    okButton.setText(STR_NEXT);
    // Clears the panel and re-adds the buttons in order: Back, Next, Finish, Cancel, or just
    // Finish and Cancel when no dependencies are needed.
    buttonPanel.removeAll();
    if (getWizardPanel().requiresExternalDependencies()) {
      buttonPanel.add(backButton);
      buttonPanel.add(okButton);
    }
    buttonPanel.add(finishButton);
    buttonPanel.add(cancelButton);
  }

  protected void onOk() {
    // The enabled state of Next decides whether this call advances a step or finishes.
    if (okButton.isEnabled()) {
      try {
        getWizardPanel().applyOk();
        // The step changes only if applyOk did not throw; otherwise its message is shown and the
        // current step stays.
        step++;
        showCurrentStep();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(this, ex.getMessage(), STR_INVALID_INPUT, JOptionPane.ERROR_MESSAGE);
      }
    } else if (finishButton.isEnabled()) {
      // Saved so the finally block restores Back to its earlier state instead of always enabling
      // it.
      final boolean backWasEnabled = backButton.isEnabled();
      // Disabled while the worker runs so a second Finish cannot start another thread.
      finishButton.setEnabled(false);
      backButton.setEnabled(false);
      Thread t = new Thread(new Runnable() {
        public void run() {
         try {
            JMXJarFinder jarFinder = getWizardPanel().getJarFinder();
            String dependencyError = null;
            // With no jar finder, the dependency check is skipped and finishing goes ahead.
            if (jarFinder != null) {
             dependencyError = jarFinder.getDependencyCheckError();
            }
            if (dependencyError != null) {
              JOptionPane.showMessageDialog(JMXConfigWizardDialog.this, dependencyError,
                STR_INVALID_INPUT, JOptionPane.ERROR_MESSAGE);
            } else {
              getWizardPanel().applyFinish();
              // The dialog closes only when applyFinish returns without throwing.
              close();
            }
          } catch (NoClassDefFoundError er) {
            // NoClassDefFoundError is an Error, so the final catch of Exception would not handle
            // it.
            JOptionPane.showMessageDialog(JMXConfigWizardDialog.this, er.getMessage(),
              STR_CLASS_NOT_FOUND,
              JOptionPane.ERROR_MESSAGE);
          } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(JMXConfigWizardDialog.this, ex.getMessage(),
              STR_FILE_NOT_FOUND,
              JOptionPane.ERROR_MESSAGE);
          } catch (ClassNotFoundException ex) {
            JOptionPane.showMessageDialog(JMXConfigWizardDialog.this, ex.getMessage(),
              STR_CLASS_NOT_FOUND,
              JOptionPane.ERROR_MESSAGE);
          } catch (IllegalAccessException ex) {
            JOptionPane.showMessageDialog(JMXConfigWizardDialog.this, ex.getMessage(),
              STR_ILLEGAL_ACCESS,
              JOptionPane.ERROR_MESSAGE);
          } catch (InstantiationException ex) {
            JOptionPane.showMessageDialog(JMXConfigWizardDialog.this, ex.getMessage(),
              STR_INSTANTIATION_ERROR,
              JOptionPane.ERROR_MESSAGE);
          } catch (MonitorException ex) {
            // Wraps the monitor message in the compound text, unlike the other cases, which show
            // the raw message.
            JOptionPane.showMessageDialog(JMXConfigWizardDialog.this, MonitorConstants.get("monitor.error.compound",
              new Object[] {ex.getMessage()}),
              STR_MONITOR_ERROR,
              JOptionPane.ERROR_MESSAGE);
          } catch (NumberFormatException ex) {
            // A NumberFormatException from finishing is reported as an invalid port number.
            JOptionPane.showMessageDialog(JMXConfigWizardDialog.this, ex.getMessage(),
              STR_INVALID_PORT_NUMBER,
              JOptionPane.ERROR_MESSAGE);
          } catch (Exception ex) {
            // Only this catch-all case logs the exception as well as showing it.
            AppLogger.logException(ex);
            JOptionPane.showMessageDialog(JMXConfigWizardDialog.this, ex.getMessage(),
              STR_INITIALIZATION_ERROR,
              JOptionPane.ERROR_MESSAGE);
              } finally {
                // Button state is restored on the event thread, after both success and failure.
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    finishButton.setEnabled(true);
                    backButton.setEnabled(backWasEnabled);
                  }
                });
              }
              }
              });
      t.start();
    }
  }

  protected void onBack() {
    if (backButton.isEnabled()) {
      // applyBack runs before step is decremented.
      getWizardPanel().applyBack();
      step--;
      showCurrentStep();
    }
  }

  public int getCurrentStep() {
    return step;
  }

  protected void showCurrentStep() {
    switch (step) {
    case 0:
      // With dependencies, Next is enabled only if checkPrerequisites passes. Without them, the
      // agent loader is created here because steps 1 and 2 are never reached.
      if (getWizardPanel().requiresExternalDependencies()) {
        backButton.setEnabled(false);
        okButton.setEnabled(getWizardPanel().checkPrerequisites());
        finishButton.setEnabled(false);
      } else {
        finishButton.setEnabled(true);
        okButton.setEnabled(false);
        getWizardPanel().createNewAgentLoader();
      }
      break;
    case 1:
      // Step 1 refreshes the path label and puts the focus in the path field.
      getWizardPanel().updateServerPathLabel();
      backButton.setEnabled(true);
      okButton.setEnabled(true);
      finishButton.setEnabled(false);
      getWizardPanel().pathText.requestFocus();
      break;
    case 2:
      // The loader is rebuilt and the jar table reloaded, so both reflect whatever was entered in
      // step 1.
      getWizardPanel().createNewAgentLoader();
      getWizardPanel().reloadJarTable();
      backButton.setEnabled(true);
      okButton.setEnabled(false);
      finishButton.setEnabled(true);
      finishButton.requestFocus();
      break;
    default:

    }
  }

}

/*
 * Runs a step-by-step wizard inside an OK/Cancel dialog, with a description panel on top, the
 * current step's component in the middle and navigation controls at the bottom. A delegate chosen
 * from the model's type supplies the component for each step. Back, next and finish first let the
 * current component apply its input, then move the model and rebuild the middle area on the Swing
 * event thread. Every rebuild ends by re-reading the model to enable or disable the back, next and
 * finish controls. A static reference tracks the most recently built wizard until it is disposed.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.gui.wizard.DefaultWizardDelegate;
import com.ellelia.gui.wizard.StepWizardDelegate;
import com.ellelia.gui.wizard.StepWizardModel;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.gui.wizard.WizardDialogDelegate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * An OkCancelDialog that will contain a WizardPanel.
 */
public class WizardDialog extends OkCancelDialog implements WizardControlListener, WizardChangeListener {
  /**
   * Set at the end of each constructor, so the last one built wins, and cleared in dispose.
   */
  private static WizardDialog currentWizard = null;

  private JPanel wizardContentPanel;
  private JPanel middlePanel;

  protected WizardModel wizardModel;
  private WizardLayout layout;

  private WizardDialogDelegate delegate;

  private WizardDescriptionPanel wizardDescriptionPanel;
  private WizardControlPanel wizardControlPanel;

  private Component currentPanel;

  private GridBagLayout middleLayout;
  /**
   * Shared and changed on every rebuild, because getCurrentMiddleContent adjusts its insets just
   * before they are applied.
   */
  private GridBagConstraints middleConstraints;

  public static WizardDialog getCurrentWizard() {
    return currentWizard;
  }

  public WizardDialog(JFrame parent, String title, WizardModel wizardModel) {
    this(parent, title, wizardModel, null);

  }

  public WizardDialog(JFrame parent, String title, WizardModel wizardModel, WizardContainerFactory factory) {
    this(parent, title, wizardModel, factory, null);
  }

  public WizardDialog(JFrame parent, String title, WizardModel wizardModel, WizardContainerFactory factory, WizardLayout layout) {
    this(parent, title, wizardModel, factory, layout, true);

  }

  public WizardDialog(JFrame parent, String title, WizardModel wizardModel, WizardContainerFactory factory, boolean hasControl) {
    this(parent, title, wizardModel, factory, null, hasControl);
  }

  public WizardDialog(JFrame parent, String title, WizardModel wizardModel, WizardContainerFactory factory, WizardLayout layout, boolean hasControl) {
    this(parent, title, wizardModel, factory, layout, hasControl, true);
  }

  public WizardDialog(JFrame parent, String title, WizardModel wizardModel, WizardContainerFactory factory, boolean hasControl, boolean displayImmediately) {
    this(parent, title, wizardModel, factory, null, hasControl, displayImmediately);
  }

  /**
   * Builds the panels, then queues the first step, sizes and centres the dialog, and sets help. It
   * is only shown here when displayImmediately is true, and then only if hasControl is also true.
   */
  public WizardDialog(JFrame parent, String title, WizardModel wizardModel, WizardContainerFactory factory, WizardLayout layout, boolean hasControl, boolean displayImmediately) {
    super(parent, title);

    this.wizardModel = wizardModel;
    this.layout = layout;

    wizardModel.addChangeListener(this);

    // Only the step delegate is handed this dialog; the default delegate gets just the model and
    // factory.
    if (wizardModel instanceof StepWizardModel) {
      delegate = new StepWizardDelegate(wizardModel, this, factory);
    } else {
      delegate = new DefaultWizardDelegate(wizardModel, factory);
    }

    wizardContentPanel = new JPanel(new BorderLayout());

    middleLayout = new GridBagLayout();
    middleConstraints = getMiddleConstraints();

    middlePanel = new JPanel(middleLayout);

    wizardContentPanel.add(middlePanel, BorderLayout.CENTER);

    getContentPane().add(wizardContentPanel);

    wizardControlPanel = getWizardControlPanel(hasControl);

    wizardContentPanel.add(wizardControlPanel, BorderLayout.SOUTH);

    wizardDescriptionPanel = new WizardDescriptionPanel(wizardModel);
    wizardContentPanel.add(wizardDescriptionPanel, BorderLayout.NORTH);

    // The middle panel is filled later on the event thread, so it is still empty when the
    // constructor returns.
    initFromWizardModel();

    this.setSize(wizardModel.getPreferredWidth(), wizardModel.getPreferredHeight());
    App.centerDialog(this);

    setHelpFile();

    currentWizard = this;
    if (displayImmediately) {
      setVisible(hasControl);
    }
  }

  protected Component getVerticalStrut() {
    return Box.createVerticalStrut(30);
  }

  protected WizardControlPanel getWizardControlPanel(boolean hasControl) {
    return new WizardControlPanel(this, hasControl);
  }

  protected GridBagConstraints getMiddleConstraints() {
    GridBagConstraints middleConstraints = new GridBagConstraints();
    middleConstraints.fill = GridBagConstraints.BOTH;
    middleConstraints.weightx = 1;
    middleConstraints.weighty = 1;

    return middleConstraints;
  }

  public WizardModel getWizardModel() {
    return wizardModel;
  }

  public void initFromWizardModel() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // On the first call nothing has been added yet, so the remove step is skipped.
        if (currentPanel != null) {
          middlePanel.removeAll();
          currentPanel = null;
        }

        currentPanel = delegate.getCurrent();

        JComponent middleContent = getCurrentMiddleContent();

        // GridBagLayout keeps a copy of the constraints, so the insets chosen for this step stay
        // with this content.
        middleLayout.setConstraints(middleContent, middleConstraints);
        middlePanel.add(middleContent);

        middlePanel.revalidate();
        middlePanel.repaint();

        // A null event can never count as a double click, so this call only refreshes the
        // controls.
        stateChanged(null);
      }
    });
  }

  private JComponent getCurrentMiddleContent() {
    JComponent middleContent = new JPanel(new BorderLayout());
    middleContent.add(currentPanel, BorderLayout.CENTER);

    // With no layout, or when it asks for the default, the content gets 10-pixel insets and a
    // strut below. Otherwise the insets are cleared only when the border is switched off. In every
    // other case they keep the value from the previous step.
    if (layout == null || layout.useDefaultLayout(wizardModel.getCurrentState())) {
      middleConstraints.insets = new Insets(10, 10, 10, 10);

      Component strut = getVerticalStrut();

      if (strut != null) middleContent.add(strut, BorderLayout.SOUTH);

    } else {
      if (!layout.displayBorder(wizardModel.getCurrentState()))
        middleConstraints.insets = new Insets(0, 0, 0, 0);
    }

    return middleContent;
  }

  public Component getCurrentPanel() {
    return currentPanel;
  }

  public void back() {
    // The current component applies its input before the model moves back, and the middle area is
    // rebuilt whatever the model did.
    if (currentPanel instanceof Applyable) ((Applyable) currentPanel).apply();

    wizardModel.back();

    initFromWizardModel();
  }

  public void next() {
    if (currentPanel instanceof Applyable) ((Applyable) currentPanel).apply();

    // The middle area is rebuilt only when the model accepts the move, so a refused step keeps its
    // panel.
    if (wizardModel.next()) {
      initFromWizardModel();
    }
  }

  public void finish() {
    if (currentPanel instanceof Applyable) ((Applyable) currentPanel).apply();

    wizardModel.finish();

    this.dispose();
  }

  public void cancel() {
    wizardModel.cancel();

    this.dispose();
  }

  public void dispose() {
    super.dispose();
    // Clears the static reference so getCurrentWizard returns null once this dialog is gone.
    currentWizard = null;
  }

  public void stateChanged(WizardChangeEvent e) {
    // A double click finishes on the last step when finishing is allowed, and otherwise advances
    // when a next step exists. The controls are updated right away, and a step change updates them
    // again once its queued rebuild runs.
    if (isDoubleClick(e)) {
      if (!wizardModel.hasNext() && wizardModel.canFinish()) {
        finish();
      } else if (wizardModel.hasNext()) {
        next();
      }
    }

    wizardControlPanel.setBackEnabled(wizardModel.hasPrevious());
    wizardControlPanel.setNextEnabled(wizardModel.hasNext());
    wizardControlPanel.setFinishEnabled(wizardModel.canFinish());
  }

  private boolean isDoubleClick(WizardChangeEvent event) {
    // True only when the event's source is a mouse event with a click count of exactly 2.
    if (event != null && event.getSource() instanceof MouseEvent &&
      ((MouseEvent) event.getSource()).getClickCount() == 2)
      return true;
    else
      return false;
  }

  protected void onOk() {
    // OK moves to the next step when there is one, and only finishes on the last step.
    if (wizardModel.hasNext()) {
      next();
    } else if (wizardModel.canFinish()) {
      finish();
    }
  }

  protected void onCancel() {
    cancel();
  }

  protected void setHelpFile() {
    String helpFile = "";

    // Help is registered only when the model gives a non-null help file name.
    if (wizardModel.getHelpFile() != null) {
      helpFile = wizardModel.getHelpFile();
      App.setHelp(this.getRootPane(), helpFile);
    }

  }
}

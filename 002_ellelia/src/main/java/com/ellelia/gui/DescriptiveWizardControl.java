package com.ellelia.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A wizard dialog of pages shown one at a time, with a DescriptionPanel that shows the
 * description of the current page, and Back, Next, Finish and Cancel buttons. Subclasses add
 * the pages with addCenterPanel and react to the buttons in the *Pressed hooks.
 */
public class DescriptiveWizardControl extends ModalDialog {
  // NON-NLS-START
  private static final String NL_PAGE = "page";
  // NON-NLS-END

  protected final Vector<JComponent> panels = new Vector<JComponent>();
  protected final CardLayout cards = new CardLayout();
  protected final JPanel centerPanel = new JPanel(cards);
  protected final DescriptionPanel descriptionPanel;
  protected final JButton backButton = new JButton(GuiConstants.get("back.arrow"));
  protected final JButton nextButton = new JButton(GuiConstants.get("next.arrow"));
  protected final JButton finishButton = new JButton(GuiConstants.get("finish"));
  protected final JButton cancelButton = new JButton(GuiConstants.get("cancel"));
  private int current = -1;
  private boolean finished = false;

  public DescriptiveWizardControl(Frame owner, String title) {
    super(owner, title);
    descriptionPanel = new DescriptionPanel(this);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(descriptionPanel, BorderLayout.WEST);
    getContentPane().add(centerPanel, BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    buttons.add(backButton);
    buttons.add(nextButton);
    buttons.add(finishButton);
    buttons.add(cancelButton);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        backPressed();
        showPanel(current - 1);
      }
    });
    nextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        nextPressed();
        showPanel(current + 1);
      }
    });
    finishButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        finished = true;
        finishPressed();
        dispose();
      }
    });
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    finishButton.setEnabled(false);
  }

  /** Adds a page after the others; the first page added is shown first. */
  public void addCenterPanel(JComponent panel) {
    panels.add(panel);
    centerPanel.add(panel, NL_PAGE + panels.size());
    if (panel instanceof DescriptionProvider) {
      panel.addComponentListener(descriptionPanel);
    }
    if (current < 0) {
      showPanel(0);
    } else {
      updateButtons();
    }
  }

  /** Shows the page of the given index. */
  protected void showPanel(int index) {
    if (index < 0 || index >= panels.size()) {
      return;
    }
    current = index;
    JComponent panel = panels.elementAt(index);
    cards.show(centerPanel, NL_PAGE + (index + 1));
    if (panel instanceof DescriptionProvider) {
      descriptionPanel.setDescription((DescriptionProvider)panel);
    }
    if (panel instanceof DescriptiveWizardPanel) {
      ((DescriptiveWizardPanel)panel).panelShown();
    }
    updateButtons();
  }

  protected void updateButtons() {
    backButton.setEnabled(current > 0);
    nextButton.setEnabled(current < panels.size() - 1);
    finishButton.setEnabled(current == panels.size() - 1);
  }

  public Component getCurrentPanel() {
    return (current < 0) ? null : panels.elementAt(current);
  }

  public int getCurrentPanelIndex() {
    return current;
  }

  public int getNumberOfPanels() {
    return panels.size();
  }

  public void setEnabledNextButton(boolean enable) {
    nextButton.setEnabled(enable && current < panels.size() - 1);
  }

  public void setEnabledFinishButton(boolean enable) {
    finishButton.setEnabled(enable);
  }

  /** Whether the wizard was closed with Finish. */
  public boolean isFinished() {
    return finished;
  }

  /** Called before the previous page is shown. */
  public void backPressed() {
  }

  /** Called before the next page is shown. */
  public void nextPressed() {
  }

  /** Called when Finish is pressed, before the wizard closes. */
  public void finishPressed() {
  }

  /** Called when the wizard is cancelled, before it closes. */
  public void cancelPressed() {
  }

  public void close() {
    if (!finished) {
      cancelPressed();
    }
    super.close();
  }

  /** Shows the wizard and returns when it is closed. */
  public void showWizard() {
    doit();
  }
}

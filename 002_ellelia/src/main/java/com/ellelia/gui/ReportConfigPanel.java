/*
 * Builds a vertical form from a ReportConfig: a name field, two groups of radio buttons for the
 * report type and the tests shown, and check boxes for what the report shows, each started from
 * the config's current values. The config changes only when apply() copies the controls back into
 * it, so a dialog can discard edits by not calling it.
 */
package com.ellelia.gui;

import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import com.ellelia.swing.DisableableTitledBorder;

/**
 * Edits a ReportConfig: its name, report type, which tests are shown and what the structure
 * report shows.
 */
public class ReportConfigPanel extends JPanel implements Applyable, ReportConstants {
  private final ReportConfig config;
  private final TextFieldPanel name;
  private final JRadioButton summary;
  private final JRadioButton detailed;
  private final JRadioButton structure;
  private final JRadioButton allTests;
  private final JRadioButton failedTests;
  private final JCheckBox dataSources;
  private final JCheckBox regressionControls;
  private final JCheckBox toolStructure;
  private final JCheckBox notes;
  private final JCheckBox requestSetup;
  private final JCheckBox transport;
  private final JCheckBox loadTestConfig;

  public ReportConfigPanel(ReportConfig config) {
    this.config = config;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    name = new TextFieldPanel(GuiConstants.get("name") + " ", config.getName());
    add(name);

    // A GridLayout with zero rows and one column stacks the buttons in a single column, however
    // many there are.
    JPanel types = new JPanel(new GridLayout(0, 1));
    types.setBorder(new DisableableTitledBorder(GuiConstants.get("report.type")));
    summary = new JRadioButton(GuiConstants.get("report.summary"), config.isSummaryReport());
    detailed = new JRadioButton(GuiConstants.get("report.detailed"), config.isDetailedReport());
    structure = new JRadioButton(GuiConstants.get("report.structure"), config.isStructureReport());
    group(types, summary, detailed, structure);
    add(types);

    JPanel modes = new JPanel(new GridLayout(0, 1));
    modes.setBorder(new DisableableTitledBorder(GuiConstants.get("report.tests")));
    allTests = new JRadioButton(GuiConstants.get("report.all.tests"), config.isDisplayAllTests());
    // Set as the negation of allTests, so exactly one of the pair starts selected.
    failedTests = new JRadioButton(GuiConstants.get("report.failed.tests"), !config.isDisplayAllTests());
    group(modes, allTests, failedTests);
    add(modes);

    JPanel shows = new JPanel(new GridLayout(0, 1));
    shows.setBorder(new DisableableTitledBorder(GuiConstants.get("report.show")));
    dataSources = box(shows, "report.show.data.sources", config.isShowDataSources());
    regressionControls = box(shows, "report.show.regression.controls", config.isShowRegressionControls());
    toolStructure = box(shows, "report.show.tool.structure", config.isShowToolStructure());
    notes = box(shows, "report.show.notes", config.isShowNotes());
    requestSetup = box(shows, "report.show.request.setup", config.isShowRequestSetup());
    transport = box(shows, "report.show.transport", config.isShowTransport());
    loadTestConfig = box(shows, "report.show.load.test.config", config.isShowLoadTestConfig());
    add(shows);
  }

  /**
   * Adds the buttons to one ButtonGroup, so selecting one clears the others, and adds them to the
   * panel in the order given.
   */
  private static void group(JPanel panel, JRadioButton... buttons) {
    ButtonGroup group = new ButtonGroup();
    for (JRadioButton button : buttons) {
      group.add(button);
      panel.add(button);
    }
  }

  /**
   * Makes a check box labelled with the text for the key, adds it to the panel and returns it so
   * that apply() can read it later.
   */
  private static JCheckBox box(JPanel panel, String key, boolean selected) {
    JCheckBox box = new JCheckBox(GuiConstants.get(key), selected);
    panel.add(box);
    return box;
  }

  public ReportConfig getConfig() {
    return config;
  }

  /**
   * Trimmed, so a name of only spaces counts as empty, and the dialog refuses to finish on an
   * empty name.
   */
  public String getConfigName() {
    return name.getText().trim();
  }

  public void apply() {
    config.setName(getConfigName());
    // Summary is checked first, then structure, and anything else yields detailed. If none of the
    // three buttons started selected and the user picked none, detailed (1) is stored.
    config.setReportType(summary.isSelected() ? SUMMARY_REPORT
        : structure.isSelected() ? STRUCTURE_REPORT : DETAILED_REPORT);
    // There are only two modes, so failedTests need not be read.
    config.setTestDisplayMode(allTests.isSelected() ? DISPLAY_ALL_TESTS : DISPLAY_FAILED_TESTS);
    config.setShowDataSources(dataSources.isSelected());
    config.setShowRegressionControls(regressionControls.isSelected());
    config.setShowToolStructure(toolStructure.isSelected());
    config.setShowNotes(notes.isSelected());
    config.setShowRequestSetup(requestSetup.isSelected());
    config.setShowTransport(transport.isSelected());
    config.setShowLoadTestConfig(loadTestConfig.isSelected());
  }
}

/*
 * Common Swing editor for a QOSMetric: a name field, an optional results panel showing the
 * metric's details, and a notes area, laid out row by row on a shared GridBagLayout. The metric
 * constructor builds the fields and registers the view as an observer of the metric. Subclasses
 * then call setup, add their own rows (such as addNotesComponents), and finish with endSetup.
 * Edits go to the metric through apply when the name field loses focus, and the metric's change
 * notifications come back through update.
 */
package com.ellelia.simulator.qos.view;

import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.view.ApplyablePopupMenuChainLinkView;
import com.ellelia.simulator.view.Reportable;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public abstract class MetricView
  extends
    ApplyablePopupMenuChainLinkView
  implements
    Observer {
  // Constants -----------------------------------------------------------
  private static final String STR_NAME = ResourceBundleManager.getString (
    "name");
  protected static final String STR_NOTES = ResourceBundleManager.getString (
    "notes");
  protected static final String STR_MUST_BE =
    ResourceBundleManager.getString ("must.be");
  private static final String STR_RESULTS =
    ResourceBundleManager.getString ("results");

  /**
   * HTML fragments for subclasses that build label or tooltip text.
   */
  protected static final String NL_HTML = "<html>";
  protected static final String NL_HTML_ = "</html>";
  protected static final String NL_B = "<b>";
  protected static final String NL_B_ = "</b>";
  protected static final String NL_BR = "<br>";
  protected static final String NL_TABLE = "<table>";
  protected static final String NL_TABLE_ = "</table>";
  protected static final String NL_TR = "<tr>";
  protected static final String NL_TR_ = "</tr>";
  protected static final String NL_TD = "<td>";
  protected static final String NL_TD_ = "</td>";
  protected static final String NL_SP = "&nbsp;";
  // Members -------------------------------------------------------------
  private JLabel nameLbl;
  protected JTextField nameFld;

  private JLabel detailsLbl;

  protected final JPanel paramPanel = new JPanel();
  protected JTextArea notesArea;
  protected QOSMetric metric;

  protected Branch parent;
  protected GridBagLayout layout;
  protected GridBagConstraints c;

  // Constructors --------------------------------------------------------
  public MetricView(LayoutManager layout) {
    // This constructor runs no init, so metric, nameFld and notesArea stay null and the setup and
    // setEnabled methods cannot be used with it.
    super(layout);
  }

  public MetricView (QOSMetric metric, Branch parent) {
    this.parent = parent;
    this.metric = metric;
    // Registering here makes setName and setDetails on the metric call update on this view.
    this.metric.addObserver (this);
    init();
  }

  private void init() {
    nameFld = new JTextField (metric.getName());
    notesArea = new JTextArea (metric.getNotes());
    notesArea.setLineWrap (true);
    notesArea.setWrapStyleWord (true);
    notesArea.setBorder (nameFld.getBorder());
    // Routing mouse events from the parameter panel and notes area lets clicks over these children
    // reach this view's own mouse handling.
    processEvents (paramPanel);
    processEvents (notesArea);
  }

  protected void setup() {
    setLayout (new GridBagLayout());
    // Layout and constraints are kept in fields because subclasses keep adding rows with the same
    // constraints object after setup.
    layout = (GridBagLayout) getLayout();
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.BOTH;
    addNameComponents(layout, c);
    addDetailsComponents(layout, c);
  }

  protected void endSetup() {
    // The editor is disabled when the metric's group refuses to let it be removed.
    setEnabled(metric.canRemove());
  }

  protected void addNameComponents(GridBagLayout bag, GridBagConstraints c) {
    c.gridx = 0;
    nameLbl = new JLabel (STR_NAME);
    bag.setConstraints (nameLbl, c);
    add (nameLbl, c);
    // The constraints object is shared, so the weightx of 1 and the left inset of 3 set here carry
    // over to rows added later unless those rows reset them.
    c.gridx++;
    c.weightx = 1;
    c.insets.left = 3;
    // The text field takes its height from a combo box's preferred size.
    nameFld.setPreferredSize (new JComboBox().getPreferredSize());
    nameFld.addFocusListener (new FocusAdapter() {

      public void focusLost(FocusEvent e) {
        // Losing focus commits the name and notes, then repaints the parent and refreshes its tree
        // so the new name shows there too.
        apply();
        if (MetricView.this.parent instanceof Component) {
          ((Component) MetricView.this.parent).repaint();
        }
        if (MetricView.this.parent instanceof ApplyableConfigurationPanel) {
          ((ApplyableConfigurationPanel) MetricView.this.parent).refreshTree();
        }
      }
    });
    bag.setConstraints (nameFld, c);
    add (nameFld, c);
  }

  protected void addDetailsComponents(GridBagLayout bag, GridBagConstraints c)
  {
    // The results panel is added only when an enclosing Reportable branch reports; otherwise
    // detailsLbl stays null.
    if (isReporting()) {
      JPanel detailsPanel = new JPanel(new GridBagLayout());
      detailsPanel.setBorder(new TitledBorder(MetricView.STR_RESULTS));
      GridBagLayout detailsBag = (GridBagLayout) detailsPanel.getLayout();

      GridBagConstraints detailsC = new GridBagConstraints();
      detailsC.anchor = GridBagConstraints.WEST;
      detailsC.gridwidth = GridBagConstraints.REMAINDER;
      detailsC.weightx = 1.0;
      detailsC.insets.left = 4;
      detailsC.insets.bottom = 4;
      detailsLbl = new JLabel(metric.getDetails());
      detailsBag.setConstraints(detailsLbl, detailsC);
      detailsPanel.add(detailsLbl);

      c.gridx = 0;
      c.gridy++;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.anchor = GridBagConstraints.WEST;
      // Resets the left inset set by the name row so the panel starts at the edge.
      c.insets.left = 0;
      bag.setConstraints(detailsPanel, c);
      add(detailsPanel);
    }
  }

  protected void addNotesComponents (
    GridBagLayout bag,
    GridBagConstraints c) {
    c.gridx = 0;
    c.gridy++;
    // weighty 1 makes the notes row take the extra vertical space; setup does not call this
    // method, so subclasses must.
    c.weighty = 1;
    c.insets.left = 0;
    c.insets.bottom = 6;
    c.gridwidth = GridBagConstraints.REMAINDER;
    JScrollPane notesPane = new JScrollPane();
    processEvents (notesPane);
    notesPane.setBorder (new TitledBorder (STR_NOTES));
    notesPane.getViewport().add (notesArea);
    bag.setConstraints (notesPane, c);
    add (notesPane, c);
  }

  protected void setToolTipText() {
    if (paramPanel != null) paramPanel.setToolTipText(generateToolTipText());
  }

  protected String generateToolTipText() {
    return null;
  }

  protected void processEvents (Component comp) {
    comp.addMouseListener (new MouseAdapter() {
      public void mousePressed (MouseEvent e) {
        processMouseEvent (e);
      }

      public void mouseReleased (MouseEvent e) {
        processMouseEvent (e);
      }
    });
  }

  public void update(Observable o, Object arg) {
    if (o instanceof QOSMetric) {
      // Writes back the name the metric actually kept: setName may store a unique variant from its
      // group, and a blank name is ignored, so no notification arrives and the field is not reset.
      nameFld.setText (((QOSMetric) o).getName ());
      if(isReporting() && detailsLbl != null)
      {
        detailsLbl.setText(((QOSMetric) o).getDetails());
      }
    }
  }

  public void apply() {
    // Name first: setName notifies observers, and update then overwrites the field; notes are set
    // without any notification.
    metric.setName (nameFld.getText());
    metric.setNotes (notesArea.getText());
  };

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    nameFld.setEnabled(enabled);
    paramPanel.setEnabled(enabled);
    notesArea.setEnabled(enabled);
  }

  protected boolean isReporting() {
    boolean reporting = false;
    // Looks for a Reportable branch starting from the parent and returns false when none is found.
    Branch branch = BranchUtil.getBranch(parent, Reportable.class);
    if(branch instanceof Reportable)
    {
      reporting = ((Reportable) branch).getReportingStatus();
    }
    return reporting;
  }
}

package webtool.xml.assertion.gui;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionSummary;

/**
 * The summary tab of the XML assertion tool: a table of the tool's assertions (name, target,
 * description). {@link #refresh} rebuilds it from the current assertions.
 */
public class AssertionSummaryPanel extends JPanel
{
  private final Vector<Assertion> assertions;

  private final JScrollPane scroll = new JScrollPane();

  private AssertionTable table;

  public AssertionSummaryPanel(Vector<Assertion> assertions)
  {
    super(new BorderLayout());
    this.assertions = assertions;
    add(scroll, BorderLayout.CENTER);
    refresh();
  }

  /**
   * Rebuilds the table from the assertions.
   */
  public void refresh()
  {
    Vector<AssertionSummary> summaries = new Vector<AssertionSummary>();
    for (Assertion assertion : assertions) {
      summaries.add(assertion.getSummary());
    }
    table = new AssertionTable(summaries);
    table.setEnabled(isEnabled());
    scroll.setViewportView(table);
    revalidate();
    repaint();
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    if (table != null) {
      table.setEnabled(enabled);
    }
  }
}

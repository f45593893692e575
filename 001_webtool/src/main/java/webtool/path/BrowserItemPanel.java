/*
 * Edits one browser item in two tabs: one for the description and comments, one for the tools. The
 * fields start from the item's values, and nothing reaches the item until apply is called. apply
 * writes the description, the comments and the tool settings back, then refreshes the tree node.
 * lock and unlock switch all editors together, the tool panel included.
 */
package webtool.path;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;
import webtool.path.gui.BrowserItemToolPanel;
import webtool.site.AuxString;

/**
 * The configuration of a browser item (a step of a path): its description and comments, and the
 * tools and methods run when the path reaches it.
 */
public class BrowserItemPanel extends JPanel implements Applyable, Lockable
{
  private static final long serialVersionUID = 1L;

  private static final String STR_DESCRIPTION = WebtoolConstants.get("description");
  private static final String STR_COMMENTS = WebtoolConstants.get("comments");
  private static final String STR_TOOLS = WebtoolConstants.get("tools");

  /**
   * Key under which the comment text is kept in the item's data; apply removes the entry for blank
   * text rather than storing an empty string.
   */
  private static final String NL_COMMENTS = "comments";

  final BrowserItem item;
  /** The tree node the panel was opened from. */
  final BrowserItemAdaptor adaptor;

  private final JTextField description = new JTextField(30);
  private final JTextArea comments = new JTextArea(5, 30);
  private final BrowserItemToolPanel toolPanel;

  public BrowserItemPanel(BrowserItem item, BrowserItemAdaptor adaptor)
  {
    super(new BorderLayout());
    this.item = item;
    this.adaptor = adaptor;

    // The null checks leave the fields empty when the item has no description or comment.
    if (item.getDescription() != null) {
      description.setText(item.getDescription());
    }
    if (item.getComment() != null) {
      comments.setText(item.getComment());
    }

    JPanel general = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 4, 2, 4);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridx = 0;
    c.gridy = 0;
    general.add(new JLabel(STR_DESCRIPTION), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    general.add(description, c);
    c.gridx = 0;
    c.gridy = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    general.add(new JLabel(STR_COMMENTS), c);
    c.gridx = 1;
    // BOTH fill with weightx and weighty of 1 lets the comments area take the leftover width and
    // height.
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    general.add(new JScrollPane(comments), c);

    toolPanel = new BrowserItemToolPanel(item);

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(STR_DESCRIPTION, general);
    tabs.addTab(STR_TOOLS, toolPanel);
    add(tabs, BorderLayout.CENTER);
  }

  public BrowserItem getItem()
  {
    return item;
  }

  public BrowserItemAdaptor getAdaptor()
  {
    return adaptor;
  }

  /** Stores the description, comments and tools in the item and redraws its node. */
  public void apply()
  {
    // A blank description is stored as null; for example "  " becomes null, and " Login " becomes
    // "Login".
    String text = description.getText().trim();
    item.setDescription(text.length() == 0 ? null : text);
    // Comments are stored untrimmed, since only the blank test trims, so line breaks and spaces
    // around the text are kept.
    String comment = comments.getText();
    if (comment.trim().length() == 0) {
      item.clearData(NL_COMMENTS);
    } else {
      item.putData(NL_COMMENTS, new AuxString(comment));
    }
    // Runs before updateNode, so the node is redrawn only after the description, comments and
    // tools are all stored in the item.
    toolPanel.apply(false);
    BrowserItemAdaptor.updateNode(item, adaptor);
  }

  public void lock()
  {
    // The tool panel is locked along with the two text editors, so no part of the item can be
    // edited while locked.
    description.setEnabled(false);
    comments.setEnabled(false);
    toolPanel.lock();
  }

  public void unlock()
  {
    description.setEnabled(true);
    comments.setEnabled(true);
    toolPanel.unlock();
  }
}

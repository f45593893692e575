/*
 * Builds a modal dialog around a TCMViewerTree so the user can browse TCM content, upload local
 * files and delete selected resources. The tree does the work for each action, and the dialog only
 * wires buttons to it. A tree selection listener keeps the Delete button in step with the current
 * selection. The Close button disposes the dialog.
 */
package webtool.gui.tcm;

import com.ellelia.app.App;
import com.ellelia.gui.DialogUtil;
import com.ellelia.gui.GradientPanel;
import com.ellelia.tcm.TCMClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import webtool.app.WebtoolConstants;

public class TCMViewerDialog
  extends JDialog
{
  private static final String STR_BROWSING_TCM = WebtoolConstants.get("browsing.tcm");
  private static final String STR_CLOSE = WebtoolConstants.get("close");
  private static final String STR_DELETE = WebtoolConstants.get("delete");
  private static final String STR_UPLOAD_FILE_GROUPS = WebtoolConstants.get("upload.file.groups");
  private static final String STR_UPLOAD_INDIVIDUAL_FILES = WebtoolConstants.get("upload.individual.files");
  JTabbedPane tabPane;
  JList rulesetList = new JList();
  JList projectList = new JList();
  JList prefList = new JList();
  JList ruleList = new JList();
  JList scriptList = new JList();
  JButton delete;
  
  public TCMViewerDialog(TCMClient client)
    throws IOException
  {
    // Modal and owned by the application console, so while the dialog is shown it blocks input to
    // the console.
    super(App.getAppConsole(), STR_BROWSING_TCM, true);
    getContentPane().setLayout(new BorderLayout());
    final TCMViewerTree tree = new TCMViewerTree(client);
    // On each selection change, asks the tree whether any resource is selected and enables or
    // disables Delete to match.
    tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        TCMViewerDialog.this.enableDeleteButton(tree.allowDelete());
      }
    });
    JScrollPane scrollPane = new JScrollPane(tree);
    GradientPanel contents = new GradientPanel(new BorderLayout());
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(new EtchedBorder());
    panel.add(scrollPane, "Center");
    JPanel controlPanel = new JPanel(new FlowLayout(1));
    JButton uploadGroup = new JButton(STR_UPLOAD_FILE_GROUPS);
    uploadGroup.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // True makes the tree offer and upload with its group categories, such as rule sets and
        // policies.
        tree.uploadFiles(true);
      }
    });
    controlPanel.add(uploadGroup);
    JButton uploadSingle = new JButton(STR_UPLOAD_INDIVIDUAL_FILES);
    uploadSingle.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // False makes the tree use its individual-file categories instead.
        tree.uploadFiles(false);
      }
    });
    controlPanel.add(uploadSingle);
    this.delete = new JButton(STR_DELETE);
    this.delete.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        tree.deleteSelectedResources();
        // Disabled after deleting because the removed nodes no longer back the selection; the next
        // selection change enables it again.
        TCMViewerDialog.this.delete.setEnabled(false);
      }
    });
    // Nothing is selected when the dialog opens, so Delete starts disabled.
    this.delete.setEnabled(false);
    controlPanel.add(this.delete);
    panel.add(controlPanel, "South");
    contents.add(panel, "Center");
    JButton close = new JButton(STR_CLOSE);
    close.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        TCMViewerDialog.this.dispose();
      }
    });
    JPanel southPanel = new JPanel(new FlowLayout(1));
    southPanel.add(close);
    contents.add(southPanel, "South");
    getContentPane().add(contents, "Center");
    // Packing goes through the getPreferredSize override below, so the dialog is at least 500 by
    // 300 before it is centred on the console.
    pack();
    DialogUtil.centerDialog(App.getAppConsole(), this);
  }
  
  /**
   * Raises width and height to their minimums separately; for example, a packed size of 420 by 350
   * becomes 500 by 350.
   */
  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();
    if (d.width < 500) {
      d.width = 500;
    }
    if (d.height < 300) {
      d.height = 300;
    }
    return d;
  }
  
  protected void enableDeleteButton(boolean enable)
  {
    this.delete.setEnabled(enable);
  }
}

package webtool.test;

import com.ellelia.app.App;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import webtool.app.WebtoolConstants;

/**
 * Asks which suite of a test file new tests go into. The suites of the file are shown as a
 * tree; the dialog is modal, and {@link #getChoice()} gives the suite chosen, or null when the
 * user cancelled.
 */
public class AddTestSuiteDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private static final String STR_ADD_TO_TEST_SUITE = WebtoolConstants.get("add.to.test.suite");
	private static final String STR_OK = WebtoolConstants.get("ok");
	private static final String STR_CANCEL = WebtoolConstants.get("cancel");

	private transient TestSuite choice = null;
	private final JTree tree;

	/**
	 * Shows the dialog and waits until the user closes it.
	 *
	 * @param suite the root suite of the test file
	 */
	public AddTestSuiteDialog(TestSuite suite) {
		super(App.getAppConsole(), STR_ADD_TO_TEST_SUITE, true);
		tree = new JTree(createNode(suite));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setSelectionRow(0);
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);

		JButton ok = new JButton(STR_OK);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TreePath path = tree.getSelectionPath();
				if (path != null) {
					choice = (TestSuite) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				}
				dispose();
			}
		});
		JButton cancel = new JButton(STR_CANCEL);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choice = null;
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		setSize(360, 400);
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/**
	 * A node for the suite, with a child for each suite in it (references to other files left
	 * out, since their tests cannot be edited here).
	 */
	private static DefaultMutableTreeNode createNode(TestSuite suite) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(suite);
		for (Test test : suite.getTests()) {
			if (test instanceof TestSuite && !(test instanceof TestSuiteReference)) {
				node.add(createNode((TestSuite) test));
			}
		}
		return node;
	}

	/**
	 * @return the suite chosen, or null when the dialog was cancelled
	 */
	public TestSuite getChoice() {
		return choice;
	}
}

/*
 * Builds a Swing panel that shows the runnable's master test suite and its nested sub-suites as a
 * tree of checkable nodes. Buttons check or uncheck every node, and a checkbox sets a class-wide
 * propagate-selection flag that other code reads through the static propagateSelection() accessor.
 * The tree is filled by walking the suite recursively, adding a CheckTreeNode for each nested
 * TestSuite and skipping plain tests. lock and unlock switch either the file-list controls or the
 * tree controls, depending on whether the runnable has a master test, and main shows the view in
 * an OK/Cancel dialog.
 */
package webtool.loadtest.sim.view;

import com.ellelia.app.App;
import com.ellelia.gui.GradientViewport;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.api.view.ProfileRunnableView;
import com.ellelia.simulator.view.CheckTreeCellEditor;
import com.ellelia.simulator.view.CheckTreeCellRenderer;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.swing.TreeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import webtool.app.WebtoolConstants;
import webtool.loadtest.LoadTestRunnable;
import webtool.test.TestSuite;

// CHECKSTYLE:OFF
public class LoadTestRunnableView extends ProfileRunnableView
{
	private static final String STR_SELECT_ALL = WebtoolConstants.get("select.all");
	private static final String STR_UNSELECT_ALL = WebtoolConstants.get("unselect.all");
	private static final String STR_PROPAGATE_SELECTION = WebtoolConstants.get("propagate.selection");
	private static final String STR_FILE_ALREADY_IN = WebtoolConstants.get("file.is.already.in");
	private static final String STR_TEST = WebtoolConstants.get("test2");
	private static final String STR_GO = WebtoolConstants.get("go");
	private static final String STR_LOAD_TEST_RUNNABLE_VIEW_TEST = WebtoolConstants.get("loadtestrunnableview.test");
	private static final String STR_TESTS = WebtoolConstants.get("tests");

	protected LoadTestRunnable runnable;
	protected DefaultListModel listModel = new DefaultListModel();
	protected JCheckBox relativePathSelect;
	protected JButton addTestBtn;
	protected JButton remTestBtn;
	protected JTree testTree;
	protected JButton selectAllBtn;
	protected JButton unselectAllBtn;
	protected JCheckBox propSelectCheck;
	/**
	 * Static, so one value is shared by every instance. The checkbox writes it,
	 * propagateSelection() reads it, and it also sets the checkbox's starting state, so a new view
	 * shows the last choice made in any view.
	 */
	protected static boolean propagateSelection = false;

	public static boolean propagateSelection()
	{
		return LoadTestRunnableView.propagateSelection;
	}

	public LoadTestRunnableView(LoadTestRunnable runnable)
	{
		super();

		this.runnable = runnable;
		initLockedToTest(runnable);
		App.setHelp(this, "lttool.htm");
	}

	protected void initLockedToTest(LoadTestRunnable runnable)
	{
		setLayout(new BorderLayout());

		setBorder(new TitledBorder(STR_TESTS));

		testTree = new JTree();

		// Taken from the runnable's context under the key "agent.group" and handed to every
		// CheckTreeNode built below.
		AgentGroup ag = (AgentGroup) runnable.getContext().get("agent.group");

		TestSuite masterTest = (TestSuite) runnable.getMasterTest();
		CheckTreeNode rootNode = new CheckTreeNode(masterTest, ag, testTree);
		// Local class, so its recursion can use ag and testTree from the enclosing method;
		// recursion depth equals the nesting depth of the suites.
		class TestVisitor
		{
			public void visit(TestSuite suite, DefaultMutableTreeNode root)
			{
				DefaultMutableTreeNode treeNode = root;

				Iterator tests = suite.getTests().iterator();
				while (tests.hasNext())
				{
					// Only TestSuite entries get nodes. For a master suite holding suite A (which
					// holds suite B) and a plain test t1, the tree is root -> A -> B, and t1 is
					// left out.
					Object test = tests.next();

					if (test instanceof TestSuite)
					{
						CheckTreeNode subNode = new CheckTreeNode((TestSuite) test, ag, testTree);
						treeNode.add(subNode);

						visit((TestSuite) test, subNode);
					}
				}
			}
		}

		TestVisitor tv = new TestVisitor();
		tv.visit(masterTest, rootNode);

		DefaultTreeModel model = new DefaultTreeModel(rootNode);
		testTree.setModel(model);

		// Each link of the preferences chain is checked for null. With gradient trees the tree is
		// made transparent so the GradientViewport painted behind it shows through; otherwise it
		// gets a solid white background.
		if (App.getApp().getPreferences() != null
			&& App.getApp().getPreferences().getGUIPreferences() != null
			&& App.getApp().getPreferences().getGUIPreferences().useGradientTrees())
		{
			testTree.setOpaque(false);
		}
		else
		{
			testTree.setBackground(Color.WHITE);
		}

		CheckTreeCellRenderer tr = new CheckTreeCellRenderer();
		CheckTreeCellEditor te = new CheckTreeCellEditor();
		// The tree must be editable, or clicks never reach the CheckTreeCellEditor that toggles
		// the checkboxes.
		testTree.setEditable(true);
		testTree.setCellRenderer(tr);
		testTree.setCellEditor(te);

		// Run after the model is set, so every node built above is shown expanded.
		TreeUtil.expand(testTree);

		JPanel controls = new JPanel();
		controls.setOpaque(false);

		selectAllBtn = new JButton(STR_SELECT_ALL);
		selectAllBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				CheckTreeNode root = (CheckTreeNode) testTree.getModel().getRoot();
				root.select(true, true);
				// Repaint so the checkbox images show the nodes' new state.
				testTree.repaint();
			}
		});

		unselectAllBtn = new JButton(STR_UNSELECT_ALL);
		unselectAllBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				CheckTreeNode root = (CheckTreeNode) testTree.getModel().getRoot();
				root.select(false, true);
				testTree.repaint();
			}
		});

		propSelectCheck = new JCheckBox(STR_PROPAGATE_SELECTION);
		propSelectCheck.setSelected(propagateSelection);
		propSelectCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Takes effect at once, without apply(), and for every view because the field is
				// static.
				LoadTestRunnableView.propagateSelection = propSelectCheck.isSelected();
			}
		});

		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		controls.setLayout(bag);

		// Lays the three controls out in one row at columns 0, 1 and 2 with 2-pixel insets. The
		// same constraints object can be reused because GridBagLayout.setConstraints stores a
		// copy.
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(2, 2, 2, 2);
		bag.setConstraints(selectAllBtn, c);
		controls.add(selectAllBtn);

		c.gridx++;
		bag.setConstraints(unselectAllBtn, c);
		controls.add(unselectAllBtn);

		c.gridx++;
		bag.setConstraints(propSelectCheck, c);

		controls.add(propSelectCheck);

		JScrollPane scroll = new JScrollPane();

		scroll.setViewport(new GradientViewport(testTree));
		add(scroll, BorderLayout.CENTER);
		add(controls, BorderLayout.SOUTH);
	}

	/**
	 * Paths are compared in canonical form, so two different strings that resolve to the same file
	 * count as a duplicate. On the first match the user is asked: Yes adds the path again, No adds
	 * nothing, and the method returns either way. An entry whose canonical path throws IOException
	 * is skipped and the loop goes on. With no match the path is appended at the end.
	 */
	protected void addTestFile(String newPath)
	{
		Enumeration enumr = this.listModel.elements();
		File newFile = new File(newPath);
		while (enumr.hasMoreElements())
		{
			String listPath = (String) enumr.nextElement();
			File listFile = new File(listPath);
			try
			{
				if (newFile.getCanonicalPath().equals(listFile.getCanonicalPath()))
				{
					Component parentWnd = IndependentModalDialog.getParentWindow(this);
					int response = JOptionPane.showConfirmDialog(parentWnd,
						WebtoolConstants.get("file.is.already.compound2", newFile.getCanonicalPath()),
						LoadTestRunnableView.STR_FILE_ALREADY_IN, JOptionPane.YES_NO_OPTION);
					if (response == JOptionPane.YES_OPTION)
						this.listModel.addElement(newPath);
					return;
				}
			}
			catch (IOException e)
			{
			}
		}
		this.listModel.addElement(newPath);
	}

	/**
	 * Returns null on every call, and apply below has no body, so applying this view stores
	 * nothing.
	 */
	public String canApply()
	{
		return null;
	}

	public void apply()
	{
	}

	public void lock()
	{
		// Only one of the two control sets is switched: the file-list controls when there is no
		// master test, and the tree controls when there is one. unlock mirrors this choice.
		if (runnable.getMasterTest() == null)
		{
			relativePathSelect.setEnabled(false);
			addTestBtn.setEnabled(false);
			remTestBtn.setEnabled(false);
		}
		else
		{
			testTree.setEnabled(false);
			selectAllBtn.setEnabled(false);
			unselectAllBtn.setEnabled(false);
			propSelectCheck.setEnabled(false);
		}
	}

	public void unlock()
	{
		if (runnable.getMasterTest() == null)
		{
			relativePathSelect.setEnabled(true);
			addTestBtn.setEnabled(true);
			remTestBtn.setEnabled(true);
		}
		else
		{
			testTree.setEnabled(true);
			selectAllBtn.setEnabled(true);
			unselectAllBtn.setEnabled(true);
			propSelectCheck.setEnabled(true);
		}
	}

	public static void main(String[] args)
	{
		try
		{
			// Any failure to set the system look and feel is ignored, and the default look and
			// feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Throwable ex)
		{
		}

		LoadTestRunnable ltRunnable = new LoadTestRunnable();

		final LoadTestRunnableView ltRunnableView = new LoadTestRunnableView(ltRunnable);

		final JFrame frame = new JFrame(STR_TEST);
		frame.setSize(100, 100);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing the frame ends the whole JVM.
				System.exit(0);
			}
		});

		JButton viewBtn = new JButton(STR_GO);
		viewBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Every click builds a new dialog around the same view instance.
				OKCancelDialog dialog = OKCancelDialog.buildInstance(frame,
					ltRunnableView, STR_LOAD_TEST_RUNNABLE_VIEW_TEST);
				dialog.displayCenter(frame);
			}
		});

		frame.getContentPane().add(viewBtn);
		frame.show();
	}
}

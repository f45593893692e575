/*
 * Wizard page showing a check-box tree of the test suites nested under a master suite, in which
 * the user ticks the suites to include. The tree is built recursively from the master suite, and
 * each box is preselected when the state's suite list already contains that suite. Every check-box
 * click runs apply(), which collects the ticked nodes breadth first into a new list for
 * TestSuiteProfileState, then notifies the wizard model if one is set.
 */
package webtool.loadtest.wizard.view;

import com.ellelia.gui.WizardPanel;
import com.ellelia.simulator.view.BasicCheckTreeNode;
import com.ellelia.simulator.view.CheckTreeCellEditor;
import com.ellelia.simulator.view.CheckTreeCellRenderer;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.TreeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultTreeModel;

import webtool.app.WebtoolApp;
import webtool.loadtest.wizard.TestSuiteProfileState;
import webtool.test.Test;
import webtool.test.TestSuite;

public class TestSuiteProfileStateView extends WizardPanel implements ActionListener {

    private static final String STR_PROFILE_INFO = ResourceBundleManager.getString("profile.info"); //$NON-NLS-1$

    private static final String NL_INFO_ICON = "info"; //$NON-NLS-1$
    private static final String NL_TREE_NAME = "test.suite.profile.tree"; //$NON-NLS-1$

    /**
     * Public copy of the name set on the JTree, so other code can look the tree up by name.
     */
    public static final String TREE_NAME = NL_TREE_NAME;
    
    private TestSuiteProfileState state;
    /**
     * Root node whose user object is the master suite; apply() walks the whole tree from it.
     */
    private BasicCheckTreeNode rootNode;

    public TestSuiteProfileStateView(TestSuite masterTest, TestSuiteProfileState state) {
        this.state = state;
        init(masterTest);
    }
    
    private void init(TestSuite masterTest) {

        setLayout(new BorderLayout());

        initRootNode(masterTest);
        JTree tree = createTree();
        TreeUtil.expand(tree);
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setBorder(new LineBorder(Color.LIGHT_GRAY));
        add(scroll, BorderLayout.CENTER);

        Icon icon = WebtoolApp.getApp().getIcon(NL_INFO_ICON);
        JLabel label = new JLabel(STR_PROFILE_INFO, icon, SwingConstants.LEFT);
        label.setVerticalTextPosition(SwingConstants.TOP);
        label.setBorder(new EmptyBorder(16, 0, 0, 0));
        label.setIconTextGap(6);
        add(label, BorderLayout.SOUTH);
    }
    
    private JTree createTree() {
        JTree tree = new JTree();
        tree.setName(NL_TREE_NAME);
        tree.setModel(new DefaultTreeModel(rootNode));
        // Made editable with the check-tree editor and renderer so the cells' check boxes can be
        // clicked.
        tree.setEditable(true);
        tree.setCellEditor(new CheckTreeCellEditor());
        tree.setCellRenderer(new CheckTreeCellRenderer());
        return tree;
    }
    
    private void initRootNode(TestSuite masterTest) {
        rootNode = new BasicCheckTreeNode(masterTest);
        buildNode(rootNode);
    }
    
    /**
     * Registers this view on the node's check box, ticks it if the state holds its suite, then
     * adds and builds a child only for each test that is itself a TestSuite; plain tests get no
     * node. The cast relies on every node's user object being a TestSuite.
     */
    private void buildNode(BasicCheckTreeNode node) {
        node.getCheckBox().addActionListener(this);
        TestSuite testSuite = (TestSuite)node.getUserObject();
        node.getCheckBox().setSelected(state.getTestSuites().contains(testSuite));
        Iterator iter = testSuite.getTests().iterator();
        while (iter.hasNext()) {
            Test test = (Test)iter.next();
            if (test instanceof TestSuite) {
                BasicCheckTreeNode newChild = new BasicCheckTreeNode((TestSuite)test);
                node.add(newChild);
                buildNode(newChild);
            }
        }
    }
    
    public void apply() {
        Vector testSuites = new Vector();
        // Breadth-first order puts parents before children, level by level; each box is read on
        // its own, so a parent and its child can both be listed.
        Enumeration enumr = rootNode.breadthFirstEnumeration();
        while (enumr.hasMoreElements()) {
            BasicCheckTreeNode node = (BasicCheckTreeNode)enumr.nextElement();
            if (node.isSelected()) {
                testSuites.add(node.getUserObject());
            }
        }
        state.setTestSuites(testSuites);
    }

    public void actionPerformed(ActionEvent e) {
        apply();
        
        // The model is optional; when present it is notified with a null argument so the wizard
        // can react to the new selection.
        if (state.getWizardModel() != null) {
            state.getWizardModel().stateChanged(null);
        }
    }
}

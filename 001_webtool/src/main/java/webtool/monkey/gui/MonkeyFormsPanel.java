/*
 * Shows a profile's forms as a tree on the left of a horizontal split, and an editor for the
 * selected form test on the right. Each form becomes a tree node whose children are its tests, in
 * order, so a test node's index under its form is the test index passed to that form. Selecting a
 * test node applies the previously shown editor, then builds a new FormPanel for the chosen test.
 * apply, lock and unlock forward to whichever editor is current. A right-click menu can expand the
 * tree, toggle a form's random-input flag or delete a test; the last two are disabled while the
 * app is locked.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.PopupUtil;
import com.ellelia.swing.TreeUtil;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;
import webtool.form.gui.FormPanel;
import webtool.monkey.MonkeyForm;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.MonkeyTest;

class MonkeyFormsPanel extends JPanel
        implements Lockable {

    private static final String STR_FORMS = WebtoolConstants.get("forms");
    private static final String STR_EXPAND_ALL = WebtoolConstants.get("expand.all");
    private static final String STR_ALLOW_RANDOM_INPUT = WebtoolConstants.get("allow.random.input");
    private static final String STR_DELETE_TEST = WebtoolConstants.get("delete.test");
    private static final String NL_FORM = "form";
    private static final String NL_RANDOM = "random";
    private static final String NL_WEBITEM = "webitem";
    private static final String NL_WEBDIR_EXP = "webdir_exp";
    private static final String NL_WEBDIR = "webdir";
    private static final String NL_CENTER = "Center";
    MonkeyProfile profile;
    /**
     * Forms read from the profile. When this is null or empty the constructor returns early, so
     * tree and split are never created.
     */
    Vector forms;
    JPanel formsPanel;
    JTree tree;
    /**
     * Editor for the most recently selected test; null until a test node is first selected.
     */
    FormPanel current = null;
    JSplitPane split = null;
    
    MonkeyFormsPanel(MonkeyProfile _profile) {
        super(new BorderLayout());
        profile = _profile;
        formsPanel = new JPanel(new BorderLayout());
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(STR_FORMS);
        forms = profile.getForms();
        // With no forms there is nothing to show: the constructor stops here and the panel stays
        // empty, which hasForms then reports.
        if(forms == null || forms.size() == 0) {
            AppLogger.firewall("");
            return;
        }
        MonkeyForm monkeyForm;
        DefaultMutableTreeNode node;
        // Each form node is added to the root in the loop's update step, after its test children
        // have been built.
        for(Enumeration en = forms.elements(); en.hasMoreElements(); root.add(node)) {
            monkeyForm = (MonkeyForm)en.nextElement();
            node = new DefaultMutableTreeNode(monkeyForm);
            monkeyForm.getAllowRandomInput();
            int n = monkeyForm.getNumTests();
            // Test children are labelled from 1. For example, the third child carries TestNode(3)
            // but sits at index 2, and index 2 is what getTestAt and removeTest later receive.
            for(int i = 0; i < n; i++)
                node.add(new DefaultMutableTreeNode(new TestNode(i + 1)));

        } 
        
        tree = new JTree(root) {
    
            // Caps the tree's preferred width at 400 pixels so long entries don't squeeze the
            // editor in the split; the height is kept.
            public Dimension getPreferredScrollableViewportSize() {
                Dimension dim = super.getPreferredScrollableViewportSize();
                dim.width = Math.min(400, dim.width);
                return dim;
            }

        };
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
    
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                // FlowLayout alignment 0 is left, with 2-pixel gaps between the label and an
                // optional second icon.
                JPanel p = new JPanel(new FlowLayout(0, 2, 0));
                // The default renderer returns itself, so the setIcon calls below change the label
                // c that is already inside p.
                Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                p.setBackground(c.getBackground());
                p.add(c);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                Object o = node.getUserObject();
                // Form nodes get the form icon, plus a random icon when random input is allowed;
                // other leaves get the item icon, and inner nodes get an open or closed folder
                // icon.
                if(o instanceof MonkeyForm) {
                    setIcon(App.getApp().getIcon("form"));
                    if(((MonkeyForm)o).getAllowRandomInput())
                        p.add(new JLabel(App.getApp().getIcon("random")));
                } else
                if(leaf)
                    setIcon(App.getApp().getIcon("webitem"));
                else
                if(expanded)
                    setIcon(App.getApp().getIcon("webdir_exp"));
                else
                    setIcon(App.getApp().getIcon("webdir"));
                return p;
            }

        });
    
        tree.addTreeSelectionListener(new TreeSelectionListener() {
    
            public void valueChanged(TreeSelectionEvent e) {
                // The editor is added after the panel was laid out, so revalidate is needed for
                // the new panel to be laid out and shown.
                setFormPanel(e);
                formsPanel.revalidate();
            }

        });
        tree.addMouseListener(new MouseAdapter() {
    
            // Both press and release are checked because platforms differ on which of them is the
            // popup trigger.
            public void mousePressed(MouseEvent e) {
                if(e.isPopupTrigger())
                    doPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                if(e.isPopupTrigger())
                    doPopup(e);
            }

        });
        // Mode 1 is single selection, so the lead path read in setFormPanel is the only selected
        // node.
        tree.getSelectionModel().setSelectionMode(1);
        // Split orientation 1 is horizontal: the tree is on the left and the editor is on the
        // right.
        split = new JSplitPane(1, new JScrollPane(tree), formsPanel);
        add("Center", split);
    }
    
    /**
     * True only when the profile had forms, which is also when the constructor built the tree.
     */
    public boolean hasForms() {
        if(forms != null && forms.size() > 0)
            return true;
        else
            return false;
    }
    
    void doPopup(MouseEvent e) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem expandAll = new JMenuItem(STR_EXPAND_ALL);
        expandAll.addActionListener(new ActionListener() {
    
            public void actionPerformed(ActionEvent e) {
                TreeUtil.expand(tree);
            }

        });
        menu.add(expandAll);
        // Extra items depend on the node under the pointer, not on the selected node.
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if(path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            if(node != null) {
                Object o = node.getUserObject();
                if(o instanceof MonkeyForm) {
                    final MonkeyForm mf = (MonkeyForm)o;
                    // Starts ticked to match the form's current flag. Clicking inverts the flag
                    // and repaints, so the renderer adds or drops the random icon.
                    final JCheckBoxMenuItem randomItem = new JCheckBoxMenuItem(STR_ALLOW_RANDOM_INPUT, mf.getAllowRandomInput());
                    randomItem.addActionListener(new ActionListener() {
    
                        public void actionPerformed(ActionEvent e) {
                            mf.setAllowRandomInput(!mf.getAllowRandomInput());
                            tree.repaint();
                        }

                    });
                    menu.addSeparator();
                    if(App.isAppLocked())
                        randomItem.setEnabled(false);
                    menu.add(randomItem);
                } else
                if(o instanceof TestNode) {
                    TreeNode parent = node.getParent();
                    o = ((DefaultMutableTreeNode)parent).getUserObject();
                    if(o instanceof MonkeyForm) {
                        final MonkeyForm monkeyForm = (MonkeyForm)o;
                        // The index is taken when the menu is built. The same position is then
                        // removed from the form's tests and from the tree.
                        final int test = parent.getIndex(node);
                        JMenuItem deleteItem = new JMenuItem(STR_DELETE_TEST);
                        deleteItem.addActionListener(new ActionListener() {
    
                            public void actionPerformed(ActionEvent e) {
                                monkeyForm.removeTest(test);
                                node.removeFromParent();
                                // updateUI rebuilds the tree's UI so the removed row disappears.
                                tree.updateUI();
                            }

                        });
                        menu.addSeparator();
                        if(App.isAppLocked())
                            deleteItem.setEnabled(false);
                        menu.add(deleteItem);
                    }
                }
            }
        }
        PopupUtil.show(menu, tree, e.getX(), e.getY());
    }
    
    public void setFormPanel(TreeSelectionEvent e) {
        clear();
        // The lead path is null when the selection is cleared; the right side then stays empty
        // after clear.
        TreePath path = e.getNewLeadSelectionPath();
        if(path == null)
            return;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        Object o = node.getUserObject();
        TreeNode parent = node.getParent();
        // Only test nodes open an editor; picking a form node or the root leaves the right side
        // empty.
        if(parent instanceof DefaultMutableTreeNode && (o instanceof TestNode)) {
            o = ((DefaultMutableTreeNode)parent).getUserObject();
            if(!(o instanceof MonkeyForm))
                return;
            MonkeyForm monkeyForm = (MonkeyForm)o;
            int test = parent.getIndex(node);
            MonkeyTest formTest = monkeyForm.getTestAt(test);
            // Edits in the previous editor are applied before it is replaced; otherwise they would
            // be lost.
            if(current != null)
                current.apply();
            current = new FormPanel(null, monkeyForm.getSignature(), formTest);
            // A new editor is locked at once while the app is locked, matching what lock does to
            // an existing editor.
            if(App.isAppLocked())
                current.lock();
            formsPanel.add("Center", current);
        }
    }
    
    public void clear() {
        // Removes the editor from view only; current still refers to it, so apply can still reach
        // it.
        formsPanel.removeAll();
    }
    
    public void apply() {
        if(current != null)
            current.apply();
    }
    
    public void lock() {
        setEnabled(false);
        if(current != null)
            current.lock();
    }
    
    public void unlock() {
        setEnabled(true);
        if(current != null)
            current.unlock();
    }
    
    public void setEnabled(boolean b) {
        super.setEnabled(b);
    }
}

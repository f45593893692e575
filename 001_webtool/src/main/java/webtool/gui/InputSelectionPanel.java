package webtool.gui;

import com.ellelia.gui.DescriptiveWizardControl;
import com.ellelia.gui.DescriptiveWizardPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import webtool.app.WebtoolConstants;

/**
 * A wizard page on which the user marks the resources (such as paths) to work on, in a tree. The
 * page shows the tree (or whatever a subclass shows in its place, as cards of the center panel)
 * with buttons to mark the selected resource, mark all, mark none, and make new resources.
 */
public abstract class InputSelectionPanel extends DescriptiveWizardPanel
{
    private static final long serialVersionUID = 1L;
    private static final String STR_SELECT = WebtoolConstants.get("select");
    private static final String STR_SELECT_ALL = WebtoolConstants.get("select.all");
    private static final String STR_SELECT_NONE = WebtoolConstants.get("unselect.all");
    private static final String STR_NEW = WebtoolConstants.get("new2");

    protected CardLayout centerLayout;
    protected JPanel centerPanel;
    protected JTree resourceTree;
    protected JScrollPane resourceTreePane;
    protected JButton useSource;
    protected JButton selectAll;
    protected JButton selectNone;
    protected JButton addSource;

    public InputSelectionPanel(DescriptiveWizardControl wizard)
    {
        super(wizard);
    }

    /**
     * Makes the components of the page.
     */
    protected void initComponents()
    {
        centerLayout = new CardLayout();
        centerPanel = new JPanel(centerLayout);
        useSource = new JButton(STR_SELECT);
        useSource.setEnabled(false);
        useSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleSelectedItem();
            }
        });
        selectAll = new JButton(STR_SELECT_ALL);
        selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectAllNodes();
            }
        });
        selectNone = new JButton(STR_SELECT_NONE);
        selectNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeAllSelections();
            }
        });
        addSource = new JButton(STR_NEW);
        addSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNewNode();
            }
        });
    }

    /**
     * Lays the components out: the tree in the center, the buttons beside it.
     */
    protected void layoutComponents()
    {
        if (resourceTree == null) {
            initTree();
            layoutTree();
        }
        add(centerPanel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 5));
        buttons.add(useSource);
        buttons.add(selectAll);
        buttons.add(selectNone);
        buttons.add(addSource);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        add(east, BorderLayout.EAST);
    }

    /**
     * Makes the tree of the resources.
     */
    protected void initTree()
    {
        resourceTree = createTree();
        resourceTreePane = wrapTree(resourceTree);
    }

    /**
     * @return the scroll pane that shows the tree
     */
    protected JScrollPane wrapTree(JTree tree)
    {
        return new JScrollPane(tree);
    }

    /** Puts the tree (or its replacement) into the center panel. */
    protected abstract void layoutTree();

    /** @return a new tree of the resources */
    protected abstract JTree createTree();

    /** Marks or unmarks the resource selected in the tree. */
    protected abstract void toggleSelectedItem();

    /** Makes new resources and shows them. */
    protected abstract void addNewNode();

    /** @return true if there are resources to choose from */
    protected abstract boolean resourceAvailable();

    /** Marks all resources. */
    protected abstract void selectAllNodes();

    /** Unmarks all resources. */
    protected abstract void removeAllSelections();

    /** Removes the marks that the page put on the resources. */
    public abstract void removeMarks();

    /** @return the marked resources */
    public abstract Vector getSelectedItems();
}

/*
 * Builds a Swing panel for editing the members of a CompoundAssertion. A grouped list shows the
 * assertions already in it, and an available list shows what an assertion manager, created from
 * the parent branch, offers. The add and ungroup buttons pass the selected assertions to both the
 * compound assertion and the manager. redraw then reloads both lists from those two sources and
 * lays the panel out again. The lists, buttons and manager are created only in
 * createAssertionPanel, so redraw and setEnabled rely on it having run first.
 */
package webtool.assertion.compound.gui;

import com.ellelia.gui.NoteTextArea;
import com.ellelia.gui.Redrawable;
import com.ellelia.swing.ScrollablePanel;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.assertion.AssertionConstants;
import webtool.assertion.compound.CompoundAssertion;
import webtool.assertion.gui.AssertionControl;
import webtool.assertion.gui.AssertionManager;

/**
 * Control for compound assertions.
 * 
 */
public class CompoundAssertionControl extends AssertionControl implements Redrawable {
    
    private static final String STR_THERE_ARE_NO_ASSERTIONS_AVAILABLE = AssertionConstants.get("there.are.no.assertions.available");
    
    private static final String STR_GROUPED_ASSERTIONS = AssertionConstants.get("grouped.assertions");

    private static final String STR_AVAILABLE_ASSERTIONS = AssertionConstants.get("available.assertions");

    private static final String STR_UNGROUP = AssertionConstants.get("ungroup");

    private static final String STR_ADD_TO_GROUP = AssertionConstants.get("add.to.group");

    /**
     * Created on each panel build from the parent branch; it fills the available list and receives
     * every add and ungroup.
     */
    private AssertionManager manager;
    private JPanel assertionPanel;

    private JList groupedList;
    private JList availableList;

    private JButton addButton;
    private JButton removeButton;

    private NoteTextArea descriptionArea;
    
    /**
     * Constructor.
     * 
     * @param assertion the assertion
     * @param parentBranch the branch that this assertion is under
     */
    public CompoundAssertionControl(CompoundAssertion assertion, Branch parentBranch) {
        super(assertion, parentBranch);
    }

    /**
     * Create the assertion panel.
     * 
     * @return the assertion panel
     */
    protected JPanel createAssertionPanel() {
        // The cast relies on the inherited assertion holding the CompoundAssertion passed to the
        // constructor.
        manager = ((CompoundAssertion) assertion).createAssertionManager(parentBranch);

        descriptionArea = new NoteTextArea(STR_THERE_ARE_NO_ASSERTIONS_AVAILABLE, false);

        addButton = new JButton(STR_ADD_TO_GROUP);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getSelectedValues gives every selected entry, so a multiple selection adds them
                // all in one step.
                Collection selected = Arrays.asList(availableList.getSelectedValues());
                ((CompoundAssertion) assertion).addAssertions(selected);
                // The same selection goes to the manager too, and redraw then reloads both lists
                // so the move shows at once.
                manager.addAssertions(selected);
                redraw();
            }
        });

        removeButton = new JButton(STR_UNGROUP);
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Mirrors the add action in the other direction: the selected grouped entries
                // leave the compound assertion and are handed to the manager's remove.
                Collection selected = Arrays.asList(groupedList.getSelectedValues());
                ((CompoundAssertion) assertion).removeAssertions(selected);
                manager.removeAssertions(selected);
                redraw();
            }
        });

        groupedList = new JList();
        groupedList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                enableButtons(true);
            }
        });

        availableList = new JList();
        availableList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                enableButtons(true);
            }
        });

        // No list has data or a selection yet, so this starts both buttons disabled; the lists are
        // loaded just after.
        enableButtons(true);
        initializeLists();

        assertionPanel = new JPanel();
        initializePanel();
        return assertionPanel;
    }
    
    private void initializePanel() {
        GridBagLayout bag = new GridBagLayout();
        // One constraints object serves every cell; GridBagLayout.setConstraints stores a copy, so
        // later edits to c do not move components already placed.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // Both columns get weight 1, so spare width is split evenly between the grouped and
        // available panes.
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5, 5, 5, 5);
        assertionPanel.setLayout(bag);

        // The choice is remade on each layout, so a redraw that leaves both lists empty switches
        // back to the note.
        if (groupedList.getModel().getSize() == 0 && availableList.getModel().getSize() == 0) {
            bag.setConstraints(descriptionArea, c);
            assertionPanel.add(descriptionArea);
        } else {
            Component activePanel = createScrollPane(groupedList, STR_GROUPED_ASSERTIONS);
            bag.setConstraints(activePanel, c);
            assertionPanel.add(activePanel);

            Component availablePanel = createScrollPane(availableList, STR_AVAILABLE_ASSERTIONS);
            c.gridx = 1;
            bag.setConstraints(availablePanel, c);
            assertionPanel.add(availablePanel);

            // Row 1 puts each button under the list it reads from: ungroup under grouped, add
            // under available; NONE keeps them at natural size.
            c.gridx = 0;
            c.gridy = 1;
            c.fill = GridBagConstraints.NONE;
            bag.setConstraints(removeButton, c);
            assertionPanel.add(removeButton);

            c.gridx = 1;
            bag.setConstraints(addButton, c);
            assertionPanel.add(addButton);
        }
    }
    
    /**
     * Wraps a list in a panel inside a titled scroll pane, with a lowered bevel round the list and
     * a five pixel margin inside the title.
     */
    private Component createScrollPane(JList list, String title) {
        ScrollablePanel panel = new ScrollablePanel(new BorderLayout()) {
            public Dimension getPreferredScrollableViewportSize() {
                return getPreferredSize();
            }
            // The panel tracks the viewport width, and tracks its height only while the list fits,
            // so a longer list scrolls vertically.
            public boolean getScrollableTracksViewportWidth() {
                return true;
            }
            public boolean getScrollableTracksViewportHeight() {
                // The null check covers a panel not yet placed in a viewport. Example: in a
                // viewport 200 high, a list needing 150 tracks it and fills the space; one needing
                // 300 does not, so a scroll bar appears.
                return getParent() != null && getParent().getHeight() > getPreferredSize().height;
            }
            public boolean isOpaque() {
                return true;
            }
        };
        list.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        panel.add(list, BorderLayout.CENTER);
        
        JScrollPane pane = new JScrollPane(panel);
        pane.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        return pane;
    }

    /**
     * Initialize the lists with assertions.
     */
    private void initializeLists() {
        // The grouped list shows the compound assertion's own members, the available list whatever
        // the manager currently holds.
        groupedList.setListData(((CompoundAssertion) assertion).getAssertions().getVector());
        availableList.setListData(manager.getAssertions().getVector());
    }

    /**
     * Redraw the assertion panel.
     */
    public void redraw() {
        // initializePanel only adds components, so the old ones must go first or each redraw would
        // stack a second set onto the panel.
        assertionPanel.removeAll();
        initializeLists();
        initializePanel();
        // Components changed after the panel was shown, so revalidate redoes the layout and
        // repaint shows the result.
        assertionPanel.revalidate();
        assertionPanel.repaint();
    }

    /**
     * Does nothing.
     */
    public void apply() {
    }
    
    /**
     * Enable or disable the control.
     */
    public void setEnabled(boolean enabled) {
        // The lists, buttons and note it touches exist only once createAssertionPanel has run.
        super.setEnabled(enabled);

        groupedList.setEnabled(enabled);
        availableList.setEnabled(enabled);

        descriptionArea.setEnabled(enabled);

        enableButtons(enabled);
    }

    private void enableButtons(boolean enabled) {
        // Each button also needs a selection in the list it takes from: add in the available list,
        // ungroup in the grouped list.
        addButton.setEnabled(enabled && availableList.getSelectedValue() != null);
        removeButton.setEnabled(enabled && groupedList.getSelectedValue() != null);
    }
    
}

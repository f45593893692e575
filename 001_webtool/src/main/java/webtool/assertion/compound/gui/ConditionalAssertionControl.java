/*
 * Builds a Swing panel for choosing the two parts of a ConditionalAssertion, an if assertion and a
 * then assertion, from those offered by a manager created from the parent branch. Each slot shows
 * as a single-selection list holding zero or one entry, beside an available list. The set buttons
 * put the one selected available assertion into a slot and the remove buttons empty a slot; each
 * also hands that assertion to the manager before redraw reloads all three lists and rebuilds the
 * layout. enableButtons gates every button on the selections and on which slots are filled, and
 * runs on each selection change.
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionConstants;
import webtool.assertion.compound.ConditionalAssertion;
import webtool.assertion.gui.AssertionControl;
import webtool.assertion.gui.AssertionManager;

/**
 * Control for conditional assertions.
 * 
 */
public class ConditionalAssertionControl extends AssertionControl implements Redrawable {

    private static final String STR_THERE_ARE_NO_ASSERTIONS_AVAILABLE = AssertionConstants.get("there.are.no.assertions.available");

    private static final String STR_SET_IF = AssertionConstants.get("set.if");

    private static final String STR_SET_THEN = AssertionConstants.get("set.then");

    private static final String STR_REMOVE = AssertionConstants.get("remove");

    private static final String STR_AVAILABLE_ASSERTIONS = AssertionConstants.get("available.assertions");

    private static final String STR_IF_ASSERTION = AssertionConstants.get("if.assertion");

    private static final String STR_THEN_ASSERTION = AssertionConstants.get("then.assertion");

    /**
     * Created on each panel build; it fills the available list and is told of each assertion moved
     * into or out of a slot.
     */
    private AssertionManager manager;
    private JPanel assertionPanel;

    private JList ifList;
    private JList thenList;
    private JList availableList;

    private JButton setIfButton;
    private JButton setThenButton;
    private JButton removeIfButton;
    private JButton removeThenButton;

    private NoteTextArea descriptionArea;
    
    /**
     * Constructor.
     * 
     * @param assertion the assertion
     * @param parentBranch the branch that this assertion is under
     */
    public ConditionalAssertionControl(ConditionalAssertion assertion, Branch parentBranch) {
        super(assertion, parentBranch);
    }

    /**
     * Create the assertion panel.
     * 
     * @return the assertion panel
     */
    protected JPanel createAssertionPanel() {
        // The manager is made afresh from the parent branch each time the panel is built.
        manager = getAssertion().createAssertionManager(parentBranch);

        descriptionArea = new NoteTextArea(STR_THERE_ARE_NO_ASSERTIONS_AVAILABLE, false);

        setIfButton = new JButton(STR_SET_IF);
        setIfButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // availableList allows a single selection, so getSelectedValue here and
                // getSelectedValues below name the same one assertion.
                getAssertion().setIfAssertion((Assertion) availableList.getSelectedValue());
                // The assertion set into the slot is also passed to the manager's addAssertions,
                // as a one-element list.
                manager.addAssertions(Arrays.asList(availableList.getSelectedValues()));
                redraw();
            }
        });

        setThenButton = new JButton(STR_SET_THEN);
        setThenButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same steps as the if button, for the then slot; this button is only enabled
                // while the then slot is empty.
                getAssertion().setThenAssertion((Assertion) availableList.getSelectedValue());
                manager.addAssertions(Arrays.asList(availableList.getSelectedValues()));
                redraw();
            }
        });

        removeIfButton = new JButton(STR_REMOVE);
        removeIfButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The slot is cleared on the assertion first, but ifList still holds the old entry
                // until redraw, so selecting index 0 picks that entry. Example: if slot holds A,
                // the list is [A], index 0 selects A and the manager's remove receives [A].
                getAssertion().setIfAssertion(null);
                ifList.setSelectedIndex(0);
                // Reading the list, not the cleared slot, is what keeps the removed assertion
                // available to pass on here.
                manager.removeAssertions(Arrays.asList(ifList.getSelectedValues()));
                redraw();
            }
        });

        removeThenButton = new JButton(STR_REMOVE);
        removeThenButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Same steps as removing the if assertion, applied to the then slot and thenList.
               getAssertion().setThenAssertion(null);
               thenList.setSelectedIndex(0);
               manager.removeAssertions(Arrays.asList(thenList.getSelectedValues()));
               redraw();
            }
        });

        ifList = new JList();
        ifList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                enableButtons(true);
            }
        });
        // A slot holds at most one assertion, so its list never needs more than one selected
        // entry.
        ifList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        thenList = new JList();
        thenList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                enableButtons(true);
            }
        });
        thenList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        availableList = new JList();
        availableList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                enableButtons(true);
            }
        });
        // Single selection keeps each set action to exactly one assertion.
        availableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The buttons and all three lists must exist and be loaded before this call, since it
        // reads the lists and sets every button. Nothing is selected yet, so the set buttons
        // start disabled and each remove button follows whether its slot is filled.
        initializeLists();
        enableButtons(true);

        assertionPanel = new JPanel();
        initializePanel();
        return assertionPanel;
    }
    
    /**
     * Lays out two columns: column 0 has the if pane, its remove button, the then pane and its
     * remove button in rows 0 to 3; column 1 has the available pane over rows 0 to 2 and the set
     * buttons in row 3.
     */
    private void initializePanel() {
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5, 5, 5, 5);
        assertionPanel.setLayout(bag);

        // The note replaces everything only when both slots and the available list are all empty.
        if (ifList.getModel().getSize() == 0 && thenList.getModel().getSize() == 0 && availableList.getModel().getSize() == 0) {
            bag.setConstraints(descriptionArea, c);
            assertionPanel.add(descriptionArea);
        } else {
            Component ifPanel = createScrollPane(ifList, STR_IF_ASSERTION);
            bag.setConstraints(ifPanel, c);
            assertionPanel.add(ifPanel);

            // Remove buttons use NONE so they keep natural size, while the list panes switch back
            // to BOTH to fill their cells.
            c.gridy = 1;
            c.fill = GridBagConstraints.NONE;
            bag.setConstraints(removeIfButton, c);
            assertionPanel.add(removeIfButton);

            Component thenPanel = createScrollPane(thenList, STR_THEN_ASSERTION);
            c.gridy = 2;
            c.fill = GridBagConstraints.BOTH;
            bag.setConstraints(thenPanel, c);
            assertionPanel.add(thenPanel);

            c.gridy = 3;
            c.fill = GridBagConstraints.NONE;
            bag.setConstraints(removeThenButton, c);
            assertionPanel.add(removeThenButton);

            Component availablePanel = createScrollPane(availableList, STR_AVAILABLE_ASSERTIONS);
            c.gridx = 1;
            c.gridy = 0;
            // The available pane spans the three rows beside the if pane, its remove button and
            // the then pane, lining up its set buttons with removeThenButton in row 3.
            c.gridheight = 3;
            c.fill = GridBagConstraints.BOTH;
            bag.setConstraints(availablePanel, c);
            assertionPanel.add(availablePanel);

            JPanel buttonPanel = new JPanel();
            buttonPanel.add(setIfButton);
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(setThenButton);

            c.gridy = 3;
            // c is reused, so gridheight must return to 1 or the button panel would also span
            // three rows.
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            bag.setConstraints(buttonPanel, c);
            assertionPanel.add(buttonPanel);
        }
    }

    private Component createScrollPane(JList list, String title) {
        ScrollablePanel panel = new ScrollablePanel(new BorderLayout()) {
            public Dimension getPreferredScrollableViewportSize() {
                return getPreferredSize();
            }
            public boolean getScrollableTracksViewportWidth() {
                return true;
            }
            public boolean getScrollableTracksViewportHeight() {
                // Unlike the compound control, the panel never stretches to the viewport height;
                // it keeps its preferred height and scrolls when taller than the view.
                return false;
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
        // Either slot may be null; an empty slot yields an empty list, which enableButtons reads
        // as free to set.
        Assertion ifAssertion = getAssertion().getIfAssertion();
        Assertion thenAssertion = getAssertion().getThenAssertion();

        Vector assertions = new Vector();
        if (ifAssertion != null) {
            assertions.add(ifAssertion);
        }
        ifList.setListData(assertions);

        // A new Vector is made for the then list so the one already given to ifList is left
        // holding only the if assertion.
        assertions = new Vector();
        if (thenAssertion != null) {
            assertions.add(thenAssertion);
        }
        thenList.setListData(assertions);

        availableList.setListData(manager.getAssertions().getVector());
    }

    /**
     * Redraw the assertion panel.
     */
    public void redraw() {
        // initializePanel only adds, so the old components must be removed first or each redraw
        // would stack another full layout.
        assertionPanel.removeAll();
        initializeLists();
        initializePanel();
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

        ifList.setEnabled(enabled);
        thenList.setEnabled(enabled);
        availableList.setEnabled(enabled);

        descriptionArea.setEnabled(enabled);

        enableButtons(enabled);
    }

    private void enableButtons(boolean enabled) {
        // A set button needs a selected available assertion and an empty slot. Example: with A in
        // the if slot and B selected, set if stays off while set then turns on if the then slot is
        // empty.
        setIfButton.setEnabled(enabled && availableList.getSelectedValue() != null && ifList.getModel().getSize() == 0);
        setThenButton.setEnabled(enabled && availableList.getSelectedValue() != null && thenList.getModel().getSize() == 0);
        // A remove button depends only on its slot being filled, not on any selection, since the
        // action selects the entry itself.
        removeIfButton.setEnabled(enabled && ifList.getModel().getSize() > 0);
        removeThenButton.setEnabled(enabled && thenList.getModel().getSize() > 0);
    }

    /**
     * Get the conditional assertion.
     * 
     * @return the conditional assertion
     */
    private ConditionalAssertion getAssertion() {
        // Casts the inherited assertion; the cast relies on it holding the ConditionalAssertion
        // passed to the constructor.
        return (ConditionalAssertion) assertion;
    }
}

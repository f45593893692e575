/*
 * Builds a wizard page where the user picks a BPEL engine and which kinds of tests to create. Four
 * checkboxes start from the BpelWizardInputs held by the shared state, and each click writes its
 * value straight back to those inputs. The engine combo box drives a CardLayout whose cards are
 * named by the same vendor titles, so the selected title picks the visible per-engine panel and,
 * in isReady and apply, the sub-panel that is consulted. Every control change runs updateControls,
 * which refreshes all three engine panels and then notifies listeners, including the state
 * registered in init.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardPanel;
import com.ellelia.util.ReadyProvider;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

/**
 * Wraps a visual component used to accept user input to create BPEL tests.
 * @see BPELSource
 * @see BPELSourceState
 */
public class CreateFromBpelPanel extends WizardPanel implements ReadyProvider {

    private static final String STR_BPEL_ENGINE =
            WebtoolConstants.get("bpel.engine");

    private static final String STR_CREATE_SEMANTICS_TESTS =
            WebtoolConstants.get("create.bpel.semantics.tests");

    private static final String STR_CREATE_PROCESS_TESTS =
            WebtoolConstants.get("create.bpel.process.tests");

    private static final String STR_CREATE_PARTNER_TESTS =
            WebtoolConstants.get("create.bpel.partner.tests");

    private static final String STR_CREATE_WSDL_TESTS =
            WebtoolConstants.get("create.wsdl.tests2");

    protected JCheckBox createBpelTests;
    protected JCheckBox createProcessTests;
    protected JCheckBox createPartnersTests;
    protected JCheckBox createWsdlTests;

    /**
     * Entries are vendor titles; the same strings serve as card names in init and as the keys
     * compared in isReady and apply.
     */
    protected JComboBox engineComboBox = new JComboBox();

    protected BpelMaestroInputsPanel bpelMaestroPanel;

    protected ActiveBpelInputsPanel activeBpelPanel;
    
    protected GenericBpelInputsPanel genericBpelPanel;

    /**
     * Shared wizard state: the source of the BpelWizardInputs that the checkboxes and apply write
     * to, and a change listener of this panel.
     */
    protected BPELSourceState state;

    /**
     * The state must be non-null, because init registers it and reads its inputs at once, before
     * the constructor returns.
     */
    public CreateFromBpelPanel(BPELSourceState state) {
        super(new BorderLayout());
        this.state = state;
        init();
    }

    protected void init() {

        // Registered before any control exists, so the updateControls call at the end of init
        // already reaches the state.
        addChangeListener(state);

        // Fetched once and captured by the anonymous listeners below, so every checkbox writes
        // into this same inputs object.
        final BpelWizardInputs bpelWizardInputs = state.getBpelWizardInputs();

        JPanel engineSelection = new JPanel();
        GridBagLayout bag = new GridBagLayout();
        engineSelection.setLayout(bag);

        GridBagConstraints c = new GridBagConstraints();
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        JLabel l = new JLabel(STR_BPEL_ENGINE);
        engineComboBox = new JComboBox();
        // Maestro is added first, so it is the default selection; it is also the first card added
        // to engineOptions, which CardLayout shows first, so the combo box and the visible card
        // agree on start.
        engineComboBox.addItem(BpelVendor.BPEL_MAESTRO.getTitle());
        engineComboBox.addItem(BpelVendor.ACTIVE_BPEL.getTitle());
        engineComboBox.addItem(BpelVendor.GENERIC_BPEL.getTitle());

        c.gridy = 0;
        c.gridx = 0;
        bag.setConstraints(l, c);
        engineSelection.add(l);

        ++c.gridx;
        bag.setConstraints(engineComboBox, c);
        engineSelection.add(engineComboBox);

        JPanel createOptions = new JPanel();
        bag = new GridBagLayout();
        createOptions.setLayout(bag);

        c = new GridBagConstraints();
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridx = 0;
        // A fresh GridBagConstraints has gridy RELATIVE (-1), so this makes the row 0: semantics
        // and WSDL share row 0 (gridx 0 and 1), and process and partner share row 1.
        ++c.gridy;
        createBpelTests = new JCheckBox(STR_CREATE_SEMANTICS_TESTS);
        bag.setConstraints(createBpelTests, c);
        createOptions.add(createBpelTests);
        createBpelTests.setSelected(bpelWizardInputs.getCreateSemanticsTests());
        // Writes the new value into the inputs before updateControls, so listeners notified there
        // already see it.
        createBpelTests.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bpelWizardInputs.setCreateSemanticsTests(createBpelTests.
                        isSelected());
                updateControls();
            }
        });

        ++c.gridx;
        createWsdlTests = new JCheckBox(STR_CREATE_WSDL_TESTS);
        bag.setConstraints(createWsdlTests, c);
        createOptions.add(createWsdlTests);
        createWsdlTests.setSelected(bpelWizardInputs.getCreateWsdlTests());
        createWsdlTests.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bpelWizardInputs.setCreateWsdlTests(createWsdlTests.
                        isSelected());
                updateControls();
            }
        });

        c.gridx = 0; ++c.gridy;
        createProcessTests = new JCheckBox(STR_CREATE_PROCESS_TESTS);
        bag.setConstraints(createProcessTests, c);
        createOptions.add(createProcessTests);
        createProcessTests.setSelected(bpelWizardInputs.getCreateProcessTests());
        createProcessTests.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bpelWizardInputs.setCreateProcessTests(createProcessTests.isSelected());
                updateControls();
            }
        });

        ++c.gridx;
        createPartnersTests = new JCheckBox(STR_CREATE_PARTNER_TESTS);
        bag.setConstraints(createPartnersTests, c);
        createOptions.add(createPartnersTests);
        createPartnersTests.setSelected(bpelWizardInputs.getCreatePartnerTests());
        createPartnersTests.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bpelWizardInputs.setCreatePartnerTests(createPartnersTests.isSelected());
                updateControls();
            }
        });

        JPanel genericOptions = new JPanel(new BorderLayout(5, 5));
        genericOptions.add(engineSelection, BorderLayout.NORTH);
        genericOptions.add(createOptions, BorderLayout.CENTER);

        // Card names must equal the combo box titles exactly, or cards.show in the combo listener
        // finds no card and the view does not change.
        final JPanel engineOptions = new JPanel(new CardLayout());
        // Each sub-panel receives this page. updateControls dereferences all three, so it must not
        // run before they are built here.
        bpelMaestroPanel = new BpelMaestroInputsPanel(this);
        engineOptions.add(bpelMaestroPanel, BpelVendor.BPEL_MAESTRO.getTitle());
        activeBpelPanel = new ActiveBpelInputsPanel(this);
        engineOptions.add(activeBpelPanel, BpelVendor.ACTIVE_BPEL.getTitle());
        genericBpelPanel = new GenericBpelInputsPanel(this);
        engineOptions.add(genericBpelPanel, BpelVendor.GENERIC_BPEL.getTitle());

        // Switches the visible card and re-checks readiness. The vendor itself is recorded in apply.
        engineComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CardLayout cards = (CardLayout) engineOptions.getLayout();
                cards.show(engineOptions,
                        (String) engineComboBox.getSelectedItem());
                updateControls();
            }
        });

        add(genericOptions, BorderLayout.NORTH);
        add(engineOptions, BorderLayout.CENTER);

        // Initial sync: refreshes the sub-panels and notifies listeners once for the default
        // Maestro selection.
        updateControls();
    }

    /**
     * Reads the checkbox itself, which stays equal to the inputs value because every click writes
     * it through.
     */
    public boolean getCreateBpelTests() {
        return createBpelTests.isSelected();
    }

    public boolean getCreateProcessTests() {
        return createProcessTests.isSelected();
    }

    public boolean getCreatePartnerTests() {
        return createPartnersTests.isSelected();
    }

    public boolean getCreateWsdlTests() {
        return createWsdlTests.isSelected();
    }

    /**
     * Sub-panels refresh before listeners are alerted, so a listener that calls isReady sees their
     * updated state.
     */
    protected void updateControls() {
        bpelMaestroPanel.updateControls();
        activeBpelPanel.updateControls();
        genericBpelPanel.updateControls();
        alertListeners();
    }

    /**
     * Only the selected engine's panel decides readiness; a selected title that matches none of
     * the three vendors leaves the result false.
     */
    public boolean isReady() {
        boolean ready = false;
        if (engineComboBox.getSelectedItem().equals(BpelVendor.BPEL_MAESTRO.getTitle())) {
            ready = bpelMaestroPanel.isReady();
        } else if (engineComboBox.getSelectedItem().equals(BpelVendor.ACTIVE_BPEL.getTitle())) {
            ready = activeBpelPanel.isReady();
        } else if (engineComboBox.getSelectedItem().equals(BpelVendor.GENERIC_BPEL.getTitle())) {
            ready = genericBpelPanel.isReady();
        }
        return ready;
    }

    public BpelWizardInputs getBpelWizardInputs() {
    	return state.getBpelWizardInputs();
    }

    /**
     * Overrides default behavior to be able to be ready,
     * even if a faulty state change is notified.
     * {@link CreateFromBpelPanel#isReady()} is called,
     * to determine if the state change was caused by a panel change.
     */
    public void alertListeners(WizardChangeEvent event) {
        alertListeners(event, true);
    }

    /**
     * Turns the selected title back into a BpelVendor and lets the matching sub-panel push its own
     * options; any title other than Maestro or ActiveBPEL falls through to the generic vendor.
     */
    public void apply() {
    	BpelWizardInputs bpelWizardInputs = state.getBpelWizardInputs();
    	
        if (engineComboBox.getSelectedItem().equals(BpelVendor.BPEL_MAESTRO.getTitle())) {
        	bpelWizardInputs.setBpelVendor(BpelVendor.BPEL_MAESTRO);
            if (bpelMaestroPanel != null) {
            	bpelMaestroPanel.updateOptions();
            }
        } else if (engineComboBox.getSelectedItem().equals(BpelVendor.ACTIVE_BPEL.getTitle())) {
            bpelWizardInputs.setBpelVendor(BpelVendor.ACTIVE_BPEL);
            if (activeBpelPanel != null) {
            	activeBpelPanel.updateOptions();
            }
        } else {
            bpelWizardInputs.setBpelVendor(BpelVendor.GENERIC_BPEL);
            if (genericBpelPanel != null) {
                genericBpelPanel.updateOptions();
            }
        	
        }
    }

}

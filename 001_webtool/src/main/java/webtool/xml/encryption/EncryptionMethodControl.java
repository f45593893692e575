/*
 * Builds a bordered panel where the user picks symmetric or asymmetric encryption and toggles
 * WS-Security mode, backed by the EncryptionMethod model passed to the constructor. Construction
 * runs create, init and present in that order. create builds one settings panel per encryption
 * kind and stacks them as CardLayout cards, init copies the model's method index and mode into the
 * widgets, and present lays them out. A selection change swaps the visible card and points the
 * model at that card's Encryption. apply later writes the visible card's settings and the checkbox
 * state back into the model, and turning WS-Security mode on forces the asymmetric card and locks
 * the combo box.
 */
package webtool.xml.encryption;

import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.BranchUtil;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;

/**
 * A panel containing the controls for a selection of encryption methods and their 
 * associated encryption controls.
 */
public class EncryptionMethodControl extends JPanel 
{

	// Natural Language Strings ********************************************

	private static final String STR_ASYMMETRIC_ALGORITHM_KEK = 
			WebtoolConstants.get("asymmetric.algorithm.kek");
	private static final String STR_ENCRYPTION_METHOD = 
			WebtoolConstants.get("encryption.method");

	// Constants ***********************************************************

	private static final String NL_WS_SECURITY_MODE = "WS-Security Mode";
	/**
	 * These labels double as CardLayout card names and are compared with the combo box selection.
	 * The strings from EncryptionMethod.getAvailableMethods must match them exactly for the right
	 * card to show.
	 */
	private static final String NL_SYMMETRIC_ENCRYPTION = "Symmetric Encryption";
	private static final String NL_ASYMMETRIC_ENCRYPTION = "Asymmetric Encryption";

	// Instance data ***********************************************************

	protected JCheckBox wsModeBox;
	protected JComboBox encryptionMethodBox;
	private GridBagLayout layout = new GridBagLayout();
	/**
	 * Shared constraints reused by present are changed in place between adds, so settings such as
	 * insets and weightx carry over to every later component.
	 */
	private GridBagConstraints c = new GridBagConstraints();
	private CardLayout containerLayout = new CardLayout();
	private EncryptionMethod method;

	/**
	 * currentEncControl is set to one of the other two, in createEncryptionControls and again in
	 * showEncControl. It is the card whose settings apply writes back.
	 */
	protected EncryptionAlgorithmPanel symEncControl, asymEncControl,
	currentEncControl;

	// Constructors ********************************************************

	public EncryptionMethodControl(EncryptionMethod method) {
		this.method = method;

		// The order matters because init fires selection events whose handlers use the cards and
		// listeners that create builds.
		create();
		init();
		present();
	}

	// Protected Methods ***************************************************
	/**
	 * Create the components making up this control.
	 */
	protected void create() {
		wsModeBox = new JCheckBox(NL_WS_SECURITY_MODE);

		encryptionMethodBox = new JComboBox(EncryptionMethod.getAvailableMethods());

		encryptionControlContainer = new JPanel(containerLayout);
		createEncryptionControls();

		// Toggling the checkbox first updates local enablement. It then forwards the new mode to
		// the EncryptionControl returned by BranchUtil.getBranch, if one is returned.
		wsModeBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				wsModeChanged();
				EncryptionControl encToolControl = (EncryptionControl)
				BranchUtil.getBranch(EncryptionMethodControl.this, EncryptionControl.class);
				if (encToolControl != null) {
					encToolControl.setWSSMode(wsModeBox.isSelected());
				}
			}});

		encryptionMethodBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// JComboBox reports a DESELECTED event for the old item and a SELECTED event for
				// the new one. Reacting only to SELECTED switches cards once per change.
				if (event.getStateChange() != ItemEvent.SELECTED) 
					return;
				showEncControl();
			}
		});
	}
	
	protected void init() {
		// The model's method number is used directly as a combo index. Method 0 is the asymmetric
		// choice, matching createEncryptionControls.
		encryptionMethodBox.setSelectedIndex(method.getMethod());
		wsModeBox.setSelected(method.isWSSMode());
		// This call is made explicitly because setSelectedIndex fires no event when that index is
		// already selected. Until it runs, the CardLayout shows the first card added, which is the
		// non-current one.
		showEncControl();
		// This call is also forced, since setSelected fires no item event when the checkbox state
		// does not change.
		wsModeChanged();
	}

	protected void showEncControl() {
		String selected = (String) encryptionMethodBox.getSelectedItem();
		// This shows the card whose name equals the selected item. CardLayout ignores a name that
		// has no card.
		containerLayout.show(encryptionControlContainer, selected);
		// Any selection other than the asymmetric label, including null, maps to the symmetric
		// control.
		if (NL_ASYMMETRIC_ENCRYPTION.equals(selected)) 
			currentEncControl = asymEncControl;
		else 
			currentEncControl = symEncControl;
		// Rebinding the model to the shown card's Encryption object keeps the model in step with
		// the visible choice before apply is ever called.
		if (currentEncControl != null)
			method.setEncryption(currentEncControl.getEncryption());
	}

	protected void present() {
		setLayout(layout);
		DisableableTitledBorder encryptionMethodBorder = new DisableableTitledBorder(null,
				STR_ENCRYPTION_METHOD,
				TitledBorder.LEFT,
				TitledBorder.TOP);
		setBorder(encryptionMethodBorder);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		SwingUtil.addComponent(this,wsModeBox,layout,c,0,0,0,1);
		c.insets.top = 10;
		c.insets.left = 5;
		SwingUtil.addComponent(this,encryptionMethodBox,layout,c,1,0,0,1);
		c.weightx = 1;
		c.insets.left = 0;
		SwingUtil.addComponent(this,encryptionControlContainer,layout,c,2,0,0,0);
	}

	/*
	 * Create the controls for the various encryption algorithms, initialized
	 * with the settings in the attached encryption method.
	 */
	private void createEncryptionControls() {

		Encryption enc;
		String name;
		// The model's existing encryption gets a control built from it. The other kind is created
		// fresh below and seeded from it through attemptSet, so both cards start from the same
		// settings where they carry across.
		currentEncControl = method.getEncryption().createControl();

		// If the current encryption method is asymmetric, then we need to create 
		// a symmetric one to add to the card panel.
		if (method.getMethod() == 0) {
			name = NL_ASYMMETRIC_ENCRYPTION;
			enc = EncryptionFactory.createSymmetricEncryption(method.getKeyStoreDataProvider());
			enc.attemptSet(method.getEncryption());
			symEncControl = enc.createControl();
			encryptionControlContainer.add(NL_SYMMETRIC_ENCRYPTION, symEncControl);
			asymEncControl = currentEncControl;
		}
		else {
			name = NL_SYMMETRIC_ENCRYPTION;
			enc = EncryptionFactory.createAsymmetricEncryption(method.getKeyStoreDataProvider());
			enc.attemptSet(method.getEncryption());
			asymEncControl = enc.createControl();
			encryptionControlContainer.add(NL_ASYMMETRIC_ENCRYPTION, asymEncControl);
			symEncControl = currentEncControl;
		}
		// The current control is added last, so the CardLayout first shows the other card until
		// showEncControl runs in init.
		encryptionControlContainer.add(name, currentEncControl);
	}

	// Public Methods ******************************************************
	/**
	 * Get the encryption method associated with this control.
	 */
	public EncryptionMethod getMethod() { return method; }

	/**
	 * Apply the state of this control to the attached EncryptionMethod.
	 */
	public void apply() {
		// The card first pushes its widget state into its own Encryption, which is then copied
		// into the model's through attemptSet. After showEncControl these may be the same object.
		currentEncControl.apply();
		Encryption enc = currentEncControl.getEncryption();
		method.getEncryption().attemptSet(enc);

		// The checkbox state is the only WS-Security setting written back; init read it from the
		// model with isWSSMode.
		method.setWSSMode(wsModeBox.isSelected());
	}

	/*
	 * Fired when the WS Security mode checkbox is checked/unchecked. Updates the
	 * enabled state of some of the component settings.
	 */
	private void wsModeChanged() {
		if (wsModeBox.isSelected()) {
			// WS-Security mode requires the asymmetric choice. Setting it here fires the combo
			// listener, which switches cards and rebinds the model.
			encryptionMethodBox.setSelectedItem(NL_ASYMMETRIC_ENCRYPTION);
		}
		// The combo is enabled only when the panel itself is enabled and WS mode is off.
		encryptionMethodBox.setEnabled(isEnabled() && !wsModeBox.isSelected());
		asymEncControl.setWSSMode(wsModeBox.isSelected());
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		wsModeBox.setEnabled(enabled);
		// Re-enabling the panel still keeps the combo locked while WS mode is on.
		encryptionMethodBox.setEnabled(enabled && !wsModeBox.isSelected());
		currentEncControl.setEnabled(enabled);
		symEncControl.setEnabled(enabled);
		asymEncControl.setEnabled(enabled);
	}

	// Private Members *****************************************************

	private JPanel encryptionControlContainer;
}

/*
 * Builds a settings dialog that edits one IgnoredXPath: its xpath text, a recursive flag, an
 * optional attribute name, a diff-type bit mask and an operation bit mask for each diff type. The
 * constructor loads those values into text fields, an element-name check box and three groups of
 * four check boxes. In each group, index 0 is the type box and indexes 1 to 3 are modify, insert
 * and delete. A type box enables or disables the operation boxes through a listener shared by all
 * groups. On OK, apply packs the widget state back into bit flags, writes them to the same
 * IgnoredXPath object and repaints the parent control; Cancel skips apply.
 */
package webtool.diff;

import com.ellelia.app.App;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * This class creates a dialog for changing xpaths. The values of the
 * IgnoredXPath object are changed when the dialog is confirmed with OK.
 */

public class IgnoredXPathControl extends OkCancelDialog {
	private static final String STR_IGNORED_XPATH_SETTINGS = WebtoolConstants.get("ignored.xpath.settings");
	private static final String STR_TEXT_CONTENT           = WebtoolConstants.get("text.content");
	private static final String STR_MODIFY 			       = WebtoolConstants.get("modify");
	private static final String STR_INSERT 			       = WebtoolConstants.get("insert");
	private static final String STR_DELETE                 = WebtoolConstants.get("delete");
	private static final String STR_ELEMENT_SUBTREE        = WebtoolConstants.get("element.subtree");
	private static final String STR_ATTRIBUTE              = WebtoolConstants.get("attribute");
	private static final String STR_ELEMENT_NAME_AND       = WebtoolConstants.get("element.name.and.namespace");
	private static final String STR_XPATH				   = WebtoolConstants.get("xpath2");
	private static final String STR_IGNORE_RECURSIVELY     = WebtoolConstants.get("ignore.recursively");
	
	private static final String NL_ATTEMPTED_GET_OPERATIONS = "attempted to get operations for an ";
	private static final String NL_INVALID_NONE_SINGLE      = "invalid or a none single ignoredDiffType value";
	private static final String NL_ATTEMPTED_GET_OPERATIONS2 = "attempted to get the operations from a boxes array ";
	private static final String NL_WITH_WRONG_LENGTH         = "with the wrong length";
	private static final String NL_ATTEMPTED_ADD_CHECK      = "attempted to add a check boxes ";
	private static final String NL_ARRAY_WITH_WRONG         = "array with wrong length";

	
	/**
	 * Values reported by getUserAction after the dialog closes.
	 */
	public static final int ACTION_OK = 1;
	public static final int ACTION_CANCEL = 2;
	
	private IgnoredXPath ignoredXPath;
	private IgnoreControl parentComponent;
	
	private JTextField xpathTextField;
	private JCheckBox recursiveBox;
	private JCheckBox[] contentCheckBoxes;
	private JCheckBox[] elementCheckBoxes;
	private JCheckBox[] attributeCheckBoxes;
	private JTextField attributeNameField;
	private JCheckBox elementNameCheckBox;
		
	/**
	 * Starts as ACTION_CANCEL, so the dialog reports cancel unless onOk ran.
	 */
	private int userAction = ACTION_CANCEL;
	/**
	 * When false, the text fields are read-only and every check box is disabled, so the dialog
	 * only shows the values.
	 */
	private boolean editable = true;
	
	public IgnoredXPathControl(IgnoreControl ignoreControl, IgnoredXPath ignoredXPath) {
		this(ignoreControl,ignoredXPath,true);
	}
	
	public IgnoredXPathControl(IgnoreControl ignoreControl, IgnoredXPath ignoredXPath, boolean editable) {
		super(App.getAppConsole(),STR_IGNORED_XPATH_SETTINGS);
		// A null argument is replaced by a default object, so the widgets still have values to
		// load; OK then writes into this new object, which the class does not expose.
		if(ignoredXPath == null)
			ignoredXPath=new IgnoredXPath();		
		this.ignoredXPath = ignoredXPath;
		this.parentComponent = ignoreControl;
		this.editable = editable;

		// The content pane is filled before display is called.
		createControl();
		display();
	}
	
	/**
	 * Creates the xpath field and the check box groups of this dialog.
	 */
	private void createControl() {
		xpathTextField = new JTextField(ignoredXPath.getXPath());
		xpathTextField.setEditable(editable);
    recursiveBox = new JCheckBox(STR_IGNORE_RECURSIVELY, ignoredXPath.isRecursive());
    recursiveBox.setEnabled(editable);
		// The box order must match the bit positions used by getOperationValue and
		// setOperationBoxesSelected: 1 = modify, 2 = insert, 4 = delete.
		contentCheckBoxes = new JCheckBox[4];
		contentCheckBoxes[0] = new JCheckBox(STR_TEXT_CONTENT);
		contentCheckBoxes[1] = new JCheckBox(STR_MODIFY);
		contentCheckBoxes[2] = new JCheckBox(STR_INSERT);
		contentCheckBoxes[3] = new JCheckBox(STR_DELETE);
		elementCheckBoxes = new JCheckBox[4];
		elementCheckBoxes[0]= new JCheckBox(STR_ELEMENT_SUBTREE);
		elementCheckBoxes[1] = new JCheckBox(STR_MODIFY);
		// The hidden box still keeps the array length at 4. It is also loaded and read back, so an
		// element modify bit already on the object survives OK unchanged.
		elementCheckBoxes[1].setVisible(false);
		elementCheckBoxes[2] = new JCheckBox(STR_INSERT);
		elementCheckBoxes[3] = new JCheckBox(STR_DELETE);
		attributeCheckBoxes = new JCheckBox[4];
		attributeCheckBoxes[0] = new JCheckBox(STR_ATTRIBUTE);
		attributeNameField = new JTextField(ignoredXPath.getAttributeName());
		attributeNameField.setEditable(editable);
		attributeCheckBoxes[1] = new JCheckBox(STR_MODIFY);
		attributeCheckBoxes[2] = new JCheckBox(STR_INSERT);
		attributeCheckBoxes[3] = new JCheckBox(STR_DELETE);
		elementNameCheckBox = new JCheckBox(STR_ELEMENT_NAME_AND);
		elementNameCheckBox.setEnabled(editable);
		
		JPanel controlsPanel = new JPanel();
		// The grid holds the recursive box and a filler, then two cells per group (type cell,
		// operations panel), then the element-name box: 9 of the 10 cells.
		controlsPanel.setLayout(new GridLayout(5,2, 5, 5));
    controlsPanel.add(recursiveBox);
    controlsPanel.add(new JPanel());
		setupCheckBoxes(controlsPanel, contentCheckBoxes,null);
		setupCheckBoxes(controlsPanel, elementCheckBoxes,null);
		setupCheckBoxes(controlsPanel, attributeCheckBoxes,attributeNameField);
		// This must run after setupCheckBoxes has attached the listeners. Selecting a type box
		// here fires the listener, which enables that group's operation boxes; groups whose type
		// stays unselected keep the disabled state set during setup.
		updateCheckBoxes();
		controlsPanel.add(elementNameCheckBox);
    
		//Create the xpath panel
		Container container = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel xpathPanel = new JPanel(layout);

		// The label gets no extra width, while the field (weight 1, REMAINDER, horizontal fill)
		// takes the rest of the row.
		c.weightx=0.0;
		c.insets.left = 4;
		c.insets.top = 4;
		c.insets.bottom = 4;
		c.insets.right = 4;
		JLabel label = new JLabel(STR_XPATH);
		layout.setConstraints(label,c);
		xpathPanel.add(label);
		c.weightx=1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(xpathTextField,c);
		xpathPanel.add(xpathTextField);
		container.add(xpathPanel,BorderLayout.NORTH);
		container.add(controlsPanel,BorderLayout.CENTER);



	}//end createControl()
	
	public void apply() {
		ignoredXPath.setXPath(xpathTextField.getText().trim());
    ignoredXPath.setRecursive(recursiveBox.isSelected());
		String attributeName = attributeNameField.getText().trim();
		// A blank or all-space name is stored as null, never as an empty string.
		if(attributeName.length()>0)
			ignoredXPath.setAttributeName(attributeName);
		else
			ignoredXPath.setAttributeName(null);
		ignoredXPath.setDiffType(getDiffType());
		// operations per diff type: 1 = content, 2 = element, 4 = attribute
		ignoredXPath.setOperation(1, 
			getDiffOperation(1));
		ignoredXPath.setOperation(2, 
			getDiffOperation(2));
		ignoredXPath.setOperation(4, 
			getDiffOperation(4));
		if (parentComponent != null) parentComponent.repaint();
	}
	
	/**
	 * Returns the selected diff types as bit flags:
	 * 1 = content, 2 = element, 4 = attribute, 8 = element name.
	 */
	public int getDiffType() {
		// Example: content and attribute checked gives 1 | 4 = 5; also checking element name gives
		// 13.
		int diffType = contentCheckBoxes[0].isSelected() ? 1 : 0;
		diffType |= elementCheckBoxes[0].isSelected() ? 2 : 0;
		diffType |= attributeCheckBoxes[0].isSelected() ? 4 : 0;
		diffType |= elementNameCheckBox.isSelected() ? 8 : 0;
		return diffType;
	}
	
	/**
	 * Accepts only the single flags 1, 2 or 4. Any other value, such as 3 or 8, is logged and
	 * returns 0.
	 */
	public int getDiffOperation(int diffType) {
		switch(diffType) {
			case 1:
				return getOperationValue(this.contentCheckBoxes);
			case 2:
				return getOperationValue(this.elementCheckBoxes);
			case 4:
				return getOperationValue(this.attributeCheckBoxes);
			default:
				AppLogger.firewall(NL_ATTEMPTED_GET_OPERATIONS+NL_INVALID_NONE_SINGLE);
				return 0;
		}
	}
	
	/**
	 * Returns the selected operations as bit flags:
	 * 1 = modify, 2 = insert, 4 = delete.
	 */
	private int getOperationValue(JCheckBox[] boxes) {
		// Example: modify and delete checked gives 1 | 4 = 5. An array of the wrong length is
		// logged and yields 0.
		if((boxes != null) && (boxes.length == 4)) {
			int operations = 0;
			operations |= boxes[1].isSelected() ? 1 : 0;
			operations |= boxes[2].isSelected() ? 2 : 0;
			operations |= boxes[3].isSelected() ? 4 : 0;
			return operations;
		}
		AppLogger.firewall(NL_ATTEMPTED_GET_OPERATIONS2+NL_WITH_WRONG_LENGTH);
		return 0;
	}
	
	/**
	 * nameField is passed only for the attribute group; it is placed beside that group's type box
	 * and follows its enabled state.
	 */
	private void setupCheckBoxes(Container container, JCheckBox[] boxes, final JTextField nameField) {
		if((boxes != null) && (boxes.length == 4)) {
			//enable the type box when editable
			boxes[0].setEnabled(editable);
			boxes[0].addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Any type box change recomputes the enabled state of every group, not just
					// its own, and of attributeNameField through the field rather than the
					// nameField parameter.
					JCheckBox[][] boxesArray = new JCheckBox[][] {contentCheckBoxes, elementCheckBoxes, attributeCheckBoxes};
					for(int i = 0; i < boxesArray.length; i++) {
						JCheckBox[] boxes = boxesArray[i];
						// The loop starts at 1 so the type box itself stays enabled.
						for(int j = 1; j < boxes.length; j++)
							boxes[j].setEnabled(editable && boxes[0].isSelected());
					}
					attributeNameField.setEnabled(editable && boxesArray[2][0].isSelected());
				}
			});			
			// Sets the starting enabled state from the current selection, since the listener only
			// fires on later changes.
			for(int i = 1; i < boxes.length; i++)
				boxes[i].setEnabled(editable && boxes[0].isSelected());

			if (nameField != null) {
				nameField.setEnabled(editable && boxes[0].isSelected());
			}
			
			// Each group fills two grid cells: the type cell, then the operations panel.
			if (nameField == null)
				container.add(boxes[0]);
			else {
				JPanel diffPanel = new JPanel(new GridLayout(1, 2));
				diffPanel.add(boxes[0]);
				diffPanel.add(nameField);
				container.add(diffPanel);
			}
			JPanel operationsPanel = new JPanel(new GridLayout(1, 3));
			for(int i = 1; i < boxes.length; i++)		 
				operationsPanel.add(boxes[i]);
			container.add(operationsPanel);
		} else {
			AppLogger.firewall(NL_ATTEMPTED_ADD_CHECK+NL_ARRAY_WITH_WRONG);
		}
	}
	/**
	 * This method updates what check boxes are selected 
	 * using the values in this.ignoredXPath
	 *
	 */
	private void updateCheckBoxes() {
		int type = ignoredXPath.getDiffType();
		// Each flag is tested on its own, so a stored type of 5 selects the content and attribute
		// boxes.
		if((type & 1) == 1)
			contentCheckBoxes[0].setSelected(true);
		else
			contentCheckBoxes[0].setSelected(false);
		
		if((type & 2) == 2)
			elementCheckBoxes[0].setSelected(true);
		else
			elementCheckBoxes[0].setSelected(false);
		
		if((type & 4) == 4)
			attributeCheckBoxes[0].setSelected(true);
		else
			attributeCheckBoxes[0].setSelected(false);
		
		if((type & 8) == 8) {
			elementNameCheckBox.setSelected(true);
		} else {
			elementNameCheckBox.setSelected(false);
		}

		// The operations are read per diff type 1, 2 and 4, the same keys apply writes.
		int operation = ignoredXPath.getOperation(1);
		setOperationBoxesSelected(contentCheckBoxes, operation);

		operation = ignoredXPath.getOperation(2);
		setOperationBoxesSelected(elementCheckBoxes, operation);		
		
		operation = ignoredXPath.getOperation(4);
		setOperationBoxesSelected(attributeCheckBoxes, operation);
	}

	/**
	 * Expects at least four boxes; unlike getOperationValue, it does not check the array length.
	 */
	private void setOperationBoxesSelected(JCheckBox[] boxes, int operation) {
		if((operation & 1) == 1)
			boxes[1].setSelected(true);
		else
			boxes[1].setSelected(false);

		if((operation & 2) == 2)
			boxes[2].setSelected(true);
		else
			boxes[2].setSelected(false);
		
		if((operation & 4) == 4)
			boxes[3].setSelected(true);
		else
			boxes[3].setSelected(false);
	}
	
	public int getUserAction() {
		return userAction;
	}
	
	protected void onCancel() {
		userAction = ACTION_CANCEL;
		dispose();
	}
	
	protected void onOk() {
		// apply runs before dispose, so the object already holds the edited values when the caller
		// sees ACTION_OK.
		userAction = ACTION_OK;
		apply();
		dispose();
	}

}//end of IgnoredXPathControl class

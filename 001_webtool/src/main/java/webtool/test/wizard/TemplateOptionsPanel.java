/*
 * Lays out the wizard page that collects template generation options: a data source type choice, a
 * destination directory with a browse button, yes/no pairs for overwriting and tracing
 * dependencies, and a Java class field. Each section is a sub-panel placed in its own row of the
 * outer panel. Edits to the directory or class fields and toggles of the trace buttons notify
 * change listeners. getTemplateOptions reads the current widget values into a fresh options object
 * on each call.
 */
package webtool.test.wizard;

import com.ellelia.data.DataSourceControl;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;

public class TemplateOptionsPanel extends WizardPanel {
	/**
	 * Label texts are fetched from the constant tables once, at class initialization, and are
	 * shared by every panel instance.
	 */
	private static final String STR_BROWSE = WebtoolConstants.get("browse");
	private static final String STR_DESTINATION_DIRECTORY = WebtoolConstants.get("destination.directory");
	private static final String STR_JAVA_CLASS = WebtoolConstants.get("java.class");
	private static final String STR_TRACE_DEPENDENCIES = WebtoolConstants.get("trace.dependencies");
	private static final String STR_WRITE_OVER_EXISTING_FILES = WebtoolConstants.get("write.over.existing.files");
	private static final String STR_YES = WebtoolConstants.get("yes");
	private static final String STR_NO = WebtoolConstants.get("no");
	private static final String STR_TYPE = GuiConstants.get("type");
	
	private JButton browse;
	private JComboBox typeBox;
	private JRadioButton overWriteYesButton, overWriteNoButton,
						 traceYesButton, traceNoButton;
	private JTextField fileField, javaClassField;
	
	public TemplateOptionsPanel() {
		super(new GridBagLayout());
		GridBagLayout bag = (GridBagLayout)this.getLayout();
		// One constraints object is reused for every add. The trailing integers vary per call, but
		// weightx and insets carry over between calls, which is why each section sets them again
		// before adding.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		
		int row = 0;

		// Data source type
		JPanel typePanel = new JPanel(bag);
		JLabel label = new JLabel(STR_TYPE);
		c.weightx = 0;
		SwingUtil.addComponent(typePanel, label, bag, c, 0, 0, 1, 1);
		// A weightx of 1.0 gives the combo box the extra horizontal space, while the label with
		// weight 0 keeps its preferred width.
		c.weightx = 1.0;
		typeBox = new JComboBox();
		typeBox.addItem(DataSourceControl.CSV);
		typeBox.addItem(DataSourceControl.EXCEL);
		SwingUtil.addComponent(typePanel, typeBox, bag, c, 0, 1, 1, 1);
		c.weightx = 1.0;
		SwingUtil.addComponent(this, typePanel, bag, c, row++, 0, 1, 1);

		// Target directory
		JPanel destPanel = new JPanel(bag);
		label = new JLabel(STR_DESTINATION_DIRECTORY);
		c.weightx = 0;
		SwingUtil.addComponent(destPanel, label, bag, c, 0, 0, 1, 1);
		c.weightx = 1.0;
		fileField = new JTextField(40);
		SwingUtil.addComponent(destPanel, fileField, bag, c, 0, 1, 1, 1);
		browse = new JButton(STR_BROWSE);
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// A new chooser is made on each click and limited to directories, since the field
				// names a destination directory. A cancelled dialog leaves the field unchanged.
				JFileChooser fileChooser = new StickyFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int status = fileChooser.showOpenDialog(TemplateOptionsPanel.this);
				if( status == JFileChooser.APPROVE_OPTION )
				{
					File aFile = fileChooser.getSelectedFile();
					// Setting the text fires the document listener registered below, so change
					// listeners hear of the chosen directory.
					fileField.setText(aFile.toString());
				}
			}
		});
		c.weightx = 0;
		SwingUtil.addComponent(destPanel, browse, bag, c, 0, 2, 1, 1);
		c.weightx = 1.0;
		SwingUtil.addComponent(this, destPanel, bag, c, row++, 0, 1, 1);
		
		// Overwrite
		JPanel overWritePanel = new JPanel(bag);
		label = new JLabel(STR_WRITE_OVER_EXISTING_FILES);
		c.weightx = 0;
		SwingUtil.addComponent(overWritePanel, label, bag, c, 0, 0, 1, 1);
		// Yes starts selected, so overwriting defaults to on. The ButtonGroup below then keeps
		// exactly one button of the pair selected.
		overWriteYesButton = new JRadioButton(STR_YES, true);
		// The left inset of 15 spaces the radio buttons away from the label. It is reset to 2
		// before the sub-panel is added to the outer panel, so later sections keep the normal
		// margin.
		c.insets.left = 15;
		SwingUtil.addComponent(overWritePanel, overWriteYesButton, bag, c, 0, 1, 1, 1);
		c.weightx = 1.0;
		c.insets.left = 15;
		overWriteNoButton = new JRadioButton(STR_NO);
		SwingUtil.addComponent(overWritePanel, overWriteNoButton, bag, c, 0, 2, 1, 1);
		ButtonGroup group = new ButtonGroup();
		group.add(overWriteYesButton);
		group.add(overWriteNoButton);
		c.weightx = 1.0;
		c.insets.left = 2;
		SwingUtil.addComponent(this, overWritePanel, bag, c, row++, 0, 0, 1);

		// Java class. 
		JPanel javaClassPanel = new JPanel(bag);
		label = new JLabel(STR_JAVA_CLASS);
		c.weightx = 0;
		SwingUtil.addComponent(javaClassPanel, label, bag, c, 0, 0, 1, 1);
		c.weightx = 1.0;
		javaClassField = new JTextField(40);
		SwingUtil.addComponent(javaClassPanel, javaClassField, bag, c, 0, 1, 1, 1);
		c.weightx = 1.0;
		SwingUtil.addComponent(this, javaClassPanel, bag, c, row++, 0, 0, 1);
		
		// Dependencies
		JPanel tracePanel = new JPanel(bag);
		label = new JLabel(STR_TRACE_DEPENDENCIES);
		c.weightx = 0;
		SwingUtil.addComponent(tracePanel, label, bag, c, 0, 0, 1, 1);
		// Tracing defaults to yes, and the template state's hasNext returns this flag to decide
		// whether a dependencies page follows.
		traceYesButton = new JRadioButton(STR_YES, true);
		c.insets.left = 15;
		SwingUtil.addComponent(tracePanel, traceYesButton, bag, c, 0, 1, 1, 1);
		c.weightx = 1.0;
		c.insets.left = 15;
		traceNoButton = new JRadioButton(STR_NO);
		SwingUtil.addComponent(tracePanel, traceNoButton, bag, c, 0, 2, 1, 1);
		group = new ButtonGroup();
		group.add(traceYesButton);
		group.add(traceNoButton);
		c.weightx = 1.0;
		c.insets.left = 2;
		SwingUtil.addComponent(this, tracePanel, bag, c, row++, 0, 0, 1);

		// Both trace buttons notify listeners because the trace choice decides whether a next page
		// exists. One toggle fires an item event on each button, one deselected and one selected,
		// so listeners may be alerted twice.
		traceYesButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				alertListeners();
			}
		});

		traceNoButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				alertListeners();
			}
		});
		
		// Every insert, removal or attribute change in the directory text notifies listeners, so
		// the finish check follows each keystroke.
		fileField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				alertListeners();
			}
			public void insertUpdate(DocumentEvent e) {
				alertListeners();
			}
			public void removeUpdate(DocumentEvent e) {
				alertListeners();
			}
		});
		// The class field is watched the same way, since an empty class name blocks finishing.
		javaClassField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				alertListeners();
			}
			public void insertUpdate(DocumentEvent e) {
				alertListeners();
			}
			public void removeUpdate(DocumentEvent e) {
				alertListeners();
			}
		});

	}
	
	/**
	 * Nothing is pushed here; callers read the values on demand through getTemplateOptions.
	 */
	public void apply() {
	}
	
	/**
	 * Creates a new options object from the widgets on every call. Both flags come from the yes
	 * buttons, and the type is whichever of the two combo items is selected. For example, a class
	 * typed as "  Foo " becomes "Foo".
	 */
	public TemplateOptions getTemplateOptions() {
		return new TemplateOptions(fileField.getText(),
									overWriteYesButton.isSelected(),
									javaClassField.getText(),
									traceYesButton.isSelected(),
									(String)typeBox.getSelectedItem());
	}

}

/*
 * Shows the control JSON text from a JSONDiffer in an editor inside the diff tool's direct panel.
 * The constructor calls createComponents, layoutComponents and initComponents in that order. The
 * editor becomes the inherited directControl and is stretched over the rest of the panel's grid
 * bag. On apply, the edited text is written back to the differ only when the control source is not
 * a file.
 */
package webtool.ecmascript.json.gui;

import com.ellelia.data.ControlKey;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

import webtool.diff.DiffToolControl;
import webtool.diff.DifferControl;
import webtool.ecmascript.json.JSONDiffer;
import webtool.editor.EditorComponent;
import webtool.mime.MIMEType;

public class JSONDifferControl extends DifferControl {

	private EditorComponent textControl;
	private JSONDiffer differ;
	
	public JSONDifferControl(DiffToolControl control, JSONDiffer differ) {
		super(control,true);
		this.differ = differ;
		createComponents();
		layoutComponents();
		initComponents();
	}
	
	protected void createComponents() {
		super.createComponents();
		textControl = new EditorComponent("", MIMEType.TEXT_JAVASCRIPT);
		// Storing the editor in the inherited directControl field lets the base class treat it as
		// its direct input.
		directControl = textControl;
	}
	
	protected void layoutComponents() {
		super.layoutComponents();

		GridBagLayout layout = (GridBagLayout) directPanel.getLayout();
		GridBagConstraints c = layout.getConstraints(directPanel);
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		final JScrollPane scroll = textControl.getScrollPane();
		scroll.setBorder(new BevelBorder(BevelBorder.LOWERED));
		scroll.setPreferredSize(new Dimension(200, 200));
		layout.setConstraints(scroll, c);
		directPanel.add(scroll);
	}

	public void initComponents() {
		super.initComponents();
		
		mControlChanged();
	}

	protected void mControlChanged() {
		String content = differ.getTextControlContent(ControlKey.CURRENT_CONTROL_KEY);
		// A missing content value is shown as an empty editor rather than being passed on as null.
		if ( content == null )
			content = "";
		textControl.setText(content);
	}
	
	public void apply() {
		super.apply();
		
		// File-backed controls keep their file content, so only non-file sources receive the
		// edited text.
		if(!differ.getControlSource().isFile()) {
			differ.updateControl(ControlKey.CURRENT_CONTROL_KEY,textControl.getText());
		}
	}
}

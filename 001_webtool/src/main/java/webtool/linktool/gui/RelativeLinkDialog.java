/*
 * A modal dialog, owned by the application console and titled with the location's name, asks how
 * relative links should be handled: resolve them against a typed site root, report them as errors,
 * or ignore them. The constructor builds the layout, preselects a radio button from the
 * RelativeLinkInfo's stored selection, and fills the root field from its stored root. It then
 * blocks in setVisible(true) until the dialog closes. Pressing OK, or Enter in the root field,
 * writes the chosen index (0, 1 or 2) and the field text back into the same RelativeLinkInfo and
 * sets the flag that getOK() returns.
 */
package webtool.linktool.gui;

import com.ellelia.app.App;
import com.ellelia.swing.ClipboardUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolConstants;
import webtool.linktool.RelativeLinkInfo;
import webtool.site.Location;

/**
 * Asks user for an action to take on invalid relative links.
 */ 
public class RelativeLinkDialog extends JDialog
{
	/**
	 * Localizable strings.
	 */
	private static final String STR_YOU_HAVE_NO = WebtoolConstants.get("you.have.no.web");
	private static final String STR_HOW_DO_YOU = WebtoolConstants.get("how.do.you.want");
	private static final String STR_SITE_ROOT_ROOT = WebtoolConstants.get("site.root.is.root");
	private static final String STR_REPORT_THEM_AS = WebtoolConstants.get("report.them.as.errors");
	private static final String STR_IGNORE_THEM_SILENTLY = WebtoolConstants.get("ignore.them.silently");
	private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String NL_NORTH = "North";
    private static final String NL_CENTER = "Center";
    private static final String NL_WEST = "West";
    private static final String NL_SOUTH = "South";
		
	JRadioButton asErrors, ignore;
	JRadioButton withRoot;
	JTextField root;
	
	RelativeLinkInfo info;
	
	/**
	 * Stays false if the dialog is closed any way other than the OK action, so callers can tell a
	 * confirmed choice from a cancel.
	 */
	boolean isOK = false;
	
	/**
	 * Constructor: shows dialog to ask user to pick a choice.
	 * @param rli save user's selection in here.
	 * @param location the location the user wishes to create.
	 */
	public RelativeLinkDialog(RelativeLinkInfo rli, Location location)
	{
		// Modal, so the constructor does not return until setVisible(false) or dispose ends the
		// wait at the setVisible(true) call.
		super(App.getApp().getConsole(), location.getName(), true);
		   
   		App.enableHelp (this.getRootPane (), "checkli.htm");
		info = rli;
		JLabel line1 = new JLabel(STR_YOU_HAVE_NO);
		JLabel line2 = new JLabel(STR_HOW_DO_YOU);
		
		getContentPane().setLayout(new BorderLayout());
		JPanel foo = new JPanel(new BorderLayout());
		
		// The first explanatory line is shown only when the location has no HTTP connection; the
		// question line is always shown.
		if (!location.hasHTTPConnection()){
			foo.add(line1, NL_NORTH);
		}
		foo.add(line2, NL_CENTER);
		
		getContentPane().add(foo, NL_NORTH);
		
		GridBagLayout bag = new GridBagLayout();
		JPanel panel = new JPanel(bag);
		panel.setBorder(new EtchedBorder());
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		
		JPanel combo = new JPanel(new BorderLayout());
		withRoot = new JRadioButton(STR_SITE_ROOT_ROOT);
		withRoot.setMnemonic('s');
		combo.add(withRoot, NL_WEST);
		root = new JTextField(20);
		ClipboardUtil.addMenu(root);
		root.setText(info.getRoot());
		combo.add(root, NL_CENTER);
		
		bag.setConstraints(combo, c);
		panel.add(combo);
		
		// Keeps the root field editable only while the site-root choice is selected, so selecting
		// either other button greys it out.
		withRoot.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (withRoot.isSelected()){
					root.setEnabled(true);
				}
				else{
					root.setEnabled(false);
				}
			}
		});
		
		// Resets weight and fill so the next two radio buttons keep their natural size, while the
		// root row above stretches horizontally.
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		asErrors = new JRadioButton(STR_REPORT_THEM_AS);
		asErrors.setMnemonic('r');
		
		bag.setConstraints(asErrors, c);
		panel.add(asErrors);
		
		c.gridy++;
		ignore = new JRadioButton(STR_IGNORE_THEM_SILENTLY);
		ignore.setMnemonic('i');
		bag.setConstraints(ignore, c);
		panel.add(ignore);
		
		ButtonGroup group = new ButtonGroup();
		group.add(withRoot);
		group.add(asErrors);
		group.add(ignore);
		
		JPanel buttonPanel = new JPanel();
		JButton ok = new JButton(STR_OK);
		
		ActionListener okAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				isOK = true;
				if (withRoot.isSelected()){
					// Indexes follow the button order. For example, choosing "report as errors"
					// stores 1, and the else branch stores 2 for "ignore".
					info.setSelection(0);
				}
				else if (asErrors.isSelected()){
					info.setSelection(1);
				}
				else{
					info.setSelection(2);
				}
				// The root text is saved whatever choice was made, so a root typed before
				// switching to another option is kept for next time.
				info.setRoot(root.getText());
				setVisible(false);
				dispose();
			};
		};
		ok.addActionListener(okAction);
		
		buttonPanel.add(ok);
		getContentPane().add(buttonPanel, NL_SOUTH);
		getContentPane().add(panel, NL_CENTER);
		
		// A stored selection outside 0–2 matches no case and leaves no button selected; OK then
		// stores 2.
		switch(info.getSelection()){
			case 0:
				withRoot.setSelected(true);
				break;
			case 1:
				asErrors.setSelected(true);
				break;
			case 2:
				ignore.setSelected(true);
				break;
		}
		
		// Sets the field's initial state directly, which also covers the case where no button is
		// selected.
		root.setEnabled(withRoot.isSelected());
		
		// Enter in the root field confirms the dialog the same way as the OK button.
		root.addActionListener(okAction);
		
		pack();
		App.centerDialog(this);
		setVisible(true);
	}
	
	/**
	 * Did user wish to proceed?
	 * @return true if user clicks ok, otherwise false.
	 */	 
	public boolean getOK()
	{
		return isOK;
	}
}

/*
 * Builds a Swing panel that shows one JSON extraction's display statement in a titled box, with a
 * label and a combo box preloaded with that statement and selected. The constructor stores the
 * extraction and then builds the layout, which reads from it. A GridBag grid holds the box in row
 * 0 and an empty filler in row 1 that takes the spare height. The apply method reads the combo's
 * selection.
 */
package webtool.ecmascript.json.gui;

import com.ellelia.gui.Applyable;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;
import webtool.ecmascript.json.JSONExtraction;

public class JSONExtractionControl extends JPanel implements Applyable {

	private JSONExtraction extraction;
	private JComboBox extractedBox;
	private Branch parentBranch;
	private static final String STR_JSON_STATEMENT = WebtoolConstants.get("property");
	private static final String STR_EXTRACTION =  WebtoolConstants.get("extracted.property");
	private static final int SIZE_HEIGHT = 300;
	private static final int SIZE_WIDTH = 500;
	
	public JSONExtractionControl(JSONExtraction extraction, Branch parentBranch) {
		super(new BorderLayout());
		this.extraction = extraction;
		this.parentBranch = parentBranch;
		createControl();
	}

	/**
	 * Runs from the constructor after the extraction field is set, because it reads the statement
	 * to display.
	 */
	private void createControl() {
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel jsonPanel = new JPanel(bag);
		// One constraints object serves both rows; fill BOTH and weightx 1 stretch each cell
		// across the width, with 6 pixel side and 4 pixel top and bottom insets.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.insets.left = 6;
		c.insets.top = 4;
		c.insets.bottom = 4;
		c.insets.right = 6;

		JPanel extractionPanel;
		c.gridx = 0;
		c.gridy = 0;
		JLabel extractionLabel;
		extractionPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		extractionPanel.setBorder(new TitledBorder(STR_EXTRACTION));
		extractionLabel = new JLabel(STR_JSON_STATEMENT);
		extractedBox = new JComboBox();
		// The combo holds exactly this one item and selects it.
		extractedBox.addItem(extraction.getJsonStatementToDisplay());
		extractedBox.setSelectedItem(extraction.getJsonStatementToDisplay());
		extractionPanel.add(extractionLabel);
		extractionPanel.add(extractedBox);
		bag.setConstraints(extractionPanel, c);
		jsonPanel.add(extractionPanel);

		// The filler in row 1 has weighty 1, so it absorbs all extra height and keeps the
		// extraction box at the top; weighty is changed only after row 0's constraints were
		// registered.
		JLabel filler = new JLabel();
		c.gridy++;
		c.weighty = 1;
		bag.setConstraints(filler, c);
		jsonPanel.add(filler);
		add(jsonPanel, BorderLayout.CENTER);
	}

	public void apply() {
		// Skips the work when the combo has no selection.
		if (extractedBox.getSelectedItem() != null) {
			List<String> json = new Vector<String>();
			json.add(extractedBox.getSelectedItem().toString());
		}
	}


	/**
	 * Fixes the panel at 500 wide by 300 high.
	 */
	protected void adjustSize() {
		setSize(SIZE_WIDTH, SIZE_HEIGHT);

	}
	
}

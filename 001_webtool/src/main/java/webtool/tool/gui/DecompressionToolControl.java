/*
 * Builds the settings panel that lets the operator pick one of three decompression methods for a
 * DecompressionTool and writes the choice back to the tool. addSubpanels reads the tool's numeric
 * mode to preselect a radio button, then adds the three buttons as a titled, left-aligned row
 * below the rows the superclass laid out. apply turns the selected button back into the number, so
 * both methods must use the same mapping of 0, 1 and 2.
 */
package webtool.tool.gui;

import com.ellelia.gui.HelpfulToolControl;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

import webtool.app.WebtoolConstants;
import webtool.tool.DecompressionTool;

/**
 * Control panel for "Decompress."
 */
public class DecompressionToolControl extends HelpfulToolControl {

    /**
     * These are created in addSubpanels, so apply and setEnabled assume addSubpanels has already
     * run.
     */
    JRadioButton gzip, zip, deflate;

    public DecompressionToolControl(DecompressionTool tool) {
        super(tool, "ajax.htm#999096");
    }

    protected void addSubpanels() {
        super.addSubpanels();

        DecompressionTool tool = (DecompressionTool)getTool();

        // Putting the three buttons in one group means at most one can be selected, which is what
        // apply's if/else chain relies on.
        ButtonGroup compressMethod = new ButtonGroup();
        gzip = new JRadioButton(WebtoolConstants.get("gzip"));
        zip = new JRadioButton(WebtoolConstants.get("zip"));
        deflate = new JRadioButton(WebtoolConstants.get("deflate.zlib"));

        compressMethod.add(gzip);
        compressMethod.add(zip);
        compressMethod.add(deflate);

        // 0 = gzip, 1 = zip, 2 = deflate
        int mode = tool.getDecompressMode();
        // A mode other than 0, 1 or 2 leaves no button selected, and apply then makes no call, so
        // the tool keeps that mode.
        switch (mode) {
            case 0: gzip.setSelected(true); break;
            case 1: zip.setSelected(true); break;
            case 2:
                deflate.setSelected(true); break;
        }

        Border border = BorderFactory.createTitledBorder(WebtoolConstants.get("decompression.method"));
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.LEFT);
        JPanel parent = new JPanel(layout);
        parent.setBorder(border);
        parent.add(gzip);
        parent.add(zip);
        parent.add(deflate);
        // c and bag are layout state inherited from the superclass; moving gridy down one places
        // this panel on the row after the last one already added.
        c.anchor = GridBagConstraints.WEST;
        c.gridy++;
        bag.setConstraints(parent, c);
        add(parent, true);
    }

    public void apply() {
        super.apply();

        DecompressionTool tool = (DecompressionTool)getTool();
        if (gzip.isSelected()) {
            tool.setDecompressMode(0);
        }
        else if (zip.isSelected()) {
            tool.setDecompressMode(1);
        }
        else if (deflate.isSelected()) {
            tool.setDecompressMode(2);
        }
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        gzip.setEnabled(enabled);
        zip.setEnabled(enabled);
        deflate.setEnabled(enabled);
    }

}

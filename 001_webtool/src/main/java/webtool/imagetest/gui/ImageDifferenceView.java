/*
 * Builds a modal dialog that shows an expected image and a found image side by side in a one-row,
 * two-column grid. Each image is drawn as a Thumbnail scaled to THUMBSIZE. If no image was found,
 * the second cell is a centered text label. The view also implements DialogProvider, so it can
 * hold one full-size image dialog in fullSizeImage for the thumbnails it hands itself to.
 */
package webtool.imagetest.gui;

import com.ellelia.gui.ModalDialog;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;

/**
 * Displays the difference between images.
 */

public class ImageDifferenceView extends ModalDialog implements DialogProvider {

    /** Used for scaling the thumbnail for display. */
    private static final int THUMBSIZE = 180;

    /**
     * Each grid cell's preferred width and height, 180 + 10 + 20 + 10 = 220 pixels.
     */
    private static final int TOTAL_SIZE = THUMBSIZE + 10 + 20 + 10;

    /**
     * Used both as the gap between the two cells and as the empty margin around the panel.
     */
    private static final int BORDER_WIDTH = 10;

    /** The full size image */
    JDialog fullSizeImage;

    byte[] expected;

    byte[] found;

    /**
     * Both arrays are stored before buildView runs, because buildView reads them; found may be
     * null.
     */
    public ImageDifferenceView(byte[] expected, byte[] found) {
        super();
        this.expected = expected;
        this.found = found;
        setTitle(WebtoolConstants.get("image.error"));
        buildView();
        doit();
    }

    public void buildView() {
        String STR_EXPECTED_IMAGE = WebtoolConstants.get("expected.image");
        // Passing this as the last argument gives the thumbnail access to fullSizeImage through
        // getDialog and setDialog.
        Thumbnail expectLabel = new Thumbnail(expected, STR_EXPECTED_IMAGE, THUMBSIZE, this);
        TitledBorder title = new TitledBorder(new EtchedBorder(), STR_EXPECTED_IMAGE);
        expectLabel.setBorder(title);
        expectLabel.setPreferredSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));

        JLabel findLabel;
        String STR_RESULT = WebtoolConstants.get("result2");
        // A null found array yields a plain centered label instead of a thumbnail, so the result
        // cell is never empty.
        if (found != null) {
            findLabel = new Thumbnail(found, STR_RESULT, THUMBSIZE, this);
        } else {
            String STR_NO_IMAGE_FOUND = WebtoolConstants.get("no.image.found");
            findLabel = new JLabel(STR_NO_IMAGE_FOUND);
            findLabel.setHorizontalAlignment(JLabel.CENTER);
        }
        // The result cell gets the same titled border and 220x220 size in either branch, so the
        // two cells stay the same size.
        title = new TitledBorder(new EtchedBorder(), STR_RESULT);
        findLabel.setBorder(title);
        findLabel.setPreferredSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 2, BORDER_WIDTH, BORDER_WIDTH));
        panel.setBorder(new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));
        panel.add(expectLabel);
        panel.add(findLabel);

        getContentPane().add(panel);
    }

    @Override
    public JDialog getDialog() {
        return fullSizeImage;
    }

    @Override
    public void setDialog(JDialog dialog) {
        this.fullSizeImage = dialog;
    }
}

/*
 * Builds a modal dialog, owned by the app console, that shows the image bytes stored in an
 * ImageCriteria as a single label, under a localized title.
 */
package webtool.imagetest.gui;

import com.ellelia.gui.ModalDialog;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.imagetest.ImageCriteria;

/**
 * Simple dialog that displays an image.
 */

public class ImageControlDialog extends ModalDialog {

    public ImageControlDialog(ImageCriteria crit) {
        super(WebtoolApp.getAppConsole());
        setTitle(WebtoolConstants.get("test.image"));

        // The ImageIcon byte-array constructor decodes the stored image data; the label then shows
        // it at its natural size.
        JLabel label = new JLabel(new ImageIcon(crit.getImageData()));
        getContentPane().add(label);
        doit();
    }
}

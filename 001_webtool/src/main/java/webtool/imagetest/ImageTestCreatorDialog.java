/*
 * Dialog in which the user picks images for an image check on a browser item. Construction builds
 * the panel and then displays it, and building starts a background thread that runs an
 * ImageTestWindowCreator batch over the browser item, filling the shared ImageTestWindow while a
 * label reports progress. OK and Cancel both stop the window and interrupt that thread. Only OK
 * stores the selected images, either on the supplied ImageVerifierControl or, without one, on the
 * browser item's image verifier.
 */
package webtool.imagetest;

import com.ellelia.gui.OkCancelDialog;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.imagetest.gui.ImageTestWindow;
import webtool.imagetest.gui.ImageVerifierControl;
import webtool.path.BrowserItem;

public class ImageTestCreatorDialog extends OkCancelDialog {

    private static final String STR_CREATE_IMAGE_CHECK = WebtoolConstants.get("create.image.check");
    private static final int WIDTH = 500;
    private static final int HEIGHT = 500;
    private BrowserItem browserItem;
    private ImageTestWindow window;
    private ImageVerifierControl control;
    private Thread spawn;

    /**
     * The owner is the application console and there is no control, so OK writes to the browser
     * item's verifier.
     */
    public ImageTestCreatorDialog(BrowserItem browserItem) {
        this(WebtoolApp.getAppConsole(), browserItem, null);
    }

    /**
     * Fields are set before init because init's loading thread reads browserItem and onOk later
     * reads control.
     */
    public ImageTestCreatorDialog(Dialog owner, BrowserItem browserItem, ImageVerifierControl control) {
        super(owner, STR_CREATE_IMAGE_CHECK);
        this.browserItem = browserItem;
        this.control = control;
        init();
        display();
    }

    public ImageTestCreatorDialog(Frame owner, BrowserItem browserItem, ImageVerifierControl control) {
        super(owner, STR_CREATE_IMAGE_CHECK);
        this.browserItem = browserItem;
        this.control = control;
        init();
        display();
    }

    public void init() {
        JPanel main = new JPanel();
        main.setLayout(new BorderLayout());
        JPanel borderPanel = new JPanel(new GridLayout(1, 1));
        String STR_SELECT_IMAGES = WebtoolConstants.get("select.images");
        TitledBorder title = new TitledBorder(new EtchedBorder(), STR_SELECT_IMAGES);
        borderPanel.setBorder(title);
        JLabel loading = new JLabel("");
        loading.setHorizontalAlignment(4);
        main.add("North", loading);
        // getVerifierComponent also sets the window field and starts the loading thread, so the
        // window may still be filling when it is added below.
        window = getVerifierComponent(loading, main);
        if(window != null) {
            borderPanel.add(window.createControl());
            main.add("Center", borderPanel);
            addContent(main);
        } else {
            String NL_CANNOT_CREATE_IMAGE = "Cannot create image tests";
            AppLogger.showMessage("Cannot create image tests");
        }
    }

    /**
     * Called from the loading thread with true before the batch and false after it; the false case
     * reads window, which is assigned before the thread starts.
     */
    private void setLoading(boolean isLoading, JLabel loading, JPanel main) {
        if(isLoading) {
            String STR_LOADING_IMAGES = WebtoolConstants.get("loading.images");
            loading.setText(STR_LOADING_IMAGES);
        } else {
            Vector images = window.getImages(true);
            if(images.size() > 0) {
                String STR_FINISHED_LOADING = WebtoolConstants.get("finished.loading");
                loading.setText(STR_FINISHED_LOADING);
            } else {
                String STR_FINISHED_LOADING_NO_IMAGES = WebtoolConstants.get("finished.loading.no.images");
                loading.setText(STR_FINISHED_LOADING_NO_IMAGES);
            }
            main.revalidate();
        }
    }

    private ImageTestWindow getVerifierComponent(final JLabel loading, final JPanel main) {
        final ImageTestWindowCreator builder = new ImageTestWindowCreator();
        // An existing control's criteria are passed to the builder before the window is taken from
        // it.
        if(control != null)
            builder.setImages(control.getImageCriteria());
        window = (ImageTestWindow)builder.getResultWindow();
        spawn = new Thread() {

            public void run() {
                try {
                    setLoading(true, loading, main);
                    // beginBatch, iterate and endBatch run in this order on one BatchContext; an
                    // interrupt from any of them ends the thread quietly and leaves the label
                    // showing the loading text.
                    BatchContext bc = builder.beginBatch(browserItem, false, 0, WebtoolApp.getAppContext(), null, TopBatchContext.create());
                    browserItem.iterate(builder, bc, WebtoolApp.getAppContext());
                    builder.endBatch(bc, WebtoolApp.getAppContext(), false);
                    setLoading(false, loading, main);
                }
                catch(InterruptedException e) { }
            }

        };
        spawn.start();
        return (ImageTestWindow)builder.getResultWindow();
    }

    protected void onOk() {
        // The window is stopped and the thread interrupted before the selection is read, so the
        // selection may come from a load that was cut short.
        window.setRunning(false);
        spawn.interrupt();
        Vector images = window.getSelectedImages();
        // An empty selection changes nothing, so pressing OK with no images keeps any earlier
        // criteria.
        if(!images.isEmpty())
            if(control != null) {
                control.setImageCriteria(images);
            } else {
                ImageVerifier verifyMe = browserItem.getImageVerifier(true);
                verifyMe.setImageControls(images);
            }
        super.onOk();
    }

    protected void onCancel() {
        window.setRunning(false);
        spawn.interrupt();
        super.onCancel();
    }

    /**
     * Fixed at 500 by 500, matching WIDTH and HEIGHT.
     */
    protected void adjustSize() {
        setSize(500, 500);
    }

}

package webtool.imagetest.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolConstants;
import webtool.imagetest.ImageCriteria;
import webtool.imagetest.ViewImages;

/**
 * ImageTestWindow is an extension of ImageViewerWindow that allows the user to choose which images
 * he/she wants to do simple tests with. Once these tests are defined, future runs will see if any
 * of their defining characteristics has changed.
 */
public class ImageTestWindow extends ImageViewerWindow {

    /**
     * Holds onto the list of image criteria for use later on.
     */
    private Vector<ImageCriteria> imageCriteria = new Vector<ImageCriteria>();

    /** The image tests that already exist. */
    private Vector<ImageCriteria> existingImageTests;

    /** The JCheckBoxes for selecting which images to select for testing. */
    private Vector<JCheckBox> selectImages = null;

    /** whether or not we're running; if cancelled, this will be set to false. */
    private boolean running = true;

    /** Keeps track of how many ImageFrames are testing right now. */
    private int count;

    /**
     * Constructor.
     * 
     * @param tool
     *            the WebTool
     * @param name
     *            the title
     * @param existingImageTests
     *            the list of existing ImageControls
     */
    public ImageTestWindow(ViewImages tool, String name, Vector<ImageCriteria> existingImageTests) {
        super(tool, name);
        addMouseListener();
        this.existingImageTests = existingImageTests;
        count = 0;
    }

    /**
     * We've got an object! Let's process it!
     * 
     * @param obj
     *            the data
     * @param alt
     *            the alt text
     */
    @Override
    public void process(Object obj, String alt, ImageCriteria criteria) {
        // After setRunning(false) or an interrupt, further objects are dropped without being
        // shown.
        if (Thread.currentThread().isInterrupted() || !running) {
            return;
        }
        super.process(obj, alt, criteria);
    }

    /**
     * Processes an object.
     * 
     * @param obj
     *            the object
     * @param contentType
     *            the content-type
     * @param altText
     *            the alt text if any
     * @param criteria
     */
    @Override
    public void process(Object obj, String contentType, String altText, ImageCriteria criteria) {
        // count covers the whole call, so getImages(true) waits until every process call in
        // progress has returned.
        incrementCount();
        super.process(obj, contentType, altText, criteria);
        decrementCount();
    }

    /**
     * Increments the count of currently-running ImageFrame threads
     */
    private synchronized void incrementCount() {
        // Synchronized on the window, the same monitor getImages waits on.
        count++;
    }

    /**
     * Decrements the count of ImageFrame threads. If after we do this the count is zero, then we
     * notify the other threads.
     */
    private synchronized void decrementCount() {
        --count;
        // Waiters are woken only at zero, because getImages(true) waits for all processing to
        // finish, not just one call.
        if (count == 0) {
            notifyAll();
        }
    }

    /**
     * Stores the passed ImageCriteria.
     * 
     * @param crit
     *            the new criteria
     */
    private void addImage(ImageCriteria crit) {
        // Passes false so adding never blocks on other images still being processed.
        getImages(false).add(crit);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Gets a Vector of image criteria.
     * 
     * @param threaded
     *            boolean flag value. If true, we'll wait until the threads have finished
     * @return A Vector of ImageCriteria.
     */
    public synchronized Vector<ImageCriteria> getImages(boolean threaded) {
        // wait() releases the monitor, letting incrementCount and decrementCount proceed while
        // this thread blocks.
        if (threaded) {
            /*
             * If we're using threads for each image, we wait, otherwise we won't.
             */
            while (count != 0) {
                try {
                    wait();
                } catch (InterruptedException ie) {
                }
            }
        }
        // Returns the live vector, not a copy, so later additions are visible to the caller.
        return imageCriteria;
    }

    /**
     * Adds a JCheckBox for each image found.
     * 
     * @param obj
     *            the image data
     * @param panel
     *            the panel that holds the displayed data
     * @param crit
     *            the ImageCriteria for this data
     */
    @Override
    protected void addExtraComponent(Object obj, JPanel panel, final ImageCriteria crit) {
        String STR_TEST_THIS_IMAGE = WebtoolConstants.get("test.this.image");
        final JCheckBox checkBox = new JCheckBox(STR_TEST_THIS_IMAGE);
        // Created on the first image; stays null until one has been added.
        if (selectImages == null) {
            selectImages = new Vector<JCheckBox>();
        }
        selectImages.addElement(checkBox);
        // An image that matches an existing test starts checked, so earlier selections carry over
        // to a new run.
        boolean isSelected = isExistingTest(crit);
        crit.setSelected(isSelected);
        checkBox.setSelected(isSelected);
        addImage(crit);
        checkBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Keeps the criteria's selected flag in step with the box; getSelectedImages reads
                // only the flag.
                crit.setSelected(checkBox.isSelected());
            }
        });
        panel.add(checkBox);
    }

    /**
     * Indicates whether or not the passed image is in the set of ImageCriteria that already define
     * a set of tests.
     * 
     * @param criteria
     *            the criteria to test
     */
    private boolean isExistingTest(ImageCriteria criteria) {
        if (existingImageTests != null) {
            for (ImageCriteria crit : existingImageTests) {
                if (crit.matches(criteria)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets a Vector of all of the ImageCriteria whose JCheckBox corresponding to it is checked.
     */
    public Vector<ImageCriteria> getSelectedImages() {
        Vector<ImageCriteria> selected = new Vector<ImageCriteria>();
        // Passing true blocks until in-flight processing ends, so images still loading are
        // included.
        for (ImageCriteria ic : getImages(true)) {
            if (ic.isSelected()) {
                selected.add(ic);
            }
        }
        return selected;
    }

    /**
     * Returns a popup menu with which to interact with the results of a click
     * 
     * @param me
     *            the Mouse Event
     * @return the Popup Menu
     */
    @Override
    JPopupMenu getWrapperPopupMenu(MouseEvent me) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(WebtoolConstants.get("select.all.images"));
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // setSelected fires each box's item listener, which updates the matching criteria
                // flag.
                if (selectImages == null) {
                    return;
                }
                for (JCheckBox box : selectImages) {
                    box.setSelected(true);
                }
            }
        });
        menu.add(item);
        item = new JMenuItem(WebtoolConstants.get("clear.all.images"));
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (selectImages == null) {
                    return;
                }
                for (JCheckBox box : selectImages) {
                    box.setSelected(false);
                }
            }
        });
        menu.add(item);
        return menu;
    }

}

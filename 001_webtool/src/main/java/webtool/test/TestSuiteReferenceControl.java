/*
 * Builds the edit panel for a suite reference: a file input across the top and, in the centre,
 * either a message label or the referenced suite's own control shown disabled. The centre is
 * chosen once, in the constructor, and is not rebuilt later. apply() reads the location the user
 * entered and stores it on the reference unless it resolves to the file of the suite that holds
 * the reference. Locking and unlocking act only on the file input.
 */
package webtool.test;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.NamedObjectControl;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.FileInputControl;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NamedObject;
import com.ellelia.util.RelativeLocation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import webtool.app.WebtoolConstants;

/**
 * Panel used to show the user info about a TestSuiteReference
 * in the form of a FileInputControl with the ui
 */
public class TestSuiteReferenceControl extends NamedObjectControl
    implements Applyable, Lockable, Scrollable {

    private static final String STR_TEST_SUITE_REFERENCE =  WebtoolConstants.get("test.suite.reference");
    private static final String STR_UNABLE_TO_LOAD_A_REFERENCE_TO_ITSELF =  WebtoolConstants.get("unable.to.load.a.reference.to.itself");
    private static final String STR_UNRESOLVED_REFERENCE = WebtoolConstants.get("unresolved.reference");
    
    /**
     * Shown in the centre when the stored location already resolves to the containing suite's own
     * file.
     */
    protected static final String STR_A_TEST_SUITE_CANNOT_REFERENCE_ITSELF = WebtoolConstants.get("a.test.suite.can.not.reference.itself");

    FileInputControl fic;
    Component control;//the control for the referenced test suite (or an error message if unable to load)
    TestSuiteReference suiteReference;

    public TestSuiteReferenceControl( TestSuiteReference ref ) {

        super(new BorderLayout());
        this.suiteReference = ref;
        final RelativeLocation suiteFile = suiteReference.getFileReference();
        // The anonymous subclass leaves the chooser unconfigured and supplies no path from
        // getTCMPath.
        fic = new FileInputControl(
                suiteFile,
                suiteReference,
                "",
                STR_TEST_SUITE_REFERENCE ) {
                protected void configureChooser(BaseLocationChooser chooser) {
                }

				@Override
				protected String getTCMPath() {
					return null;
				}
        };
        add(fic, BorderLayout.NORTH);

        TestSuite suite = suiteReference.getTestSuite();
        // The self-reference test runs first, so a reference to its own file shows the warning
        // even if a suite object is present.
        if(suiteFile != null && suiteReference.isSelfReferenced(suiteFile.getFile(suiteReference))) {
           control = new JLabel(STR_A_TEST_SUITE_CANNOT_REFERENCE_ITSELF);
        } else if (suiteReference != null && suite != null) {
          // The cast requires the suite's createControl to return a NamedObjectControl, or a
          // ClassCastException is thrown here.
          control = (NamedObjectControl)suite.createControl(); //show the same control but have it disabled
          control.setEnabled(false);
        } else {
          control = new JLabel(STR_UNRESOLVED_REFERENCE);
        }
        add(control, BorderLayout.CENTER);
    }

    protected TestSuiteReference getTestSuiteReference() {
        return suiteReference;
    }

    /**
     * Only the file input is toggled, so the disabled suite control in the centre stays disabled
     * whatever is passed.
     */
    public void setEnabled(boolean enable) {
        fic.setEnabled(enable);
    }

    public void apply() {
        RelativeLocation loc = fic.createRelativeLocation();
        // A self-referencing location is rejected with a message and the old reference is kept; a
        // null location is passed on and clears the reference.
        if(loc != null && suiteReference.isSelfReferenced(loc.getFile(suiteReference))) {
            AppLogger.showMessage(STR_UNABLE_TO_LOAD_A_REFERENCE_TO_ITSELF);
        } else {
            suiteReference.setFileReference( loc );
        }

    }


    /*====================================================================
     * BEGIN INTERFACE Scrollable
     *==================================================================== */
       public int getScrollableBlockIncrement(Rectangle visibleRect,
                                              int orientation,
                                              int direction) {
        // One tenth of the panel's extent along the scroll axis, for example 40 pixels for a 400
        // pixel tall panel scrolled vertically.
        return (orientation == SwingConstants.VERTICAL) ?
            (getHeight() / 10) : (getWidth() / 10);
    }

    @Override
    public int getScrollableUnitIncrement(final Rectangle visibleRect,
                                          final int orientation,
                                          final int direction) {
        return 10;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking both viewport dimensions makes a scroll pane size the panel to its viewport
        // rather than scroll it.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return true;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // Before the panel is laid out, getSize reports zero width and height.
        return getSize();
    }
    /*====================================================================
     * END INTERFACE Scrollable
     *==================================================================== */

    /*====================================================================
     * BEGIN Interface Lockable
     *==================================================================== */
    /**
     * Not able to edit when locked
     */
    public void lock() {
        setEnabled(false);
    }

    /**
     * Able to edit when unlocked
     */
    public void unlock() {
        setEnabled(true);
    }
    /*====================================================================
     * END Interface Lockable
     *==================================================================== */

    /*====================================================================
     * BEGIN Interface NamedObject
     *==================================================================== */
     public String getName(){
         // The name always comes from the reference; null only when no reference was given.
         if (suiteReference != null){
             return suiteReference.getName();
         }
         else {
             return null;
         }
     }

    /**
     * Left empty so the name cannot be changed through this control.
     */
    public void setName( String name ){
    }

    public NamedObject getNamedObject() {
        return suiteReference;
    }

     /*====================================================================
     * END Interface NamedObject
     * @see com.ellelia.gui.NamedObjectControl#getNamedObject()
    *==================================================================== */

}

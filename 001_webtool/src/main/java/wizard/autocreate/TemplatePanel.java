package wizard.autocreate;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A panel holding a sample for auto creation, under a titled border, with listeners told when
 * the sample or the cursor changed.
 */
public abstract class TemplatePanel extends JPanel {

    protected TitledBorder border = new TitledBorder("");
    private final Vector<UpdateListener> updateListeners = new Vector<UpdateListener>();

    protected TemplatePanel() {
        super(new BorderLayout());
        setBorder(border);
    }

    public void addUpdateListener(UpdateListener listener) {
        updateListeners.add(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateListeners.remove(listener);
    }

    protected void callUpdateListeners() {
        for (UpdateListener l : new Vector<UpdateListener>(updateListeners)) {
            l.update();
        }
    }

    /** The sample text. */
    public abstract String getText();

    public abstract void setText(String text);
}

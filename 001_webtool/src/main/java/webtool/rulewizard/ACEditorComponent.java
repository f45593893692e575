package webtool.rulewizard;

import java.util.Vector;

import webtool.editor.EditorComponent;
import webtool.editor.EditorContentListener;
import webtool.mime.MIMEType;

/**
 * The editor of an auto-creation sample: an editor component that also keeps the listeners
 * interested in changes of the sample text.
 */
public class ACEditorComponent extends EditorComponent {

    private final Vector<EditorContentListener> contentListeners = new Vector<EditorContentListener>();

    public ACEditorComponent(String text, MIMEType mimeType) {
        super(text, mimeType);
    }

    public void addContentListener(EditorContentListener listener) {
        contentListeners.add(listener);
    }

    public void removeContentListener(EditorContentListener listener) {
        contentListeners.remove(listener);
    }

    /** The content listeners added so far. */
    public Vector<EditorContentListener> getContentListeners() {
        return new Vector<EditorContentListener>(contentListeners);
    }
}

/*
 * Shows an EditorComponent's scroll pane as a result window and passes text, title, session ID,
 * saving and close readiness through to that component. Saving is allowed only when the content
 * has a current file or its web item's source has an FTP connection. Closing runs the parent close
 * and then cancels the component's timer.
 */
package webtool.editor;

import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.Saveable;
import com.ellelia.util.SessionIDProvider;

import java.io.IOException;
import java.io.Writer;

import javax.swing.JComponent;

import webtool.app.WebtoolConstants;
import webtool.site.Location;
import webtool.site.WebItem;

/** Simple result window consisting of Editor component and scroller.  Rather Edit-independent. 
 */
public class EditorViewer extends ResultWindow implements Saveable, SessionIDProvider {
	private static final String EDITOR = WebtoolConstants.get("editor");
	
	private EditorComponent editorComponent;
    
    public EditorViewer(EditorComponent c) {
        super(EDITOR);
        this.editorComponent = c;
        // This window offers no Clear menu item.
        this.showClearMenuItem = false;
    }
    
    public EditorComponent getEditorComponent() {
        return editorComponent;
    }
    
    @Override
    public boolean isReadyToClose() {
        return this.editorComponent.isReadyToClose();
    }
    
    public void write(Writer out) throws IOException {
        String s = editorComponent.getText();
        // Null text writes nothing to the writer.
        if (s != null) {
            out.write(s);
        }
    }
    
    @Override
    public JComponent getComponent() {
        return editorComponent.getScrollPane();
    }
    
    public String getText() {
        return editorComponent.getText();
    }
    
    @Override
    public String getTitle() {
        return editorComponent.getTitle();
    }
    
    public boolean allowSave() {
        EditorTextContent etc = editorComponent.getEditorTextContent();
        WebItem wi = etc.getWebItem();
        
        // Content without a current file can still be saved when its web item's source has an FTP
        // connection; it is refused only when both are missing.
        if (etc.getCurrentFile() == null && !isSaveableToFTP(wi)) {
        	return false;
        }
        return true;
    }
    
    private boolean isSaveableToFTP(WebItem wi) {
    	// The result stays false when the web item or its source is null.
    	boolean isSaveable = false;
    	if (wi != null) {
            Location source = wi.getSource();
            if (source != null) {
                isSaveable = source.hasFTPConnection();
            }
        }
    	return isSaveable;
    }
    
    public void save() {
        editorComponent.saveCurrentFile();
    }
    
    public void saveAs() {
        editorComponent.saveFileAs();
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.util.SessionIDProvider#getSessionID()
     */
    public int getSessionID() {
        return this.editorComponent.getSessionID();
    }
    
    @Override
    public void close() {
        super.close();
        // The component's timer is cancelled after the parent close has finished.
        this.editorComponent.cancelTimer();
    }
}

/*
 * Collects written characters into an EditorTextContent, one StringBuffer per line. When the app
 * console is shown, the content belongs to an EditorComponent whose viewer window opens on the
 * first write. Otherwise it uses a stub helper and opens no window. One daemon Timer, shared by
 * all instances, runs a ColorizingTask for each stream every 500 ms. writeExternal stores a byte
 * version, the parent state, the name and the MIME type name, and readExternal rebuilds the
 * content from them.
 */
package webtool.editor;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.EditorInputObject;
import com.ellelia.gui.IconFullNameProvider;
import com.ellelia.gui.IconProvider;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.stream.UpstreamNameHoldingSerializedOutputStream;

/** Allows storing text as an EditorTextContent. */
public class EditorStream
   extends UpstreamNameHoldingSerializedOutputStream
   implements ResultWindowUser, IconProvider, EditorInputObject, IconFullNameProvider {
    private static final String RESULTS = WebtoolConstants.get("results");
    private static final String ICON_NAME = "HttpStream.gif";
    public static final String ICON_FULL_NAME = "HttpStream.gif";
    /**
     * Format version written by writeExternal; readExternal accepts 1 up to this value, and only
     * version 2 carries the name.
     */
    private static final int VERSION = 2;

    /**
     * These fields are not written by writeExternal; setContent rebuilds them.
     */
    private transient EditorTextContent content = null;
    /**
     * Buffer that the next characters are appended to; it is also an element of content, so
     * appends show up in the content directly.
     */
    private transient StringBuffer line = null;
    /**
     * Set only in console mode; write runs it once and then clears it.
     */
    private transient Runnable windowCreator = null;
    private String name;
    
    /**
     * Created lazily by the first constructor as a daemon timer, so it does not keep the JVM
     * running.
     */
    private static Timer timer;
    private TimerTask colorTask;
    
    /** Constructor with unknown content type. */
    public EditorStream() {
        this(MIMEType.CONTENT_UNKNOWN);
    }
    
    /** Constructor.
     *  @param typeDef MIME type.
     */
    public EditorStream(MIMEType typeDef) {
    	this(typeDef, "");
    }
    
    public EditorStream(MIMEType type, String title) {
        super();
        setContent(type, title);
        if (EditorStream.timer == null) {
            EditorStream.timer = new Timer(true);
        }
        this.colorTask = new ColorizingTask(this);
        // No initial delay, then repeats every 500 ms.
        timer.schedule(colorTask, 0, 500);
        this.name = title;
    }
    
    /** If possible and necessary, runs colorizer in new thread which will not block the caller. */
    protected void colorizeStream() {
        // Runs only when there is data the colorizer has not seen and no recent colorizing run.
        // Clearing hasNewData afterwards means the next run needs another write first.
        if (content != null && !content.isRecentlyColorized() && content.hasNewData()) {
            content.runColorizerThread();
            content.setHasNewData(false);
        }
    }
    
    @Override
    public void finalize() throws Throwable {
        try {
            // Cancelling removes this stream's task from the shared timer's schedule.
            if (this.colorTask != null) {
                this.colorTask.cancel();
            }
        } finally {
            super.finalize();
        }
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof EditorStream == false) {
            return false;
        }
        EditorStream es = (EditorStream) o;
        // Two streams compare by their current line buffers alone, using Util.equals; hashCode
        // uses the same field, with the class hash when it is null.
        return Util.equals(this.line, es.line);
    }
    
    @Override
    public int hashCode() {
        return this.line == null ? EditorStream.class.hashCode() : this.line.hashCode();
    }
    
    @Override
    public String getStreamTypeName() {
        return RESULTS;
    }
    
    /** Sets the content type and edit line state. */
    private final void setContent(final MIMEType typeDef, final String title) {
        // Console mode builds a full editor component and viewer; otherwise the content is created
        // around an EditorContentHelperStub and has no window.
        if (App.showAppConsole()) {
            EditorComponent textAreaSource = new EditorComponent(App.getAppConsole(), null, typeDef, true,
               this.upstreamOutputName);
            
            // recreate the content when the viewer is closed
            textAreaSource.editorViewer = new EditorViewer(textAreaSource) {
                @Override
                public void close() {
                    super.close();
                    EditorStream.this.setContent(typeDef, title);
                }
            };
            
            this.content = textAreaSource.getEditorTextContent();
            Edit.configCursorStatusLabel(textAreaSource);
            this.windowCreator = new Runnable() {
                public void run() {
                    App.getAppConsole().getResultWindow(EditorStream.this, true);
                }
            };
        }
        else {
            EditorContentHelper ech = new EditorContentHelperStub();
            String du = this.upstreamOutputName;
            this.content = new EditorTextContent(null, ech, du, typeDef, 0, 0, false);
        }
        // The buffer cannot be modified by the user; text reaches it only through write.
        this.content.setCanModifyBuffer(false);
        // A null or empty title leaves the content's title unset.
        if (title!=null && title.length()>0) {
        	this.content.setTitleName(title);
        }
        // The first line goes in at index 0; write inserts each later line at size() - 1, just
        // ahead of the last element.
        this.line = new StringBuffer();
        this.content.add(0, this.line);
    }
    
    public void write(int b) throws IOException {
        // Dropping '\r' makes "a\r\nb" give the same two lines, "a" and "b", as "a\nb".
        if (b == '\r') {
            return;
        }
        if (this.content == null) {
            return;
        }
        // Each int becomes one char; for example, 65 appends 'A'.
        char c = (char) b;
        if (c == '\n') {
            // A newline is dropped while the content has at most two elements and the current line
            // is empty. Leading blank lines are therefore skipped.
            if (this.content.size() <= 2 && this.line.length() == 0) {
                return;
            }
            // The finished line updates the maximum line width before a new buffer replaces it.
            this.content.resetMaxLineWidth(this.line);
            this.line = new StringBuffer();
            this.content.add(this.content.size() - 1, this.line);
        }
        else {
            this.line.append(c);
        }
        // Every accepted character marks the content as having new data that has not been
        // colorized, which lets colorizeStream act on the next timer run.
        this.content.setHasNewData(true);
        this.content.setRecentlyColorized(false);
        if (this.windowCreator != null) {
            // invokeSoonest hands the window creation to the Swing side; nulling the field right
            // after makes it happen once per content.
            SwingUtil.invokeSoonest(this.windowCreator);
            this.windowCreator = null;
        }
    }
    
    @Override
    public void flush() throws IOException {
        super.flush();
        if (this.content != null) {
            // Flushing also counts the unfinished current line in the maximum width.
            this.content.resetMaxLineWidth(this.line);
        }
    }
    
    public EditorContentHelper getContentHelper() {
        return this.content.getContentHelper();
    }
    
    public Object getResultWindowID() {
        return this.content.getContentHelper().getResultWindowID();
    }
    
    public ResultWindow createResultWindow(Console c) {
        return this.content.getContentHelper().createResultWindow(c);
    }
    
    /** Sets the OutputName for this stream. The underlying content is changed as well (to reflect
     *  the outputName in its title bar).
     *  @param name The new output name string.
     */
    @Override
    public void setUpstreamOutputName(String name) {
        super.setUpstreamOutputName(name);
        if (this.content != null) {
            // The title change is posted through invokeSoonest rather than made on the calling
            // thread.
            SwingUtil.invokeSoonest(new Runnable() {
                public void run() {
                    EditorStream.this.content.setTitleName(EditorStream.this.upstreamOutputName);
                }
            });
        }    
    }


    @Override
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        final int version = in.readByteVersion();
        // Versions outside 1 to 2 are rejected before any parent state is read.
        if (version > EditorStream.VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }

        super.readExternal(in);
        
        switch (version) {
            case 1:
                break;
                
            case 2:
                this.name = FileUtil.readUTF(in, "name");
                break;
                
            default:
                throw new UnsupportedVersion(version);
        }
        
        // Version 1 has no stored name, so the name comes from the enclosing Tool branch.
        if (version < 2) {
            Tool tool = (Tool)BranchUtil.getBranch(this, Tool.class);
            this.name = tool.getName();
        }
        String typeName = FileUtil.readUTF(in, "typeName");
        MIMEManager manager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
        // Falls back to CONTENT_UNKNOWN when no MIMEManager feature is available.
        MIMEType type = MIMEType.CONTENT_UNKNOWN;
        if (manager != null) {
            type = manager.getType(typeName);
        }
    	// Content is rebuilt with the restored type and name only in console mode.
    	if (App.showAppConsole()) {
    		setContent(type, this.name);
        }
    }

    @Override
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(EditorStream.VERSION);
        super.writeExternal(out);
        FileUtil.writeUTF(out, this.name, "name");
        // Without content, CONTENT_UNKNOWN is written, so the stored type name always comes from a
        // real MIMEType.
        MIMEType type = this.content == null 
        	? MIMEType.CONTENT_UNKNOWN
            : this.content.getMIMEType();
        FileUtil.writeUTF(out, type.getName(), "typeName");
    }

    public Icon getIcon() {
        MIMEManager manager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
        // Returns null when there is no MIMEManager feature or no content; otherwise the icon is
        // looked up by the content's MIME type.
        if (manager == null || this.content == null) {
            return null;
        }
        else {
            return MIMEManager.getIcon(this.content.getMIMEType());
        }
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.gui.EditorInputObject#getContent()
     */
    public EditorTextContent getContent() {
        return this.content;
    }
    
    /**
     * @see com.ellelia.gui.IconFullNameProvider#getIconFullName()
     */
    public String getIconFullName() {
        return ICON_FULL_NAME;
    }
}

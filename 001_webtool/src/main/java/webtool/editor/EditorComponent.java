/*
 * Implements a scrolling text and hex editor as a Swing panel that paints and edits an
 * EditorTextContent buffer itself, inside its own JScrollPane. Mouse and key listeners feed
 * processKey and the cursor, which change the buffer while holding the colorizer's lock, then
 * resetScrollBars moves the viewport to follow the cursor and paint draws only the visible rows
 * through the colorizer. Every instance schedules a colorizing task and a drag-scroll task on one
 * static daemon Timer, and both share timing and mouse state with the event handlers. The readFile
 * overloads load a file, a web item, a URL or a stream by replacing textContent with new content,
 * either text or a read-only hex view. Saving goes through writeFile, an FTP upload or Save As,
 * and the edit and popup menus built in addMenuItems enable themselves from visibility, selection,
 * clipboard and buffer state.
 */
package webtool.editor;

import com.ellelia.app.App;
import com.ellelia.app.FeatureListener;
import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.Console;
import com.ellelia.gui.DialogListenerExcluder;
import com.ellelia.gui.DialogUtil;
import com.ellelia.gui.GradientListenerExcluder;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.net.FTPConnection;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.ScriptingPreferenceProvider;
import com.ellelia.soap.PopulateListener;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.GenericToolUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.SessionIDProvider;
import com.ellelia.util.ThreadUtil;
import com.ellelia.util.Util;
import com.ellelia.xml.schemas.SchemaImportListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import webtool.app.Communicator;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.compiler.CompilerTool;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolStatusBar;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.packet.SourceProvidingTextUsable;
import webtool.packet.TextUsable;
import webtool.path.BrowserItem;
import webtool.path.PathItem;
import webtool.site.FileReference;
import webtool.site.Location;
import webtool.site.NamedReference;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.tool.DataProvider;
import webtool.tool.InputUsable;
import webtool.tool.URLDataProvider;

/**
 * Acts as its own Scrollable view inside pane, so the scroll pane asks it for increments and
 * viewport size instead of using defaults, and the component resizes itself to fit the buffer.
 */
public class EditorComponent extends JPanel implements Scrollable, ResultWindowUser, FeatureListener,SessionIDProvider,DialogListenerExcluder,GradientListenerExcluder,EditorContentHelper{
	
	/**
	 * Labels and prompts are looked up once by key from WebtoolConstants when the class loads; the
	 * NL_ constants that follow are fixed literals used for logging, key strokes and property
	 * names.
	 */
	private static final String STR_IMPORT_SCHEMA_ELEMENT = WebtoolConstants.get("import.schema.element");
	private static final String STR_POPULATE = WebtoolConstants.get("populate");
	private static final String STR_SAVING_NOW_WILL =WebtoolConstants.get("saving.now.will.clear");
	private static final String STR_DO_YOU_WISH= WebtoolConstants.get("do.you.wish.to2");
	private static final String STR_SAVING_FILE= WebtoolConstants.get("saving.file");
	
	private static final String NL_ATTEMPTING_SAVE_DYNAMIC = "Attempting to save a dynamic item.";
	private static final String NL_BAD_COLUMN = "Bad column: ";
	private static final String NL_MAX = " (max=";
	private static final String NL_NO_TEXT_CONTENT = "No text content";
	private static final String NL_SCROLLING_OFF = "Scrolling is off";
	private static final String NL_DO_NOT_SET_MAXIMUM_SIZE = "Do not setMaximumSize on the EditorComponent!";
	private static final String NL_ANONYMOUS = "anonymous";
	
	private static final String WOULD_YOU_LIKE= WebtoolConstants.get("would.you.like.to");
	private static final String SAVE = WebtoolConstants.get("save2");
	private static final String REVERT = WebtoolConstants.get("revert");
	private static final String REVERT_BUFFER= WebtoolConstants.get("revert.buffer");
	private static final String SAVE_AS = WebtoolConstants.get("save.as2");
	private static final String CLOSE =WebtoolConstants.get("close");
	protected static final String UNDO = WebtoolConstants.get("undo");
	protected static final String CUT = WebtoolConstants.get("cut");
	protected static final String COPY = WebtoolConstants.get("copy");
	protected static final String PASTE = WebtoolConstants.get("paste");
	protected static final String SEARCH = WebtoolConstants.get("search");
	protected static final String REPLACE = WebtoolConstants.get("replace");
	protected static final String GO_LINE = WebtoolConstants.get("go.to.line");
	protected static final String GO_LAST_LINE = WebtoolConstants.get("go.to.last.line");
	
	private static final String RECOMPILE= WebtoolConstants.get("recompile");
	private static final String RUN_TOOL = WebtoolConstants.get("run.tool");
	
	private static final String MONOSPACED= WebtoolConstants.get("monospaced");
	private static final String LINE_NUMBER = WebtoolConstants.get("line.number");
	private static final String GO_LINE_NUMBER = WebtoolConstants.get("go.to.line.number");
	private static final String INVALID_LINE_NUMBER = WebtoolConstants.get("invalid.line.number");
	
	private static final String NULL_NAME_ON= WebtoolConstants.get("null.name.on.dataprovider");
	private static final String FILE_NOT_FOUND = WebtoolConstants.get("file.not.found");
	private static final String SAVE_FILE= WebtoolConstants.get("save.file");
	
	protected static final String BEAUTIFY= WebtoolConstants.get("beautify");
	
	protected static final String NL_DEFAULT_TOOL ="DefaultTool";
	
	/**
	 * These strings are in KeyStroke.getKeyStroke format; NL_CONTROL_S and NL_CONTROL_B are used
	 * below as menu accelerators, while the other accelerators are built from key codes and the
	 * platform menu shortcut mask.
	 */
	protected static final String NL_CONTROL_B ="control B";
	protected static final String NL_CONTROL_C ="control C";
	protected static final String NL_CONTROL_F ="control F";
	protected static final String NL_CONTROL_G ="control G";
	protected static final String NL_CONTROL_H ="control H";
	protected static final String NL_CONTROL_S ="control S";
	protected static final String NL_CONTROL_V ="control V";
	protected static final String NL_CONTROL_X ="control X";
	protected static final String NL_CONTROL_Z = "control Z";
	
	/**
	 * Used by the constructor to detect a runtime whose java.version starts with "1.3", which gets
	 * scroll bars that are always shown instead of shown as needed.
	 */
	private static final String NL_JAVA_VERSION = "java.version";
	private static final String NL_1_3 = "1.3";

	/**
	 * Looked up as an app feature by this class name; the beautify, populate and schema import
	 * menu items are only added when this feature is registered.
	 */
	private static final String NL_WEBTOOL_SOAP_SOAP_PLUG_IN = "webtool.soap.SOAPPlugIn";
		
	/**
	 * Pixel height of one text row, taken from the monospaced font in init; paint, paging,
	 * scrolling and sizing all convert between rows and pixels with it.
	 */
	protected int fontHeight;
	protected final int maxLineChars= 0;
	/**
	 * Point size of defaultFont, created in init.
	 */
	protected final int fontSize = 12;
	/**
	 * Line separator chosen in the constructor: "\r\n" when FileUtil reports Windows, "\n"
	 * otherwise.
	 */
	protected String returnString;
	protected Font defaultFont;
	/**
	 * Holds the Graphics most recently passed to paint.
	 */
	protected Graphics graphics;
	/**
	 * Viewport border bounds, refreshed on every paint and filled in lazily by resetScrollBars;
	 * page up, page down and scroll() read its height or width, so one of those must have run
	 * first.
	 */
	protected Rectangle rViewPort;
	private boolean caseSensitive = false;
	private Clipboard clipboard;
	private Color BACKGROUND_COLOR=Color.white;
	protected Console console;
	protected EditorViewer editorViewer;
	private FontMetrics fontMetrics;
	private JComboBox editorComboBox = new JComboBox();
	protected JScrollPane pane;
	/**
	 * Shared by every editor instance and created on first use; showSearchDialog and
	 * showReplaceDialog retarget them at the calling editor.
	 */
	private static SearchDialog searchDialog;
	private static SearchDialog replaceDialog;
	//Initialize with four spaces
	private String tabString = "    ";
	protected EditorTextContent textContent;
	/**
	 * Notified with the cursor by fireCursorEvents after moves and edits.
	 */
	private Vector<CursorListener> cursorListeners = new Vector();
	/**
	 * Set by replaceSelection and cleared at the start of every doKeyAction, so it is true only
	 * from a replacement until the next key.
	 */
	private boolean isReplacingSelection;
	/**
	 * Milliseconds of quiet after the last key before colorizeText recolors; also the period of
	 * the colorizing task.
	 */
	protected final int keyDelay=600;
	/**
	 * Period in milliseconds of the drag-scroll task, and the wait step resetScrollBars uses while
	 * waiting for display.
	 */
	protected final int scrollDelay=50;
	/**
	 * Stamped by doKeyAction; colorizeText compares it with the current time.
	 */
	protected long timeOfLastKey;
	protected int lastIndexReplaced;
	/**
	 * mouseExited, mouseDragged, mostRecentMouseEvent and recentVSBValue are written by the mouse
	 * listeners and read by scroll() on the timer thread to auto-scroll while a selection is
	 * dragged outside the component.
	 */
	protected boolean mouseExited;
	protected boolean mouseDragged;
	protected MouseEvent mostRecentMouseEvent;
	protected int recentVSBValue;
	/**
	 * When the pointer is more than turboPixels beyond the visible area, drag-scrolling moves
	 * turboLineIncrement rows per tick instead of one.
	 */
	private static final int turboPixels =100;
	private static final int turboLineIncrement = 5;
	/**
	 * Starts at 1 and is returned and then incremented by getUntitledNumber.
	 */
	private int untitledNumber = 1;
	/**
	 * True for editors inside the main editor window; it controls whether Revert, Close and
	 * recent-file handling apply and whether a Save As file becomes the buffer's file.
	 */
	private boolean isInsideMainEditor = true;
	/**
	 * Stands in for the JComponent enabled state through the setEnabled and isEnabled overrides;
	 * every mouse and key handler returns at once while it is false.
	 */
	protected boolean localEnabled=true;
	/**
	 * Negative means no beautify on load; tryBeautify also requires HTML or XML content.
	 */
	private int startBeautifyCol = -1;
	/**
	 * When set, Save As shows this type's file filter.
	 */
	private MIMEType preferredMIMEType = null;
	private Vector<FileLoadSaveListener> fileLoadSaveListeners = new Vector();
	/**
	 * One daemon Timer shared by all editors, created by the first instance; each instance adds
	 * its own two tasks to it.
	 */
	private static Timer taskTimer;
	/**
	 * Per-instance tasks on taskTimer, cancelled by cancelTimer.
	 */
	private TimerTask colorTask;
	private TimerTask scrollTask;
	/**
	 * Session ID from App.createSessionID; addRunTools creates a new one if it is zero, and
	 * setSessionID ignores zero.
	 */
	private int suid;
	/**
	 * resetScrollBars polls this when it is called off the event dispatch thread before the editor
	 * is shown.
	 */
	boolean isDisplayed=false;
	/**
	 * When set, Ctrl+Tab hands focus to it instead of being swallowed by processComponentKeyEvent.
	 */
	EditorFocusListener editorFocusListener;
	/**
	 * Created lazily by setContentFactory before each new content object is built.
	 */
	protected EditorContentFactory contentFactory;
	/**
	 * Each holds at most one listener; when present, and the SOAP plug-in feature is registered,
	 * addMenuItems adds the matching menu item.
	 */
	private PopulateListener populateListener;
	private SchemaImportListener schemaImportListener;
	
	/**
	 * Uses the application console and an empty plain-text buffer inside the main editor.
	 */
	public EditorComponent() {
		this(App.getAppConsole());
	}
	
	public EditorComponent(Console con){
		this(con, "", MIMEType.TEXT_PLAIN,true);
	}
	
	public EditorComponent(Console con, String text, MIMEType mimeType, boolean isInsideMainEditor) {
		this(con, text, mimeType, isInsideMainEditor, "");
	}
	
	/**
	 * The steps run in order: font and listeners in init, the scroll pane, timers, line separator,
	 * viewer and then the content, so everything the content may call back into already exists.
	 */
	public EditorComponent(Console con, String text, MIMEType mimeType, boolean isInsideMainEditor, String title) {
		console=con;
		// With no console yet, the editor registers as a feature listener so that addedFeature can
		// adopt a Console once one is added.
		if(con == null) {
			App.addAppFeatureListener(this);
		}
		suid=App.createSessionID();
		// Must run before anything reads fontMetrics or fontHeight, which init derives from the
		// default font.
		init();
		setBackground(BACKGROUND_COLOR);
		int horizontalPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		int verticalPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		String javaVersion=System.getProperty(NL_JAVA_VERSION);
		// if 1.3
		if (javaVersion.startsWith(NL_1_3))	{
			horizontalPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS;
			verticalPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
		}
		// The editor becomes the view of its own scroll pane; callers place pane, which
		// getScrollPane returns, in their layout.
		pane = new JScrollPane(this,verticalPolicy, horizontalPolicy);
		// Both tasks start at once with zero delay, before textContent exists; colorizeText and
		// scroll() both check textContent for null.
		setupTimers();
		
		setReturnString(FileUtil.usingWindows()? "\r\n":"\n");
		editorViewer = new EditorViewer(this);
		Reader reader = null;
		// A null or empty text gives a null reader, so the content starts with no text.
		if(text != null && text.length() > 0){
			reader = new StringReader(text);
		}
		this.isInsideMainEditor = isInsideMainEditor;
		// The default setContentFactory always supplies a factory, so the first branch is reached
		// only if a subclass override leaves contentFactory null.
		setContentFactory();
		if (contentFactory == null){
			textContent = new EditorTextContent(reader,this,title,mimeType,0,0,tryBeautify(mimeType));
		}
		else {
			textContent = contentFactory.createContent(reader,this,title,mimeType,0,0,tryBeautify(mimeType));	
		}
		
	}
	
	
	/**
	 * Beautifies only when a start column of zero or more is set and the type is HTML or XML; with
	 * the default startBeautifyCol of -1 the result is false for every type.
	 */
	boolean tryBeautify(MIMEType type){
		if(startBeautifyCol < 0 ){return false;}
		if(!type.isHTML() && !type.isXML()){return false;}
		
		return true;
	}
	
	
	
	public EditorComponent(String text) {
		this(text, MIMEType.TEXT_PLAIN);
	}
	
	public EditorComponent(String text, MIMEType mimeType) {
		this(App.getAppConsole(), text, mimeType, false);
	}
	
	/**
	 * Binary mode also makes the buffer read-only, and leaving it makes the buffer writable again.
	 */
	public void setBinary(boolean mode) {
		textContent.setBinary(mode);
		textContent.setCanModifyBuffer(!mode);
	}
	
	/**
	 * hasNewData is the flag colorizeText needs before it recolors; with no content this does
	 * nothing.
	 */
	public final void setHasNewData(boolean boo){
		if(textContent != null){
			textContent.hasNewData =boo;
		}
	}
	
	/**
	 * The last directory lives in the shared Edit feature, so every editor sees the same value.
	 */
	public void setLastDirectory(String dirName){
		Edit edit = (Edit)AppFeatureProvider.getAppFeature(Edit.class);
		edit.setLastDirectory(dirName);
	}
	
	public String getLastDirectory(){
		Edit edit = (Edit)AppFeatureProvider.getAppFeature(Edit.class);
		return edit.getLastDirectory();
	}
	
	public EditorViewer getEditorViewer() {
		return editorViewer;
	}
	
	/**
	 * Recolors only when there is content with a colorizer, content not recently colorized, new
	 * data pending, and more than keyDelay ms since the last key. For example, with the last key
	 * at t=1000 ms a check at t=1500 waits (500 is not over 600) and a check at t=1700 starts the
	 * colorizer thread and clears hasNewData.
	 */
	protected void colorizeText(){
		if(textContent != null && !textContent.isRecentlyColorized() && textContent.getColorizer() != null && textContent.hasNewData){
			if(System.currentTimeMillis() - timeOfLastKey > keyDelay){
				textContent.runColorizerThread();
				textContent.hasNewData=false;
			}
		}
	}

	
	/**
	 * Auto-scrolls a drag selection by moving the cursor's end row; it acts only while the button
	 * is held and the pointer has left the component. Example with the viewport top at y=400 and
	 * height 300: a pointer at y=250 moves up 5 rows, at y=350 up 1, at y=750 down 1, and at y=850
	 * down 5.
	 */
	public void scroll(){
		if(mouseExited && mouseDragged && textContent != null){
			int recentX = (int)mostRecentMouseEvent.getX();
			int recentY = (int)mostRecentMouseEvent.getY();
			
			Cursor cursor = textContent.getCursor();
			JViewport viewport = pane.getViewport();
			Point p = viewport.getViewPosition();
			
			// A pointer outside the visible columns stops scrolling, so only leaving through the
			// top or bottom scrolls.
			if(recentX < p.getX() || recentX > (p.getX() + rViewPort.getWidth())){return;}
			if(recentY < recentVSBValue){
				if(recentY + turboPixels < recentVSBValue){
					cursor.endRow -= turboLineIncrement;
				}
				else{
					cursor.endRow--;
				}
			}
			else if(recentY > (recentVSBValue + rViewPort.getHeight() + turboPixels )){
				cursor.endRow += turboLineIncrement;
			}
			else{
				cursor.endRow++;
			}
			
			// The changed endRow is applied through setCursorEnd, with the end column unchanged.
			cursor.setCursorEnd(cursor.endRow, cursor.endColumn);

			// The viewport follows the new end row, then repaint and cursor listeners pick up the
			// change.
			resetScrollBars();
			repaint();
			fireCursorEvents();
		}
	}
	
	/**
	 * Schedules at a fixed rate: colorizing every keyDelay (600 ms) and drag-scrolling every
	 * scrollDelay (50 ms), both starting at once. The tasks run on the java.util.Timer thread, not
	 * the Swing event thread.
	 */
	private final void setupTimers(){
		if(taskTimer == null){
			taskTimer = new Timer(true);
		}
		colorTask = new ColorizingTask(this);
		scrollTask = new ScrollingTask(this);
		taskTimer.scheduleAtFixedRate(colorTask, 0, keyDelay);
		taskTimer.scheduleAtFixedRate(scrollTask,0, scrollDelay);
	}
	
	/**
	 * Post-increment: the first call returns 1, the next 2, and so on.
	 */
	public int getUntitledNumber() {
		return untitledNumber++;
	}
	
	public final EditorTextContent getEditorTextContent() {
		return textContent;
	}
	
	public void addCursorListener(CursorListener c) {
		cursorListeners.addElement(c);
	}

	public boolean closeCurrentFile() {
		return closeCurrentFile(true, true, (Edit)AppFeatureProvider.getAppFeature(Edit.class));
	}
	
	/**
	 * Returns false when the user cancels at the save prompt. Otherwise textContent is dropped at
	 * once, so later calls on this editor see no content, and removal from Edit, closing the
	 * viewer and the status bar update are deferred through invokeSoonest. The viewer is closed
	 * only when deleteWindow is set and the editor is inside the main editor.
	 */
	public boolean closeCurrentFile(boolean deleteWindow, boolean askSave, final Edit edit) {
		if (!isReadyToClose(askSave)) {
			return false;
		}
		textContent = null;

		SwingUtil.invokeSoonest(new Runnable(){
			public void run() {
				edit.removeEditorComponent(EditorComponent.this);
				if(deleteWindow && isInsideMainEditor){
					editorViewer.allowDelete(true);
					editorViewer.close();
				}
				WebtoolStatusBar bar = (WebtoolStatusBar) AppFeatureProvider.getAppFeature(WebtoolStatusBar.class);
				if(bar != null){
					bar.updateIndicators();
				}
				repaint();
			}
		});
		return true;
	}

	/**
	 * Copies the selection to the system clipboard when there is one, then always calls
	 * replaceSelection with an empty string, and the content's deleteTextAt decides whether
	 * anything is removed.
	 */
	protected void cutCurrentSelection() {
		String text = getSelectedText();
		if(text != null){
			StringSelection selection = new StringSelection(text);
			clipboard.setContents(selection, null);
		}
		replaceSelection("");
		repaint();
	}
	
	public boolean isReadyToClose() {
		return isReadyToClose(true);
	}
	
	/**
	 * Prompts only when the console is showing and the buffer is dirty. With askSave false the
	 * answer is taken as No. Closing the dialog returns CLOSED_OPTION, which no branch matches, so
	 * the close goes ahead. Only Cancel, or a Save As that leaves the buffer dirty, returns false.
	 */
	public boolean isReadyToClose(boolean askSave) {
		// When App reports no console shown, no prompt appears and the close always proceeds.
		boolean inSwing = (App.getApp().showConsole());
		if (inSwing && textContent != null && textContent.isDirty()) {
			int save = 0;
			// An untitled buffer can only be saved through Save As; a file-backed buffer is
			// written back to its file.
			if (textContent.getCurrentFile() == null) {
				save = askSave ? JOptionPane.showConfirmDialog(console, WebtoolConstants.get("has.not.been.compound", textContent.getTitleName()) + "\n" + WOULD_YOU_LIKE, SAVE, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) :  JOptionPane.NO_OPTION;
				if (save == JOptionPane.YES_OPTION) {
					saveFileAs();
					if (textContent.isDirty()) {
						return false;
					}
				} else if (save == JOptionPane.NO_OPTION) {
				} else if (save == JOptionPane.CANCEL_OPTION) {
					return false;
				}
			} else {
				save = askSave ? JOptionPane.showConfirmDialog(console, WebtoolConstants.get("has.changed.would.compound", textContent.getCurrentFile().getName()), SAVE, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) :  JOptionPane.NO_OPTION;
				if (save == JOptionPane.YES_OPTION) {
					// writeFile reports I/O errors itself in a dialog; this method returns true
					// after it either way.
					writeFile(textContent.getCurrentFile());
				} else if (save == JOptionPane.NO_OPTION) {
					// Clears the dirty flag so that a later check for this buffer does not prompt
					// again; the untitled branch above does not clear it.
					textContent.setDirty(false);
				} else if (save == JOptionPane.CANCEL_OPTION) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Builds the editor's items into a JMenu or JPopupMenu; topMenu true leaves out Revert, Save,
	 * Save As and Close. Items are gathered into requireVisibility and requireSelection and
	 * enabled together at the end from the component's current state.
	 */
	public void addMenuItems(Container parent, boolean topMenu) {
		final Vector<Component> requireVisibility = new Vector();
		final Vector<Component> requireSelection = new Vector();    
		JMenuItem revertMenu = null;
		JMenuItem saveMenu = null;
		if(!topMenu){
			// Revert and Save are offered inside the main editor, or for any editor whose buffer
			// has a file.
			if (isInsideMainEditor || textContent.getCurrentFile() != null){
				revertMenu = new JMenuItem(REVERT);
				revertMenu.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A Yes rereads the file from disk through readFile, replacing the buffer
						// and discarding unsaved edits.
						int revert = JOptionPane.showConfirmDialog(console, WebtoolConstants.get("revert.buffer.from.compound", textContent.getTitleName()), REVERT_BUFFER, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (revert == JOptionPane.YES_OPTION) {
							readFile(textContent.getCurrentFile());
							WebtoolStatusBar bar = (WebtoolStatusBar) AppFeatureProvider.getAppFeature(WebtoolStatusBar.class);
							if(bar != null){
								bar.updateIndicators();
							}
						}
					}
				});
				parent.add(revertMenu);
				saveMenu = new JMenuItem(SAVE);
				saveMenu.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_S));
				saveMenu.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveCurrentFile();
					}
				});
				parent.add(saveMenu);
				requireVisibility.addElement(saveMenu);
			}
		
			JMenuItem mi = new JMenuItem(SAVE_AS);
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveFileAs();
				}
			});
			parent.add(mi);
			requireVisibility.addElement(mi);
			if(isInsideMainEditor){
				mi = new JMenuItem(CLOSE);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Closes the viewer first, then runs the full close check on the buffer.
						editorViewer.close();
						closeCurrentFile();
					}
				});
				parent.add(mi);
				requireVisibility.addElement(mi);
			}
			SwingUtil.addSeparator(parent);
		}
		JMenuItem undoMenu = new JMenuItem(UNDO);
		undoMenu.setMnemonic('u');
		undoMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z ,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		undoMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				undo();
			}
		});
		parent.add(undoMenu);
		
		// Separators are only added for JMenu and JPopupMenu parents; other containers get none.
		if(parent instanceof JMenu) {
			((JMenu)parent).addSeparator();
		}
		else if (parent instanceof JPopupMenu) {
			((JPopupMenu)parent).addSeparator();
		}
		JMenuItem cutMenu = new JMenuItem(CUT);
		cutMenu.setMnemonic('t');
		cutMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X ,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		cutMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cutCurrentSelection();
			}
		});
		parent.add(cutMenu);
		JMenuItem mi = new JMenuItem(COPY);
		mi.setMnemonic('c');
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C ,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copySelectedText();
			}
		});
		parent.add(mi);
		requireSelection.addElement(mi);
		
		JMenuItem pasteMenu = new JMenuItem(PASTE);
		pasteMenu.setMnemonic('p');
		pasteMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V ,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		pasteMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pasteFromClipboard();
				fireCursorEvents();
			}
		});
		parent.add(pasteMenu);
		
		if(parent instanceof JMenu) {
			((JMenu)parent).addSeparator();
		}
		else if (parent instanceof JPopupMenu) {
			((JPopupMenu)parent).addSeparator();
		}
		mi = new JMenuItem(SEARCH);
		mi.setMnemonic('s');
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F ,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSearchDialog();
			}
		});
		requireVisibility.addElement(mi);
		parent.add(mi);
		
		
		JMenuItem replaceMenu = new JMenuItem(REPLACE);
		replaceMenu.setMnemonic('r');
		replaceMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H ,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		replaceMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showReplaceDialog();
			}
		});
		parent.add(replaceMenu);
		
		mi = new JMenuItem(GO_LINE);
		mi.setMnemonic('g');
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G ,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showGoToLineDialog();
			}
		});
		parent.add(mi);
		requireVisibility.addElement(mi);
		// Jumps to the last row where the colorizer left a marker; a negative row means none and
		// nothing happens.
		final JMenuItem lastLineParsed = new JMenuItem(GO_LAST_LINE);
		lastLineParsed.setMnemonic('l');
		lastLineParsed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Colorizer colorizer = getColorizer();
				if(colorizer != null){
					int line = colorizer.getLastRowWithMarker();
					if(line >= 0){
						goToLine(line);
					}
				}
			}
		});
		parent.add(lastLineParsed);
		final JMenuItem recompile = new JMenuItem(RECOMPILE);
		recompile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A dirty buffer is saved first so the compiler tool reads the current text from
				// disk.
				if(textContent.isDirty()){
					saveCurrentFile();
				}
				File file = textContent.getCurrentFile();
				BatchExecutor.doActionPerformed(CompilerTool.getCompilerTool(), e.getSource(),new FileUsable(file));
			}
		});
		ScriptingPreferenceProvider scriptingPrefs = AppPreferenceProvider.getScriptingPreferenceProvider();
		// Recompile is only offered for Java files that exist on disk, and only when both the
		// javac path and the Java home preferences are non-empty.
		if(textContent != null && textContent.getMIMEType().equals(MIMEType.TEXT_JAVA) && textContent.getCurrentFile() != null && scriptingPrefs.getJavacPath().length() > 0 && scriptingPrefs.getJavaHome().length() > 0){
			if(parent instanceof JMenu) {
				((JMenu)parent).addSeparator();
			}
			else if (parent instanceof JPopupMenu) {
				((JPopupMenu)parent).addSeparator();
			}
			parent.add(recompile);
		}
		
		// Beautify needs the SOAP plug-in feature and content that reports itself beautifyable.
		if (AppFeatureProvider.getAppFeature(NL_WEBTOOL_SOAP_SOAP_PLUG_IN) != null && textContent != null && textContent.isBeautifyable()){
			JMenuItem beautify = new JMenuItem(BEAUTIFY);
			beautify.setMnemonic('b');
			beautify.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_B));
			beautify.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					textContent.beautify();
				}
			});
			if(parent instanceof JMenu) {
				((JMenu)parent).addSeparator();
			}
			else if (parent instanceof JPopupMenu) {
				((JPopupMenu)parent).addSeparator();
			}
			parent.add(beautify);
		}
		
		if (AppFeatureProvider.getAppFeature(NL_WEBTOOL_SOAP_SOAP_PLUG_IN) != null && populateListener != null){
			JMenuItem populate = new JMenuItem(STR_POPULATE);
			populate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					populateListener.populate(null);
				}
			});
			if(parent instanceof JMenu) {
				((JMenu)parent).addSeparator();
			}
			else if (parent instanceof JPopupMenu) {
				((JPopupMenu)parent).addSeparator();
			}
			// Enabled state comes from the populate listener at the time the menu is built.
			populate.setEnabled(populateListener.isPopulateable());
			parent.add(populate);
		}
		
		if (AppFeatureProvider.getAppFeature(NL_WEBTOOL_SOAP_SOAP_PLUG_IN) != null && schemaImportListener != null){
			JMenuItem schemaImport = new JMenuItem(STR_IMPORT_SCHEMA_ELEMENT);
			schemaImport.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					schemaImportListener.importSchema();
				}
			});
			if(parent instanceof JMenu) {
				((JMenu)parent).addSeparator();
			}
			else if (parent instanceof JPopupMenu) {
				((JPopupMenu)parent).addSeparator();
			}
			parent.add(schemaImport);
		}
		
		Component top = getTopLevelAncestor();
		
		// The editor counts as visible only when it has a top-level ancestor and isVisible is
		// true; most items are disabled otherwise.
		boolean visible = (top != null) && (isVisible());
		for (Component c : requireVisibility) {
			c.setEnabled(visible);
		}
		// getSelectedText maps an empty selection to null, so this is false for a zero-length
		// selection.
		boolean hasSelection = (getSelectedText() != null) && (visible);
		for (Component c : requireSelection) {
			c.setEnabled(hasSelection);
		}
		// Paste is enabled only when the clipboard holds non-empty text and the buffer can be
		// modified.
		String selectedText = getClipboardText();
		cutMenu.setEnabled(visible && hasSelection && textContent!=null && textContent.canModifyBuffer());
		pasteMenu.setEnabled(visible && (selectedText != null) && textContent!=null && textContent.canModifyBuffer());
		replaceMenu.setEnabled(visible && textContent!=null && textContent.canModifyBuffer());
		
		undoMenu.setEnabled((visible && (textContent!=null) && textContent.canUndo()));
		if(revertMenu!= null){
			// Revert needs a file on disk and either unsaved edits or a file changed on disk.
			revertMenu.setEnabled(visible && textContent!=null && textContent.getCurrentFile() != null && (textContent.isDirty() || textContent.fileModified()));
		}
		lastLineParsed.setEnabled(visible && textContent != null && textContent.getColorizer().hasLastLineParsed());
		if(saveMenu != null){
			WebItem wi = textContent.getWebItem();
			// Save needs a writable buffer and either a local file or a web item whose source has
			// an FTP connection.
			saveMenu.setEnabled(visible && textContent != null && textContent.canModifyBuffer() && (textContent.getCurrentFile() != null || (wi != null && wi.getSource().hasFTPConnection())));
		}
	}
	
	/**
	 * The Run Tool submenu is added, after a separator, only for text content and only when at
	 * least one tool accepted it.
	 */
	public void addRunToolMenuItem(Container parent){
		if(textContent != null && textContent.getMIMEType().isText()){
			JMenu runToolMenu = new JMenu(RUN_TOOL);
			addRunTools(runToolMenu);
			if(runToolMenu.getItemCount() > 0 ){
				SwingUtil.addSeparator(parent);
				parent.add(runToolMenu);
			}
		}
	}
	
	/**
	 * Rebuilt on each right-button press, so the enabled states reflect the moment of the click.
	 */
	protected JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		addMenuItems(menu, false);
		addRunToolMenuItem(menu);
		return menu;
	}
	
	/**
	 * An empty or missing selection leaves the clipboard unchanged.
	 */
	public void copySelectedText() {
		String str = getSelectedText();
		if(str != null && str.length() > 0){
			StringSelection selection = new StringSelection(getSelectedText());
			clipboard.setContents(selection, null);
		}
	}
	
	/**
	 * Returns null when the clipboard has no contents, holds no string flavor, throws an I/O
	 * error, is unavailable (IllegalStateException) or holds an empty string; callers only need a
	 * null check.
	 */
	protected String getClipboardText() {
		String text = null;
		try {
			Transferable contents = clipboard.getContents(this);
			if (contents == null) {
				return null;
			}
			Object obj = contents.getTransferData(DataFlavor.stringFlavor);
			if (obj == null) {
				return null;
			}
			text = obj.toString();
			
			if(text != null && text.length() == 0){
				text = null;
			}
		} catch (UnsupportedFlavorException e) {
		} catch (IOException e) {
		} catch (IllegalStateException ise) {
		}
		return text;
	}
	
	/**
	 * Carriage returns are dropped and each tab becomes tabString, so "a\tb\r\n" pastes as "a
	 * b\n" with the default four spaces; the result then replaces the selection.
	 */
	public void pasteFromClipboard() {
		String text = getClipboardText();
		
		if( text != null ) {
			// Drop carriage returns and expand tabs
			StringBuffer buf = new StringBuffer();
			for(int i=0; i < text.length();i++){
				char c = text.charAt(i);
				if(c != '\r'){
					if (c == '\t') {
						buf.append(tabString);
					}
					else {
						buf.append(c);
					}
					
				}
			}
			replaceSelection(buf.toString());
			
			repaint();
		}
	}
	
	/**
	 * Rows and columns are 1-based; the cursor goes to column 1 of the row, and the view is
	 * centered on it.
	 */
	public void goToLine(int lineNumber) {
		if(textContent != null){
			Cursor cursor = textContent.getCursor();
			cursor.setCursorBegin(lineNumber, 1,true);
			resetScrollBars(true);
			fireCursorEvents();
		}
	}
	
	/**
	 * Puts the cursor at the content's maximum column for that row, then centers the view.
	 */
	public void goToLineEnd(int lineNumber) {
		if(textContent != null){
			Cursor cursor = textContent.getCursor();
			cursor.setCursorBegin(lineNumber, textContent.getMaxColumn(lineNumber),true);
			resetScrollBars(true);
			fireCursorEvents();
		}
	}

	/**
	 * A column past the end of the row is logged and clamped: column 50 on a row whose maximum is
	 * 20 logs "Bad column: 50 (max=20)" and uses 20.
	 */
	public void goToLinePos(int lineNumber, int colNumber) {
		if(textContent != null){
			Cursor cursor = textContent.getCursor();
			int maxLen = textContent.getMaxColumn(lineNumber);
			if(colNumber > maxLen){
				AppLogger.firewall(NL_BAD_COLUMN + colNumber + NL_MAX + maxLen + ")");
				colNumber = maxLen;
			}
			cursor.setCursorBegin(lineNumber, colNumber,true);
			resetScrollBars(true);
			fireCursorEvents();
		}
	}

	/**
	 * Does nothing when there is no content; otherwise each listener gets the current cursor.
	 */
	public void fireCursorEvents() {
		if(textContent != null){
			Cursor cursor = textContent.getCursor();
			for(CursorListener listener : cursorListeners){
				listener.cursorUpdate(cursor);
			}
		}
	}
	
	public final Colorizer getColorizer() {
		Colorizer ret = null;
		if(textContent != null){
			ret = textContent.getColorizer();
		}
		return ret;
	}
	
	public final FontMetrics getFontMetrics(){
		return fontMetrics;
	}
	
	public final JScrollPane getScrollPane() {
		return pane;
	}
	
	
	/**
	 * Reads the selection through the content's cursor and maps an empty string to null.
	 */
	public final String getSelectedText()
	  {
		String ret = null;
		Cursor cursor = null;
		if(textContent != null){
			cursor = textContent.getCursor();
		}
		if(cursor != null){
			ret = textContent.getSelectedText(cursor);
			if(ret != null && ret.length() == 0){
        		ret = null;
        	}
		}
		return ret;
	}
	
	public final String getText()
	{
	  if(textContent != null){
		  return textContent.getText();
	  }
	  else{
		  return "";
	  }
	}
	
	/**
	 * Rebuilds the text with the same line and column arguments of 0 the constructor uses,
	 * beautifying only when tryBeautify allows; with no content it only logs.
	 */
	public final void setText(String text)
	{	  
	  if(textContent != null){
		  textContent.setText(text, 0,0,tryBeautify(textContent.getMIMEType()));	 
	  }
	  else{
		  AppLogger.firewall(NL_NO_TEXT_CONTENT);
	  }
	}
	
	public final JComboBox getComboBox() {
		return editorComboBox;
	}
	
	/**
	 * Uses the system clipboard for cut, copy and paste, and derives fontMetrics and fontHeight
	 * from the 12-point monospaced font before listeners are attached.
	 */
	private final void init() {
		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		defaultFont = new Font(MONOSPACED, Font.PLAIN, fontSize);
		fontMetrics = getFontMetrics(defaultFont);
		fontHeight = fontMetrics.getHeight();
		setFont(defaultFont);
		setupListeners();
	}
	

	public final boolean isCaseSensitive() {
		return caseSensitive;
	}
	
	public boolean isFocusCycleRoot() {
		return true;
	}
	
	public final boolean isReplacingSelection()
	{
	  return isReplacingSelection;
	}
	
	/**
	 * Works out the first and last visible rows and columns from the viewport position and size,
	 * clamps them to the buffer, resizes the component to the buffer, and has the colorizer draw
	 * only those rows.
	 */
	public void paint(Graphics g)
	{ 
	  super.paint(g);
	  if(textContent != null){
		  rViewPort = pane.getViewportBorderBounds();
		  graphics = g;
		  int viewPortBegin; //Which line the current viewport starts at.
		  int viewPortEnd; //Which line the current viewport ends at.
		  int viewPortHorBegin, viewPortHorEnd;
		  int maxWidth; //Max line width in pixels + padding
		  int totalLines; //Total number of lines user may stare at.
		  
		  Cursor cursor = textContent.getCursor();
		  cursor.draw(g);
		  
		  JViewport port = pane.getViewport();
		  
		  double x, y;
		  if(port != null){
			  Point p = port.getViewPosition();
			  x = p.getX();
			  y = p.getY();
		  }
		  else{
			  x=0;
			  y=0;
		  }
		  
		  //Compute beginning line to draw
		  if( (y - 15) < 0 ){
			  viewPortBegin= 1;
		  }else{
		  	viewPortBegin = (((int)y-15))/(fontHeight)+1;
		  }
		  
		  //Compute beginning char to draw;
		  if( (x - 5) < 0 ){
			  // The first 5 pixels are left padding; with 'x' 7 pixels wide and the view at x=105,
			  // the first column drawn is (105-5)/7 = 14.
			  viewPortHorBegin= 1;
		  } else {
			viewPortHorBegin = ( (int)x-5 ) / (fontMetrics.charWidth('x'));
		  }
		  
		  //Max lines of text in buffer
		  totalLines = textContent.size();
		  //Padding on the side.
		  maxWidth = textContent.getMaxLineWidth() + 10;


		  Dimension dim = port.getExtentSize();
		  double horWidth = dim.getWidth(); 
		  //Compute ending line to draw
		  if(rViewPort != null){
			  // The last visible row is the view bottom divided by the row height, plus one for a
			  // partly shown row.
			  viewPortEnd= (int)((y + rViewPort.getHeight())/fontHeight) + 1; 
			  //Compute ending char to draw
			  viewPortHorEnd = (int)((x + horWidth ) / (fontMetrics.charWidth('x'))) + 1;
		  }
		  else{
			  // Without viewport bounds every row is drawn.
			  viewPortEnd= totalLines; 
			  //Compute ending char to draw
			  viewPortHorEnd = maxWidth; 
		  }
		  
		  if(viewPortEnd > totalLines){
			  viewPortEnd =  totalLines; 
		  }
		  
		  if(viewPortHorEnd > maxWidth){
			  viewPortHorEnd = maxWidth; 
		  }
		   
		  Colorizer colorizer = textContent.getColorizer();
		  // Called on every paint so the component's size follows the buffer as lines are added or
		  // removed.
		  resetComponentSize(totalLines,maxWidth);		  
		  if(colorizer != null) {
		  	
			  // The same colorizer lock guards the edits in processKey and replaceSelection, so
			  // drawing never sees a half-applied edit.
			  synchronized(colorizer){
		  		for(int i=viewPortBegin;i<= viewPortEnd;i++){
		  			colorizer.drawOneLineOfText(i, g,viewPortHorBegin,viewPortHorEnd);
		  		}
		  	}
		  }
	}	
	}
	
	/**
	 * Deletes the selected range through the content; only when that deletion returns true does it
	 * insert the text at the selection start, move colorizer markers, reset the cursor and mark
	 * the content for recoloring. Returns false with no content or when nothing was deleted.
	 */
	public boolean replaceSelection(String text){
		boolean ret=false;
		if( textContent != null ) {
			isReplacingSelection=true;
			Cursor cursor = textContent.getCursor();
			ret=textContent.deleteTextAt(cursor);
			if(ret){
				textContent.insertStringAt(cursor.getStartSelectedRow(),cursor.getStartSelectedColumn(),text);
				Colorizer colorizer = textContent.getColorizer();
				// Markers for the deleted range are removed before new markers are placed for the
				// inserted text.
				synchronized(colorizer){
					colorizer.deleteMarkers(cursor);
					colorizer.resetMarkersAt(cursor,text);
				}
				cursor.reset();
				textContent.setRecentlyColorized(false);
				updateStatus();
			}
		}
		else{
			ret=false;
		}
		return ret;
	}
	
	public final int getLastIndexReplaced(){
		return lastIndexReplaced;
	}
	
	/**
	 * Cancel returns null and a blank entry is empty; both make parseInt throw and are ignored
	 * silently, while any other non-number shows the invalid line message.
	 */
	public void showGoToLineDialog() {
		String lineString = JOptionPane.showInputDialog(pane, LINE_NUMBER, GO_LINE_NUMBER, JOptionPane.QUESTION_MESSAGE);
		try {
			goToLine(Integer.parseInt(lineString));
		} catch (NumberFormatException nfe) {
			if(lineString != null && lineString.length() > 0){
				AppLogger.showMessage(INVALID_LINE_NUMBER);
			}
		}
	}
	

	
	/**
	 * Both dialogs are static and shared by all editors. Each is pointed at this editor each time
	 * it is shown.
	 */
	public void showSearchDialog(){
		if(searchDialog  == null){
			searchDialog = new SearchDialog(null, SEARCH, this, false);
			DialogUtil.centerDialog(console,searchDialog);
		} else {
			searchDialog.setCurrentEditorComponent(this);
		}
		searchDialog.show();
		searchDialog.requestFocus();
	}
	
	/**
	 * Does nothing for a read-only buffer or an editor with no content.
	 */
	public void showReplaceDialog(){
		if(textContent != null && textContent.canModifyBuffer()){	
			if(replaceDialog  == null){
				replaceDialog = new SearchDialog(null, REPLACE, this, true);
				DialogUtil.centerDialog(console, replaceDialog);
			} else {
				replaceDialog.setCurrentEditorComponent(this);
			}
			replaceDialog.show();
			replaceDialog.requestFocus();
		}
	}
	
	/**
	 * Moves the viewport to keep the cursor's end visible, either centered on it or scrolled just
	 * enough, on the event dispatch thread. Called off that thread before the editor is displayed,
	 * it first waits up to 10 × 50 ms = 500 ms for isDisplayed.
	 */
	public void resetScrollBars(final boolean centered){
		if(!isDisplayed && !SwingUtil.isEventDispatchThread()){
			final int maxCount = 10;
			for(int i=0;i< maxCount;i++){
				ThreadUtil.sleep(scrollDelay);
				if(isDisplayed){
					break;
				}
			}
		}
		
		// Filled in here for calls made before the first paint.
		if(rViewPort == null){
			rViewPort = pane.getViewportBorderBounds();
		}
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				if(textContent == null){
					return;
				}
				// The component is resized first so the new view position fits inside it.
				resetComponentSize(textContent.size(),textContent.getMaxLineWidth() + 10);
				JViewport viewport = pane.getViewport();
				Point p = viewport.getViewPosition();
				
				int rWidth;
				int rHeight;
				
				rWidth=(int)rViewPort.getWidth();
				if(rWidth < 0 ){
					rWidth = 0;
				}
				
				rHeight=(int)rViewPort.getHeight();
				if(rHeight <= 0 ){
					rHeight = 0;
				}
				
				boolean dirty = false;
				Cursor cursor = textContent.getCursor();
				if(centered && rWidth > 0){
					// Center horizontally
					int begin= textContent.getXPixel(cursor.currentRow,cursor.currentColumn-1);
					int cursorWidth = cursor.endX -  begin;
					int newX = cursor.endX - (rWidth / 2) - (cursorWidth / 2) ;
					// The new x never passes the start of the cursor's current column, so that
					// column stays in view.
					if(newX > begin ){
						newX =  begin;
					}
					if(newX < 0){
						newX = 0;
					}
					
					int wd = getSize().width;
					// A position that would show past the right edge is pulled back to width minus
					// view width; if even the start lies beyond the width, this is logged.
					if(newX + rWidth > wd){
						if(newX > wd){
							AppLogger.firewall(NL_SCROLLING_OFF);
						}
						newX = wd - rWidth;
					}
					p = new Point(newX,(int)p.getY());
					dirty= true;
				}
				else{
					// Cursor to the left of the view: the view moves so its left edge is one
					// cursor width before the cursor's end.
					if(p.getX() > (cursor.width + 5 + textContent.getXPixel(cursor.endRow,cursor.endColumn-1))){
						int newX =cursor.endX - cursor.width;
						p = new Point(newX,(int)p.getY());
						dirty= true;
					}
					else if(p.getX() + rWidth  < textContent.getXPixel(cursor.endRow,cursor.endColumn)){
						int newX = textContent.getXPixel(cursor.endRow,cursor.endColumn + 1) - rWidth + (fontMetrics.getMaxAdvance() * 4);
						p = new Point(newX,(int)p.getY());
						dirty=true;
					}
				}
			
				if(centered && rHeight > 0){
					// Center Vertically
					int newY = cursor.endY - (rHeight / 2);
					if(newY < 0){
						newY = 0;
					}
					int ht = getSize().height;
					if(newY + rHeight > ht){
						if(newY > ht){
							AppLogger.firewall(NL_SCROLLING_OFF);
						}
						newY = ht - rHeight;
						
					}
					p = new Point((int)p.getX(),newY);
					dirty= true;
				}
				else{
					
					// Scrolls just enough: with the view at y=500 and fontHeight 16, a cursor at
					// endY=480 moves the view to 464; a cursor at endY=820 with a 300-pixel view
					// moves it to 520.
					if(p.getY() > cursor.endY - fontHeight){
						int newY = cursor.endY - fontHeight;
						if(newY < 0){
							newY = 0;
						}
						p = new Point((int)p.getX(),newY);
						dirty= true;
					}
					else if(p.getY() + rHeight < cursor.endY){
						int newY = cursor.endY - rHeight;
						if(newY < 0){
							newY = 0;
						}
						p = new Point((int)p.getX(),newY);
						dirty=true;
					}
				}
				
				// The view position is only set, and the editor repainted, when a change was
				// computed.
				if(dirty){
					viewport.setViewPosition(p);
				
					repaint();
				}
			}
		});
	}
	
	public void resetScrollBars(){
		resetScrollBars(false);
	}
	
	public boolean isManagingFocus(){
		return true;
	}
	
	/**
	 * Tab is consumed so focus traversal does not take it, except Ctrl+Tab without Shift, which
	 * goes to editorFocusListener when one is set. Arrows, page keys, Enter and End are consumed
	 * too, which stops Swing key bindings such as the scroll pane's from also acting on them.
	 */
	protected void processComponentKeyEvent(KeyEvent e){
		super.processComponentKeyEvent(e);
		int kCode = e.getKeyCode();
		if(isManagingFocus()){
			if(editorFocusListener == null){
				if(kCode == '\t'  ||  e.getKeyChar() == '\t'){
					e.consume();
				}
			}
			else{
				// control tab
				if(kCode == '\t'  ||  e.getKeyChar() == '\t'){
					if(e.isControlDown() && !e.isShiftDown()){
						editorFocusListener.requestNextFocus();
					}
					else{
						e.consume();
					}
				}
			}
		}
		if(kCode == KeyEvent.VK_DOWN ||  kCode ==  KeyEvent.VK_UP || kCode == KeyEvent.VK_LEFT || kCode == KeyEvent.VK_RIGHT || kCode ==  KeyEvent.VK_PAGE_DOWN || kCode ==  KeyEvent.VK_PAGE_UP){
			e.consume();
		}
		if(kCode == KeyEvent.VK_ENTER){
			e.consume();
		}
		
		if(kCode ==  KeyEvent.VK_END){
			e.consume();
		}
	}

	/**
	 * Returns false for Escape and F1 to F24, which processKey ignores entirely; every other key
	 * is processed.
	 */
	private static boolean doProcessing(KeyEvent e) {
		switch(e.getKeyCode()){
		case KeyEvent.VK_ESCAPE:
			return false;
			
			// F1-F12
		case KeyEvent.VK_F1:
			return false;
		case KeyEvent.VK_F2:
			return false;
		case KeyEvent.VK_F3:
			return false;
		case KeyEvent.VK_F4:
			return false;
		case KeyEvent.VK_F5:
			return false;
		case KeyEvent.VK_F6:
			return false;
		case KeyEvent.VK_F7:
			return false;
		case KeyEvent.VK_F8:
			return false;
		case KeyEvent.VK_F9:
			return false;
		case KeyEvent.VK_F10:
			return false;
		case KeyEvent.VK_F11:
			return false;
		case KeyEvent.VK_F12:
			return false;
			
			// F13-F24
		case KeyEvent.VK_F13:
		case KeyEvent.VK_F14:
		case KeyEvent.VK_F15:
		case KeyEvent.VK_F16:
		case KeyEvent.VK_F17:
		case KeyEvent.VK_F18:
		case KeyEvent.VK_F19:
		case KeyEvent.VK_F20:
		case KeyEvent.VK_F21:
		case KeyEvent.VK_F22:
		case KeyEvent.VK_F23:
		case KeyEvent.VK_F24:
			return false;
		}
		
		return true;
	}

	/**
	 * Applies one key to the buffer and cursor. Ctrl (other than Ctrl+Home or Ctrl+End) or Alt
	 * takes the shortcut branch; everything else edits or moves, and appendChar stays true only
	 * for keys that should insert their character.
	 */
	private void processKey(KeyEvent e) {
		if(!localEnabled){
			return;
		}
		if(!doProcessing(e)){
			return;
		}
		boolean appendChar = true;
		if(textContent == null){
			return;
		}
		Cursor cursor = textContent.getCursor();
		int totalLines = textContent.size();
		Colorizer colorizer = textContent.getColorizer();
		
		if(((e.isControlDown() && (e.getKeyCode()!= KeyEvent.VK_HOME) && (e.getKeyCode()!= KeyEvent.VK_END) )) || e.isAltDown() ){
			// Shortcuts run here only when no active menu accelerator has the same key, so a menu
			// and this switch do not both act on one key press.
			if(e.isControlDown() && !hasAccelerator(e)){
				switch(e.getKeyCode()){
				case KeyEvent.VK_Z:
					undo();
					break;
				case KeyEvent.VK_X:
					cutCurrentSelection();
					break;
				case KeyEvent.VK_C:
					copySelectedText();
					break;
				case KeyEvent.VK_V:
					pasteFromClipboard();
					break;
				case KeyEvent.VK_F3:{
					closeCurrentFile();
				}
					break;
				case KeyEvent.VK_S:
					saveCurrentFile();
					break;
				case KeyEvent.VK_F2:
					saveCurrentFile();
					break;
				case KeyEvent.VK_F:
					showSearchDialog();
					break;
				case KeyEvent.VK_H:
					showReplaceDialog();
					break;
				case KeyEvent.VK_G:
					showGoToLineDialog();
					break;
				case KeyEvent.VK_LEFT:{
					if( e.isShiftDown() ) {
						cursor.selectWordLeft();
					} else {
						cursor.moveWordLeft();
					}
					resetScrollBars();
				}
					break;
				case KeyEvent.VK_RIGHT:
					if( e.isShiftDown() ) {
						cursor.selectWordRight();
					} else {
						cursor.moveWordRight();
					}
					resetScrollBars();
					break;
				case KeyEvent.VK_A:
					selectAll();
					break;
				case KeyEvent.VK_B:
					beautify();
					break;
				}
			}
		}
		else{
			ColorizerThread colorizerThread= textContent.getColorizerThread();
			// A colorizer thread still running is interrupted before the text changes.
			if(colorizerThread != null && colorizerThread.isAlive()){
				colorizerThread.interrupt();
			}

			switch (e.getKeyCode()) {
			
			case KeyEvent.VK_UNDEFINED:
				// keyTyped events arrive with VK_UNDEFINED; their character is inserted unless it
				// is a Unicode format character.
				appendChar = Character.getType(e.getKeyChar()) != Character.FORMAT;
				break;
			case KeyEvent.VK_BACK_SPACE: {
				appendChar = false;
				String str = getSelectedText();
				if(str != null && str.length() > 0){
					replaceSelection("");
					repaint();
				} else {
					// Backspace at row 1, column 1 has nothing before it and does nothing.
					if ( cursor.currentRow == 1 && cursor.currentColumn == 1 ) {
					}else{
						synchronized(colorizer){
							// The cursor moves back first and the character at the new position is
							// deleted; deleteCR tells the colorizer whether a line break was
							// removed.
							cursor.moveBackSpace();
							boolean deleteCR= textContent.deleteCharAt(cursor.currentRow,cursor.currentColumn);
							
							if(textContent.canModifyBuffer()){
								colorizer.decrementColumnOffsetAt(cursor.currentRow, cursor.currentColumn,deleteCR);
							}
							resetScrollBars();
							updateStatus();		
						}
					}
				}
			}
			break;
			case KeyEvent.VK_CLEAR:
				appendChar = false;
				break;
			case KeyEvent.VK_SHIFT:
				appendChar = false;
				break;
			case KeyEvent.VK_NUM_LOCK:
				appendChar = false;
				break;
			case KeyEvent.VK_PAGE_DOWN:
				appendChar = false;
				if ( e.isShiftDown() ) {
					// One page is the viewport height in whole rows, e.g. 300/16 = 18 rows; the
					// row is clamped to the last line and the column set to that line's end.
					cursor.endRow += (int)(rViewPort.getHeight()/fontHeight);
					if ( cursor.endRow > totalLines ) {
						cursor.endRow = totalLines;
					}
					cursor.endColumn = textContent.getMaxColumn(cursor.endRow);
					cursor.setCursorEnd(cursor.endRow, cursor.endColumn);
				} else {
					cursor.currentRow += (int)(rViewPort.getHeight()/fontHeight);
					if ( cursor.currentRow > totalLines ) {
						cursor.currentRow = totalLines;
					}
					cursor.currentColumn=textContent.getMaxColumn( cursor.currentRow);
					cursor.setCursorBegin(cursor.currentRow,cursor.currentColumn,true);
				}
				resetScrollBars();
				break;

			case KeyEvent.VK_PAGE_UP:
				appendChar = false;
				if ( e.isShiftDown() ) {
					cursor.endRow -= (int)(rViewPort.getHeight()/fontHeight);
					// Page up clamps to row 1 and moves to column 1.
					if ( cursor.endRow < 1 ) {
						cursor.endRow = 1;
					}
					cursor.endColumn = 1;
					cursor.setCursorEnd(cursor.endRow, cursor.endColumn);
				} else {
					cursor.currentRow -= (int)(rViewPort.getHeight()/fontHeight);
					if ( cursor.currentRow < 1 ) {
						cursor.currentRow = 1;
					}
					cursor.currentColumn = 1;
					cursor.setCursorBegin(cursor.currentRow,cursor.currentColumn,true);
				}
				resetScrollBars();
				break;
				
			case KeyEvent.VK_UP:
				appendChar = false;
				if ( e.isShiftDown() ) {
					cursor.selectUp();
				} else {
					cursor.moveUp();
				}
				resetScrollBars();
				break;

			case KeyEvent.VK_END:
				appendChar = false;
				if ( e.isShiftDown() ) {
					if ( e.isControlDown() ) {
						cursor.selectBottom();
					} else {
						cursor.selectEnd();
					}
				} else {
					if ( e.isControlDown() ) {
						cursor.moveBottom();
					} else {
						cursor.moveEnd();
					}
				}
				resetScrollBars();
				break;
				
			case KeyEvent.VK_DOWN:
				appendChar = false;
				if ( e.isShiftDown() ) {
					cursor.selectDown();
				} else {
					cursor.moveDown();
				}
				resetScrollBars();
				break;
				
			case KeyEvent.VK_HOME:
				appendChar = false;
				if ( e.isShiftDown() ) {
					if ( e.isControlDown() ) {
						cursor.selectTop();
					} else {
						cursor.selectHome();
					}
				} else {
					if ( e.isControlDown() ) {
						cursor.moveTop();
					} else {
						cursor.moveHome();
					}
				}
				resetScrollBars();

				break;
				
			case KeyEvent.VK_LEFT:
				appendChar = false;
				if ( e.isShiftDown() ) {
					cursor.selectLeft();
				} else {
					cursor.moveLeft();
				}
				resetScrollBars();
				break;
				
			case KeyEvent.VK_ESCAPE:
				appendChar = false;
				break;
				
			case KeyEvent.VK_RIGHT:
				appendChar = false;
				if ( e.isShiftDown() ) {
					cursor.selectRight();
				} else {
					cursor.moveRight();
				}
				resetScrollBars();
				break;
				
			case KeyEvent.VK_TAB:
				appendChar = false;
				synchronized(colorizer){
					// Inserts tabString at the cursor and advances the column by its length, four
					// with the default.
					boolean textChanged=textContent.insertStringAt(cursor.currentRow,cursor.currentColumn,tabString);
					if(textChanged){
						cursor.currentColumn += tabString.length();
						cursor.setCursorBegin(cursor.currentRow, cursor.currentColumn,true);
						colorizer.resetMarkersAt(cursor,tabString);
					}
				}
				updateStatus();
				break;
				
			case KeyEvent.VK_DELETE:
				appendChar = false;
				String str = getSelectedText();
				if(str != null && str.length() > 0){
					replaceSelection("");
					repaint();
				} else {
					synchronized(colorizer){
						boolean deleteCR= textContent.deleteCharAt(cursor.currentRow,cursor.currentColumn);
						if(textContent.canModifyBuffer()){
							colorizer.decrementColumnOffsetAt(cursor.currentRow, cursor.currentColumn,deleteCR);
						}
						resetScrollBars();
						updateStatus();
					}
				}
				break;
				
			case KeyEvent.VK_ENTER:
				appendChar = false;
				synchronized(colorizer){
					boolean textChanged=textContent.insertStringAt(cursor.currentRow,cursor.currentColumn,"\n");
					if(textChanged){
						// Colorizer row offsets are shifted at the split point before the cursor
						// moves to the new line.
						colorizer.incrementRowOffsetAt(cursor.currentRow, cursor.currentColumn);
						cursor.moveEnter();
						resetScrollBars();
					}
				}
				break;
				
			case KeyEvent.VK_CAPS_LOCK:
				appendChar = false;
				break;
				
			case KeyEvent.VK_CONTROL:
				appendChar = false;
				break;
			}

			// Insert the typed character
			if(appendChar){
				boolean textChanged=false;
				synchronized(colorizer){
					if(cursor.isDragged()){
						textChanged=replaceSelection(String.valueOf(e.getKeyChar()));
					}
					else{
						textChanged=textContent.insertCharAt(cursor.currentRow,cursor.currentColumn,e.getKeyChar());
						if(textChanged){
							colorizer.resetMarkersAt(cursor,String.valueOf(e.getKeyChar()));
						}
					}
					
					if( !e.isControlDown() ) {
						if(textChanged){
							// After a successful insert the column advances by one and is stored
							// as recentColumn for vertical moves.
							cursor.setCursorBegin(cursor.currentRow,++cursor.currentColumn,true);
							cursor.recentColumn=cursor.currentColumn;
							updateStatus();
						}
					}
					resetScrollBars();
				}
			}
		}
	}
	      
	/**
	 * Always ignores the size and logs; forceSetMaximumSize is the only way a maximum size gets
	 * set.
	 */
	public final void setMaximumSize(Dimension d){
		AppLogger.firewall(NL_DO_NOT_SET_MAXIMUM_SIZE);
	}
	
	
	private void forceSetMaximumSize(Dimension d){
		super.setMaximumSize(d);
	}
	
	/**
	 * Sizes the component to at least the viewport: width is the widest line plus 10 pixels,
	 * height is lines × fontHeight + 30. With 100 lines, fontHeight 16 and a 500-pixel viewport
	 * the height is max(1630, 500) = 1630.
	 */
	private void resetComponentSize(final int lines, final int maxWidthPixels){
		SwingUtil.invokeSoonest(new Runnable() {
			public void run() {
				Dimension viewportSize = pane.getViewport().getSize();
				Dimension d=new Dimension((int)Math.max(maxWidthPixels+10,viewportSize.getWidth()),(int)Math.max(lines*(fontHeight +0) + 30,viewportSize.getHeight()));			
				setSize(d);
				setPreferredSize(d);
			}
		});
	}
	
	
	public boolean readFile(ToolUsable input){
		return readFile(input,0,0,null);
	}
	
	/**
	 * Dispatches on the kind of input: a DataProvider, a GenericToolUsable naming a file under key
	 * 'F', or an item unwrapped to a File, WebItem or URL. Each successful path replaces
	 * textContent; status, cursor listeners and repaint are then updated on the event thread.
	 */
	public boolean readFile(ToolUsable input, int line, int col, BatchContext batchContext){
		boolean ret=false;
		if(input instanceof DataProvider){
			DataProvider dataProvider = (DataProvider)input;
			String name = dataProvider.getIdentifier();
			if(name == null){
				AppLogger.firewall(NULL_NAME_ON + " " + Util.debugString(input));
			}
			try {
				MIMEType type=dataProvider.getType();
				if(type == null){
					type = MIMEType.CONTENT_UNKNOWN;
				}
				// Text types are read through a Reader unless the current buffer is already
				// binary, in which case the stream is shown as a hex view.
				if(type.isText() && !textContent.isBinary()){
					Reader reader = dataProvider.getReader(batchContext);
					ret = readFile(reader, name,false,type,line,col);
				}
				else{
					InputStream in = dataProvider.getInputStream(batchContext);
					ret = readFile(in,name,false,type,line,col);
				}		
			} catch (IOException e) {
				// The message falls back from the exception to its cause and then to
				// Util.getMessage, so the dialog always shows some text.
				String msg = e.getMessage();
				if(msg == null || msg.length() == 0){
					msg = Util.getCause(e).getMessage();
				}
				if(msg == null){
					msg = Util.getMessage(e);
				}
				AppLogger.showMessage(WebtoolConstants.get("unable.to.open2.compound", msg));
				ret = false;
			}
		}
		else if(input instanceof GenericToolUsable){
			GenericToolUsable usable = (GenericToolUsable)input;
			String fileName = usable.getKeyValue('F');
			if(fileName != null){
				File file =  new File(fileName);
				ret = readFile(file,line,col,false);
			}
		}
		else{
			// InputUsable and BrowserItem wrappers are unwrapped to the item they carry before the
			// type checks.
			Object item = input.getSpecific();
			if(input instanceof InputUsable){
				item = ((InputUsable)input).getToolUsable();
			}
			if(item instanceof BrowserItem){
				item = ((BrowserItem)item).getKeyItem();
			}
			if(item instanceof File){
				ret = readFile((File)item,line,col,false);
			}
			else if(item instanceof WebItem){
				WebItem wi =(WebItem)item;
				MIMEType type = wi.getMIMEType();
				String titleName= Edit.getTitle(wi);
				try{
					if(type.isText() && !textContent.isBinary()){
						Reader reader =wi.getReader(batchContext);
						ret = readFile(reader,titleName,false,type,line,col);
					}
					else{
						InputStreamConnection isc = null;
						if(wi instanceof PathItem){
							isc=((PathItem)wi).open(false,null);
						}
						else{
							isc=wi.open();
						}
						type = wi.getMIMEType();
						InputStream in= isc.getStream();
						if(type.isText() && !textContent.isBinary()){
							ret=readFile(new InputStreamReader(in),titleName,false,type,line,col);	
						}
						else{
							// Non-text web content is shown through the hex view reader.
							ret=readFile(createHexView(in),titleName,false,type,line,col);
						}
					}
					// After a successful load the web item is remembered for saving; inside the
					// main editor it is editable only when it is text and the item is writable,
					// elsewhere it is always editable.
					if(ret){
						textContent.setWebItem(wi);
						if(isInsideMainEditor){
							textContent.setCanModifyBuffer(type.isText() && wi.isWritable());
						}
						else{
							textContent.setCanModifyBuffer(true);	
						}
					}
				}catch(FileNotFoundException fnfe){
					AppLogger.showMessage(WebtoolConstants.get("file.does.not.compound",((WebItem)item).displayString()), JOptionPane.WARNING_MESSAGE);
				}catch(IOException ioe){
					AppLogger.logException(ioe);
					AppLogger.showMessage(WebtoolConstants.get("unable.to.edit.compound", ((WebItem)item).displayString()), JOptionPane.WARNING_MESSAGE);
				} catch (InterruptedException e) {
				}
			}	
		else if(item instanceof URL){
			URL url = (URL)item;
			// A URL that maps to a local file is read as that file; otherwise it is read through a
			// URLDataProvider and the buffer is made read-only.
			File file=FileUtil.getFile(url);
			boolean returnVal=false;
			if(file!=null){
				returnVal=	readFile(file,line,col,false);

			}
			else{
				returnVal= readFile(new URLDataProvider(url),line,col,batchContext);
				textContent.setCanModifyBuffer(false);
			}

			// Returns here without the deferred status and cursor update below.
			return returnVal;
		}
		}
		
		SwingUtil.invokeSoonest(new Runnable(){
			public void run() {
				updateStatus();
				fireCursorEvents();	
				repaint();
			}
		});
				
		return ret;
	}
	
	public boolean readFile(File file){
		return readFile(file,0,0,true);
	}

	
	public boolean readFile(File file, int line, int col){
		return readFile(file,line,col,true);
	}
	
	public boolean readFile(InputStream in, String titleName,boolean updateStatus, MIMEType type){
		return readFile(in,titleName,updateStatus,type,0,0);
	}
	
	/**
	 * Text types are wrapped in an InputStreamReader, which decodes with the platform default
	 * charset; any other type becomes read-only hex content, and false is returned only if
	 * building it throws.
	 */
	public boolean readFile(InputStream in, String titleName,boolean updateStatus, MIMEType type,int line, int col ){
		boolean ret=true;
		if(type.isText() && !textContent.isBinary()){
			AppLogger.firewall("");
			return readFile(new InputStreamReader(in),titleName,updateStatus,type,line,col);
		}
		else{
			try {
				textContent=createHexContent(in,titleName,type,null);
			} catch (IOException e) {
				AppLogger.logException(e);
				ret=false;
			}
			if(updateStatus){
				updateStatus();
			}
		}
		return ret;
	}

	/**
	 * Always returns true; the new content object replaces the old one, and status is refreshed
	 * only when updateStatus is set.
	 */
	public boolean readFile( Reader reader, String titleName, boolean updateStatus, MIMEType type, int line, int col){
		setContentFactory();
		if (contentFactory == null){
			textContent = new EditorTextContent( reader, this, titleName, type, line, col, tryBeautify(type));
		}
		else {
			textContent = contentFactory.createContent(reader, this, titleName, type, line, col, tryBeautify(type));
		}
		if(updateStatus){
			updateStatus();
		}
		return true;
	}
	
	/**
	 * Builds read-only binary content over a hex view of the stream and keeps the file, so
	 * writeFile later writes it back with writeBinary. The local variable shadows the field, and
	 * the caller assigns the result.
	 */
	private EditorTextContent createHexContent(InputStream in, String titleName,MIMEType type,File file)throws IOException{
		setContentFactory();
		EditorTextContent textContent=null;
		if (contentFactory == null){
			textContent = new EditorTextContent( createHexView(in), this, titleName, type, 0, 0, false);
		}
		else {
			textContent = contentFactory.createContent(createHexView(in), this, titleName, type, 0, 0, false);
		}
		textContent.setCurrentFile(file);
		textContent.setCanModifyBuffer(false);
		textContent.setBinary(true);
		return textContent;
	}
	
	/**
	 * For an existing file, records its directory, picks the MIME type from MIMEManager, and loads
	 * text or hex content. For a missing file, asks to create it; Yes writes an empty file and
	 * makes it the buffer's file. File load and save listeners are fired in every case, including
	 * a null file.
	 */
	private boolean readFile(File file, int line, int col,boolean updateStatus){
		boolean ret = false;
		
		if(file != null){
			if (file.exists()) {
				setLastDirectory(file.getParent());
				try {
					
					MIMEManager mimeManager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
					MIMEType type = mimeManager.getType(file);
					if(type.isText() && !textContent.isBinary()){
						setContentFactory();
						if (contentFactory == null){
							 textContent = new EditorTextContent(file,this,type,line,col,tryBeautify(type));
						}
						else {
							textContent = contentFactory.createContent(file,this,type,line,col,tryBeautify(type));
						}
					}
					else{
						FileInputStream in = new FileInputStream(file);
						textContent=createHexContent(in,EditorTextContent.getTitleName(file),type,file);
					}
					
				    if(updateStatus){
						updateStatus();
					}
				    
					fireCursorEvents();
					ret=true;
				} catch (IOException e) {
					AppLogger.showMessage(WebtoolConstants.get("access.denied.for.compound", file.getName()));
				}
			} else {
				int createFile = JOptionPane.showConfirmDialog(console, WebtoolConstants.get("file.does.not.compound2", file.getName()), FILE_NOT_FOUND, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (createFile == JOptionPane.YES_OPTION) {
					setContentFactory();
					if (contentFactory == null){
						textContent = new EditorTextContent(this);
					}
					else {
						textContent = contentFactory.createContent(this);
					}
					textContent.setCurrentFile(file);
					writeFile(file);
					ret=true;
				}
				else{
					ret=false;
				}
			}
			resetScrollBars();
			requestFocus();
			repaint();
		}
		fireFileLoadSaveListeners();
		
		return ret;
	}

	/**
	 * Replaces the buffer with empty content, starts colorizing, and puts the cursor at row 1,
	 * column 1.
	 */
	public void createNewFile() {
		createNewFile(true);
	}
	
	public void createNewFile(boolean requestFocus) {
		setContentFactory();
		if (contentFactory == null){
			 textContent = new EditorTextContent(this);
		}
		else {
			textContent = contentFactory.createContent(this);
		}
		updateStatus();
		textContent.runColorizerThread();
		Cursor cursor = textContent.getCursor();
		cursor.setCursorBegin(1, 1,true);
		fireCursorEvents();
		resetScrollBars();
		if(requestFocus){
			requestFocus();
		}
		repaint();
	}

	/**
	 * A buffer with a web item goes through the web item path; otherwise it is saved to its file
	 * or through Save As.
	 */
	public void saveCurrentFile() {
		if (textContent != null) {
			final File currentFile = textContent.getCurrentFile();
			WebItem  wi = textContent.getWebItem();
			if(wi == null) {
				saveCurrentFile(currentFile);
			}
			else {
				saveCurrentFile(wi, currentFile);
			}
		}
	}
	
	
	
	/**
	 * After writing, Communicator.edit is told about the file.
	 */
	private void saveCurrentFile(final File currentFile) {
		if (currentFile != null) {
			writeFile(currentFile);
			Communicator.edit(new FileProvider() {
				public File getFile() {
					return currentFile;
				}
			});
		} else {
			saveFileAs();
		}
	}
	
	/**
	 * If the web item has text edits, saving clears them only after the user agrees; Cancel aborts
	 * the whole save. A local file is written; otherwise a static item with an FTP source is
	 * uploaded, and anything else goes to Save As.
	 */
	private void saveCurrentFile(WebItem item, File currentFile)  {
			if (canClearEdits(item)) {
				item.clearData("textedits");
				item.iconStateChanged();
				if (currentFile != null) {
					writeFile(currentFile);
					Communicator.edit(item);
				}
				else {
					if (isSaveableToFTP(item)) {
						saveToFTPServer((StaticItem)item);
					} else {
				saveFileAs();
			}
		}
	}
	}
	
	/**
	 * Only StaticItem instances whose source has an FTP connection can be uploaded; any other kind
	 * of item is logged.
	 */
	private boolean isSaveableToFTP(WebItem item) {
		boolean isSaveable = false;
		if (item instanceof StaticItem) {
			Location source = item.getSource();
			if (source != null && source.hasFTPConnection()) {
				isSaveable = true;
			}
		} else {
			AppLogger.firewall(NL_ATTEMPTING_SAVE_DYNAMIC);
		}
		return isSaveable;
	}
	
	/**
	 * Uploads on a new thread so the event thread is not blocked; the text is read when the thread
	 * starts and encoded with String.getBytes, the platform default charset. The dirty flag is
	 * cleared only after the write succeeds, and the stream and connection are closed in finally
	 * blocks.
	 */
	private void saveToFTPServer(final StaticItem item) {
        Thread t = new Thread() {
            public void run() {
                String textBody = textContent.getText();
                Location loc = item.getSource();
                try {
				FTPConnection ftpc = loc.connectFTP(console, false);
				try {
				OutputStream out = ftpc.openDangerousOutputStream(item.getRelativePath(loc));
                    try {
                        out.write(textBody.getBytes());
                        textContent.setDirty(false);
                        updateStatus();
                    } finally {
                        out.close();
                    }
				} finally {
					ftpc.disconnect();
				}
			} catch (InterruptedException e) {
			} catch (IOException e) {
				AppLogger.showMessage(WebtoolConstants.get("could.not.upload.compound", ExceptionUtil.getRootMessage(e)));
            }
        }
        };
        t.start();
    }
	
	/**
	 * Returns true when there are no text edits, or when the user picks OK at the prompt.
	 */
	private boolean canClearEdits(WebItem item) {
		if (item.hasTextEdits()) {
			if (JOptionPane.showConfirmDialog(console, STR_SAVING_NOW_WILL + 
				 													"\n" +
				 													STR_DO_YOU_WISH, 
				 													STR_SAVING_FILE, 
				 													JOptionPane.OK_CANCEL_OPTION
													 
									) == JOptionPane.OK_OPTION) {
				return true;
			}
			return false;
		}
		return true;
	}
	
	private void setFileFilter(JFileChooser fileChooser){
		if(preferredMIMEType != null){
			fileChooser.setFileFilter(preferredMIMEType.createChooserFileFilter());
		}
	}
	
	/**
	 * Opens the chooser in the file's directory, or else in the shared last directory. Cancel
	 * leaves file null and nothing is written. For an existing file, only an explicit No reopens
	 * the chooser; Yes or closing the prompt goes on to overwrite.
	 */
	protected void saveFileAs() {
		String lastDirectory = null;
		if(textContent != null && textContent.getCurrentFile() != null){
			lastDirectory = textContent.getCurrentFile().getParent();
		}
		else{
			lastDirectory = getLastDirectory();
		}
		JFileChooser fileChooser;
		if (lastDirectory != null) {
			fileChooser = new JFileChooser(lastDirectory);
		} else {
			fileChooser = new JFileChooser();
		}
		setFileFilter(fileChooser);
		fileChooser.setDialogTitle(SAVE_FILE);
		File file = null;
		int retVal = fileChooser.showSaveDialog(console);
		if (retVal == JFileChooser.APPROVE_OPTION) {
			file = fileChooser.getSelectedFile();
			lastDirectory = fileChooser.getCurrentDirectory().toString();
			setLastDirectory(lastDirectory);			
			if (file.exists()) {
				int overwrite = JOptionPane.showConfirmDialog(console, WebtoolConstants.get("file.already.exists.compound", file.getName()), SAVE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (overwrite == JOptionPane.NO_OPTION) {
					saveFileAs();
					return;
				}
				
			}
		}
		if ( file != null ) {
			writeFile(file);
			// The chosen file becomes the buffer's file only inside the main editor or when the
			// buffer already had one; otherwise the text is written but the buffer keeps no file.
			if(isInsideMainEditor || textContent.getCurrentFile() != null){
				textContent.setCurrentFile(file);
				updateStatus();
				textContent.setDirty(false);
				if(isInsideMainEditor){
					WebtoolStatusBar bar = (WebtoolStatusBar) AppFeatureProvider.getAppFeature(WebtoolStatusBar.class);
					if(bar != null){
						bar.updateIndicators();
					}
				}
			}
		}
	}
	
	public final String getReturnString(){
		return returnString;
	}
	
	
	public final void setReturnString(String arg){
		returnString = arg;
	}
	
	/**
	 * Searches backward or forward from the cursor, honoring caseSensitive. With update false it
	 * only reports whether a match exists; with update true it selects the match and scrolls to
	 * it.
	 */
	public boolean search(String str, boolean reverse, boolean update) {
		boolean ret = false; 
		if(textContent != null){
			Cursor cursor = textContent.getCursor();
			Cursor c;
			if (reverse) {
				c = textContent.lastIndexOf(str, cursor, caseSensitive);
			} else {
				c = textContent.indexOf(str, cursor, caseSensitive);
			}
			if (c != null) {
				if(update){
					cursor.setCursorBegin(c.currentRow, c.currentColumn,false);
					cursor.setCursorEnd(c.endRow, c.endColumn);
					updateCursorLocation();
					resetScrollBars();
					repaint();
				}
				ret=true;
			}
		}
		return ret;
	}
	
	public final void setCaseSensitive(boolean boo){
		caseSensitive = boo;
	}
	
	/**
	 * The position is an offset into the text, applied as the selection start.
	 */
	public void setCaretPosition(int pos)
	{
	  setSelectionStart(pos);
	}
	
	public void setConsole(Console c) {
		console = c;
	}
	/**
	 * Right press opens a fresh popup menu, left press places the cursor, and a left drag inside
	 * the component extends the selection. Leaving the component records the event and view
	 * position for scroll().
	 */
	protected void setupListeners() {
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(!localEnabled){return;}
				requestFocus();
				if (SwingUtilities.isLeftMouseButton(e)) {
					Cursor cursor = textContent.getCursor();
					cursor.processClickingEvents(e);
				}
			}
			public void mousePressed(MouseEvent e) {
				if(!localEnabled){return;}
				requestFocus();
				if (SwingUtilities.isRightMouseButton(e)) {
					JPopupMenu menu = createPopupMenu();
					PopupUtil.show(menu, EditorComponent.this, e.getX(), e.getY());
				}
				else if (SwingUtilities.isLeftMouseButton(e)) {
					Cursor cursor = textContent.getCursor();
					cursor.setCursorBegin(e);
					repaint();
					fireCursorEvents();
				}
			}
			public void mouseExited(MouseEvent e){
				if(!localEnabled){return;}
				mostRecentMouseEvent=e;
				JViewport port = pane.getViewport();
				Point p = port.getViewPosition();
				// Stored so scroll() can compare the pointer with the view top on the timer
				// thread.
				recentVSBValue = (int)p.getY();
				mouseExited=true;
			}
			public void mouseEntered(MouseEvent e){
				if(!localEnabled){return;}
				mouseExited=false;
			}
			
			public void mouseReleased(MouseEvent e) {
				if(!localEnabled){return;}
				mouseDragged = false;
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
		int recentRow,recentColumn;
			public void mouseDragged(MouseEvent e) {
				if(!localEnabled){return;}
				mostRecentMouseEvent=e;
				JViewport port = pane.getViewport();
				Point p = port.getViewPosition();
				recentVSBValue = (int)p.getY();
				
				if (SwingUtilities.isLeftMouseButton(e)) {
					mouseDragged = true;
					if(!mouseExited){
						Cursor cursor = textContent.getCursor();
						cursor.setCursorEnd(e);
						// Repaints and notifies only when the end row or column actually changed.
						if(recentRow != cursor.endRow || recentColumn != cursor.endColumn){
							resetScrollBars();
							repaint();
							fireCursorEvents();
						}
						recentRow=cursor.endRow;
						recentColumn=cursor.endColumn;
					}
				}
			}
		});
		addKeyListener(new KeyAdapter() {
			// keyTyped handles characters and keyPressed handles keys with no character or a
			// format character, so each key reaches doKeyAction through one of them.
			public void keyTyped(KeyEvent e) {
				if(Character.getType(e.getKeyChar())!=Character.FORMAT){
					doKeyAction(e);
				}
			}
			
			public void keyPressed(KeyEvent e) {
				if (e.getKeyChar()==KeyEvent.CHAR_UNDEFINED || Character.getType(e.getKeyChar()) == Character.FORMAT) {
					doKeyAction(e);
				}
			}
		});
	}

	/**
	 * Stamping the time postpones colorizing by keyDelay, and marking the content not recently
	 * colorized lets colorizeText run once typing stops.
	 */
	public void doKeyAction(KeyEvent e) {
		if(!localEnabled){return;}
		timeOfLastKey=System.currentTimeMillis();
		if(textContent != null){
			textContent.setRecentlyColorized(false);
		}
		isReplacingSelection = false;
		processKey(e);
		repaint();
		fireCursorEvents();
	}

	public void setSelectionStart(int pos) {
		Cursor cursor = textContent.getCursor();
		textContent.setCursorBegin(cursor,pos,false);
	}
	
	
	
	public void setSelectionEnd(int pos)
	{
		Cursor cursor = textContent.getCursor();
		textContent.setCursorEnd(cursor,pos);
	}
	
	public final void setTabString(String str) {
		tabString = str;
	}
	
	/**
	 * Builds the row and column text from the selection end; it only returns the string.
	 */
	public String updateCursorLocation() {
		Cursor cursor = textContent.getCursor();
		String s = WebtoolConstants.get("row.col.compound", String.valueOf(cursor.endRow), String.valueOf(cursor.endColumn));
		return s;
	}
	
	public String getTitle() {
		String ret = null;
		if (textContent != null) {
			ret = textContent.getTitle();
		}
		return ret;
	}
	
	/**
	 * Refreshes the console title, and does nothing without a console.
	 */
	public void updateStatus() {
		if (console != null) {
			console.updateTitle();
		}
	}
	
	public void undo() {
		if (textContent != null && textContent.canUndo()) {
			textContent.undo();
			resetScrollBars();
			repaint();
		}
	}
	
	/**
	 * Binary content is written raw; text is written in the content's encoding and the dirty flag
	 * is cleared. Undo history is cleared, the file is logged, added to recent files inside the
	 * main editor, and listeners are told. Any IOException shows a read-only warning naming the
	 * file's canonical path.
	 */
	private void writeFile(File file) {
		if(file != null ) {
			
			OutputStream oStream=null;
			try {	
				oStream = new FileOutputStream(file);
				if(textContent.isBinary()){
					textContent.writeBinary(oStream);
				}
				else{
					String encoding = textContent.getEncoding();
					OutputStreamWriter uow = URLUtil.createOutputStreamWriter(oStream,encoding);
					BufferedWriter writer = new BufferedWriter(uow);
					try{
					String str = textContent.getText();
					writer.write(str,0,str.length());
					writer.flush();
					}finally{
						writer.close();
					}
					textContent.setDirty(false);
					updateStatus();
				}
				textContent.clearUndo();
				App.logFile(file);
				if(isInsideMainEditor){
					Edit edit =(Edit) AppFeatureProvider.getAppFeature(Edit.class);
					edit.addRecentFile(file);
				}
				fireFileLoadSaveListeners();
				WebtoolApp.showSavedMessage(file);
			} catch (IOException ioe1) { 
				try {
					String fileName = file.getCanonicalPath();
					JOptionPane.showMessageDialog(console, WebtoolConstants.get("is.read.only.compound", fileName), App.getAppName(), JOptionPane.WARNING_MESSAGE);
				} catch (IOException ioe2) {
					AppLogger.logException(ioe2);	
				}
			} finally {
				if(oStream != null){
					try{
						oStream.close();
					}catch(IOException ioe2){
						AppLogger.logException(ioe2);	
					}
				}
			}
		}
	}
	
  /********************************************************************
   * Methods implementing the Scrollable interface
   *******************************************************************/

  // implements Scrollable
	
  public Dimension getPreferredScrollableViewportSize()
  {  
	// Clamps the preferred size to 50 to 800 pixels tall and 100 to 800 wide. A side capped at 800
	// also records the size as the maximum, so later calls return it directly: a preferred 1200 ×
	// 30 becomes 800 × 50 and is stored.
	if(isMaximumSizeSet()){
		return getMaximumSize();
	}
    Dimension d = getPreferredSize();
    if (d.height < 50)
    {  d.height = 50;
    }else if(d.height > 800){
    	d.height = 800;
    	forceSetMaximumSize(d);
    }
    if (d.width < 100)
    {
      d.width = 100;
    }else if(d.width > 800){
    	d.width = 800;
    	forceSetMaximumSize(d);
    }
    return d;
  }

  // implements Scrollable
  
  public int getScrollableBlockIncrement(Rectangle visibleRect, 
		  int orientation, int direction)
  { 	
	// Vertically, scrolls one page rounded down to whole rows, or only as far as the top or bottom
	// edge when less than that remains. With fontHeight 16 and a 300-pixel view, scrolling up from
	// y=1000 moves 288 and from y=200 moves 200. Horizontally, it moves one view width.
	int ret=0;
	
  	if(orientation == SwingConstants.VERTICAL){
		if(direction < 0){
			if(visibleRect.getY() > visibleRect.getHeight()){
				ret=(int)(visibleRect.getHeight()/fontHeight) * fontHeight;
			}
			else{
				ret=(int)visibleRect.getY();
			}
		}
		else{
			if(visibleRect.getY() + (2.0 * visibleRect.getHeight()) < getSize().getHeight()){
				ret=(int) (visibleRect.getHeight()/fontHeight) * fontHeight;
			}
			else{
				ret=(int)(getSize().getHeight() - visibleRect.getHeight() -visibleRect.getY());
			}
		}
  	    
  	}
  	if(orientation==SwingConstants.HORIZONTAL){
  		ret=(int)visibleRect.getWidth();
  	}
  	return ret;
  }
	
  // implements Scrollable
  
  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }

  // implements Scrollable
  
  public boolean getScrollableTracksViewportWidth()
  {
    return false;
  }

  // implements Scrollable
  
  public int getScrollableUnitIncrement(Rectangle visibleRect, 
		  int orientation, int direction)
  { 
	// One row vertically, one maximum character advance horizontally.
	int ret=0;
  	
  	if(orientation == SwingConstants.VERTICAL){
  	    ret=fontHeight + 0;
  	}
  	if(orientation==SwingConstants.HORIZONTAL){
  		
  		ret=(fontMetrics.getMaxAdvance());
  	}
  	return ret;
  }
    

	/**
	 * Starts the HexViewCreator and returns a reader over the hex text it produces.
	 */
	public static Reader createHexView(InputStream in) throws IOException{
		HexViewCreator creator = new HexViewCreator(in);
		creator.start();
		return creator.createReader();
	}

	/**
	 * The editor is its own result window ID, and its viewer serves as the result window.
	 */
	public Object getResultWindowID() {
		return this;
	}

	public ResultWindow createResultWindow(Console console) {
		return editorViewer;
	}
	
	public void addRunTools(JMenu menu){
		if(WebtoolApp.getWebtoolApp() != null && textContent != null && textContent.getMIMEType().isText()){
			JMenuItem menuItem = null;
			File file = textContent.getCurrentFile();
			TextUsable theUsable=null;
			
			// Do this so that tools have access to current version of text in
			// text area and not last saved version
			if(file != null){
				// A file-backed buffer is passed by file reference; an untitled one gets a named
				// reference carrying this editor's session ID.
				theUsable = new SourceProvidingTextUsable(new FileReference(file),textContent.getText(),textContent.getMIMEType());
			}
			else{
				String name = textContent.getTitleName();
				if(name == null  ){
					name=NL_ANONYMOUS;
				}
				if(suid == 0){
					suid = App.createSessionID();
				}
				NamedReference ref=new NamedReference(name);	
				ref.setSessionID(suid);
				theUsable = new SourceProvidingTextUsable(ref,textContent.getText(),textContent.getMIMEType());
				theUsable.setSessionID(suid);

			}
			Iterator<Tool> tools = WebtoolApp.getWebtoolApp().getTools(true);
			final TextUsable usable = theUsable;
			while(tools.hasNext()){
				final Tool tool = tools.next();
				// Edit tools are skipped, and each remaining tool that accepts the text gets an
				// item that runs it through BatchExecutor.
				if(tool instanceof Edit){
					continue;
				}
				if(tool.accepts(usable)){
					menuItem = new JMenuItem(tool.getName());
					Icon icon=App.getAppIcon(tool.getIconName());
					// Tools with no icon get the default tool icon.
					if(icon==null){
						icon = App.getAppIcon(NL_DEFAULT_TOOL);
					}
					menuItem.setIcon(icon);
					menuItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							BatchExecutor.doActionPerformed(tool,e.getSource(),usable);
						}
					});
					menu.add(menuItem);
				}
			}
		
		}
	}

	public boolean isInsideMainEditor(){
		return isInsideMainEditor;
	}
	
	/**
	 * Only the local flag changes; the JComponent enabled state and its painting are left as they
	 * are.
	 */
	public void setEnabled(boolean enabled){
		localEnabled=enabled;
	}
	
	public boolean isEnabled(){
		return localEnabled;
	}

	public void beautify() {
		textContent.beautify();
		repaint();
	}


	public void setStartBeautifyColumn(int c) {
		this.startBeautifyCol = c;
	}


	public int getStartBeautifyColumn() {
		return startBeautifyCol;
	}

	public void setPreferredMIMEType(MIMEType type){
		preferredMIMEType = type;
	}
	
	public void addFileLoadSaveListener(FileLoadSaveListener l){
		fileLoadSaveListeners.add(l);
	}
	
	public void removeFileLoadSaveListener(FileLoadSaveListener l){
		fileLoadSaveListeners.remove(l);
	}
	
	protected void fireFileLoadSaveListeners(){
		for(FileLoadSaveListener listener :fileLoadSaveListeners){
			listener.performOnFileChanged();
		}
	}
	
	/**
	 * Selects from row 1, column 1 to just past the last character of the last row; a last row
	 * "abc" gives end column 4.
	 */
	protected void selectAll(){
		if(textContent != null){
			int length = ((StringBuffer)textContent.elementAt(textContent.size()-1)).length();
			textContent.setSelection(1,1,textContent.size(),length + 1);
		}
		
	}

	/**
	 * The first Console added becomes this editor's console, and the editor then removes itself
	 * from the app features.
	 */
	public void addedFeature(Object o) {
		if(o instanceof Console){
			console=(Console)o;
			AppFeatureProvider.removeAppFeature(this);
		}
	}

	public void removedFeature(Object o) {
		return;
	}

	public int getSessionID() {
		return suid;
	}
	
	/**
	 * A zero ID is ignored, so the current ID is kept.
	 */
	public void setSessionID(int id){
		if(id != 0){
			suid=id;
		}
	}
	
	/**
	 * True when the console's File menu or the Edit feature's editor menu has an active
	 * accelerator for this key code; without the Edit feature it is always false.
	 */
	private boolean hasAccelerator(KeyEvent event){
		
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		
		Edit edit = (Edit)AppFeatureProvider.getAppFeature(Edit.class);
		if(edit == null){
			return false;
		}
		boolean ret=false;
		if(app != null){
			WebtoolConsole wc=app.getWebtoolConsole();
			ret=SwingUtil.containsActiveAccelerator(wc.getFileMenu(), event.getKeyCode());
		}
		ret|=SwingUtil.containsActiveAccelerator(edit.getEditorMenu(), event.getKeyCode());
		
		return ret;
	}
	
	/**
	 * Width is cols × the width of 'x' and height is rows × fontHeight: 24 rows and 80 columns
	 * with a 7 × 16 cell give 560 × 384.
	 */
	public void setPreferredDimensions(int rows, int cols){
		Dimension d = new Dimension(cols * fontMetrics.charWidth('x'), rows * (fontHeight + 0));
		setPreferredSize(d);
	}
	
	public void finalize() throws Throwable{
		try{
			cancelTimer();
		}finally{
			super.finalize();
		}
	}
	
	/**
	 * Cancels only this editor's two tasks, leaving the shared Timer running, interrupts a running
	 * colorizer thread, clears undo history and drops the cursor listeners.
	 */
	public void cancelTimer(){
		if(colorTask != null){
			colorTask.cancel();
		}
		if(scrollTask != null){	
			scrollTask.cancel();
		}
		if(textContent != null){
			ColorizerThread ct = textContent.getColorizerThread();
			if(ct != null && ct.isAlive()){
				ct.interrupt();
			}
			textContent.clearUndo();
		}
		cursorListeners.clear();
	}

	public void setEditorTextContent(EditorTextContent content) {
		textContent=content;
	}

	public void setEditorFocusListener(
			EditorFocusListener editorFocusListener) {
		this.editorFocusListener = editorFocusListener;
	}

	/**
	 * Creates the default factory on first use and keeps it afterward.
	 */
	protected void setContentFactory() {
		if (contentFactory == null){
			contentFactory = new DefaultEditorContentFactory();
		}
	}
	
	/**
	 * Replaces any earlier listener; only one is held.
	 */
	public void addPopulateListener(PopulateListener listener){
		this.populateListener = listener;
	}
	
	public void addSchemaImportListener(SchemaImportListener listener){
		this.schemaImportListener = listener;
	}
	
	public int getFontHeight() {
		return fontHeight;
	}

	/**
	 * Measures with the editor's monospaced font metrics, as does getDescent and getLeading below.
	 */
	public int getStringWidth(String str) {
		return getFontMetrics().stringWidth(str);
	}

	public int getDescent() {
		return getFontMetrics().getDescent();
	}

	public int getLeading() {
		return getFontMetrics().getLeading();
	}

	/**
	 * Returns null when there is no content or the buffer has no file.
	 */
	public File getCurrentFile() {
		File currentFile = null;
		if (textContent != null){
			currentFile = textContent.getCurrentFile();
		}
		
		return currentFile;
	}
	
	public void setCurrentFile(File file){
		if (textContent != null){
			textContent.setCurrentFile(file);
		}
	}
}

package webtool.editor;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.app.AppExitListener;
import com.ellelia.app.FeatureListener;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.file.RecentFilesProvider;
import com.ellelia.gui.Console;
import com.ellelia.gui.Editor;
import com.ellelia.gui.EditorInputObject;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.BeautifyPreferenceProvider;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.DefaultToolUsable;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.GenericToolUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SessionIDProvider;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.errview.ErrorContext;
import webtool.file.FileAdaptor;
import webtool.gui.PanelContentsChangedEvent;
import webtool.gui.PanelContentsListener;
import webtool.gui.StatusIndicator;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolStatusBar;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEManagerEvent;
import webtool.monkey.MonkeyWriteItem;
import webtool.path.BrowserItem;
import webtool.path.WriteItem;
import webtool.site.WebItem;
import webtool.tool.DataProvider;
import webtool.tool.WebTool;
import webtool.tool.WebtoolUtil;

public final class Edit extends WebTool implements FeatureListener, AppExitListener, RecentFilesProvider,
        Editor, EditorInputObject {

  private static final String NL_EDITOR = "Editor";
  public static final String DEFAULT_ICON = NL_EDITOR;
  
  private static final String EDIT = WebtoolConstants.get("edit");
  private static final String DISCARD_YOUR_EDITS = WebtoolConstants.get("discard.your.edits");
  private static final String REREAD_FROM_DISK = WebtoolConstants.get("reread.from.disk");
  private static final String UNEXPECTED_ITEM = WebtoolConstants.get("unexpected.item");
  private static final String EDITED_FILE = WebtoolConstants.get("edited.file");
  private static final String EDITED_FILES = WebtoolConstants.get("edited.files");

  private static final int VERSION = 5;
  
  private static final String DEFAULT_RETURN_STRING = "\r\n";

  private static final int DEFAULT_TAB_SPACES = 4;
  
  private Vector<EditorComponent> editorVector;
  private EditorComponent currentEditorComponent;
  private StatusIndicator editorIndicator;
  private JLabel editorLabel;

  private JMenu editorMenu;

  private int tabSpaces = DEFAULT_TAB_SPACES;
  private boolean keepTabs = false;
  private String returnString = FileUtil.usingWindows() ? "\r\n" : "\n";
  private String lastDirectory;
  private int untitledNumber = 1;
  private int startBeautifyColumn = -1;

  private final Vector<BaseLocation> recentFiles = new Vector<>();

  public Edit() { this(EDIT); }
  
  /**
   * The status label, indicator and first component exist only when the app console is shown.
   * Methods that use currentEditorComponent directly, such as updateStatus and addMenuItems,
   * depend on this.
   */
  public Edit(String toolName) {
    super(toolName, NL_EDITOR);

    editorVector = new Vector<>();
    App.addAppFeatureListener(this);
    setTabSpaces(tabSpaces);
    if (App.showAppConsole()) {
      editorLabel = new JLabel();
      editorIndicator = new StatusIndicator() {
        public boolean isVisible() {
          return isEditorVisible();
        }
        public Component getLabel() {
          return editorLabel;
        }
      };
      WebtoolStatusBar status = 
        (WebtoolStatusBar) AppFeatureProvider.getAppFeature(WebtoolStatusBar.class);
      if (status != null) {
        status.addIndicator(editorIndicator);
      }
      currentEditorComponent = new EditorComponent();
    }
    App.addAppExitListener(this);
  }
  
  /**
   * Items without a URL are titled by name, and a firewall entry is logged unless they are write
   * items.
   */
  public static String getTitle(WebItem wi) {
    String url = wi.getURL();
    if (url == null) {
      if (wi instanceof WriteItem || wi instanceof MonkeyWriteItem) {
      } else {
        AppLogger.firewall("");
      }
      return wi.getName();
    }
    
    if (wi.getPostData() != null) {
      url = WebtoolConstants.get("post.compound", url);
    } 
    return url;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof Edit)) {
      return false;
    }

    Edit other = (Edit) obj;
    if (keepTabs == other.keepTabs && tabSpaces == other.tabSpaces
        && Util.equals(returnString, other.returnString) 
        && Util.equals(lastDirectory, other.lastDirectory) && toolEquals(obj)) 
    {
      return true;
    }
    return false;
  }

  /**
   * Hashes by name alone, so objects that compare equal share a hash code only while toolEquals
   * implies equal names.
   */
  public int hashCode() { return getName().hashCode(); }

  /**
   * Any buffer that refuses to close blocks exit, and with no open buffers exit is allowed.
   */
  public boolean isReadyToExit() {
    for (Iterator iterator = editorVector.iterator(); iterator.hasNext();) {
      EditorComponent ed = (EditorComponent) iterator.next();
      if (!ed.isReadyToClose()) {
        return false;
      }
    }
    return true;
  }

  /**
   * The loop ends only because each close takes the component out of editorVector. Nothing is
   * closed when no app console exists.
   */
  private void closeAllFiles() {
    Console appConsole = App.getAppConsole();
    if (appConsole != null) {
      while (editorVector.size() > 0) {
        currentEditorComponent = (EditorComponent) editorVector
            .elementAt(0);
        appConsole.showResults(currentEditorComponent.getEditorViewer());
        currentEditorComponent.closeCurrentFile(true, false, this);
      }
    }
  }

  public void appExiting() {
    closeAllFiles();
  }

  private EditorComponent createEditorComponent() {
    Console console = App.getAppConsole();
    EditorComponent ret = new EditorComponent(console);
    configCursorStatusLabel(ret);
    configEditor(ret);
    return ret;
  }

  /**
   * Uses the Edit registered as an app feature, so the label stays unchanged when none is
   * registered or it has no label.
   */
  public static void configCursorStatusLabel(final EditorComponent ec) {
    final Edit ed = (Edit)AppFeatureProvider.getAppFeature(Edit.class);
    ec.addCursorListener(new CursorListener() {
      public void cursorUpdate(Cursor cursor) {
        if (ed != null && ed.editorLabel != null) {
          ed.editorLabel.setText(ec.updateCursorLocation());
        }
      }
    });
  }

  public void updatePreferences() {
    for (int i = 0; i < editorVector.size(); i++) {
      EditorComponent e = (EditorComponent) editorVector.elementAt(i);
      configEditor(e);
    }
  }

  /**
   * Without keepTabs a tab becomes tabSpaces spaces, so 4 gives "    ".
   */
  private void configEditor(EditorComponent e) {
    if (!keepTabs) {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < tabSpaces; i++) {
        buf.append(" ");
      }
      e.setTabString(buf.toString());
    } else {
      e.setTabString("\t");
    }
    e.setReturnString(returnString);
    e.setStartBeautifyColumn(startBeautifyColumn);
  }

  public int getTabSpaces() { return tabSpaces; }
  public void setTabSpaces(int spaces) {
    if (spaces > 0) {
      tabSpaces = spaces;
    } else {
      throw new IllegalArgumentException();
    }
  }

  public boolean keepTabs() { return keepTabs; }
  public void setKeepTabs(boolean keep) {
    keepTabs = keep;
  }

  public String getReturnString() {
    return returnString;
  }

  public void setReturnString(String arg) {
    returnString = arg;
  }

  public boolean isDOS_EOL() {   // "\r\n"
    return returnString.equals("\r\n");
  }

  public boolean isUNIX_EOL() {   // "\n"
    return returnString.equals("\n");
  }

  /**
   * True only when a current component exists and the console currently shows an EditorViewer.
   */
  protected boolean isEditorVisible() {
    boolean visible = false;
    WebtoolConsole console = (WebtoolConsole) App.getAppConsole();
    if (console != null) {
      ResultWindow window = console.getResultWindow();

      if (currentEditorComponent != null) {
        visible = (window != null) && (window instanceof EditorViewer);
      }
    }
    return visible;
  }

  /**
   * Features may arrive after construction, so the console, status bar and MIME manager are wired
   * up here when they appear.
   */
  public void addedFeature(Object feature) {
    if (feature instanceof Console) {
      if (currentEditorComponent != null) {
        currentEditorComponent.setConsole(((Console) feature));
      }
    }
    if (feature instanceof WebtoolStatusBar) {
      ((WebtoolStatusBar) feature).addIndicator(editorIndicator);
    } else if (feature instanceof WebtoolConsole) {
      ((WebtoolConsole) feature).addPanelContentsChangedListener(new PanelContentsListener() {
        // Tracks the buffer the console shows, so currentEditorComponent follows the panel the
        // user switches to.
        public void panelContentsChanged(PanelContentsChangedEvent e) {
          java.awt.Component c = e.getComponent();
          if (c instanceof JScrollPane) {
            c = ((JScrollPane) c).getViewport().getView();
            if (c instanceof EditorComponent) {
              EditorComponent ec = (EditorComponent) c;
              ec.fireCursorEvents();
              currentEditorComponent = ec;
            }
          }
        }
      });
    } else if (feature instanceof MIMEManager) {
      MIMEManager mime = (MIMEManager)App.getApp().getFeature(MIMEManager.class);
      mime.addMIMEManagerListener(new MIMEManager.MIMEManagerListener() {
        // A MIME change rereads every open buffer.
        public void MIMEChanged(MIMEManagerEvent e) {
          for (EditorComponent ec : editorVector) {
            ec.getEditorTextContent().refreshCurrentFile();
          }
        }
      });
    }
  }
  
  public void removedFeature(Object o) {
    
  }

  public void removeEditorComponent(EditorComponent ec) {
    editorVector.remove(ec);
  }

  private boolean showConsole() {
    return App.getApp().showConsole();
  }

  public boolean accepts(ToolUsable input) {
    if (!super.accepts(input)) {
      return false;
    }

    if (input instanceof DataProvider) {
      return true;
    }

    if (input instanceof GenericToolUsable) {
      return true;
    }

    Object item = input.getSpecific();
    if (item instanceof BrowserItem) {
      item = ((BrowserItem)item).getKeyItem();
    }
    
    if (item instanceof File) {
      return true;
    }
    if (item instanceof WebItem) {
      return true;
    }
    if (item instanceof URL) {
      return true;
    }
    return false;
  }

  /**
   * Returns -1 when no line is given or it does not parse as an integer; goTo treats -1 as "do not
   * move".
   */
  private int getLine(ToolUsable input) {
    int line = -1;
    if (input instanceof DefaultToolUsable) {
      if (input instanceof ErrorContext) {
        line = ((ErrorContext)input).getLine();
      } else {
        try {
          line = Integer.parseInt(((DefaultToolUsable)input).getLineNumber());
        } catch (NumberFormatException e) {
        }
      }
    } else {
      try {
        if (input != null) {
          String inputKeyValue = input.getKeyValue('l');
          if (inputKeyValue != null) {
            line = Integer.parseInt(inputKeyValue);
          }
        }
      } catch (NumberFormatException e) {
      }
    }
    return line;
  }

  /**
   * Column 0 means "no column", so goTo only moves to the start of the line.
   */
  private int getColumn(ToolUsable input) {
    int col = 0;
    if (input instanceof ErrorContext) {
      col = ((ErrorContext)input).getOffset();
    }
    return col;
  }

  /**
   * Inputs that are not accepted, or calls made while high performance is required, are skipped
   * and still report true.
   */
  public synchronized boolean doApply(final ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
    if (!WebtoolUtil.requireHighPerformance(this) && accepts(input)) {
      int line = getLine(input);
      int col = getColumn(input);
      if (showConsole()) {
        return doApplySwing(input, batchContext, line, col);
      } else {
        doApplyGeneric(input, batchContext, line, col);
        return true;
      }
    }
    return true;
  }   
  
  /**
   * Always returns true. An input already open in a buffer is either shown again or closed and
   * reloaded, depending on the user's answer to a prompt that depends on whether the file changed
   * on disk and whether the buffer has unsaved edits.
   */
  private boolean doApplySwing(final ToolUsable input, BatchContext batchContext, int line, int col) throws InterruptedException {
    final Console console = App.getAppConsole();

    int index = getIndexOfBuffer(input);
    if (index >= 0) {
      currentEditorComponent = editorVector.elementAt(index);
      EditorTextContent content = currentEditorComponent.getEditorTextContent();
      
      String message = null;
      if (content.fileModified()) {
        if (content.isDirty()) {
          message = WebtoolConstants.get("file.changed.on.compound",
              content.getTitleName()) + "\n" + DISCARD_YOUR_EDITS;
        } else {
          message = WebtoolConstants.get("file.changed.on.compound",
              content.getTitleName()) + "\n" + REREAD_FROM_DISK;
        }
      } else if (content.isDirty()) {
        if (content.getCurrentFile() == null) {
          message = WebtoolConstants.get("discard.your.edits.compound", 
              content.getTitleName());
        } else {
          message = WebtoolConstants.get("revert.compound", content
              .getTitleName());
        }
      } else if (content.getCurrentFile() != null) {
        /* send to editor to display */
        show(currentEditorComponent);
        goTo(currentEditorComponent, line, col);
        return true;
      }
      // Answering anything but Yes keeps the open buffer and its edits untouched.
      if (message != null) {
        if (JOptionPane.showConfirmDialog(console, message, App.getApp()
            .getName(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) 
        {
          /* send to editor to display */
          show(currentEditorComponent);
          goTo(currentEditorComponent, line, col);
          return true;
        }
      }
      // Closing removes the old component before a new one is created for the same input.
      currentEditorComponent.closeCurrentFile(true, false, this);
    }
    final EditorComponent editorComponent = createEditorComponent();
    
    if (input instanceof SessionIDProvider) {
      editorComponent.setSessionID(((SessionIDProvider)input).getSessionID());
    }
    
    boolean fileLoaded = editorComponent.readFile(input, line, col,
        batchContext);
    
    /* reads into editor, display will be queued */
    if (fileLoaded) {
      currentEditorComponent = editorComponent;
      editorVector.add(currentEditorComponent);
      SwingUtil.invokeSoonest(new Runnable() {
        public void run() { // display component here
          console.getResultWindow(editorComponent, true);
          /* send to editor to display */
          show(editorComponent);
          editorComponent.isDisplayed = true;
          // Only file inputs go into the recent files list.
          if (input instanceof FileAdaptor || input instanceof FileUsable) {
            Edit.this.addRecentFile(Edit.getFile(input, null));
          }
        }
      });
    }
    return true;
  }
  
  /**
   * Its false result is ignored by doApply, which reports true either way.
   */
  private boolean doApplyGeneric(ToolUsable input, BatchContext batchContext, int line, int col) {
    final EditorComponent editorComponent = createEditorComponent();
    
    if (input instanceof SessionIDProvider) {
      editorComponent.setSessionID(((SessionIDProvider)input).getSessionID());
    }
    boolean fileLoaded = editorComponent.readFile(input, line, col,
        batchContext);
    
    if (fileLoaded) {
      currentEditorComponent = editorComponent;
      editorVector.add(editorComponent);
    }
    return false;
  }
  
  /**
   * Beautifying runs on the calling thread before display is queued, and only when the preferences
   * allow it for the current text length.
   */
  private void show(EditorComponent component) {
    if (component.getText() != null) {
      BeautifyPreferenceProvider beautifyPrefs = AppPreferenceProvider.getBeautifyPreferenceProvider();
      if (beautifyPrefs.shouldBeautifyEditor(component.getText().length())) {
        component.beautify();
      }
    }
    SwingUtil.invokeSoonest(new Runnable() {
      public void run() { // display component here
        App.getAppConsole().showResults(component.getEditorViewer());
      }
    });
  }
  
  /**
   * Blocks until the cursor has moved on the Swing thread. A failure inside the runnable is only
   * logged, while an interrupt reaches the caller.
   */
  private void goTo(final EditorComponent ec, final int line, final int col) throws InterruptedException {
    if (line != -1) {
      try {
        SwingUtil.invokeAndWait(new Runnable() {
          public void run() {
            if (col == 0) {
              ec.goToLine(line);
            } else {
              ec.goToLinePos(line, col);
            }
            ec.repaint();
          }
        });
      } catch (InvocationTargetException e) {
        AppLogger.logException(e);
      }
    }
  }
  
  public ResultWindow getResultWindow() { return null; }

  public final ResultWindow getViewer() {
    if (currentEditorComponent != null) {
      return currentEditorComponent.getEditorViewer();
    } else {
      return null;
    }
  }

  public void updateStatus() {
    currentEditorComponent.updateStatus();
  }

  public JMenu getEditorMenu() { return editorMenu; }
  
  public EditorComponent getCurrentEditorComponent() {
    return currentEditorComponent;
  }

  public void resetUntitledNumber() { untitledNumber = 1; }
  /**
   * Post-increment: the first call returns 1, the next 2, until resetUntitledNumber.
   */
  public int getUntitledNumber() {
    return untitledNumber++;
  }

  public ToolControl getNewControl() {
    return new EditToolControl(this);
  }

  public String getLastDirectory() { return lastDirectory; }
  public void setLastDirectory(String directory) {
    lastDirectory = directory;
  }

  public void setStartBeautifyColumn(int column) { startBeautifyColumn = column; }
  public int getStartBeautifyColumn() { return startBeautifyColumn; }

  public int getIndexOfBuffer(File file) {
    String name = null;
    try {
      name = file.getCanonicalPath();
    } catch (IOException e) {
      AppLogger.logException(e);
      name = file.getAbsolutePath();
    }
    return getIndexOfBuffer(name);
  }

  /**
   * A File key is its canonical path, or the absolute path when that fails. A WebItem key uses
   * getTitle, so a POST and a GET of one URL map to different buffers.
   */
  public int getIndexOfBuffer(ToolUsable input) {
    String name = null;
    if (input instanceof DataProvider) {
      name = ((DataProvider)input).getIdentifier();
    } else if (input instanceof GenericToolUsable) {
      name = ((GenericToolUsable)input).getKeyValue('F');
    } else {
      Object item = input.getSpecific();
      if (item instanceof BrowserItem) {
        item = ((BrowserItem)item).getKeyItem();
      }
      if (item instanceof File) {
        File file = (File) item;
        try {
          name = file.getCanonicalPath();
        } catch (IOException e) {
          AppLogger.logException(e);
          name = file.getAbsolutePath();
        }
      } else if (item instanceof WebItem) {
        name = getTitle((WebItem)item);
      } else if (item instanceof URL) {
        name = item.toString();
      } else {
        AppLogger.firewall(UNEXPECTED_ITEM + " " + Util.debugString(item));
        name = input.toString();
      }
    }
    return getIndexOfBuffer(name);
  }

  /**
   * Returns the first buffer whose title name equals the key, or -1 when none does. The keys built
   * by the public overloads must therefore match the title names exactly.
   */
  private int getIndexOfBuffer(String name) {
    int ret = -1;
    for (int i = 0; i < editorVector.size(); i++) {
      EditorTextContent etc = (editorVector.elementAt((i))).getEditorTextContent();
      if (etc != null && etc.getTitleName().equals(name)) {
        ret = i;
        break;
      }
    }
    return ret;
  }

  /**
   * Removing before inserting moves an existing entry to the front instead of listing it twice.
   */
  public void addRecentFile(File target) {
    final BaseFile baseFile = new BaseFile(target);
    recentFiles.remove(baseFile);
    recentFiles.add(0, baseFile);
    WebtoolPreferences.trimRecentFiles(recentFiles);
  }

  public boolean openRecentFile(File file) {
    try {
      return (doApply(new FileUsable(file), null, null));
    } catch (InterruptedException e) {
      AppLogger.logException(e);
      return false;
    }
  }

  /**
   * Reads fields in exactly the order writeExternal writes them, so both methods must change
   * together and VERSION must be raised on any layout change. Versions 1 to 5 are accepted and any
   * other number throws UnsupportedVersion. Version 1 carries neither recent files nor
   * startBeautifyColumn.
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    int version = in.readIntVersion();
    switch (version) {
      case 1:
        break;
      case 2:
      case 3:
      case 4:
      case 5:
        int size;
        // Version 5 stores each recent entry as a BaseLocation, while versions 3 and 4 store a
        // plain path string that is wrapped in a BaseFile on load.
        if (version >= 5) {
          size = in.readInt("recentFilesSize");
          for (int i = 0; i < size; i++) {
            recentFiles.add(BaseLocation.readFrom(in));
          }
        }
        // version 2 has no recent files stored
        if (version >= 3 && version < 5) {
          size = in.readInt("recentFilesSize");
          for (int i = 0; i < size; i++) {
            recentFiles.add(new BaseFile(new File(FileUtil.readUTF(in, "file"))));
          }
        }
        // Absent in older streams it falls back to -1, the same default as the field.
        startBeautifyColumn = in.readInt("startBeautifyColumn", -1);
        break;
      default:
        throw new UnsupportedVersion(version);
    }

    keepTabs = in.readBoolean("keepTabs");
    tabSpaces = in.readInt("tabSpaces", DEFAULT_TAB_SPACES);
    // The stored default is "\r\n" on every platform, unlike the field initializer, which picks
    // "\n" outside Windows.
    returnString = in.readString("returnString", DEFAULT_RETURN_STRING);
    lastDirectory = in.readString("lastDirectory");

    // Streams older than version 4 carry no icon, so the default one is set here.
    if (version < 4) {
      setIconName(DEFAULT_ICON);
    }
    // Trimmed after loading, so a long stored list is cut the same way addRecentFile cuts it.
    WebtoolPreferences.trimRecentFiles(recentFiles);
  }

  public EditorComponent getEditorComponent(File file){
    for (EditorComponent ec : editorVector) {
      File eFile = ec.getEditorTextContent().getCurrentFile();
      if (eFile != null && eFile.equals(file)) {
        return ec;
      }
    }
    
    return null;
  }
  
  /**
   * Must stay in step with readExternal: version, recent file count and entries,
   * startBeautifyColumn, keepTabs, tabSpaces, returnString, lastDirectory.
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.startBufferingWrites();
    super.writeExternal(out);
    out.stopBufferingWrites();
    out.writeIntVersion(VERSION);
    out.writeInt(recentFiles.size(), "recentFilesSize");
    for (BaseLocation recentFile : recentFiles) {
      recentFile.writeOn(out);
    }
    out.writeInt(startBeautifyColumn, "startBeautifyColumn", -1);
    out.writeBoolean(keepTabs,"keepTabs");
    out.writeInt(tabSpaces,"tabSpaces", DEFAULT_TAB_SPACES);
    out.writeString(returnString,"returnString",DEFAULT_RETURN_STRING);
    out.writeString(lastDirectory,"lastDirectory");
  }

  public String getRecentCategory(boolean plural) {
    return plural ? EDITED_FILES : EDITED_FILE;
  }

  public Vector<BaseLocation> getRecentFiles() { return recentFiles; }
  
  @Override
  public boolean requiresLock() {
    return false;
  }

  /**
   * The result window is obtained on the calling thread, while showing it is queued for the Swing
   * thread.
   */
  public void createFile() {
    final EditorComponent editorComponent = createEditorComponent();
    
    editorComponent.createNewFile();
    currentEditorComponent = editorComponent;
    editorVector.add(editorComponent);
    final Console console = App.getAppConsole();
    if (console != null) {
      final ResultWindow resultwindow = console.getResultWindow(
              editorComponent, true);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          console.showResults(resultwindow);
          editorComponent.isDisplayed = true;
        }
      });
    }
  }

  public boolean allowDelete() {
    return false;
  }

  public int hasErrorOutput() {
    return 0;
  }

  public boolean hasNonErrorOutput() {
    return true;
  }

  public int getType() {
    return 3;
  }

  public boolean shouldReport() { return false; }

  // For editor entry on menu bar
  public void addMenuItems(JMenu menu) {
    editorMenu = menu;
    currentEditorComponent.addMenuItems(menu, true);
  }

  public Object getUndoKey() { return currentEditorComponent; }
  
  public boolean endBatch(BatchContext batchContext, Context context, boolean toolResult) throws
      InterruptedException {
    return ToolUtil.defaultEndBatch(batchContext, context, toolResult);
  }
  
}

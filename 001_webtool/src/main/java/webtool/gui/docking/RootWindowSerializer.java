package webtool.gui.docking;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.util.DockingUtil;

import webtool.app.WebtoolConstants;

/**
 * Responsible for saving and loading Docking Layout.
 */

public class RootWindowSerializer implements DockingViewConstants {

    // extension for the file that we used to save window layout
    private static final String NL_LAYOUT= ".layout";
    // extension for the file we first write saved info into
    private static final String NL_SAVING= ".saving";

    private static BaseFile getPrefsFile() {
        // The layout file is the preferences identifier plus ".layout", e.g. "app.prefs" becomes
        // "app.prefs.layout".
        return new BaseFile(App.getApp().getPreferencesFile().getIdentifier()+NL_LAYOUT);
    }
    
    /**
     * Loads the docking layout from the preferences file if it exists.
     * Returns null if the file doesn't exist.
     */
    public static RootWindow load(DockingViewManager viewManager) {
        // Built over the default view map so the serialized layout can refer back to those views.
        RootWindow rootWindow= new RootWindow(viewManager.getViewMap());

        ObjectInputStream in= null;
        InputStream raw= null;
        try {
            raw= getPrefsFile().openInputStream();
            in= new ObjectInputStream(raw);
            rootWindow.read(in, false);
            // Runs only after a successful read, to place views the saved layout may lack.
            addNewWindows(viewManager);
        } catch (FileNotFoundException e) {
            // Only a missing file yields null; any other failure is reported and the partly read
            // root window is still returned.
            rootWindow= null; // RootWindow must be recreated from scratch
        } catch (Exception e) {
            AppLogger.showMessage(WebtoolConstants.get("error.loading.window.layout")+" "+Util.getMessage(e));
            AppLogger.logException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            } else if (raw != null) {
                try {
                    raw.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        }
        return rootWindow;
    }

    /**
     * Serializes the current docking layout to
     * the file obtained via getPrefsFile()
     * @param rootWindow a <code>RootWindow</code> value
     */
    public static void save(RootWindow rootWindow) {    
        if (rootWindow != null) {
            File prefs= getPrefsFile().getFile();
            // The layout is written to "<layout file>.saving" first, so a failed write leaves the
            // previous layout file untouched.
            File alternate= new File(prefs.getAbsolutePath() + NL_SAVING);
            ObjectOutputStream out= null;
            try {
                out= new ObjectOutputStream(new FileOutputStream(alternate));
                rootWindow.write(out, false);
                out.close();
                // Nulling out stops the finally block from closing the stream a second time; a
                // failure in close() goes to the catch.
                out= null;
                
                // rename the file to prefs here
                prefs.delete();
                // The old file is deleted first because File.renameTo may refuse to replace an
                // existing file on some platforms.
                if (!alternate.renameTo(prefs)) {
                    AppLogger.showMessage(WebtoolConstants.get("saving.window.layout.failed")+" "+alternate.getAbsolutePath(), JOptionPane.OK_OPTION);
                    // Keep the written layout at the reported path.
                    alternate= null;
                }
            } catch (IOException e) {
                AppLogger.logException(e);
                AppLogger.showMessage(WebtoolConstants.get("error.saving.window.layout")+" "+Util.getMessage(e), JOptionPane.OK_OPTION);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        AppLogger.logException(e);
                    }
                }
                // Removes the temporary file if it still exists, unless the rename failed; after a
                // successful rename there is nothing left at that path.
                if (alternate != null) {
                    alternate.delete();
                }
            }
        }
    }
    
    /**
     * After restore, a null parent means the environments view was absent from the saved layout.
     * It is then added as a tab beside the message log view, and both are closed again. The
     * message log view must exist.
     */
    private static void addNewWindows(DockingViewManager mgr) {
        final DockingWindow envWindow= mgr.getView(ENVIRONMENTS_VIEW);
        if (envWindow != null) {
            envWindow.restore();
            if (envWindow.getWindowParent() == null) {
                final DockingWindow msgWindow= mgr.getView(MESSAGE_LOG_VIEW);
                msgWindow.restore();
                TabWindow parent= DockingUtil.getTabWindowFor(msgWindow);
                if (parent != null) {
                    parent.addTab(envWindow);
                }
                msgWindow.close();
            }
            envWindow.close();
        }
    }

}

package com.ellelia.app;

import com.ellelia.file.BaseFile;
import com.ellelia.gui.GUIPreferences;
import com.ellelia.gui.Hideable;
import com.ellelia.gui.ReportPreferences;
import com.ellelia.gui.ToolSetMultiSort;
import com.ellelia.help.WebBrowser;
import com.ellelia.plugin.PlugInSet;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.DependencyVisitor;
import com.ellelia.util.DirtyCheckable;
import com.ellelia.util.DirtyStatus;
import com.ellelia.util.GroupMap;
import com.ellelia.util.NotYetImplementedException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * An object which encapsulates all the configurable items within an application.
 */
public abstract class Preferences implements Branch, DirtyCheckable
{    
    /**
     * Suffix of the temporary file written first, so the existing file is replaced only after a
     * full write.
     */
    private static final String NL_SAVING = "-saving";
    
    /** For DirtyCheckable */
    private DirtyStatus status = new DirtyStatus();
    
    private App app;
    protected PlugInSet plugInSet = new PlugInSet();
	    
    protected Locale locale = Locale.getDefault();
        
    
    /**
     * Create the preferences object.  
     */
    protected Preferences(App app, boolean addExitListener) {
        this.app = app;
	// On exit, preferences are saved only when their location is a BaseFile. isReadyToExit always
	// returns true, so this listener never holds up exit.
	if (addExitListener) {
	    app.addExitListener
                (new AppExitListener() {
	        public boolean isReadyToExit() {
	            return true;
		}
		public void appExiting() {
                    final BaseLocation location = app.getPreferencesFile();
                    if (location instanceof BaseFile) {
                        save( ((BaseFile)location).getFile() );
                    }
		}
	    });
	}
    }

        
    /**
     * Load the preferences from a previous save.
     * 
     * If this method returns true, then defaults have not been loaded
     */
    public boolean initialize() {
        // True only after a successful load. No configured location returns false without setting
        // defaults; any failed load sets defaults and returns false, with a missing file treated
        // silently.
        try {
            final BaseLocation location = app.getPreferencesFile();
            if (location == null) {
                return false;
            }
            load(location);
    	} catch (Exception exception) {
            if (!(exception instanceof FileNotFoundException)) {
                //dump msg on command line and log the exception.
	        AppLogger.showMessage(AppConstants.get("Exception.loading.preferences") + " " + Util.getMessage(exception));
	        AppLogger.logException(exception);
            }
            setDefaults();
    	    return false;
    	}
        return true;
    }
    
    /** Load contents from our preferences file.
     *  
     */
    public void load(BaseLocation location) 
        throws IOException, ClassNotFoundException
    {
        // A fresh DirtyStatus is installed only after readFrom succeeds, so a failed load keeps
        // the previous one.
        DirtyStatus status = new DirtyStatus();
        SerializationInput objectStream = null;
        
        InputStream in = null;
        try {
            in = location.openInputStream();
            objectStream = status.openInputStream(in);
            
            readFrom(objectStream);

            this.status = status;
        } finally {
            // Both the raw stream and its wrapper are closed; close failures are logged, not
            // thrown, so they cannot mask an exception from reading.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            if (objectStream != null) {
                try {
                    objectStream.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    public void load(InputStream in) 
        throws IOException, ClassNotFoundException
    {
        // Here the status is replaced only after close succeeds; a close failure after a good read
        // leaves the old status.
        DirtyStatus status = new DirtyStatus();
        SerializationInput objectStream = status.openInputStream(in);
        
        try {
            readFrom(objectStream);
        } finally {
            objectStream.close();
        }

        this.status = status;
    }

    /** Read preferences values from stream.
     */
    public final void readFrom(SerializationInput in) throws IOException, ClassNotFoundException
    {
        in.startClass();
        
        //read class name and check for compatibility
        //don't even try reading if class has changed type
        String className = in.readClassName();
        // Exact class name match: data written by a different Preferences class is rejected before
        // any field is read.
        String myClassName = this.getClass().getName();
        if (!className.equals(myClassName)) {
            throw new ClassNotFoundException(className);
        }
        
        readExternal(in); //read fields for this class.

        in.endClass();
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        // An int version, unlike the byte versions used by the settings classes.
        int version = in.readIntVersion();
        switch (version) {
        // Version 4 reads the same fields as version 2 without the obsolete boolean.
        case 4:
            locale = (Locale)in.readObject("locale");
            plugInSet = PlugInSet.readFrom(in);
            break;
        // Versions 3, 2 and 1 fall through deliberately: a version 3 stream holds boolean, locale,
        // plugins; version 2 locale, plugins; version 1 only plugins.
        case 3:
            in.readBoolean(""); //flag no longer used, ignored
        case 2:
            locale = (Locale)in.readObject("locale");
        case 1:
            plugInSet = PlugInSet.readFrom(in);
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /** Report back all classes this one is dependent on, so that the Java classloader can be coaxed into autoloading them */
    public static void visitExternalDependencies(DependencyVisitor visitor) {
        visitor.accept(Preferences.class);

        PlugInSet.visitExternalDependencies(visitor);
    }
    
    /**
     * Must equal the newest case in readExternal; a new format needs a new case there.
     */
    private static final int VERSION = 4;

    protected void writeExternal(SerializationOutput out) throws IOException {
        // Locale before plugin set, matching case 4 of readExternal.
        out.writeIntVersion(VERSION);
        out.writeObject(locale, "locale");
        plugInSet.writeOn(out);
    }
    
    /** Write fields of this object to the specified stream.
     *  Note:  there is no constructor which creates an instance from stream.
     *  
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        // No version is written here; writeExternal writes it after the class name, where
        // readExternal expects it.
        out.startClass(this);
        out.writeClassName();

        writeExternal(out); //write fields for this class.

        out.endClass();
    } 
    

    /**
     * Save the preferences to a file. All data that has changed send the
     * last save is flushed back to the save device (usually a disk).
     */
    public void save(File prefs) {
        // Only a warning is logged; the save still proceeds.
        if (!app.hasUI()) {
            // Saving is only expected from runs with a UI
            AppLogger.firewall("Warning: saving preferences during a command line run");
        }
        File alternate = new File(prefs.getAbsolutePath() + NL_SAVING);
        SerializationOutput out = null;
        try {
            out = status.openOutputStream(alternate);
            try {
                writeOn(out);
            } finally {
                out.close();
                out = null;
            }
            // The old file is removed first because File.renameTo can fail when the target exists.
            // On a failed rename the temporary path is shown so the written data can be found.
            prefs.delete(); //delete the old version so we can rename new version.
            if (!alternate.renameTo(prefs)) {
                AppLogger.showMessage(AppConstants.get("saving.failed") + " " + alternate.getAbsolutePath(),
                              JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            AppLogger.showMessage(AppConstants.get("Exception.saving.preferences") + " " + Util.getMessage(e),
                          JOptionPane.ERROR_MESSAGE);
            // Removes the partly written temporary file after any failure.
            if (alternate != null) {
                alternate.delete();
            }
        }
    }
    
    /**
     * Set all the preference items to their default values.
     */
    public abstract void setDefaults();
    
    
    /**
     * Return the list of plugins.
     */
    public PlugInSet getPlugInSet() {
	return plugInSet;
    }
    
    
    /**
     * The visibilities of the user interface items are set when
     * the history or preferences state is restored.
     */
    public abstract void setVisibility(Hideable hideable);


    /**
     * Return the locale encapsulating language and region configuration
     */
    public Locale getLocale() {
	return locale;
    }

    public abstract int getSplitPaneWidth();
    public abstract void setSplitPaneWidth(int width);
    public abstract int getSplitPaneHeight();
    public abstract void setSplitPaneHeight(int width);
    public abstract int getSplitPaneDivider();
    public abstract void setSplitPaneDivider(int divider);
    public abstract int getConsoleX();
    public abstract void setConsoleX(int x);
    public abstract int getConsoleY();
    public abstract void setConsoleY(int y);
    
    
    /**
     * Returns the presentation browser.
     */
    public WebBrowser getBrowser() {
	return null;
    }

    
    /**
     * Return the complete set of tools
     */
    public GroupMap getCompleteTools() {
        // This class has no tool set; calling it here throws NotYetImplementedException.
        throw new NotYetImplementedException();
    }

    
    /**
     * Return the App for these Preferences.
     */
    public App getApp() {
        return app;
    }

    

    /** Returns null... 
     * Normally, you would return the preferences associated
     *  with this one but in the base class there isn't one.
     */
    public Preferences getParent() {
	return null;
    }
    
    /**
     * Branch view of getParent, so null unless a subclass supplies a parent.
     */
    public Branch getParentBranch() {
        return getParent();
    }
    
    /**
     * For DirtyCheckable
     */
    public boolean isDirty() {
        // Judged by the DirtyStatus installed by the last successful load, or the initial one if
        // none.
        return status.isDirty(this);
    }
    
    /**
     * Return the method of sorting tools
     */
    public ToolSetMultiSort getToolSetMultiSort() {
	return null;
    }
    
    
    /** Always returns false in the base class
     */
    public boolean isTCMEnabled() { 
        return false; 
    }

    
    
    /**
     * Get the GUI Properties
     */
    public GUIPreferences getGUIPreferences() {
	return null;
    }

    /**
     *  Get the preferences for customizing reports
     */
    public ReportPreferences getReportPreferences() {
        return null; 
    }

    /**
     *  Set the character encoding to use for output  
     */
    public void setCharacterEncoding(String e) {
    }

    /**
     * Get the character encoding to use for output
     */
    public String getCharacterEncoding() {
        return null;
    }

    /**
     * Determine if the default platform encoding should be used.
     */
    public boolean useDefaultEncoding() {
        return true;
    }

    /**
     * Set whether the default platform encoding should be used.
     */
    public void setDefaultEncoding(boolean useDefault) {
    }
    
    /**
     * Determine whether to send URL strings in ASCII or UTF-8 encoding
     */
    public boolean useSendURLAsUTF8() {
        return true;
    }
}

package wizard.rule;

import java.io.File;
import java.io.IOException;

import com.ellelia.file.BaseFile;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

/**
 * A rule file that an enforcer holds before the rule is loaded: its location, whether it is
 * enabled, and whether its path is saved relative to the project.
 */
public class RuleFile {

    protected BaseLocation location;
    protected boolean enabled;
    protected boolean persistRelative;
    /** The dictionary named in the file; read on first request. */
    protected String dictionaryName;

    public RuleFile(BaseLocation location, boolean enabled, boolean persistRelative) {
        this.location = location;
        this.enabled = enabled;
        this.persistRelative = persistRelative;
    }

    public RuleFile(File file, boolean enabled, boolean persistRelative) {
        this(file == null ? null : new BaseFile(file), enabled, persistRelative);
    }

    public BaseLocation getLocation() {
        return location;
    }

    public void setLocation(BaseLocation location) {
        this.location = location;
    }

    /**
     * The local file of the rule, or null when it is not a plain file.
     */
    public File getFile() {
        if (location instanceof BaseFile) {
            return ((BaseFile)location).getFile();
        }
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getPersistRelative() {
        return persistRelative;
    }

    public void setPersistRelative(boolean persistRelative) {
        this.persistRelative = persistRelative;
    }

    /**
     * The name of the dictionary (engine) the rule is written for, read from the file's head on
     * first request. Null when the file cannot be read.
     */
    public String getDictionaryName() {
        if (dictionaryName == null && location != null) {
            try {
                dictionaryName = Rule.readSource(location);
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }
        return dictionaryName;
    }

    /** Whether both stand for the same location. */
    public boolean matches(RuleFile other) {
        return other != null && location != null && location.equals(other.getLocation());
    }

    /** Whether this rule file is the given file. */
    public boolean matches(File file) {
        File mine = getFile();
        if (mine == null || file == null) {
            return false;
        }
        return mine.getAbsoluteFile().equals(file.getAbsoluteFile());
    }

    public String toString() {
        return String.valueOf(location);
    }
}

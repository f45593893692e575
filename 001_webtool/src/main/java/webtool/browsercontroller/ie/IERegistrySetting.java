/*
 * Wraps one named registry value so it can be changed and later restored. The constructor reads
 * and keeps the value present at creation, the setters write a new value and record whether it was
 * written as an int or a string, resetValue writes the kept value back in that form, and
 * rewriteToRegistry writes the last new value again. Native failures are logged as warnings, not
 * thrown. Debug lines appear only when DEBUG is on and DEBUG_NAMES is null or lists this setting's
 * name.
 */
package webtool.browsercontroller.ie;

import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativeRegistry;

import java.util.List;

public class IERegistrySetting {

    public static boolean DEBUG = false;

    public static List<String> DEBUG_NAMES = null;
    
    private static final String NL_IEREGISTRYSETTING_OLDVALUE = "IERegistrySetting() oldValue";

    private static final String NL_RESETVALUE_DELETEIFWASNULL = "resetValue deleteIfWasNull";

    private static final String NL_RESETVALUE_VALUE = "resetValue value";

    private static final String NL_RESETVALUE_OLDVALUE = "resetValue oldValue";

    private static final String NL_SETVALUEASINT_SETTING = "setValueAsInt setting";

    private static final String NL_SETVALUEASSTRING_SETTING = "setValueAsString setting";

    private static final int INT = 0;

    private static final int STRING = 1;
    
    // Member variables.
    private String key;

    private String name;

    private String oldValue;

    private String newValue;

    /**
     * Holds INT or STRING; it starts at 0, which is INT, so before any setter runs, resetValue and
     * rewriteToRegistry treat the value as an int.
     */
    private int mode;

    public IERegistrySetting(String key, String name) {
        try {
            this.key = key;
            this.name = name;
            // If this read fails, oldValue stays null and only a warning is logged; key and name
            // are already set.
            oldValue = NativeRegistry.getRegistryKey(key, name);
            debug(NL_IEREGISTRYSETTING_OLDVALUE, oldValue);
        } catch (NativeCodeException nce) {
            Logger.getLogger().warnTrace(nce);
        }
    }

    public void setValueAsInt(int setting) {
        debug(NL_SETVALUEASINT_SETTING, String.valueOf(setting));
        try {
            NativeRegistry.setRegistryIntValue(key, name, setting);
            // mode and newValue change only after the write succeeds, so a failed write leaves the
            // previous ones in place.
            mode = INT;
            newValue = String.valueOf(setting);
        } catch (NativeCodeException nce) {
            Logger.getLogger().warnTrace(nce);
        }
    }

    public void setValueAsString(String setting) {
        debug(NL_SETVALUEASSTRING_SETTING, setting);
        try {
            // A null setting deletes the value instead of writing it.
            if (setting == null) {
                NativeRegistry.deleteRegistryKeyValue(key, name);
            } else {
                NativeRegistry.setRegistryValue(key, name, setting);
            }
            mode = STRING;
            newValue = setting;
        } catch (NativeCodeException nce) {
            Logger.getLogger().warnTrace(nce);
        }
    }

    public void resetValue() {
        resetValue(false);
    }

    public void resetValue(boolean deleteIfWasNull) {
        try {
            // With deleteIfWasNull, a value that was absent at creation is deleted again; without
            // it, a null oldValue in INT mode fails to parse and is only logged.
            if (deleteIfWasNull && oldValue == null) {
                debug(NL_RESETVALUE_DELETEIFWASNULL, oldValue);
                NativeRegistry.deleteRegistryKeyValue(key, name);
            } else if (mode == INT) {
                try {
                    // Example: an oldValue of "5" is written back as the int 5.
                    int value = Integer.parseInt(oldValue);
                    debug(NL_RESETVALUE_VALUE, String.valueOf(value));
                    NativeRegistry.setRegistryIntValue(key, name, value);
                } catch (NumberFormatException nfe) {
                    Logger.getLogger().warnTrace(nfe);
                }
            } else if (mode == STRING) {
                debug(NL_RESETVALUE_OLDVALUE, oldValue);
                NativeRegistry.setRegistryValue(key, name, oldValue);
            }
        } catch (NativeCodeException nce) {
            Logger.getLogger().warnTrace(nce);
        }
    }

    public void rewriteToRegistry() {
        if (mode == INT) {
            try {
                setValueAsInt(Integer.parseInt(newValue));
            } catch (NumberFormatException e) {
            }
        } else {
            setValueAsString(newValue);
        }
    }

    private void debug(String msg, String value) {
        if (DEBUG && (DEBUG_NAMES == null || DEBUG_NAMES.contains(name))) {
            Logger.getLogger().debug(name + " " + msg + ": " + value);
        }
    }

    public String getOldValue() {
        return oldValue;
    }
}

/*
 * Holds six scripting settings, each in a StringSetting object, and offers both the setting
 * objects and plain get and set methods on their values. readFrom and writeOn move the six
 * settings through the stream in one fixed order after a version number. The setXxxSetting methods
 * read one setting at a time from older preferences. Each read replaces the field with the object
 * that readValue returns.
 */
package webtool.app;

import com.ellelia.app.StringSetting;
import com.ellelia.preferences.ScriptingPreferenceProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * The scripting settings: the Python home and path for Jython, the templates of new Jython and
 * JavaScript methods, and the Java home and javac used to compile Java methods.
 */
public class ScriptingPreferences implements ScriptingPreferenceProvider
{
    private static final int VERSION = 1;

    /**
     * Each setting starts as a StringSetting built from null and an empty string, so every field
     * already holds a setting object before anything is read.
     */
    private StringSetting pythonHome = new StringSetting(null, ""); //$NON-NLS-1$
    private StringSetting pythonPath = new StringSetting(null, ""); //$NON-NLS-1$
    private StringSetting jythonTemplate = new StringSetting(null, ""); //$NON-NLS-1$
    private StringSetting javaScriptTemplate = new StringSetting(null, ""); //$NON-NLS-1$
    private StringSetting javacPath = new StringSetting(null, ""); //$NON-NLS-1$
    private StringSetting javaHome = new StringSetting(null, ""); //$NON-NLS-1$

    public ScriptingPreferences()
    {
    }

    /**
     * The setting objects are handed out as they are, so changes made through them show in the
     * plain getters below.
     */
    public StringSetting getPythonHomeSetting() { return pythonHome; }
    public StringSetting getPythonPathSetting() { return pythonPath; }
    public StringSetting getJythonTemplateSetting() { return jythonTemplate; }
    public StringSetting getJavaScriptTemplateSetting() { return javaScriptTemplate; }
    public StringSetting getJavacPathSetting() { return javacPath; }
    public StringSetting getJavaHomeSetting() { return javaHome; }

    /* Settings read from preferences written before the scripting settings had a class of
     * their own. */
    public void setPythonHomeSetting(SerializationInput in) throws IOException, ClassNotFoundException { pythonHome = pythonHome.readValue(in); }
    /**
     * Each of these reads exactly one value and no version number, so they must be called in the
     * order the values appear in the stream.
     */
    public void setPythonPathSetting(SerializationInput in) throws IOException, ClassNotFoundException { pythonPath = pythonPath.readValue(in); }
    public void setJythonTemplateSetting(SerializationInput in) throws IOException, ClassNotFoundException { jythonTemplate = jythonTemplate.readValue(in); }
    public void setJavaScriptTemplateSetting(SerializationInput in) throws IOException, ClassNotFoundException { javaScriptTemplate = javaScriptTemplate.readValue(in); }
    public void setJavacPathSetting(SerializationInput in) throws IOException, ClassNotFoundException { javacPath = javacPath.readValue(in); }
    public void setJavaHomeSetting(SerializationInput in) throws IOException, ClassNotFoundException { javaHome = javaHome.readValue(in); }

    /**
     * The plain accessors work on the value inside the current setting object, so they follow
     * whatever object the last read put in the field.
     */
    public String getPythonHome() { return pythonHome.getValue(); }
    public void setPythonHome(String home) { pythonHome.setValue(home); }
    public String getPythonPath() { return pythonPath.getValue(); }
    public void setPythonPath(String path) { pythonPath.setValue(path); }
    public String getJythonTemplate() { return jythonTemplate.getValue(); }
    public void setJythonTemplate(String template) { jythonTemplate.setValue(template); }
    public String getJavaScriptTemplate() { return javaScriptTemplate.getValue(); }
    public void setJavaScriptTemplate(String template) { javaScriptTemplate.setValue(template); }
    public String getJavacPath() { return javacPath.getValue(); }
    public void setJavacPath(String arg) { javacPath.setValue(arg); }
    public String getJavaHome() { return javaHome.getValue(); }
    public void setJavaHome(String arg) { javaHome.setValue(arg); }

    /**
     * Reads the settings written by {@link #writeOn(SerializationOutput)} into this object.
     */
    public void readFrom(SerializationInput in) throws IOException, ClassNotFoundException
    {
        // An unknown version stops the read before any field changes, so the object keeps its
        // previous settings.
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        // The reads follow the same order as the writes in writeOn; changing one side alone would
        // put values into the wrong settings.
        pythonHome = pythonHome.readValue(in);
        pythonPath = pythonPath.readValue(in);
        jythonTemplate = jythonTemplate.readValue(in);
        javaScriptTemplate = javaScriptTemplate.readValue(in);
        javacPath = javacPath.readValue(in);
        javaHome = javaHome.readValue(in);
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        pythonHome.writeOn(out);
        pythonPath.writeOn(out);
        jythonTemplate.writeOn(out);
        javaScriptTemplate.writeOn(out);
        javacPath.writeOn(out);
        javaHome.writeOn(out);
    }
}

/*
 * Names a JSR 223 script engine by its factory class name, engine name and language name, and
 * defaults to a Groovy engine when built without arguments. UScript.getScriptEngineFactory
 * compares these three values with the installed factories, so a saved identifier can still
 * resolve to a close match on another setup. writeOn and readFrom wrap the fields in a class
 * record that holds a version byte and the concrete class name. Inside that record, readExternal
 * and writeExternal handle the fields under their own version byte.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class ScriptEngineIdentifier {

    /**
     * Format version used by both the outer record and the field block; readers reject any other
     * value.
     */
    private static final int VERSION = 1;

    private static final String NL_DEFAULT_FACTORY = "org.codehaus.groovy.jsr223.GroovyScriptEngineFactory";
    private static final String NL_DEFAULT_ENGINE_NAME = "Groovy Scripting Engine";
    private static final String NL_DEFAULT_LANGUAGE_NAME = "Groovy";

    private String factoryClassName;
    private String engineName;
    private String languageName;

    public ScriptEngineIdentifier() {
        this(
            NL_DEFAULT_FACTORY,
            NL_DEFAULT_ENGINE_NAME,
            NL_DEFAULT_LANGUAGE_NAME
        );
    }

    public ScriptEngineIdentifier(String factoryClassName, String engineName, String languageName) {
        this.factoryClassName = factoryClassName;
        this.engineName = engineName;
        this.languageName = languageName;
    }

    public String getFactoryClassName() {
        return factoryClassName;
    }

    public String getEngineName() {
        return engineName;
    }

    public String getLanguageName() {
        return languageName;
    }

    @Override
    public String toString() {
        // String.valueOf is needed because the StringBuilder constructor would throw on a null
        // class name; append writes "null" for the other two fields when they are null.
        return new StringBuilder(String.valueOf(factoryClassName)).append('\n').append(engineName).append('\n').append(languageName).toString();
    }

    /**
     * Reads in the order writeOn writes: version byte, class name, then the fields through
     * readExternal. The named class is built through its public no-argument constructor, so any
     * subclass stored this way needs one. Instantiation or access failures become an IOException
     * that keeps only the message, while an unknown class surfaces as ClassNotFoundException.
     */
    public static ScriptEngineIdentifier readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        ScriptEngineIdentifier ret = null;
        in.startClass();
        int version = in.readByteVersion();
        if(version != VERSION) throw new UnsupportedVersion(version);
        String className = in.readClassName();
        try {
            ret = (ScriptEngineIdentifier) Class.forName(className).newInstance();
            ret.readExternal(in);
            in.endClass();
        } catch(InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch(IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
        return ret;
    }

    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeByteVersion(VERSION);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        final int version = in.readByteVersion();
        if(version > VERSION || version < 1) throw new UnsupportedVersion(version);
        switch(version) {
            case 1 :
                // Key names and defaults here must stay identical to those passed in
                // writeExternal, or stored identifiers will not read back to the same values.
                factoryClassName = in.readUTF("factoryClassName", NL_DEFAULT_FACTORY);
                engineName = in.readUTF("engineName", NL_DEFAULT_ENGINE_NAME);
                languageName = in.readUTF("languageName", NL_DEFAULT_LANGUAGE_NAME);
                break;
            default :
                throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeUTF(factoryClassName, "factoryClassName", NL_DEFAULT_FACTORY);
        out.writeUTF(engineName, "engineName", NL_DEFAULT_ENGINE_NAME);
        out.writeUTF(languageName, "languageName", NL_DEFAULT_LANGUAGE_NAME);
    }

}

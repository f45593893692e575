/*
 * Describes a script language backed by whichever installed JSR 223 engine matches its identifier,
 * and defaults to Groovy. The name, file extensions and call stubs come from the matching factory,
 * which is looked up again on each call. When no factory is found, it falls back to the
 * identifier's name or an empty extension list. The code objects and interpreters it creates carry
 * the same identifier.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.ScriptedUserLanguage;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserInterpreter;
import com.ellelia.scripting.UserLanguage;

import java.util.List;

import javax.script.ScriptEngineFactory;

public class ScriptLanguage extends ScriptedUserLanguage {

    private static final String NL_ZERO = "0";
    private static final String NL_FALSE = "false";
    private static final String NL_SCRIPTING_ENGINE = "Scripting Engine";

    private ScriptEngineIdentifier _engineIdentifier;

    public ScriptLanguage() {
        this(new ScriptEngineIdentifier());
    }

    public ScriptLanguage(ScriptEngineIdentifier engineIdentifier) {
        this(null, engineIdentifier);
    }

    public ScriptLanguage(String aTemplate, ScriptEngineIdentifier engineIdentifier) {
        super(aTemplate);
        _engineIdentifier = engineIdentifier;
    }

    @Override
    public String createStub(String name, String[] paramNames) throws UserMethodException {
        ScriptEngineFactory factory = UScript.getScriptEngineFactory(_engineIdentifier);
        String ret = factory.getMethodCallSyntax("", name, paramNames);
        int index = ret.indexOf(name);
        if(index > 0) {
            ret = ret.substring(index);
        }
        return ret;
    }

    @Override
    public UserCode createUserCode(ScriptingInput input) {
        // The new code object is set as the input's parent branch, which ties the input back to
        // it.
        UserCode ret = new ScriptCode(_engineIdentifier, input);
        input.setParentBranch(ret);
        return ret;
    }

    @Override
    public UserInterpreter createInterpreter() {
        return new ScriptInterpreter(_engineIdentifier);
    }

    @Override
    public Invocable createInvocable(Object obj) {
        return null;
    }

    @Override
    public String[] getExtensions() {
        try {
            ScriptEngineFactory factory = UScript.getScriptEngineFactory(_engineIdentifier);
            List<String> extensions = factory.getExtensions();
            return extensions.toArray(new String[extensions.size()]);
        } catch(ScriptEngineNotFoundException e) {
            Logger.getLogger().warn(e);
            return new String[0];
        }
    }

    @Override
    public String getName() {
        String ret = null;
        try {
            ScriptEngineFactory factory = UScript.getScriptEngineFactory(_engineIdentifier);
            ret = factory.getEngineName();
        } catch(ScriptEngineNotFoundException e) {
            Logger.getLogger().warn(e);
            // Without a factory, the engine name stored in the identifier is used instead.
            ret = _engineIdentifier.getEngineName();
        }
        if(ret != null) {
            // Drops the generic suffix, so "Groovy Scripting Engine" becomes "Groovy". replaceAll
            // treats the constant as a regular expression, which behaves as plain text here
            // because it has no special characters.
            ret = ret.replaceAll(NL_SCRIPTING_ENGINE, "").trim();
        }
        return ret;
    }

    @Override
    protected UserLanguage.UserLanguageType getType() {
        return UserLanguage.UserLanguageType.JSR223;
    }

    @Override
    public boolean isTrue(Object obj) throws UserMethodException {
        String rep = obj != null ? obj.toString() : null;
        // Null, "false" and "0" in any letter case are false; anything else, including an empty
        // string or "0.0", is true.
        return rep != null && !rep.equalsIgnoreCase(NL_FALSE) && !rep.equalsIgnoreCase(NL_ZERO);
    }

    @Override
    public boolean supportsMultipleInterpreters() {
        return true;
    }

    @Override
    public boolean supportsNewInstance() {
        return false;
    }

}

/*
 * Runs script text or a UTF-8 file through one JSR 223 engine chosen by an identifier, wrapping
 * any failure in UserMethodException. The engine is looked up through UScript on the first eval
 * call and reused for later calls, so script state persists between them.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.UserInterpreter;
import com.ellelia.util.BaseLocation;

import java.io.IOException;
import java.io.Reader;

import javax.script.ScriptEngine;

/**
 * Interpreter that evaluates code with a JSR 223 script engine.
 */
public class ScriptInterpreter extends UserInterpreter {

    private ScriptEngine _engine;
    private ScriptEngineIdentifier _engineIdentifier;

    public ScriptInterpreter(ScriptEngineIdentifier engineIdentifier) {
        _engineIdentifier = engineIdentifier;
    }

    @Override
    public void eval(BaseLocation file) throws IOException, UserMethodException {
       ScriptEngine engine = getScriptEngine();
       // The reader is closed by try-with-resources, and a failure while opening or reading is
       // caught below too, so callers see UserMethodException rather than IOException.
       try (Reader reader = file.openReader("UTF-8")) {
           engine.eval(reader);
       } catch (Throwable t) {
           throw new UserMethodException(t);
       }
    }

    @Override
    public void eval(String text) throws UserMethodException {
        ScriptEngine engine = getScriptEngine();
        try {
            engine.eval(text);
        } catch (Throwable t) {
            throw new UserMethodException(t);
        }
    }

    @Override
    public Invocable getInvocable(String name) {
        return null;
    }

    private ScriptEngine getScriptEngine() throws UserMethodException {
        if(_engine == null) {
            _engine = UScript.getScriptEngine(_engineIdentifier);
        }
        return _engine;
    }

}

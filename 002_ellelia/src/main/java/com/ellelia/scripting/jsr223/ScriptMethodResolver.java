/*
 * Finds top-level function declarations in a script by scanning its source text line by line, for
 * engines without a dedicated resolver. Only invocable engines are scanned, and the script is
 * evaluated in the given engine before parsing. getInstance hands out one shared instance.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.script.ScriptEngine;

public class ScriptMethodResolver implements IScriptMethodResolver {

    private static ScriptMethodResolver instance;

    private ScriptMethodResolver() {}

    public static ScriptMethodResolver getInstance() {
        if(instance == null) {
            instance = new ScriptMethodResolver();
        }
        return instance;
    }

    @Override
    public List<ScriptMethodIdentifier> getMethods(Object engine, ScriptingInput input, VariableResolver resolver) throws UserMethodException {
        return getMethods((ScriptEngine) engine, input, resolver);
    }

    @Override
    public List<ScriptMethodIdentifier> getMethods(ScriptEngine engine, ScriptingInput input, VariableResolver resolver) throws UserMethodException {
        ArrayList<ScriptMethodIdentifier> ret = new ArrayList<ScriptMethodIdentifier>();
        // The input is evaluated and parsed only for engines that can invoke functions; for other
        // engines only the placeholder below is returned.
        if(UScript.isInvocable(engine)) {
            UScript.eval(engine, null, input, resolver);

            String contents = null;
            try {
                contents = input.getContents(resolver);
            } catch (IOException e) {
                Logger.getLogger().warn(e);
            }

            if(contents != null) {
                parseFunctions(contents, ret);
            }
        }
        // Guarantees at least one entry: an identifier with an empty name and no arguments.
        if(ret.size() == 0) {
            ret.add(new ScriptMethodIdentifier("", new String[0]));
        }
        return ret;
    }

    private void parseFunctions(String contents, List<ScriptMethodIdentifier> ret) {
        for(String line : contents.split("\\r?\\n")) {
            // only unindented lines are treated as top-level declarations
            if (line.length() > 0 && !line.startsWith(" ") && !line.startsWith("\t")) {
                line = line.trim();
                // A declaration is an unindented line ending with "{" or ":", or starting with
                // "def " or "function ". For "def add(a, b):" the colon is cut and the name
                // becomes "def add". The text between the parentheses splits into "a" and "b", and
                // the last space-separated word, "add", is kept as the name.
                if(line.endsWith("{") || line.endsWith(":")
                 || line.startsWith("def ") || line.startsWith("function ")
                  ) {
                    if(line.endsWith("{") || line.endsWith(":")) {
                        line = line.substring(0, line.length() - 1);
                    }
                    String name = line;
                    Vector<String> args = new Vector<String>();
                    int openIndex = line.indexOf('(');
                    if(openIndex > 0) {
                        name = name.substring(0, openIndex).trim();
                        int endParen = line.indexOf(')');
                        // Parameters are read only when a closing parenthesis follows the opening
                        // one; a declaration split across lines keeps its name but gets no
                        // arguments.
                        if(endParen > openIndex) {
                            String paramStr = line.substring(openIndex + 1, endParen).trim();
                            String[] params = paramStr.split(",");
                            for(String param : params) {
                                if(StringUtil.hasContent(param)) {
                                    args.add(param.trim());
                                }
                            }
                        }
                    }
                    int beginIndex = name.lastIndexOf(" ");
                    if(beginIndex > 0) {
                        name = name.substring(beginIndex).trim();
                    }
                    if(StringUtil.hasContent(name)) {
                        ret.add(new ScriptMethodIdentifier(name, args.toArray(new String[args.size()])));
                    }
                }
            }
        }
    }

}

/*
 * Reports that no installed script engine matches an identifier, using a localized message filled
 * with the engine name, or "null" when the identifier is null.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.ScriptingConstants;

public class ScriptEngineNotFoundException extends UserMethodException {

    private static final String NL_NULL = "null";

    public ScriptEngineNotFoundException(ScriptEngineIdentifier id) {
        super(
             ScriptingConstants.get(
                 "could.not.find.script.engine.compound",
				 new Object[] { (id != null ? id.getEngineName() : NL_NULL) }
             )
        );
    }

}

/*
 * Wraps a static Method as an Invocable. On each call it supplies empty arguments when none are
 * given, attaches the scripting context to them, and invokes the method with no receiver.
 * Reflection failures are wrapped in UserMethodException.
 */
package com.ellelia.scripting.java;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.EmptyUserCodeArguments;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.UserCodeArguments;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An invocable wrapping a static method.
 */
public class StaticInvocable implements Invocable {
    
    Method method;

    /**
     * Creates an instance of <code>StaticInvocable</code>.
     * @param method The method to be invoked.
     */
    public StaticInvocable(Method method) {
        super();
        this.method = method;
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.Invocable#invoke(com.ellelia.scripting.UserCodeArguments, com.ellelia.api.ScriptingContext)
     */
    public Object invoke(UserCodeArguments args, ScriptingContext context) throws UserMethodException {
        try {
            if (args == null) {
                args = new EmptyUserCodeArguments();
            }
            // The context is set on the argument object before its array is read.
            args.setScriptingContext(context);
            // A null receiver is accepted because Method.invoke ignores it for static methods.
            return method.invoke(null, args.getArgs());
        } catch (IllegalAccessException e) {
            throw new UserMethodException(e);
        } catch (InvocationTargetException e) {
            // Unlike JavaCode.invoke, the reflection wrapper is not unwrapped; the method's own
            // exception stays reachable as its cause.
            throw new UserMethodException(e);
        }
    }

}

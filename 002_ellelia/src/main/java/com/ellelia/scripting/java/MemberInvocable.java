package com.ellelia.scripting.java;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.EmptyUserCodeArguments;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.UserCodeArguments;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An invocable derived from a directly instantiable object.
 */
public class MemberInvocable implements Invocable {

    Object obj;
    Method method;

    /**
     * Creates an instance of <code>MemberInvocable</code>.
     * @param obj The object the method belongs to.
     * @param method The method to be invoked.
     */
    public MemberInvocable(Object obj, Method method) {
        super();
        this.obj = obj;
        this.method = method;
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.Invocable#invoke(com.ellelia.scripting.UserCodeArguments, com.ellelia.api.ScriptingContext)
     */
    public Object invoke(UserCodeArguments args, ScriptingContext context) throws UserMethodException {
        try {
            // Null arguments are replaced so the context can still be attached before getArgs is
            // read.
            if (args == null) {
                args = new EmptyUserCodeArguments();
            }
            args.setScriptingContext(context);
            return method.invoke(obj, args.getArgs());
        } catch (IllegalAccessException e) {
            throw new UserMethodException(e);
        } catch (InvocationTargetException e) {
            // The InvocationTargetException stays wrapped here; JavaCode.invoke unwraps its cause
            // instead.
            throw new UserMethodException(e);
        }
    }

}

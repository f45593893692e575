package com.ellelia.app;

import com.ellelia.api.Context;
import com.ellelia.util.Branch;
import com.ellelia.util.VariableResolver;

/**
 * Implementation of {@link VariableResolver} that simply looks up the variable values
 * in a provided {@link Context}.
 */
public class AppVariableResolver implements VariableResolver {

    private Context context;
    
    /**
     * Create a new AppVariableResolver against the given context.
     * 
     * @param context The context to resolve values against.
     */
    public AppVariableResolver(Context context) {
        this.context = context;
    }
    
    @Override
    public Object getValue(String var, Branch branch) {
        // With no context every variable resolves to null, so a caller cannot tell an unset
        // context from a variable that the context returns null for.
        Object ret = null;
        
        if (this.context != null) {
            ret = this.context.get(var);
        }
        
        return ret;
    }

}

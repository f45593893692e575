package com.ellelia.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides functionality to add and execute
 * {@link VariableResolverComponent}s.
 */
public class AppVariableResolverComposite {

    /**
     * Shared by every caller and never cleared. Resolvers run in the order they were added.
     */
    private static final List<VariableResolverComponent> resolvers = new ArrayList<>();

    /**
     * Resolves variables in a string using the registered resolvers.
     * <p>
     *
     * @param expr   the expression containing the variable expressions for resolution.
     * @param branch the branch to use as the base for resolution.
     * @return the resolved string with variable expressions replaced by their values.
     */
    public static String resolve(String expr, Branch branch) {
        // Passes no context objects to the resolvers.
        return resolve(expr, null, branch);
    }

    /**
     * Resolves variables in a string using the registered resolvers.
     * <p>
     *
     * @param expr   the expression containing the variable expressions for resolution.
     * @param resolved context objects passed on to each resolver.
     * @param branch the branch to use as the base for resolution.
     * @return the resolved string with variable expressions replaced by their values.
     */
    public static String resolve(String expr, Object[] resolved, Branch branch) {
        for (final VariableResolverComponent resolver : resolvers) {
            // Each resolver gets the previous one's output, so a later resolver sees a partly
            // resolved string. Changing the registration order can change the result. With no
            // resolvers the input comes back unchanged.
            expr = resolver.resolve(expr, resolved, branch);
        }
        return expr;
    }

    /**
     * Attempts to get the value of the provided variable using the context of the
     * provided branch.
     *
     * @param name   the variable name
     * @param branch the branch to use as a context
     * @return the value of the variable
     */
    public static Object getValue(String name, Branch branch) {
        Object ret = null;
        for (final VariableResolverComponent resolver : resolvers) {
            // The first resolver returning non-null wins. The result is null if no resolver knows
            // the name or none is registered.
            ret = resolver.getValue(name, branch);
            if (ret != null) {
                break;
            }
        }
        return ret;
    }

    /**
     * Adds a new resolver to the composite resolver. The invocation order is the
     * same as the addition order.
     *
     * @param component the variable resolver component to add.
     */
    public static void addVariableResolver(VariableResolverComponent component) {
        resolvers.add(component);
    }
    
    /**
     * Determine whether an expression contains an unresolved variable.
     * <p>
     * @param expr an expression containing variables
     * @return <code>true</code> iif there is a variable in the expression.
     */
    public static boolean containsVariables(String expr) {
        return VariableResolverUtil.containsVariable(expr);
    }

}

package com.ellelia.tool;

import java.util.List;

/**
 * Helpers for recognizing and registering the method tool and custom tool class names.
 */
public class MethodOrCustomToolUtil {
    /**
     * Classes are matched by fully qualified name, so neither class has to be loadable for these
     * checks or registrations.
     */
    public static final String NL_METHOD_TOOL = "webtool.scripting.MethodTool";
    public static final String NL_CUSTOM_TOOL = "webtool.extension.tool.CustomTool";

    /**
     * Checks whether the given class is the method tool or the custom tool class.
     * @return true if the class is the method tool or the custom tool, false otherwise or if null
     */
    public static boolean isMethodToolOrCustomTool(Class<?> theClass) {
        boolean isMethodToolOrCustomTool = false;
        if (null != theClass) {
            final String className = theClass.getName();
            // This is an exact name match, so subclasses of either tool do not count.
            isMethodToolOrCustomTool = className.equals(NL_CUSTOM_TOOL) || className.equals(NL_METHOD_TOOL);
        }
        return isMethodToolOrCustomTool;
    }
    
    public static void addMethodToolAndCustomTool(final OutputProviderFilter filter) {
        filter.addValidClassName(NL_METHOD_TOOL);
        filter.addValidClassName(NL_CUSTOM_TOOL);
    }
    
    /**
     * Both names are appended without checking for duplicates, so calling this twice adds each
     * name twice.
     */
    public static void addMethodToolAndCustomTool(final List<String> list) {
        list.add(NL_METHOD_TOOL);
        list.add(NL_CUSTOM_TOOL);
    }
}

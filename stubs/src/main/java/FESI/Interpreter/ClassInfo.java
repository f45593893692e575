// Stand-in: replaces FESI.Interpreter.ClassInfo of the FESI EcmaScript interpreter (no registry
// serves it). Written from the callers.
package FESI.Interpreter;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * Reflection look-ups for script access to Java classes.
 */
public final class ClassInfo
{
    private ClassInfo()
    {
    }

    /** The public methods of cls (inherited ones too) named functionName; empty if none. */
    public static Method[] lookupPublicMethod(String functionName, Class cls)
    {
        Vector<Method> found = new Vector<Method>();
        Method[] all = cls.getMethods();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().equals(functionName) && Modifier.isPublic(all[i].getModifiers())) {
                found.addElement(all[i]);
            }
        }
        return found.toArray(new Method[found.size()]);
    }
}

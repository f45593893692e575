// Stand-in: replaces FESI.Data.CompatibilityDescriptor of the FESI EcmaScript interpreter (no
// registry serves it). Written from the callers (AppletTag's choice of a Java method overload).
package FESI.Data;

/**
 * How well a list of argument values fits a list of Java parameter types: the distance (0 for a
 * perfect fit, larger for looser fits, negative when they do not fit) and the converted values.
 */
public class CompatibilityDescriptor
{
    private final int distance;

    private final Object[] converted;

    CompatibilityDescriptor(int distance, Object[] converted)
    {
        this.distance = distance;
        this.converted = converted;
    }

    /** 0 for a perfect fit, larger for looser fits, negative when incompatible. */
    public int getDistance()
    {
        return distance;
    }

    /** Replaces the entries of params by the values converted to the parameter types. */
    public void convert(Object[] params)
    {
        if (converted == null) {
            return;
        }
        for (int i = 0; i < params.length && i < converted.length; i++) {
            params[i] = converted[i];
        }
    }
}

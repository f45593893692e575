package webtool.wizard.rules;

import com.ellelia.api.javascript.Reference;

import webtool.ecmascript.node.ComponentRef;
import webtool.ecmascript.node.VarRef;

/**
 * Compares nested member references such as a.b.c.
 */
public final class NestedReferences {

    private NestedReferences() {
    }

    /**
     * Whether both name the same member of the same object: equal field names, and objects that
     * are equal references or, in turn, equal member references.
     */
    public static boolean isEqual(ComponentRef a, ComponentRef b) {
        VarRef fa = a.getOp2();
        VarRef fb = b.getOp2();
        if (fa == null || fb == null || !String.valueOf(fa.getName()).equals(String.valueOf(fb.getName()))) {
            return false;
        }
        Object oa = a.getOp1();
        Object ob = b.getOp1();
        if (oa instanceof ComponentRef && ob instanceof ComponentRef) {
            return isEqual((ComponentRef)oa, (ComponentRef)ob);
        }
        if (oa instanceof Reference && ob instanceof Reference) {
            return String.valueOf(((Reference)oa).getName()).equals(String.valueOf(((Reference)ob).getName()));
        }
        return false;
    }
}

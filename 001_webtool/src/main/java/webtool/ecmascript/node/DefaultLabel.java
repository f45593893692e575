package webtool.ecmascript.node;

/**
 * Represents the 'default' label in switch statement. 
 */

public class DefaultLabel extends Label {

    private static final String NL_DEFAULT = "default"; //$NON-NLS-1$

    /**
     * No expression is stored, unlike CaseLabel; the name is always "default".
     */
    public DefaultLabel() {
        name = NL_DEFAULT;
    }


    public void accept(LabelVisitor v) { v.visit(this); }
}

/*
 * A Swing tree node whose user object is an AbstractJSONValue. getName and toString return that
 * value's DOM name, which the default renderer shows as the label, or an empty string when no
 * value is set.
 */
package webtool.ecmascript.json.gui;

import javax.swing.tree.DefaultMutableTreeNode;

import webtool.ecmascript.json.AbstractJSONValue;

public class JSONTreeNode extends DefaultMutableTreeNode
{

    /**
     * Creates a JSONTreeNode without a value.
     */
    public JSONTreeNode() {
        super();
    }

    /**
     * Creates the JSONTreeNode for a specific value
     * @param value the JSON value
     */
    public JSONTreeNode(AbstractJSONValue value) {
        super(value);
    }

    public String getName() {
        String ret = "";
        if (getValue() != null) {
            ret = getValue().getDOMName();
        }
        return ret;
    }

    public AbstractJSONValue getValue() {
        // Throws ClassCastException if setUserObject was given something that is not an
        // AbstractJSONValue.
        return (AbstractJSONValue) getUserObject();
    }
    
    public void setValue(AbstractJSONValue value) {
        setUserObject(value);
    }

    public boolean isArray() {
        // Requires a value to be set. getName is the only accessor here that checks for null.
        return this.getValue().isArray();
    }

    @Override
    public String toString() {
        return getName();
    }
}

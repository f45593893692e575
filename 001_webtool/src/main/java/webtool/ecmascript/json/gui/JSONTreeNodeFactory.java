/*
 * Builds a JSONTreeNode tree that mirrors a JSON value. Complex values recurse, and each child
 * value becomes a child node in iterator order. Any other value becomes a leaf.
 */
package webtool.ecmascript.json.gui;

import java.util.Iterator;

import webtool.ecmascript.json.AbstractJSONComplexValue;
import webtool.ecmascript.json.AbstractJSONValue;

public class JSONTreeNodeFactory {

    public static JSONTreeNode createNode(AbstractJSONValue value) {
        JSONTreeNode node = new JSONTreeNode(value);
        // A null value is not an instance, so it gives a single node with no value.
        if (value instanceof AbstractJSONComplexValue) {
            Iterator<AbstractJSONValue> it = ((AbstractJSONComplexValue)value).getValues();
            while (it.hasNext()) {
                AbstractJSONValue pair = it.next();
                node.add(createNode(pair));
            }
        }
        return node;
    }
}

/*
 * Gets an XPath for a node from user scripts attached to the CreateXPath hook. The node and its
 * owner document are passed to every handler, and the first String result is used. The result is
 * null when the hook is empty, the node is null, no handler returns a String, or a handler throws
 * a UserMethodException, which is logged.
 */
package webtool.html;

import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.scripting.DefaultHook;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class HookXPathCreator extends XPathCreator {

    private static final String NL_CREATE_XPATH = "CreateXPath";
    
    public static DefaultHook createXPathHook = new DefaultHook(NL_CREATE_XPATH);


    @Override
    public String createXPath(Node node, List<Node> contextNodes) {
        String xpath = null;
        if (!createXPathHook.isEmpty() && node != null) {
            Document document = node.getOwnerDocument();
            try {
                Object[] xpaths = createXPathHook.collect(new Object[] {node, document}, App.getAppContext());
                for (int index = 0; xpath == null && index < xpaths.length; ++index) {
                    if (xpaths[index] instanceof String) {
                        
                        xpath = (String)xpaths[index];
                    }
                }
            } catch (UserMethodException ume) {
                Logger.getLogger().error(ume);
            } 
        }
        return xpath;
    }
}

/*
 * Reads data-group settings from a test execution config file, with super("dataGroups") naming the
 * element the base parser handles. For each such element, parseSpecific pairs group names with
 * active data source names, collects them into one map, and stores it under the element's
 * workspace path. One DataGroupCliOptions is created per parser and keeps growing across calls, so
 * getDataGroupCliOptions returns everything parsed so far.
 */
package webtool.test.cli;

import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.test.TestConstants;

public class DataGroupParser extends TestExecutionConfigFileParser {

    private DataGroupCliOptions dataGroupCliOptions;

    public DataGroupParser() {
        super("dataGroups");
        dataGroupCliOptions = new DataGroupCliOptions();
    }

    public DataGroupCliOptions getDataGroupCliOptions() {
        return dataGroupCliOptions;
    }

    /**
     * Names are matched by position, not by nesting. Pass i takes the i-th dataGroupName and the
     * i-th activeDataSourceName found anywhere under node, so with two dataGroup elements the
     * first name pairs with the first source and the second with the second. A blank name or
     * source aborts the element with an IOException, and a repeated group name replaces its
     * earlier source in the map.
     */
    @Override
    protected void parseSpecific(String workspacePath, Element node) throws IOException {

        NodeList dataGroups = node.getElementsByTagName("dataGroup");
        if (dataGroups.getLength() == 0) {
            throw new IOException(TestConstants.get("datagroups.atleast.one.variable"));
        }

        // One map is built per call, so all groups for this workspace path are stored together in
        // a single entry.
        DataGroup dataGroup = new DataGroup();
        for (int i = 0; i < dataGroups.getLength(); i++) {
            Element dataGroupElement = getElement(i, "dataGroupName", node);
            Element activeSourceElement = getElement(i, "activeDataSourceName", node);
            String setGroup = getText(dataGroupElement); 
            String activeSource = getText(activeSourceElement);
            if (!StringUtil.hasContent(setGroup)) {
                throw new IOException(TestConstants.get("datagroup.empty.element", "dataGroupName", workspacePath));
            }
            if (!StringUtil.hasContent(activeSource)) {
                throw new IOException(TestConstants.get("datagroup.empty.element", "activeDataSourceName", workspacePath));
            }
            dataGroup.addDataGroup(setGroup, activeSource);
        }

        if (dataGroup.getDataGroups() != null && !dataGroup.getDataGroups().isEmpty()) {
            dataGroupCliOptions.addDataGroup(workspacePath, dataGroup.getDataGroups());
        }

    }

    /**
     * Returns null when the tag occurs nowhere under node. Throws when the tag occurs but fewer
     * than i+1 times; for example, three dataGroup elements with only two dataGroupName tags fail
     * at i=2. A match that is not an element is logged and also yields null.
     */
    private Element getElement(int i, String name, Element node) throws IOException {
        Element e = null;
        NodeList list = node.getElementsByTagName(name);
        int len = list.getLength();
        if (len > 0) {
            if (i >= len) {
                throw new IOException(TestConstants.get("datagroup.one.element", node, name));
            }
            Node n = list.item(i);
            if (n instanceof Element) {
                e = (Element) n;
            } else {
                Logger.getLogger().error("-dataGroupConfig: Element.getElementsByTagName() for the element "
                        + node.getNodeName()
                        + " returned a node that is not an element: "
                        + name);
            }
        }
        return e;
    }

    private String getText(Element node) {
        return XMLUtil.getText(node);
    }

    /**
     * Builds the group-to-source map lazily, so getDataGroups returns null until the first
     * addDataGroup call.
     */
    private class DataGroup {

        public DataGroup() {

        }

        private Map<String, String> dataGroups;

        public void addDataGroup(String dataGroup, String activeDataSources) {
            if (dataGroups == null) {
                dataGroups = new HashMap<String, String>();
            }

            dataGroups.put(dataGroup, activeDataSources);
        }

        public Map<String, String> getDataGroups() {
            return dataGroups;
        }
    }
}

/*
 * Walks every bracketed index in an ignored XPath and lets a handler decide, one repeated element
 * at a time, whether to ignore just that occurrence or all of them. When the choice is to ignore
 * all, the bracket segment is replaced with '*' in the XPath before the scan goes on.
 */
package webtool.diff;

import com.ellelia.util.AppLogger;

public class RepeatedIgnoredXPathUtil {

    public static final int ACTION_CANCEL = -1;

    public static final int ACTION_IGNORE_SELECTED_ONLY = 1;

    public static final int ACTION_IGNORE_ALL = 2;
    
    public static int handleRepeatedElements(IgnoredXPath xpath, RepeatedIgnoredXPathHandler handler){
        // Stays IGNORE_SELECTED_ONLY when the XPath has no '['; otherwise the last handler answer
        // is returned.
        int retValue = ACTION_IGNORE_SELECTED_ONLY;
        // don't trim. padded speces are valid for XPaths
        String selectedXPath = xpath.getXPath();
        int index = selectedXPath.indexOf('[');
        while (index > -1) {
            // lastIndexOf gives -1 when no '/' precedes the bracket, so the name then starts at
            // position 0; for "/a/b[2]/c" the name is "b" and the prefix is "/a/b".
            int elementNameIndex = selectedXPath.lastIndexOf('/', index) + 1;
            if (elementNameIndex > -1) {
                String elementName = selectedXPath.substring(elementNameIndex, index);
                String elementXPath = selectedXPath.substring(0, index);
                int indexEndIndex = selectedXPath.indexOf(']', index + 1);
                String selectedElementIndex = selectedXPath;
                // Without a closing ']' after the '[', the whole XPath is passed as the index
                // text.
                if (indexEndIndex >= index + 1) {
                    selectedElementIndex = selectedXPath.substring(index + 1, indexEndIndex);
                }

                String[] elementNameAndIndex = { elementName, selectedElementIndex };
                String[] elementAllIndecies = { elementName, };
                
                retValue =  handler.handleRepeatedElements(selectedXPath, elementNameAndIndex, elementAllIndecies,
                        elementXPath);
                if (retValue == ACTION_IGNORE_ALL){
                    //replace index "[#]" with '*'
                    StringBuffer sb = new StringBuffer(selectedXPath.substring(0, index));
                    sb.append('*');
                    if (indexEndIndex >= index + 1) {
                        sb.append(selectedXPath.substring(indexEndIndex + 1, selectedXPath.length()));
                    }
                    selectedXPath = sb.toString();
                    xpath.setXPath(selectedXPath);
                }else if (retValue == ACTION_CANCEL){
                    // Replacements made for earlier brackets were already written to xpath, so a
                    // cancel keeps them.
                    return retValue;
                }
            } else {
                AppLogger.firewall("failed to get name before [ index " + index);
            }
            // After a replacement, index points at the '*', so the search resumes just past it in
            // the shortened string.
            index = selectedXPath.indexOf('[', index + 1);
        }
        xpath.setXPath(selectedXPath);
        return retValue;
    }
}

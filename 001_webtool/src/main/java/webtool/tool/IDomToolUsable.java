/*
 * Combines DOM access and DataProvider into one type for tools.
 */
package webtool.tool;

import com.ellelia.tool.DOMUsable;

public interface IDomToolUsable extends DOMUsable, DataProvider {
}

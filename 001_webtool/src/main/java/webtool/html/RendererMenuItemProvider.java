package webtool.html;

import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

/**
 * Provides the menu items for a position in a rendered document.
 */
public interface RendererMenuItemProvider {

	/**
	 * Get a list of menu items for a position in the document DOM tree.
	 * @param  position    the position in the document
	 * @param  range       the range for which we want to find the menu items
	 * @return An iterator for a list of menu items for the given position
	 */
	Iterator<HTMLRendererMenuItem> getMenuItems(Node position, Range range);
}

/*
 * Renders list entries, shortening any text wider than the list width minus 10 pixels (but never
 * below 200) with an ellipsis, keeping the final path segment whenever it fits.
 */
package webtool.monkey.gui;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class PageChooserRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(
		JList list, 
		Object value, 
		int index, 
		boolean sel, 
		boolean hasFocus
	) {
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, sel, hasFocus);
		String text = value.toString();
		int maxWidth = Math.max(200, list.getWidth() - 10);
		FontMetrics metrics = label.getFontMetrics(label.getFont());
		if (metrics.stringWidth(text) > maxWidth) {
			// keep the last path segment if it fits, shorten the rest with an ellipsis
			int sepIndex = Math.max(text.lastIndexOf('\\'), text.lastIndexOf('/'));
			String name = "";
			// sepIndex > 0 ignores a separator at position 0; name keeps its separator, so
			// 'a/b/page.html' splits into 'a/b' and '/page.html', and only the prefix is trimmed.
			if (sepIndex > 0 && metrics.stringWidth("..." + text.substring(sepIndex)) < maxWidth) {
				name = text.substring(sepIndex);
				text = text.substring(0, sepIndex);
			}
			while (metrics.stringWidth(text + "..." + name) > maxWidth) {
				text = text.substring(0, text.length() - 1);
			}
			label.setText(text + "..." + name);
		}
		return label;
	}

}

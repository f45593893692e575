/*
 * Chooses the icon for each mail tree cell, keeping the default renderer's text and selection
 * look. The root label, configuration and account nodes get a folder icon that changes with
 * expansion state. Messages and attachments get the icon of their MIME type from MIMEManager. Any
 * other value is passed to AppLogger.firewall.
 */
package webtool.mail;

import com.ellelia.app.App;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;

class MailTreeRenderer extends DefaultTreeCellRenderer {

	private static final String NL_WEBDIR_EXP = "webdir_exp";
	private static final String NL_WEBDIR = "webdir";

	/**
	 * Both icons are loaded once, when the class loads, and shared by every renderer.
	 */
	private final static Icon expandedWebdirIcon = App.getAppIcon(NL_WEBDIR_EXP);
	private final static Icon collapsedWebdirIcon = App.getAppIcon(NL_WEBDIR);
	
	MailTreeRenderer() {
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		Object o = node.getUserObject();
		// super runs first so the label's text, colours and default icon are set before the icon
		// is replaced; DefaultTreeCellRenderer is itself a JLabel and returns itself here.
		JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (o instanceof MailConfiguration || o instanceof String) {
			if (expanded)
				label.setIcon(expandedWebdirIcon);
			else
				label.setIcon(collapsedWebdirIcon);
		}
		else
		if (o instanceof MailAccount) {
			if (expanded)
				label.setIcon(expandedWebdirIcon);
			else
				label.setIcon(collapsedWebdirIcon);
		}
		else
		if (o instanceof MailMessage) {
			MailMessage msg = (MailMessage) o;
			// o is a MailMessage or MailAttachment
			MIMEManager manager = (MIMEManager) AppFeatureProvider.getAppFeature(MIMEManager.class);
			// Attachments go through this branch too, since they pass the MailMessage test.
			MIMEType type = manager.getType(msg.getType());
			label.setIcon(MIMEManager.getIcon(type));
			msg.hasAttachments();
		}
		else {
			AppLogger.firewall(Util.debugString(o));
		}
		return label;
	}
}

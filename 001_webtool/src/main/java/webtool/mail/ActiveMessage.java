/*
 * Wraps a mail message's content and MIME type as tool-usable text and shows it as a tree node
 * labelled with the message's string form; the node callbacks do nothing.
 */
package webtool.mail;

import com.ellelia.gui.ActiveNode;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.event.TreeSelectionEvent;

import webtool.packet.TextUsable;

public class ActiveMessage extends TextUsable implements ActiveNode {

ActiveMessage(MailMessage msg) {
	super(msg.getContent(),msg.getMIMEType());
	setIdentifier(msg.toString());
}
public void doSelect(TreeSelectionEvent e) {}
public void doActivate() {}
public void doPopup(Component invoker,MouseEvent e) {}
public String toString() { return getIdentifier(); }
}

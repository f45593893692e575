/*
 * Shows a Swing tree of mail accounts from a MailConfiguration, with each account's stored
 * messages under it and their attachments one level lower. It builds the tree once in the
 * constructor and then keeps it in step with the account and message objects as popup-menu actions
 * run. Those actions read the INBOX over JavaMail, add, edit and reply to messages, and delete
 * them. Every change to the tree goes through the shared DefaultTreeModel, so listeners get
 * events. Each account added or deleted here is also added to or removed from the shared config.
 */
package webtool.mail;

import com.ellelia.app.App;
import com.ellelia.gui.ActiveNode;
import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.MailDialog;
import com.ellelia.gui.PopupUtil;
import com.ellelia.swing.TreeUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.MailingList;
import com.ellelia.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.internet.AddressException;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;

/**
 * The type of a node's user object sets its role: a String marks the root, a MailAccount marks an
 * account, and any MailMessage marks a message. An attachment is a MailMessage found one level
 * lower. The popup and delete code find an owning account by walking up from the node, one level
 * for a message and two for an attachment.
 */
public class MailTree extends com.ellelia.gui.ActiveTree {

    private static final String STR_MAIL_ACCOUNTS = WebtoolConstants.get("mail.accounts");
    private static final String STR_EXPAND_ALL = WebtoolConstants.get("expand.all");
    private static final String STR_COLLAPSE_ALL = WebtoolConstants.get("collapse.all");
    private static final String STR_ADD_ACCOUNT = WebtoolConstants.get("add.account");
    private static final String STR_PROPERTIES = WebtoolConstants.get("properties");
    private static final String STR_CHECK_MAIL = WebtoolConstants.get("check.mail");
    private static final String STR_SEND_MAIL = WebtoolConstants.get("send.mail");
    private static final String STR_CLEAR_MESSAGES = WebtoolConstants.get("clear.messages");
    private static final String STR_DELETE_ACCOUNT = WebtoolConstants.get("delete.account");
    private static final String STR_EDIT = WebtoolConstants.get("edit");
    private static final String STR_REPLY = WebtoolConstants.get("reply");
    private static final String STR_DELETE_ATTACHMENT = WebtoolConstants.get("delete.attachment");
    private static final String STR_DELETE_MESSAGE = WebtoolConstants.get("delete.message");
    private static final String STR_DELETE_ACCOUNTS = WebtoolConstants.get("delete.accounts");
    private static final String STR_DELETE_MESSAGES = WebtoolConstants.get("delete.messages");

    /**
     * JavaMail treats the folder name INBOX, in any case, as the primary folder of a store.
     */
    private static final String NL_INBOX = "INBOX";
    
	/**
	 * Accounts listed here become the tree's account nodes. Adding or deleting an account updates
	 * this object as well as the tree.
	 */
	MailConfiguration config;

	MailTree(MailConfiguration c) {
		// The root gets a plain String user object, and doPopup relies on that to offer the
		// add-account menu.
		super(new DefaultMutableTreeNode(STR_MAIL_ACCOUNTS), true);
        allowMultipleSelections();
		DefaultMutableTreeNode root = getRoot();
		config = c;
		Iterator it = c.getAccounts().iterator();
		while (it.hasNext()) {
			MailAccount account = (MailAccount) it.next();
			// Each account is refreshed before its message list is read, so the first build shows
			// the account's current stored messages.
			account.refresh();
			DefaultMutableTreeNode accountNode = new DefaultMutableTreeNode(account);
			((DefaultTreeModel)getModel()).insertNodeInto(accountNode, root, root.getChildCount());
			Iterator msgIt = account.getMessages().iterator();
			while (msgIt.hasNext()) {
				MailMessage msg = (MailMessage) msgIt.next();
				DefaultMutableTreeNode msgNode = new DefaultMutableTreeNode(msg);
				((DefaultTreeModel)getModel()).insertNodeInto(msgNode, accountNode, accountNode.getChildCount());
				// Attachment nodes sit under their message node, so an attachment's account is its
				// grandparent; later code depends on this depth.
				if (msg.hasAttachments()) {
					Iterator attIt = msg.attachments().iterator();
					while (attIt.hasNext()) {
						MailAttachment ma = (MailAttachment) attIt.next();
						DefaultMutableTreeNode atNode = new DefaultMutableTreeNode(ma);
						((DefaultTreeModel)getModel()).insertNodeInto(atNode, msgNode, msgNode.getChildCount());
					}
				}
			}
		}
        
        // The ActionEvent's source is the MouseEvent that opened the menu; its coordinates place
        // this expand/collapse menu.
        addPopupListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                MouseEvent e = (MouseEvent) ae.getSource();
                JPopupMenu menu = new JPopupMenu();
                
                JMenuItem item = new JMenuItem(STR_EXPAND_ALL);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        TreeUtil.expand(MailTree.this);
                    }});
                menu.add(item);
                
                item = new JMenuItem(STR_COLLAPSE_ALL);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        TreeUtil.collapse(MailTree.this);
                    }});
                menu.add(item);
                
                menu.show(MailTree.this, e.getX(), e.getY());
            }});
        
		// The root is expanded only when at least one account exists, so an empty tree stays
		// collapsed.
		if (root.getChildCount() > 0)
			expandPath(new TreePath(getRoot()));
		setCellRenderer(new MailTreeRenderer());
	}
	
	private DefaultMutableTreeNode getRoot() {
		return (DefaultMutableTreeNode) getModel().getRoot();
	}
	
	/**
	 * Builds a menu for the single clicked node based on its user object. Attachments enter the
	 * MailMessage branch and are told apart inside it, so the two must keep this nesting. Any
	 * other user object is only reported, and no menu appears.
	 */
	public void doPopup(Object o, MouseEvent e) {
		if (!(o instanceof DefaultMutableTreeNode))
			return;
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
		Object obj = node.getUserObject();
		JPopupMenu menu = null;
        
		if (obj instanceof String) {
			menu = new JPopupMenu();
			
			JMenuItem mi = new JMenuItem(STR_ADD_ACCOUNT);
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MailAccount account = new MailAccount();
					new MailAccountDialog(account) {
						// Runs after the dialog has filled in the new account. The account is
						// added to config before its node is appended, and it is then made visible
						// under the root.
						public void ok() {
							super.ok();
							DefaultMutableTreeNode root = getRoot();
							config.add(getAccount());
							DefaultMutableTreeNode accountNode = new DefaultMutableTreeNode(getAccount());
							((DefaultTreeModel)getModel()).insertNodeInto(accountNode, root, root.getChildCount());
							makeVisible(new TreePath(new Object[] {root, accountNode}));
						}
					};
				}
			});
			menu.add(mi);
		}
		else 
		if (obj instanceof MailAccount) {
			final MailAccount account = (MailAccount) obj;
			final DefaultMutableTreeNode accountNode = node;
			menu = new JPopupMenu();
			
			JMenuItem mi = new JMenuItem(STR_PROPERTIES);
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reloading the node after the dialog closes lets the renderer show any
					// changed account properties.
					new MailAccountDialog(account) {
						public void ok() {
							super.ok();
							((DefaultTreeModel)getModel()).reload(accountNode);
						}
					};
				}
			});
			menu.add(mi);
			
			mi = new JMenuItem(STR_CHECK_MAIL);
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Store and folder start as null so the finally block closes only what was
					// actually opened.
					Store store = null;
					Folder folder = null;
					try {
                        store = account.getStore();
                        folder = store.getFolder(NL_INBOX);
                        // If the account deletes mail from the server, the folder must open
                        // READ_WRITE so the DELETED flag can be set. Each message is flagged even
                        // when addMessage skips it as a duplicate.
                        if (account.deleteMail()) {
                            folder.open(Folder.READ_WRITE);
                            Message[] message = folder.getMessages();
                            for (int i = 0; i < message.length; i++) {
                                addMessage(accountNode, message[i]);
                                message[i].setFlag(Flags.Flag.DELETED, true);
                            }
                        }
                        else {
                            // Without server deletion the folder opens READ_ONLY, and every
                            // message stays on the server.
                            folder.open(Folder.READ_ONLY);
                            Message[] message = folder.getMessages();
                            for (int i = 0; i < message.length; i++)
                                addMessage(accountNode, message[i]);
                        }
					}
					catch (IOException ex) {
						AppLogger.logException(ex);
						AppLogger.showMessage(WebtoolConstants.get("failed.to.read.compound", ex.getMessage()), JOptionPane.ERROR_MESSAGE);
					}
					catch (MessagingException ex) {
						AppLogger.logException(ex);
						AppLogger.showMessage(WebtoolConstants.get("failed.to.read.compound", ex.getMessage()), JOptionPane.ERROR_MESSAGE);
					}
					finally {
						if (folder != null) {
							try {
								// close(true) expunges every message flagged DELETED, including
								// any flagged before an exception left the loop. In read-only mode
								// nothing is flagged, so nothing is removed.
								folder.close(true);
							}
							catch (MessagingException ex) {
								AppLogger.logException(ex);
							}
						}
						if (store != null) {
							try {
								// The store is closed after the folder, and each close failure is
								// only logged, so one failure does not stop the other close.
								store.close();
							}
							catch (MessagingException ex) {
								AppLogger.logException(ex);
							}
						}
					}
				}
			});
			// Check Mail is shown but disabled for accounts with no incoming server.
			if (!account.hasIncoming())
				mi.setEnabled(false);
			menu.add(mi);
			
			mi = new JMenuItem(STR_SEND_MAIL);
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						MailingList list = WebtoolApp.getWebtoolApp().getMailingList();
						// The send dialog uses the account's address as sender and its SMTP
						// settings. A bad address or encoding ends in the same error message.
						new MailDialog(account.getInternetAddress(), null, list, account.getSMTP());
					}
					catch (AddressException ae) {
						AppLogger.showMessage(WebtoolConstants.get("address.is.not.compound", account.getAddress()), JOptionPane.ERROR_MESSAGE);
					}
					catch (java.io.UnsupportedEncodingException ue) {
						AppLogger.showMessage(WebtoolConstants.get("address.is.not.compound", account.getAddress()), JOptionPane.ERROR_MESSAGE);
					}
				}});
			if (!account.hasOutgoing())
				mi.setEnabled(false);
			menu.add(mi);
			menu.addSeparator();
			
			// Clear Messages is offered only when the account node has children.
			if (accountNode.getChildCount() > 0) {
				mi = new JMenuItem(STR_CLEAR_MESSAGES);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Each message's stored data is deleted through the account first. The
						// tree and account list are emptied after that.
						Iterator it = account.getMessages().iterator();
						while (it.hasNext()) {
							((MailMessage)it.next()).deleteMessage(account);
						}
						// Always removing the last child means no child indexes shift while the
						// loop runs.
						while (accountNode.getChildCount() > 0) {
							DefaultMutableTreeNode child = (DefaultMutableTreeNode) accountNode.getLastChild();
							account.remove((MailMessage) child.getUserObject());
							((DefaultTreeModel)getModel()).removeNodeFromParent((MutableTreeNode) child);
						}
					}
				});
				menu.add(mi);
			}
			mi = new JMenuItem(STR_DELETE_ACCOUNT);
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Stored message data is deleted before the account leaves config and the
					// tree, while the account is still available to deleteMessage.
					Iterator it = account.getMessages().iterator();
					while (it.hasNext()) {
						((MailMessage)it.next()).deleteMessage(account);
					}
					config.remove(account);
					((DefaultTreeModel)getModel()).removeNodeFromParent(accountNode);
				}
			});
			menu.add(mi);
		}
		else 
		if (obj instanceof MailMessage) {
			MailAccount a;
			final DefaultMutableTreeNode messageNode = node;
			if (obj instanceof MailAttachment) {
				// For an attachment the owning account is the grandparent node, and for a message
				// it is the parent.
				a = (MailAccount) ((DefaultMutableTreeNode)node.getParent().getParent()).getUserObject();
			}
			else {
				a = (MailAccount) ((DefaultMutableTreeNode)node.getParent()).getUserObject();
			}
			final MailAccount account = a;
			final MailMessage msg = (MailMessage) obj;
			menu = new JPopupMenu();

			JMenuItem mi = new JMenuItem(STR_PROPERTIES);
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new MailMessageDialog(msg);
				}
			});
			menu.add(mi);
			
			mi = new JMenuItem(STR_EDIT);
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The editor is chosen from the message's MIME type. If no editor is found, or
					// the node yields no ToolUsable, nothing is opened, and the second case is
					// reported through firewall.
					MIMEManager manager = (MIMEManager) AppFeatureProvider.getAppFeature(MIMEManager.class);
					MIMEType type = manager.getType(msg.getType());
					Tool step = manager.getBestEditor(type);
					try {
						Usable usable = createUsable(messageNode);
						if (usable instanceof ToolUsable) {
							if (step != null)
								step.apply((ToolUsable) usable, null, App.getAppContext());
						}
						else {
							AppLogger.firewall("");
						}
					}
					catch (InterruptedException ex) {
					}
				}
			});
			// For file-backed messages, Edit is disabled when the account has no file for the
			// message or the file is missing.
			if (msg.isFile()) {
				File f = msg.getFile(account);
				if (f == null || !f.exists())
					mi.setEnabled(false);
			}
			menu.add(mi);
			
			// Reply is offered only for whole messages, not attachments.
			if (!(msg instanceof MailAttachment)) {
				mi = new JMenuItem(STR_REPLY);
				mi.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						try {
							MailingList list = WebtoolApp.getWebtoolApp().getMailingList();
							// The subject is prefixed from the re.compound text, and the reply
							// goes to the original sender. Both are set before go() is called.
							MailDialog dialog = new MailDialog(account.getInternetAddress(), null, list, account.getSMTP(), null, false);
							dialog.setSubject(WebtoolConstants.get("re.compound", msg.getSubject()));
							dialog.setMailTo(msg.getFrom());
							dialog.go();
						}
						catch (AddressException ae) {
							AppLogger.showMessage(WebtoolConstants.get("address.is.not.compound", account.getAddress()), JOptionPane.ERROR_MESSAGE);
						}
						catch (java.io.UnsupportedEncodingException ue) {
							AppLogger.showMessage(WebtoolConstants.get("address.is.not.compound", account.getAddress()), JOptionPane.ERROR_MESSAGE);
						}
					}});
				menu.add(mi);
			}
			
			if (msg instanceof MailAttachment) {
				mi = new JMenuItem(STR_DELETE_ATTACHMENT);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						msg.deleteMessage(account);
						// The attachment's data is deleted, then it is removed from its parent
						// message object, and then its node is removed.
						MailMessage m = (MailMessage) ((DefaultMutableTreeNode)messageNode.getParent()).getUserObject();
						m.remove((MailAttachment) msg);
						((DefaultTreeModel)getModel()).removeNodeFromParent(messageNode);
					}
				});
				menu.add(mi);
			}
			else {
				mi = new JMenuItem(STR_DELETE_MESSAGE);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						msg.deleteMessage(account);
						account.remove(msg);
						((DefaultTreeModel)getModel()).removeNodeFromParent(messageNode);
					}
				});
				menu.add(mi);
			}
		}
		else {
			// A node whose user object is none of the expected types is reported, and no menu is
			// shown.
			AppLogger.firewall(Util.debugString(obj));
		}
		if (menu != null)
			PopupUtil.show(menu, this, e.getX(), e.getY());
	}

	/**
	 * Adds one fetched message to an account unless the account already holds a message with the
	 * same sent time. A missing sent date counts as 0, so among several undated messages only the
	 * first is added. For example, two messages both sent at 1000 ms give one stored message. A
	 * new message is stored in the account, appended to the tree and made visible, and its
	 * attachments are added as child nodes.
	 */
	void addMessage(DefaultMutableTreeNode accountNode, Message raw) throws MessagingException, IOException {
		MailAccount account = (MailAccount) accountNode.getUserObject();
		long time = raw.getSentDate() == null ? 0 : raw.getSentDate().getTime();
		Iterator it = account.getMessages().iterator();
		while (it.hasNext()) {
			MailMessage mm = (MailMessage) it.next();
			if (mm.getSent() == time)
				return;
		}
		MailMessage msg = new MailMessage(account, raw);
		account.add(msg);
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(msg);
		((DefaultTreeModel)getModel()).insertNodeInto(newNode, accountNode, accountNode.getChildCount());
		// The path starts at the account node's parent, the root, so the new message node is
		// scrolled into view.
		makeVisible(new TreePath(new Object[] {accountNode.getParent(), accountNode, newNode}));
		if (msg.hasAttachments()) {
			it = msg.attachments().iterator();
			while (it.hasNext()) {
				MailAttachment a = (MailAttachment) it.next();
				((DefaultTreeModel)getModel()).insertNodeInto(new DefaultMutableTreeNode(a), newNode, newNode.getChildCount());
			}
		}
	}
    
    /**
     * Builds the object behind a message or attachment node. A file-backed message becomes an
     * ActiveMessage2, which also needs the account to find its file. A message with in-memory
     * content becomes an ActiveMessage. The root, account nodes, anything other than a node, and
     * messages with null content all give null.
     */
    protected Object createActiveUsable(Object o) {
        if (o instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
            Object value = node.getUserObject();
            if (value instanceof MailAttachment) {
                MailAccount account = (MailAccount) ((DefaultMutableTreeNode)node.getParent().getParent()).getUserObject();
                MailMessage msg = (MailMessage) value;
                if (msg.isFile())
                    return new ActiveMessage2(account, msg);
                else {
                    String content = msg.getContent();
                    if (content != null)
                        return new ActiveMessage(msg);
                }
            }
            else
            if (value instanceof MailMessage) {
                MailAccount account = (MailAccount) ((DefaultMutableTreeNode)node.getParent()).getUserObject();
                MailMessage msg = (MailMessage) value;
                if (msg.isFile())
                    return new ActiveMessage2(account, msg);
                else {
                    String content = msg.getContent();
                    if (content != null) 
                        return new ActiveMessage(msg);
                }
            }
        }
        return null;
    }
    
    /**
     * Both this method and createUsable cast the same result, so any object returned there must
     * fit both types. A null result passes through unchanged.
     */
    protected ActiveNode createActiveNode(Object o) {
        return (ActiveNode) createActiveUsable(o);
    }
    
    protected com.ellelia.tool.Usable createUsable(Object o) {
        return (com.ellelia.tool.Usable) createActiveUsable(o);
    }
    
    /**
     * Counts the selected nodes by kind. A menu appears only when the selection holds nothing but
     * accounts or nothing but messages, and attachments count as messages. For example, two
     * accounts plus one message gives no menu, and so does any selection that includes the root.
     */
    protected void doMultiPopup(ActiveTree tree, MouseEvent e) {
        final TreePath[] paths = tree.getSelectionPaths();
        final DefaultMutableTreeNode[] hits = new DefaultMutableTreeNode[paths.length];
        int nTop = 0;
        int nAccounts = 0;
        int nMessages = 0;
        for (int i = 0; i < paths.length; i++) {
            Object obj = paths[i].getLastPathComponent();
            hits[i]  = (DefaultMutableTreeNode) obj;
            Object value = hits[i].getUserObject();
            if (value instanceof String)
                nTop++;
            else
            if (value instanceof MailAccount)
                nAccounts++;
            else
            if (value instanceof MailMessage)
                nMessages++;
            else
                AppLogger.firewall(Util.debugString(hits[i]));
        }
        JPopupMenu menu = null;
        if (nTop == 0 && nAccounts > 0 && nMessages == 0) {
            menu = new JPopupMenu();
            JMenuItem mi = new JMenuItem(STR_DELETE_ACCOUNTS);
            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Each selected account is deleted in turn, in selection order.
                    for (int i = 0; i < hits.length; i++)
                        deleteAccount(hits[i]);
                }
            });
            menu.add(mi);
        }
        if (nTop == 0 && nAccounts == 0 && nMessages > 0) {
            menu = new JPopupMenu();
            JMenuItem mi = new JMenuItem(STR_DELETE_MESSAGES);
            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Messages are deleted in selection order. A message may come before one of
                    // its own attachments, which deleteMessage handles.
                    for (int i = 0; i < hits.length; i++)
                        deleteMessage(hits[i]);
                }
            });
            menu.add(mi);
        }
        if (menu != null)
            PopupUtil.show(menu, this, e.getX(), e.getY());
    }
    
    private void deleteAccount(DefaultMutableTreeNode node) {
        final MailAccount account = (MailAccount) node.getUserObject();
        Iterator it = account.getMessages().iterator();
        while (it.hasNext()) {
            ((MailMessage)it.next()).deleteMessage(account);
        }
        // The account is removed from config only after its messages' data has been deleted.
        config.remove(account);
        ((DefaultTreeModel)getModel()).removeNodeFromParent(node);
    }
    
    private void deleteMessage(DefaultMutableTreeNode node) {
        final MailMessage msg = (MailMessage) node.getUserObject();
        // When a message node is removed earlier in the same loop, its subtree stays attached to
        // it. The attachment's parent is still the message node, but that node's parent is now
        // null, so the attachment is skipped.
        if (msg instanceof MailAttachment) {
            if (node.getParent().getParent() == null)
                return; // the parent message has already been removed from the tree
            MailMessage m = (MailMessage) ((DefaultMutableTreeNode)node.getParent()).getUserObject();
            MailAccount account = (MailAccount) ((DefaultMutableTreeNode)node.getParent().getParent()).getUserObject();
            msg.deleteMessage(account);
            m.remove((MailAttachment) msg);
            ((DefaultTreeModel)getModel()).removeNodeFromParent(node);
        }
        else {
            // A whole message's account is its direct parent node. Its data is deleted, then the
            // message is removed from the account and its node from the tree.
            MailAccount account = (MailAccount) ((DefaultMutableTreeNode)node.getParent()).getUserObject();
            msg.deleteMessage(account);
            account.remove(msg);
            ((DefaultTreeModel)getModel()).removeNodeFromParent(node);
        }
    }
}

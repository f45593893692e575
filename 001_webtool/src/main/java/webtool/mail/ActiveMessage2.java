/*
 * Exposes a file-backed mail message as a tree node, a data provider and a tool input. Streams and
 * readers are opened on the file the message resolves for its account, each call opening a new one
 * that the caller must close. The tree callbacks do nothing, and the identifier and label are both
 * the message's string form.
 */
package webtool.mail;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.gui.ActiveNode;
import com.ellelia.tool.IBatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.UnreachableCodeException;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.swing.event.TreeSelectionEvent;

import webtool.mime.MIMEType;
import webtool.site.NamedReference;
import webtool.site.WebItemReference;
import webtool.tool.DataInputWrapper;
import webtool.tool.DataProvider;

public class ActiveMessage2 implements ActiveNode, DataProvider, ToolUsable {

	MailAccount	account;
	MailMessage msg;

	ActiveMessage2(MailAccount account, MailMessage msg) {
		this.account = account;
		this.msg = msg;
		// Only file-backed messages are accepted, since both stream methods read the message's
		// file; any other message makes the constructor throw.
		if(!msg.isFile()) throw new UnreachableCodeException();
	}

	public void doSelect(TreeSelectionEvent e) {}
	public void doActivate() {}
	public void doPopup(Component invoker,MouseEvent e) {}
	public String toString() { return msg.toString(); }

	// *** DataProvider Interface ***
	public String getIdentifier() {
		return msg.toString();
	}
	public InputStream getInputStream(IBatchContext batchContext) throws IOException {
		File file = msg.getFile(account);
		// A null file is reported as an IOException rather than being passed to the
		// FileInputStream constructor.
		if(file == null) throw new IOException("Unable to get file for account");
		return new FileInputStream(file);
	}
	public Reader getReader(IBatchContext batchContext) throws IOException {
		File file = msg.getFile(account);
		if(file == null) throw new IOException("Unable to get file for account");
		return new FileReader(file);
	}
	/**
	 * The requested class is ignored; this object itself is returned for any argument.
	 */
	public Object getSpecific(Class<?> theClass) {return this;}
	public MIMEType getType() {
		return msg.getMIMEType();
	}
	public boolean setFileAliasing(boolean arg) {
		return false; // not changed
	}
	public Object getSpecific() {
		return this;
	}
	public String getKeyValue(char key) {
		return null;
	}
	public WebItemReference getReference() {
		return new NamedReference(this);
	}
	public IToolInput getToolInput() {
		return new DataInputWrapper(this);
	}

}

package webtool.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;

import webtool.mime.MIMEType;
import webtool.traffic.Message;

/**
 * Represents the expected Message.
 */
public abstract class AbstractExpectedMessage implements Branch {

	private static final int VERSION = 1;
	
	private Message _message;
	private boolean _saveExpectedMessage;

	/**
	 * Transient, so it is not stored; every instance, including one built by readFrom, starts as
	 * true.
	 */
	private transient boolean _isEstimated = true;
	private transient Branch _parentBranch;
	
	/**
	 * readFrom creates instances reflectively through the concrete subclass's no-argument
	 * constructor, so every subclass needs one it can reach.
	 */
	protected AbstractExpectedMessage()
	{
		super();
		_saveExpectedMessage = false;
	}

	public AbstractExpectedMessage(Message message) {
		this();
		_message = message;
	}

	public AbstractExpectedMessage(Branch parentBranch) {
		this();
		_parentBranch = parentBranch;
	}
	
	protected abstract MIMEType getMimeType();

	/** Initialize the message.  */
	public void initMessage()
	{
		// Resets to an empty, editable message without headers, using the subclass's MIME type.
		_message = new Message(0, 1);
		_message.setContent("");
		_message.setEditable(true);
		_message.setHeadersAvailable(false);
		_message.setMimeType(getMimeType());
		_message.setSelectedViewIndex(-1);
		_message.setShowTreeOnly(true);
	}
	
	public Branch getParentBranch() 
	{
		return _parentBranch;
	}
	
	/**
	 * @return <code>true</code> if this message has some content; otherwise <code>false</code>
	 */
	public boolean hasContent()
	{
		// Delegates to _message without a null check, so _message must already be set by a
		// constructor, initMessage, setMessage or readExternal.
		return _message.hasContent();
	}
	
	/**
	 * @return The content of the message.
	 */
	public String getContent()
	{
		return _message.getStringContent();
	}
	
	/**
	 * Sets the <code>String</code> content of the message.
	 * @param content The new message content.  Can be <code>null</code> to remove the content.
	 */
	public void setContent(String content)
	{
		_message.setContent(content);
	}

	
	/**
	 * Returns the message.
	 * @return The message.
	 */
	public Message getMessage() {
		return _message;
	}

	/**
	 * Sets the message.
	 * @param message The new message.
	 */
	public void setMessage(Message message) {
		_message = message;
	}

	/**
	 * Set the type for this message.
	 * @param type The new message type.
	 */
	public void setMessageType(int type)
	{
		_message.setType(type);
	}
	
	/**
	 * Returns whether the expected message should be saved.
	 * @return <code>true</code> if the expected message should be saved; <code>false</code> otherwise.
	 */
	public boolean getSaveExpectedMessage()
	{
		return _saveExpectedMessage;
	}
	
	/**
	 * Sets whether the expected message should be saved.
	 * @param saveExpectedMessage Whether the expected message should be saved
	 */
	public void setSaveExpectedMessage(boolean saveExpectedMessage)
	{
		_saveExpectedMessage = saveExpectedMessage;
	}
	
	/**
	 * Returns whether this expected message has been created through automated means.
	 * @return whether this expected message has been created through automated means.
	 */
	public boolean isEstimated(){
		return _isEstimated;
	}
	
	/**
	 * Sets whether this expected message has been created through automated means.
	 * @param isEstimated whether this expected message has been created through automated means
	 */
	public void setIsEstimated(boolean isEstimated){
		_isEstimated = isEstimated;
	}
	
	/**
	 * Sets the text of the expected message.
	 * @param text the text to set
	 * @return true if the text was changed, false otherwise
	 */
	public boolean setMessageText(String text) {
		Message message = getMessage();

		// Null or whitespace-only text is rejected and leaves the content unchanged.
		if (text == null || text.trim().length() == 0)
		{
			return false;
		}
		
		if (StringUtil.equals(message.getStringContent(), text))
		{
			return false;
		}

		if (!hasContent())
		{
			message.setSelectedViewIndex(1);
			message.setSelectedViewIndex(-1);
		}

		message.setContent(text);
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof AbstractExpectedMessage)) {
			return false;
		}
		AbstractExpectedMessage other = (AbstractExpectedMessage) obj;
		
		if (	Util.equals(_message, other._message) &&
				_saveExpectedMessage == other._saveExpectedMessage) {
			return true;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() 
	{
		// Uses the same two fields that equals compares, keeping the two methods consistent.
		int ret = 0;
		if (_message != null) {
			ret += _message.hashCode();
		}
		if (_saveExpectedMessage) {
			ret++;
		}
		return ret;
	}

	/* ----------------------------------------------------------- 
	 * Serialization
	 * ----------------------------------------------------------- */
	/**
	 * @param out The output.
	 * @throws IOException
	 */
	public void writeOn(SerializationOutput out) throws IOException {

		// writeOn writes an int version and the class name, and writeExternal then writes its own
		// byte version; readFrom and readExternal read them back in that order.
		out.startClass(this);
		out.writeIntVersion(VERSION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	
	/**
	 * @param out The output.
	 * @throws IOException
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		
		out.writeByteVersion(VERSION);
		out.writeBoolean(_saveExpectedMessage, "saveExpectedMessage");
		// The flag is written even when saving is off; the message body follows only when saving
		// is on and the message is non-null.
		out.writeBoolean((_message != null), "message");
		if(_saveExpectedMessage == true){
			if (_message != null) 
			{
				_message.writeOn(out);
			}
		}
	}

	/**
	 * @param in The input.
	 * @param parent the parent branch
	 * @return the new message.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static AbstractExpectedMessage readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
		
		in.startClass();
		int tver = in.readIntVersion();
		if (tver != VERSION) {
			throw new UnsupportedVersion(tver);
		}
    	String name = in.readClassName();
    	AbstractExpectedMessage message;
    	try {
			// The stored class name selects the concrete subclass; an unknown name surfaces as
			// ClassNotFoundException.
			Class<?> messageContainerClass = Class.forName(name);
			message = (AbstractExpectedMessage)messageContainerClass.newInstance();
			// The parent is set before readExternal, so it is already available when
			// Message.readFrom receives this object as its branch.
			message._parentBranch = parent;
		}
    	catch (InstantiationException ie) {throw new IOException(ie.getMessage());}
    	catch (IllegalAccessException ae) {throw new IOException(ae.getMessage());}
	
		message.readExternal(in);
		in.endClass();
		return message;
	}

	/**
	 * @param in The input.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		
		byte version = in.readByteVersion();
		if( (version < 1) || (version > 1) )
		{
			throw new UnsupportedVersion(version);
		}
		
		switch (version) {
		case 1:
			_saveExpectedMessage = in.readBoolean("saveExpectedMessage");
			boolean hasMessage = in.readBoolean("message"); 
			// Unless the message was both present and saved, it is reset to empty, so unsaved
			// expected content comes back empty after a read.
			if(hasMessage == true && _saveExpectedMessage == true){
				_message = Message.readFrom(in, this);
			}
			else{
				initMessage();
			}
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	
}

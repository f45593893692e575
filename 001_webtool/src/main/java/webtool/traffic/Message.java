/*
 * Holds one captured HTTP message (type, endpoint, header text, content bytes, MIME type and edit
 * flags) as a node in a branch tree. View preferences such as showing headers, showing leaf nodes
 * and the selected view index are read from and written to the Invocation found through
 * parentBranch when there is one; otherwise they live in transient local fields. Persistence goes
 * through writeOn and readFrom, which wrap writeExternal and readExternal: an outer version-1
 * header and the concrete class name, then the field data in format VERSION. getDescription and
 * getShortDescription build labels from the type and size.
 */
package webtool.traffic;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.Base64;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEType;

public class Message implements ControlFactory, RelocatableBranch, Serializable {

	private static final String STR_REQUEST = WebtoolConstants.get("request");
	private static final String STR_RESPONSE = WebtoolConstants.get("response");
	private static final String STR_UNKNOWN_CONTENT_TYPE = WebtoolConstants.get("unknown.content.type");

	/**
	 * Inner format version written by writeExternal; readExternal accepts 1 through this value, so
	 * raising it needs a matching new top case in the readExternal switch.
	 */
	private static final byte VERSION = 5;

	public static final int TYPE_WHATEVER = 0;
	public static final int TYPE_REQUEST = 1;
	public static final int TYPE_RESPONSE = 2;

	// When the view is picked automatically, content that is empty or larger than this uses view index 0.
	private static final int AUTOMATIC_INDEX_CONTENT_LENGTH = 10000;

	/**
	 * Groups thousands and keeps at most one decimal, so 1536/1024 formats as "1.5" and 2048
	 * formats as "2,048".
	 */
	private static final DecimalFormat SIZE_NUMBER_FORMAT = new DecimalFormat("#,###.#");
	private static final String NL_MB = "MB";
	private static final String NL_KB = "KB";
	private static final String NL_BYTES = "Bytes";

	private int type = TYPE_WHATEVER;
	private String endpoint;
	private String httpHeader;
	private ByteStringWrapper content = new ByteStringWrapper(new byte[0], null);
	private MIMEType mime;
	private boolean editable = false;
	private boolean headersAvailable = true;
	/**
	 * A value of -1 means unset, so getContentSize falls back to the real byte length; any value
	 * of 0 or more overrides it. Both setContent overloads reset it to -1.
	 */
	private int alternateContentLength = -1;

	// View features
	private transient boolean automaticView = false;
	/**
	 * These view fields are transient and are not written by writeExternal, so they restart at
	 * their defaults after readFrom. The show flags are only consulted when no Invocation ancestor
	 * exists.
	 */
	private transient boolean showHeaders = false;
	private transient boolean showLeafNodes = false;
	private transient int lastSelectedViewIndex = 0;
	private transient boolean showTreeOnly = false;

	private transient String extraDescription;
	/**
	 * Set by the constructor, readFrom or setParentBranch; getInvocation starts its lookup here.
	 */
	private transient Branch parentBranch;

	public Message() {
		parentBranch = null;
	}

	public Message(int type) {
		this(type, 0);
	}

	public Message(int type, int selectIndex) {
		this(type, selectIndex, null);
	}

	public Message(int type, int selectIndex, Invocation invocation) {
		parentBranch = invocation;
		setSelectedViewIndex(selectIndex);
		this.type = type;

		// Request and response messages copy their own flags. Any other type turns a flag on if
		// either the request or the response setting is on.
		if (invocation != null) {
			switch (type) {
			case TYPE_REQUEST:
				showHeaders = invocation.getShowRequestHeaders();
				showLeafNodes = invocation.getShowRequestLeafNodes();
				break;

			case TYPE_RESPONSE:
				showHeaders = invocation.getShowResponseHeaders();
				showLeafNodes = invocation.getShowResponseLeafNodes();
				break;

			default:
				showHeaders = invocation.getShowResponseHeaders() || invocation.getShowRequestHeaders();
				showLeafNodes = invocation.getShowResponseLeafNodes() || invocation.getShowRequestLeafNodes();
				break;
			}
		}
	}

	/**
	 * Gets the type of this message. Is one of {@link #TYPE_WHATEVER}, {@link #TYPE_REQUEST}, or {@link #TYPE_RESPONSE}.
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Sets the type of this message. Should be one of {@link #TYPE_WHATEVER}, {@link #TYPE_REQUEST}, or {@link #TYPE_RESPONSE}.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Gets the type of message this is, as well as how large it is.
	 */
	public String getDescription() {
		// Example: a request of 2048 bytes gives the request label followed by ": 2 KB (2,048
		// Bytes)".
		StringBuilder description = new StringBuilder();

		switch (type) {
		case TYPE_WHATEVER:
			break;

		case TYPE_REQUEST:
			description.append(STR_REQUEST);
			break;

		case TYPE_RESPONSE:
			description.append(STR_RESPONSE);
			break;

		default:
			description.append(STR_UNKNOWN_CONTENT_TYPE);
		}

		// TYPE_WHATEVER gets neither a label nor a size, so the result may be only the extra
		// description or an empty string.
		if (type != TYPE_WHATEVER) {
			description.append(getSizeString());
		}

		// A blank or whitespace-only extra description is skipped, along with its nine-space
		// separator.
		if (extraDescription != null && extraDescription.trim().length() > 0) {
			description.append("         ");
			description.append(extraDescription);
		}

		return description.toString();
	}

	public String getShortDescription() {
		String ret = ""; //$NON-NLS-1$

		switch (type) {
		case TYPE_WHATEVER:
			break;
		case TYPE_REQUEST:
			ret = STR_REQUEST;
			break;
		case TYPE_RESPONSE:
			ret = STR_RESPONSE;
			break;
		default:
			ret = STR_UNKNOWN_CONTENT_TYPE;
		}

		return ret;
	}

	/**
	 * Gets a brief string indicating how large this message is.
	 */
	private String getSizeString() {
		// Returns an empty string for a size below 1. Below 1024 only the byte count appears, e.g.
		// 500 gives ": (500 Bytes)". 1,572,864 gives ": 1.5 MB (1,572,864 Bytes)".
		int size = getContentSize();

		if (size < 1) {
			return ""; //$NON-NLS-1$
		}

		int kb = 1024;
		int mb = 1024 * kb;
		// Formatted before any scaling, so the exact byte count is always appended in parentheses.
		String byteSize = SIZE_NUMBER_FORMAT.format(size);

		StringBuilder sb = new StringBuilder(": "); //$NON-NLS-1$

		if (size >= mb) {
			sb.append(SIZE_NUMBER_FORMAT.format(size / (1024f * 1024f)));
			sb.append(" "); //$NON-NLS-1$
			sb.append(NL_MB);
		} else if (size >= kb) {
			sb.append(SIZE_NUMBER_FORMAT.format(size / 1024.0f));
			sb.append(" "); //$NON-NLS-1$
			sb.append(NL_KB);
		}

		sb.append(" ("); //$NON-NLS-1$
		sb.append(byteSize);
		sb.append(" "); //$NON-NLS-1$
		sb.append(NL_BYTES);
		sb.append(")"); //$NON-NLS-1$

		return sb.toString();
	}

	/**
	 * Gets the header for this message.
	 */
	public String getHeader() {
		return httpHeader;
	}

	/**
	 * Sets the header for this message.
	 */
	public void setHeader(String httpHeader) {
		this.httpHeader = httpHeader;
	}

	/**
	 * Gets the content of this message, if any.
	 */
	public ByteStringWrapper getContent() {
		return content;
	}

	public String getStringContent() {
		return content.toString();
	}

	/**
	 * Sets the content of this message. If set to null, the content will be empty.
	 */
	public void setContent(ByteStringWrapper content) {
		// Null becomes an empty wrapper, so content is never null; hasContent, getStringContent,
		// equals and writeExternal dereference it without checks.
		this.content = (content != null) ? content : new ByteStringWrapper(new byte[0], null);
		this.alternateContentLength = -1;
	}

	public void setContent(String content) {
		this.content = new ByteStringWrapper((content != null) ? content : "", null);
		this.alternateContentLength = -1;
	}

	public boolean hasContent() {
		return content.hasContent();
	}

	/**
	 * Gets the URL this message was sent to, if applicable.
	 */
	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setAlternateContentLength(int size) {
		this.alternateContentLength = size;
	}

	public int getContentSize() {
		// An override of 0 reports 0 even when content is present.
		return (alternateContentLength > -1) ? alternateContentLength : content.getByteLength();
	}

	public boolean getShowHeaders() {
		// When an Invocation ancestor exists, its per-type flag wins and the local field is
		// ignored. Messages of any other type report true if either flag is set.
		Invocation invocation = getInvocation();

		if (invocation != null) {
			switch (type) {
			case TYPE_REQUEST:
				return invocation.getShowRequestHeaders();

			case TYPE_RESPONSE:
				return invocation.getShowResponseHeaders();

			default:
				return (invocation.getShowResponseHeaders() || invocation.getShowRequestHeaders());
			}
		}

		return showHeaders;
	}

	public void setShowHeaders(boolean show) {
		// The local field is always updated, so the value still applies if the message later has
		// no Invocation. For other types, both the request and response flags are set.
		showHeaders = show;
		Invocation invocation = getInvocation();

		if (invocation != null) {
			switch (type) {
			case TYPE_REQUEST:
				invocation.setShowRequestHeaders(show);
				break;

			case TYPE_RESPONSE:
				invocation.setShowResponseHeaders(show);
				break;

			default:
				invocation.setShowResponseHeaders(show);
				invocation.setShowRequestHeaders(show);
				break;
			}
		}
	}

	public boolean getShowLeafNodes() {
		Invocation invocation = getInvocation();

		if (invocation != null) {
			switch (type) {
			case TYPE_REQUEST:
				return invocation.getShowRequestLeafNodes();

			case TYPE_RESPONSE:
				return invocation.getShowResponseLeafNodes();

			default:
				return (invocation.getShowResponseLeafNodes() || invocation.getShowRequestLeafNodes());
			}
		}

		return showLeafNodes;
	}

	/**
	 * Mirrors setShowHeaders for the leaf-node flag.
	 */
	public void setShowLeafNodes(boolean showOnlyLeafNodes) {
		showLeafNodes = showOnlyLeafNodes;
		Invocation invocation = getInvocation();

		if (invocation != null) {
			switch (type) {
			case TYPE_REQUEST:
				invocation.setShowRequestLeafNodes(showOnlyLeafNodes);
				break;

			case TYPE_RESPONSE:
				invocation.setShowResponseLeafNodes(showOnlyLeafNodes);
				break;

			default:
				invocation.setShowResponseLeafNodes(showOnlyLeafNodes);
				invocation.setShowRequestLeafNodes(showOnlyLeafNodes);
				break;
			}
		}
	}

	// ControlFactory
	@Override
	public Component createControl() {
		return new MessageControl(this);
	}

	public int getSelectedViewIndex() {
		// In automatic mode, empty content or content over 10000 bytes forces index 0 before any
		// stored index is consulted. Otherwise lookup proceeds as if the mode were off.
		if (automaticView && (!content.hasContent() || content.getByteLength() > AUTOMATIC_INDEX_CONTENT_LENGTH)) {
			return 0;
		}

		Invocation invocation = getInvocation();

		if (invocation != null) {
			switch (type) {
			case TYPE_REQUEST: {
				// No break here: a negative stored request index falls through to the response
				// index. The response index is then checked again after the switch, and finally
				// the local field is used.
				int index = invocation.getLastSelectedRequestViewIndex();

				if (index >= 0) {
					return index;
				}
			}
			case TYPE_RESPONSE: {
				int index = invocation.getLastSelectedResponseViewIndex();

				if (index >= 0) {
					return index;
				}
				break;
			}
			default:
				break;
			}

			// Reached for TYPE_WHATEVER and for messages with no stored index, so untyped messages
			// follow the response index.
			int index = invocation.getLastSelectedResponseViewIndex();

			if (index >= 0) {
				return index;
			}
		}

		return lastSelectedViewIndex;
	}

	/**
	 * Sets the last index into the messagecontrol's tabbed pane that the view has selected.
	 *
	 * @param index The index of the tab the message should view. If set to -1, picks automatically.
	 */
	public void setSelectedViewIndex(int index) {
		// -1 only enables automatic mode and leaves the stored index untouched. Other negative
		// values are stored as given.
		if (index == -1) {
			automaticView = true;
		} else {
			automaticView = false;
			lastSelectedViewIndex = index;

			Invocation invocation = getInvocation();

			if (invocation != null) {
				// For TYPE_WHATEVER the index is kept only in the local field.
				switch (type) {
				case TYPE_REQUEST:
					invocation.setLastSelectedRequestViewIndex(index);
					break;

				case TYPE_RESPONSE:
					invocation.setLastSelectedResponseViewIndex(index);
					break;

				default:
					break;
				}
			}
		}
	}

	public MIMEType getMimeType() {
		return mime;
	}

	public void setMimeType(MIMEType type) {
		this.mime = type;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean getEditable() {
		return editable;
	}

	public void setHeadersAvailable(boolean headersAvailable) {
		this.headersAvailable = headersAvailable;
	}

	public boolean getHeadersAvailable() {
		return headersAvailable;
	}

	public void setShowTreeOnly(boolean show) {
		showTreeOnly = show;
	}

	public boolean getShowTreeOnly() {
		return showTreeOnly;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof Message) {
			Message other = (Message) obj;

			// Equality ignores endpoint, alternateContentLength, the parent branch and all view
			// fields.
			return (type == other.type && StringUtil.equals(httpHeader, other.httpHeader) && content.equals(other.content)
					&& (mime == null ? other.mime == null : mime.equals(other.mime)) && editable == other.editable
					&& headersAvailable == other.headersAvailable);
		}

		return false;
	}

	public static Message readFrom(SerializationInput in, Branch branch) throws IOException, ClassNotFoundException {
		// The outer wrapper version must be exactly 1. The stored class name is instantiated
		// reflectively, so the class needs an accessible no-argument constructor and subclasses
		// round-trip as themselves. Reflection failures become IOException, while
		// ClassNotFoundException propagates.
		in.startClass();

		int version = in.readByteVersion();

		if (version != 1) {
			throw new UnsupportedVersion(version);
		}

		String name = in.readClassName();
		Message msg;

		try {
			Class<?> cls = Class.forName(name);

			msg = (Message) cls.newInstance();
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}

		// The parent is assigned before readExternal, so the branch link is already in place while
		// fields are read.
		msg.parentBranch = branch;
		msg.readExternal(in);
		in.endClass();

		return msg;
	}

	/**
	 * Writes in the same order readFrom reads: class marker, wrapper version 1, class name, then
	 * the fields.
	 */
	public final void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeByteVersion(1);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		// Field order must match readExternal: the version-5 fields newest first, then type,
		// header and the MIME flag.
		out.writeByteVersion(VERSION);
		out.writeString(content.getCharacterEncoding(), "contentEncoding");
		// Bytes are Base64-encoded, and the character encoding is stored separately, so reading
		// rebuilds the same bytes and encoding.
		out.writeLongString(Base64.encode(content.getBytes()), "content");
		out.writeInt(alternateContentLength, "alternateContentLength", -1);
		FileUtil.writeUTF(out, endpoint, "endpoint");
		out.writeBoolean(editable, "editable");
		out.writeBoolean(headersAvailable, "headersAvailable", true);
		out.writeInt(type, "type");
		FileUtil.writeUTF(out, httpHeader, "httpHeader");

		if (mime == null) {
			out.writeBoolean(false, "mimeType");
		} else {
			out.writeBoolean(true, "mimeType");
			mime.writeOn(out);
		}
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		byte version = in.readByteVersion();

		if (version < 1 || version > VERSION) {
			throw new UnsupportedVersion(version);
		}

		// Cases fall through, so a version reads every field added in it and in the versions
		// below. For example, version 3 reads endpoint, editable and headersAvailable, and
		// alternateContentLength keeps its -1 default.
		switch (version) {
		case 5: {
			String encoding = in.readString("contentEncoding");
			String base64 = in.readLongString("content");

			content = new ByteStringWrapper(Base64.decode(base64), encoding);
		}
		case 4:
			alternateContentLength = in.readInt("alternateContentLength", -1);
		case 3:
			endpoint = FileUtil.readUTF(in, "endpoint");
		case 2:
			editable = in.readBoolean("editable");
			headersAvailable = in.readBoolean("headersAvailable", true);
		case 1:
			// nothing to do
		}

		type = in.readInt("type");
		httpHeader = FileUtil.readUTF(in, "httpHeader");

		// Before version 5, content was stored after the header as a plain long string with no
		// encoding.
		if (version < 5) {
			content = new ByteStringWrapper(in.readLongString("content"), null);
		}

		// The MIME type is read only when the flag is true; otherwise it stays at its default.
		if (in.readBoolean("mimeType")) {
			mime = MIMEType.readFrom(in);
		}
	}

	public void setExtraDescription(String extraDescription) {
		this.extraDescription = extraDescription;
	}

	private Invocation getInvocation() {
		// May return null, and every caller checks for that before using the Invocation.
		return (Invocation) BranchUtil.getBranch(parentBranch, Invocation.class);
	}

	@Override
	public Branch getParentBranch() {
		return parentBranch;
	}

	@Override
	public void setParentBranch(Branch parent) {
		this.parentBranch = parent;
	}
}

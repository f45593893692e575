/*
 * Holds a requirement reference (an id, a URL and a type tag) and moves it to and from a versioned
 * binary stream and a small XML element. writeOn writes an outer wrapper, an int version of 1 and
 * the class name, then hands off to writeExternal. readFrom reads the same wrapper, creates the
 * object by reflection and fills it through readExternal. Inner byte version 2 adds the type
 * field. Equality and hashing use all three fields.
 */
package com.ellelia.grs;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;

public class RequirementProperty {

	/**
	 * Inner version written by writeExternal; readExternal accepts anything from 1 up to this
	 * value.
	 */
	private static final int VERSION = 2;
	private static final String XML_ID_START = "<ID";
	private static final String XML_URL_ATTR = " url=\"";
	private static final String XML_ID_END = "</ID>";
	/**
	 * readFrom swaps this name for CLASS_NAME, so streams recorded under the older package still
	 * load.
	 */
	private static final String LEGACY_CLASS_NAME = "webtool.test.grs.RequirementProperty";
	private static final String CLASS_NAME = "com.ellelia.grs.RequirementProperty";
	
	private String _id;
	private String _url;

	private static final String PR_TAG = "@pr";
	private static final String FR_TAG = "@fr";
	private static final String REQ_TAG = "@req";
	private static final String TASK_TAG = "@task";
	private static final String ASSET_TAG = "@asset";
	
	public static final String TYPE_PR = PR_TAG;
	public static final String TYPE_FR = FR_TAG;
	public static final String TYPE_REQ = REQ_TAG;
	public static final String TYPE_TASK = TASK_TAG;
	public static final String TYPE_ASSET = ASSET_TAG;
	
	private static final String DEFAULT_REQUIREMENT_TYPE = TYPE_PR;
	
	private String _type = DEFAULT_REQUIREMENT_TYPE;
	
	
	/**
	 * readFrom needs this no-arg constructor for newInstance; id and URL stay null until set or
	 * read.
	 */
	public RequirementProperty() {
		super();
	}

	public RequirementProperty(String id) {
		// Uses an empty URL, so writeXML leaves out the url attribute.
		this(id, "");
	}
	
	public RequirementProperty(String id, String url) {
		this(id, url, TYPE_PR);
	}
	
	public RequirementProperty(String id, String url, String type) {
		_id = id;
		_url = url;
		_type = type;
	}
	
	public String getId() {
		return _id;
	}
	
	public void setId(String requirementID) {
		_id = requirementID;
	}
	
	public String getURL() {
		return _url;
	}
	
	public void setURL(String requirementURL) {
		_url = requirementURL;
	}

	public String getType() {
		return _type;
	}

	public void setType(String requirementType) {
		_type = requirementType;
	}
	
	public boolean isReq() {
		return TYPE_REQ.equals(_type);
	}

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.startClass(this);
        // Outer wrapper version, checked by readFrom, and separate from the inner VERSION.
        out.writeIntVersion(1);
        out.writeClassName();
        
        writeExternal(out);
        
        out.endClass();
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        // Type comes before id and URL; readExternal must read them in the same order.
        out.writeUTF(_type, "requirementType", DEFAULT_REQUIREMENT_TYPE);
        out.writeUTF(_id, "requirementID");
        out.writeUTF(_url, "requirementURL");
    }
    
	public static RequirementProperty readFrom(SerializationInput in)
			throws IOException, ClassNotFoundException {
		in.startClass();
			
		int tver = in.readIntVersion();
		
		if (tver != 1) {
			throw new UnsupportedVersion(tver);
		}
	
		String name = in.readClassName();
        if (LEGACY_CLASS_NAME.equals(name)) {
            name = CLASS_NAME;
        }
		RequirementProperty value;
        try {
			// The named class must have an accessible no-arg constructor and be assignable to
			// RequirementProperty, or the cast fails.
			Class valueClass = Class.forName(name);
			value = (RequirementProperty) valueClass.newInstance();
        }
        catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        }
        catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
		value.readExternal(in);

		in.endClass();

		return value;
	}

    protected void readExternal(SerializationInput in)
            throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}

        // Version 1 streams carry no type, so _type keeps its initial value, "@pr" after the
        // no-arg constructor.
        switch (version) {
		case 1:
			break;
		case 2:
			_type = in.readUTF("requirementType", DEFAULT_REQUIREMENT_TYPE);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		
		_id = in.readUTF("requirementID");
		_url = in.readUTF("requirementURL");
    }
    
	public void writeXML(Writer out) throws IOException {
		out.write(XML_ID_START);
		// For a blank URL with id "R1" this writes <ID>R1</ID>; for URL "u" it writes <ID
		// url="u">R1</ID>.
		if (_url.trim().length() > 0) {
			out.write(XML_URL_ATTR);
			out.write(StringUtil.toXML(_url, false, false));
			out.write("\"");
		}
		out.write(">");
		out.write(StringUtil.toXML(_id, false, false));
		out.write(XML_ID_END);
	}
	
    public String toString() {
    	return _id;
    }

    public boolean equals(Object obj) {
		if (obj instanceof RequirementProperty) {
		    RequirementProperty other = (RequirementProperty)obj;
		    if (StringUtil.equals(_id, other.getId()) && StringUtil.equals(_type, other.getType()) && StringUtil.equals(_url, other.getURL())) {
		    	return true;
		    }
		}
		return false;
	}
	
	public int hashCode() {
		// Adds the three field hashes, counting null as 0, to match equals over the same fields.
		int ret = (_id != null ? _id.hashCode() : 0);
		ret += (_type != null ? _type.hashCode() : 0);
		ret += (_url != null ? _url.hashCode() : 0);
		return ret;
	}
}

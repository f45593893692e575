package webtool.test.grs;

import com.ellelia.grs.RequirementProperty;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;

/**
 * Holds requirement properties and a comment for a test, with a versioned serialization format
 * that subclasses extend.
 */
public class TestRequirementSettings {

	/**
	 * PRNumber contains a vector of RequirementProperties
	 */
	protected Vector<RequirementProperty> prNumbers;
	protected String comment = "";
	
	private final static String STR_PLEASE_ENTER_ID = WebtoolConstants.get("please.enter.a.requirement.id");

	private static final int VERSION = 3;
	
	public TestRequirementSettings() {
		prNumbers = new Vector<RequirementProperty>();
	}

	public String getInputBoxString() {
		return STR_PLEASE_ENTER_ID;
	}
	
	/**
	 * Returns the live vector; changes by the caller alter these settings.
	 */
	public Vector<RequirementProperty> getPRNumbers() {
		return prNumbers;
	}
	
	/**
	 * Adds the PR to the list of PRNumbers that
	 * are a part of the test case's settings.
	 * @param reqID The requirement ID; nothing is added if null.
	 * @param reqURL The requirement URL; null is stored as an empty string.
	 */
    public void addRequirementProperty( String reqID, String reqURL ) {
        if( reqID != null ) {
            String url = reqURL;
            if( url == null ) {
                url = "";
            }
            RequirementProperty prop = new RequirementProperty( reqID, url );
            // A property equal to one already present is not added again.
            if( !prNumbers.contains( prop ) ) {
                prNumbers.add( prop );
            }
        }
    }

	/**
	 * Sets the PR Numbers in this TestCaseSettings
	 * object.
	 *
	 * @param numbers The list of PRREfs
	 */
	public void setPRNumbers(Vector<RequirementProperty> numbers) {
		// The given vector itself is kept, not copied.
		prNumbers = numbers;
	}

	public int getSize() {
		return prNumbers.size();
	}

	public String getComment() {
		return comment;
	}

	public void setComment( String comment ) {
		if( comment != null ) {
			this.comment = comment;
		} else {
			this.comment = "";
		}
	}

	/**
	 * Writes this object out to a SerializationOutput object.
	 *
	 * @param out is the place to write this object.
	 */
	public void writeOn(SerializationOutput out, boolean isRoot) throws IOException {
		// Framing: helper version 1, class name, then the versioned body; readFrom reads the same
		// order.
		out.startClass(this);

		out.writeIntVersion(1); /* serialization helper version */
		// The class name lets readFrom rebuild the actual subclass, which needs an accessible
		// no-argument constructor.
		out.writeClassName();

		writeExternal(out, isRoot);

		out.endClass();
	}

	/**
	 * Writes out external data to serialization output.
	 *
	 * @param out is the place to write data into.
	 */
	protected void writeExternal(SerializationOutput out, boolean isRoot) throws IOException {
		// this is the version for this class.
		out.writeByteVersion(VERSION);

		// Version 3 body: comment, property count, then each property.
		out.writeString( comment, "comment", "" );
        out.writeInt( prNumbers.size(), "prNumbersSize" );
        Iterator<RequirementProperty> it = prNumbers.iterator();
        while( it.hasNext() ) {
            RequirementProperty prop = it.next();
            prop.writeOn( out );
        }
	}

	/**
	 * Reads in an object from a SerializationInput object.
	 *
	 * @param in
	 * @return the object read from in.
	 * @exception IOException on input error.
	 */
	public static TestRequirementSettings readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		in.startClass();

		int tver = in.readIntVersion();
		if ( tver != 1 ) {
			throw new UnsupportedVersion(tver);
		}

		String name = in.readClassName();
		TestRequirementSettings value;

		try {
			// ClassNotFoundException propagates as is; instantiation failures become IOException
			// carrying only the message.
			Class valueClass = Class.forName(name);
			// A name that is not a TestRequirementSettings subclass fails here with
			// ClassCastException.
			value = (TestRequirementSettings)valueClass.newInstance();

		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}

		// Dispatches to the subclass override, which reads its own version byte first.
		value.readExternal(in);

		in.endClass();

		return value;
	}

	/** 
	 * Reads in external data associated with this object from a SerializationInput object.
	 *
	 * @param in
	 * @exception IOException on input error.
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if ( version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}

		// Properties are appended to prNumbers rather than replacing it, so reading relies on the
		// empty vector from the constructor.
		switch (version) {
			// Version 1 held a serialized Vector of ID strings; each becomes a property built from
			// the ID alone.
			case 1:

				/* read in old data (Vector id) */
				Vector ids = (Vector)in.readObject("ids");
				/* translate old data to new data */
				Iterator it = ids.iterator();
				while( it.hasNext() ) {
					String id = (String)it.next();
					RequirementProperty prop = new RequirementProperty( id );
					prNumbers.add( prop );
				}
				break;

			case 2:
			case 3:

				// The comment was added in version 3; version 2 keeps the empty default.
				if (version >= 3) {
					comment = in.readString( "comment", "" );
				}
				int size = in.readInt( "prNumbersSize" );
				for( int index = 0; index < size; index++ ) {
					RequirementProperty prop = RequirementProperty.readFrom( in );
					prNumbers.add( prop );
				}
				break;
				
			default:
				
				throw new UnsupportedVersion(version);
			
		}
	}

}

package webtool.site;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class AuxDataHelper {

	private static final String NL_WEBTOOL_BROWSER_BROWSERSNAPSHOT = "webtool.browser.BrowserSnapshot"; //NON-NLS-1$

	/**
	 * Class names that changed between versions are kept here so that older serialized data
	 * can still be loaded; getUpdatedName() maps the old name to the current one.
	 */
	private static final String NL_WEBTOOL_PATH_BROWSERSNAPSHOT = "webtool.path.BrowserSnapshot"; //NON-NLS-1$

	/**
	 * Wraps an AuxData so it is written as a buffered object. On read, load may return a different
	 * instance. When it returns null, the newly created instance reads its own state.
	 */
	private static class AuxDataExternalizable implements ParasoftExternalizable {

		private AuxData data;

		private boolean cache;

		private AuxData readData;

		private AuxDataExternalizable( AuxData data, boolean cache) {
			this.data = data;
			this.cache = cache;
		}

		@Override
		public void readExternal(SerializationInput input) throws IOException, ClassNotFoundException {
			 this.readData = this.data.load( input, cache);
			 if (this.readData == null) {
				 this.readData = this.data;
				 this.readData.readExternal(input, cache);
			 }
		}

		@Override
		public void writeExternal(SerializationOutput output) throws IOException {
			data.writeExternal(output, cache);
		}

		private AuxData getReadData() {
			return this.readData;
		}

	}

	/**
	 * Serializes the given AuxData object without context information.
	 *
	 * @param data - the aux data object to write
	 * @param out - output stream to write the aux data into
	 * @param cache whether the object being serialized should use cached data
	 * @throws IOException
	 */
	public static void writeOn( AuxData data, SerializationOutput out, boolean cache) throws IOException {

		out.startClass( data);
		out.writeClassName();
		// Must match the check in readFrom. Any other version throws on read.
		out.writeIntVersion( 1);
		// Written buffered because the failure path in readFrom reads a length and skips that many
		// bytes.
		out.writeBufferedObject(new AuxDataExternalizable(data, cache));
		out.endClass();

	}

	/**
	 * Reads a given AuxData object from the serialization stream and returns it.
	 *
	 * @param in - input stream from which the aux data object should be read
	 * @param cache whether the object being deserialized should use cached data
	 * @param parent the parent branch assigned to the loaded aux data
	 * @return the loaded aux data object
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static AuxData readFrom( SerializationInput in, boolean cache, Branch parent) throws IOException, ClassNotFoundException {

		in.startClass();
		String name = in.readClassName();
		int ver = in.readIntVersion();
		if( ver != 1) {
			throw new IOException();
		}

		AuxData data;
		try {
			// Data saved under an old class name still loads.
			name = getUpdatedName(name);
			Class toolClass = App.lookupClass( name);
			data = (AuxData) toolClass.newInstance();
		} catch( Exception e) {
			AppLogger.logException( e);
			in.skip( in.readInt( "")); //NON-NLS-1$
			return null;
		}

		// The parent is set before reading, and again on the result, because load may hand back an
		// instance other than the one created here.
		if( data instanceof RelocatableBranch) {
			((RelocatableBranch) data).setParentBranch( parent);
		}

		AuxDataExternalizable ade = new AuxDataExternalizable(data, cache);
		in.readBufferedObject(ade, null);
		in.endClass();
		AuxData data2 = ade.getReadData();
		if( data2 instanceof RelocatableBranch) {
			((RelocatableBranch) data2).setParentBranch( parent);
		}

		return data2;

	}

	/**
	 * Serializes given AuxData to the serialization stream.
	 *
	 * @param out - output stream to write the aux data into
	 * @param map - map with aux data to serialize
	 * @throws IOException
	 */
	public static void writeAuxData(SerializationOutput out, Map<String, ?> map) throws IOException {
		// Drops transient entries and values that are not AuxData. A null map writes an empty
		// list. Iteration order of the Hashtable is unspecified, so the list order need not follow
		// the map.
		Hashtable<String, AuxData> serializableData = new Hashtable<String, AuxData>();
		Iterator it;
		Map.Entry entry;
		if (map != null) {
			for( it=map.entrySet().iterator(); it.hasNext();) {
				entry = (Map.Entry)it.next();
				Object data = entry.getValue();
				if ((data instanceof AuxData) && (((AuxData)data).isTransient() == false)) {
					serializableData.put((String)entry.getKey(), (AuxData)data);
				}
			}
		}

		int size = serializableData.size();
		out.startList( "auxDataValue", size); //NON-NLS-1$
		for( it=serializableData.entrySet().iterator(); it.hasNext();) {
			entry = (Map.Entry)it.next();
			out.prepareForListItem();
			out.writeUTF( (String)entry.getKey(), "key"); //NON-NLS-1$
			// Always written with cache false, matching the false passed by readAuxData.
			writeOn( (AuxData)entry.getValue(), out, false);
		}
		out.endList();
	}

	/**
	 * Reads AuxData from the serialization stream into the given map.
	 *
	 * @param in - input stream from which the aux data object should be read
	 * @param map - map in which the loaded aux data should be stored
	 * @param parent the parent branch assigned to the loaded aux data
	 * @throws IOException
	 */
	public static void readAuxData( SerializationInput in, Map<String, AuxData> map, Branch parent) throws IOException, ClassNotFoundException {
		// Entries whose class cannot be loaded are skipped, so the map may gain fewer than size
		// entries.
		int size = in.startList( "auxDataValue"); //NON-NLS-1$
		for( int i = 0;  i < size;  i++) {
			in.prepareForListItem();
			String key = in.readUTF( "key"); //NON-NLS-1$
			AuxData aux = readFrom( in, false, parent);
			if( aux != null) {
				map.put( key, aux);
			}
		}
		in.endList();
	}

	private static String getUpdatedName(String name) {
		if (name.equals(NL_WEBTOOL_BROWSER_BROWSERSNAPSHOT)) {
			name = NL_WEBTOOL_PATH_BROWSERSNAPSHOT;
		}
		return name;
	}
}

package webtool.test.wizard;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

/**
 * Contains all of the data required to generically generate tests
 * from BPEL.
 *
 */
public class GenericBpelWizardInputs {
	/**
	 * The current version of this class.
	 */
	private static final int VERSION = 1;

	/**
	 * The urls for the BPEL location.
	 */
	private BpelInputsVector bpelURL = new BpelInputsVector();

	/**
	 * The url to the public WSDL to test.
	 */
	private BpelInputsVector pubWsdlURL = new BpelInputsVector();

	/**
	 * A Vector of URLs for extra WSDL.
	 */
	private Vector extraWsdlURLs;

	/**
	 * History of user's extra config
	 */
	private BpelInputsVector extraWsdlHistory = new BpelInputsVector();

	/**
	 * Creates a new GenericBpelWizardInputs.
	 */
	public GenericBpelWizardInputs() {
		extraWsdlURLs = new Vector();
	}

	/**
	 * Returns the currently selected extra WSDLs.
	 *
	 * @return a Vector containing Strings for each extra WSDL
	 * selected by the user
	 */
	public Vector getExtraWsdlURLs() {
		return extraWsdlURLs;
	}

	/**
	 * Returns the history of extras.
	 *
	 * @return the history of extras.
	 */
	public BpelInputsVector getExtraWsdlURLHistory() {
		return extraWsdlHistory;
	}

	/**
	 * Sets the current Vector of extra WSDL URLs.
	 *
	 * @param extraWsdlURLs the new list of extra WSDL URLs
	 */
	public void setExtraWsdlURLs(Vector extraWsdlURLs) {
		this.extraWsdlURLs = extraWsdlURLs;
	}

	/**
	 * Sets the history of extras.
	 *
	 * @param extraWsdlHistory the new list of extra WSDL URLs
	 */
	public void setExtraWsdlHistory(BpelInputsVector extraWsdlHistory) {
		this.extraWsdlHistory = extraWsdlHistory;
	}

	/**
	 * Return the Vector of bpel urls used previously
	 *
	 * @return the Vector of strings of BPEL Urls
	 */
	public BpelInputsVector getBpelUrls() {
		return bpelURL;
	}

	/**
	 * Return the Vector of wsdl urls used previously
	 *
	 * @return the Vector of strings of WSDL Urls
	 */
	public BpelInputsVector getWsdlUrls() {
		return pubWsdlURL;
	}


	/**
	 * Return the GenericBpelWizardInputs from a serialized object data
	 * stream.
	 */
	public static GenericBpelWizardInputs
		readFrom(SerializationInput in
				 ) throws IOException, ClassNotFoundException {
		GenericBpelWizardInputs inputs;

		in.startClass();
		String className = in.readClassName();
		try {
			// The class named in the stream is instantiated, so it must have a public no-arg
			// constructor. Instantiation or access failures are rethrown as IOException with the
			// original message.
			inputs = (GenericBpelWizardInputs)Class.forName(className).newInstance();
			inputs.readExternal(in);

			// Reached only when reading succeeded.
			in.endClass();

			return inputs;

		} catch (InstantiationException ex) {
			throw new IOException(ex.getMessage());
		} catch (IllegalAccessException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Resets all the options to their default value.
	 */
	public void resetUrls() {
		// Clears the current selections and extra WSDLs but keeps the URL histories.
		bpelURL.clearCurrentValue();
		pubWsdlURL.clearCurrentValue();
		extraWsdlURLs.removeAllElements();
	}

	/**
	 * Write this <code>GenericBpelWizardInputs</code> to a serialized
	 * object data stream.
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	/**
	 * Initialize this <code>GenericBpelWizardInputs</code> object from
	 * the serialized data stream.
	 */
	protected void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();

		// Only versions 1 through VERSION are accepted. A new format needs VERSION raised and a
		// matching case added below.
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}

		switch (version) {
			case 1:
				// Read order must match writeExternal: BPEL history, public WSDL history, then
				// extra WSDL history.
				bpelURL = BpelInputsVector.readFrom(in);
				pubWsdlURL = BpelInputsVector.readFrom(in);
				extraWsdlHistory = BpelInputsVector.readFrom(in);
				break;
			default:
				throw new UnsupportedVersion(version);
		}

	}

	/**
	 * Write some class-specific data to the serialized data stream.
	 * It is *not* responsible for writing out the name of this class
	 * to the stream -- <code>writeOn</code> takes care of that.
	 *
	 * @param out where to store the serialized form of this class
	 */
	protected void writeExternal(SerializationOutput out)
		throws IOException {
		// extraWsdlURLs is not written, so an instance read back starts with the empty Vector from
		// the constructor.
		out.writeByteVersion(VERSION);
		bpelURL.writeOn(out);
		pubWsdlURL.writeOn(out);
		extraWsdlHistory.writeOn(out);
	}
}

/*
 * Versioned serialization for a load test runnable snapshot: it writes data version 2 ahead of the
 * superclass data, and it reads back both versions 1 and 2.
 */
package webtool.loadtest.sim;

import com.ellelia.simulator.api.SimRunnableSnapshot;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class LoadTestRunnableSnapshot extends SimRunnableSnapshot {

	/** data version */
	private static final int version = 2;

	public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {

		int version = in.readIntVersion();

		super.readExternal(in);

		switch(version) {
		case 1:
			// Only version 1 data carries a trailing state string; case 1 falls through to the
			// break of case 2, and any other version throws UnsupportedVersion.
			state = in.readUTF("state");
		case 2:
			break;
		default:
			throw(new UnsupportedVersion(version));
		}
	}

	public synchronized void writeExternal(SerializationOutput out) throws IOException {

		out.writeIntVersion(version);

		super.writeExternal(out);
	}
}

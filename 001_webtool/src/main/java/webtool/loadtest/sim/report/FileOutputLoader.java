/*
 * Loads a saved report file into a composite output source, using the source's ID as the file
 * path, and serializes itself as a version number followed by the parent's state.
 */
package webtool.loadtest.sim.report;

import com.ellelia.file.BaseFile;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.composite.OutputLoader;
import com.ellelia.simulator.output.composite.OutputSource;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import webtool.loadtest.sim.file.ReportFileOpener;

/*
 * Used to load HTML reports into the Composite output
 */
public class FileOutputLoader extends OutputLoader {

	private static final int version = 1;

    public boolean loadOutput(OutputSource source) {
    	ReportFileOpener fileOpener = new ReportFileOpener(false);
    	// The opener returns a Hashtable whose REPORT entry holds the loaded output; a missing
    	// entry leaves the source with a null output.
    	Hashtable openerValues = (Hashtable) fileOpener.openFile(new BaseFile(new File(source.getID())));
        source.setOutput((SimulationOutput) openerValues.get(ReportFileOpener.REPORT));
        // Success means only that the open was not interrupted; it does not check that an output
        // was found.
        return !fileOpener.wasInterrupted();
    }

    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
	// The version comes before the parent's fields, the same order writeExternal uses; any version
	// other than 1 is rejected after the parent's state has been read.
	int version = in.readIntVersion();
        super.readExternal(in);
	switch(version) {
	case 1:
		// nothing
		break;
	default:
		throw new UnsupportedVersion(version);
	}
    }

    public synchronized void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(version);
	super.writeExternal(out);
    }

}

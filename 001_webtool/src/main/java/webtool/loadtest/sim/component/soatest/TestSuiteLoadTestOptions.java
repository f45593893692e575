/*
 * Holds three load-test flags for suites, each on by default. It writes them to a versioned
 * serialization stream and reads them back.
 */
package webtool.loadtest.sim.component.soatest;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class TestSuiteLoadTestOptions implements ParasoftExternalizable {
	/**
	 * Used as both the outer int version and the inner byte version; readers reject any other
	 * value.
	 */
	private static final byte VERSION = 1;
	
	private boolean dataSourceAutoStop = true;
	private boolean dataSourceLateStop = true;
	private boolean reportRows = true;
	
	public boolean getUseDataSourceAutoStop() {
		return this.dataSourceAutoStop;
	}
	
	public void setUseDataSourceAutoStop(boolean dataSourceAutoStop) {
		this.dataSourceAutoStop = dataSourceAutoStop;
	}
	
	public boolean getUseDataSourceLateStop() {
		return this.dataSourceLateStop;
	}
	
	public void setUseDataSourceLateStop(boolean dataSourceLateStop) {
		this.dataSourceLateStop = dataSourceLateStop;
	}
	
	public boolean getReportRows() {
		return this.reportRows;
	}
	
	public void setReportRows(boolean reportRows) {
		this.reportRows = reportRows;
	}

	public static TestSuiteLoadTestOptions readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		in.startClass();
		int tver = in.readIntVersion();
		if (tver != VERSION) {
			throw new UnsupportedVersion(tver);
		}
		// The stream names the concrete class, so it is instantiated by reflection and cast, which
		// needs a no-argument constructor and lets a subclass be restored as itself.
		String name = in.readClassName();

		TestSuiteLoadTestOptions options;
		try {
			Class theClass = Class.forName(name);
			options = (TestSuiteLoadTestOptions) theClass.newInstance();
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}

		// Fields are read only after the instance exists; the end marker closes the block opened
		// by startClass.
		options.readExternal(in);

		in.endClass();
		return options;
	}

	public void readExternal(SerializationInput input) throws IOException, ClassNotFoundException {
		byte version = input.readByteVersion();
		switch (version) {
			case 1:
				// Each flag is read under the same name used in writeExternal, with true as the
				// third argument.
				dataSourceAutoStop = input.readBoolean("dataSourceAutoStop", true); //$NON-NLS-1$
				dataSourceLateStop = input.readBoolean("dataSourceLateStop", true); //$NON-NLS-1$
				reportRows = input.readBoolean("reportRows", true); //$NON-NLS-1$
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Must mirror readFrom: class marker, int version, class name, fields, end marker.
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeIntVersion(VERSION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	public void writeExternal(SerializationOutput output) throws IOException {
		output.writeByteVersion(VERSION);
		
		// Order and names must match readExternal.
		output.writeBoolean(dataSourceAutoStop, "dataSourceAutoStop", true); //$NON-NLS-1$
		output.writeBoolean(dataSourceLateStop, "dataSourceLateStop", true); //$NON-NLS-1$
		output.writeBoolean(reportRows, "reportRows", true); //$NON-NLS-1$
	}
}

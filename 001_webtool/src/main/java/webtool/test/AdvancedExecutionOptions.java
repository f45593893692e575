package webtool.test;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Execution options of a root test suite: whether every iteration of a test (over data source
 * rows) is reported as a test of its own, and whether data sources are iterated simply, one
 * row per iteration, instead of combining the rows of several data sources.
 */
public class AdvancedExecutionOptions {
	private static final int VERSION = 1;

	private boolean showAllIterations = true;
	private boolean useSimpleIteration = false;

	public boolean getShowAllIterations() {
		return showAllIterations;
	}

	public void setShowAllIterations(boolean showAllIterations) {
		this.showAllIterations = showAllIterations;
	}

	public boolean getUseSimpleIteration() {
		return useSimpleIteration;
	}

	public void setUseSimpleIteration(boolean useSimpleIteration) {
		this.useSimpleIteration = useSimpleIteration;
	}

	public static AdvancedExecutionOptions readFrom(SerializationInput in) throws IOException {
		int version = in.readIntVersion();
		if (version != VERSION) {
			throw new UnsupportedVersion(version);
		}
		AdvancedExecutionOptions options = new AdvancedExecutionOptions();
		options.showAllIterations = in.readBoolean("showAllIterations", true);
		options.useSimpleIteration = in.readBoolean("useSimpleIteration", false);
		return options;
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
		out.writeBoolean(showAllIterations, "showAllIterations", true);
		out.writeBoolean(useSimpleIteration, "useSimpleIteration", false);
	}
}

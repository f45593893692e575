/*
 * Holds the load-test report view settings (selected graph and hit-graph titles, two color
 * containers, three report view factories, HTML report options and extended control options) and
 * saves them in a versioned stream. writeExternal always writes the version 9 layout, and
 * readExternal must read the fields in exactly that order. readExternal also accepts versions 1
 * through 8: a fall-through switch reads the version-specific head, and a shared tail then reads
 * report options, colors and the test and SOAP factories for versions 3 and later.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.output.view.AbstractOutputViewConfig;
import com.ellelia.simulator.output.view.CommonTestOutputTableViewFactory;
import com.ellelia.simulator.output.view.OutputViewFactory;
import com.ellelia.util.AppLogger;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.loadtest.sim.report.HTMLReportOption;

public class LoadTestOutputViewConfig extends AbstractOutputViewConfig {
	private static final int VERSION = 9;
	protected Vector<String> selectedGraphs = new Vector<>();
	protected Vector<String> selectedHits = new Vector<>();
	protected ColorContainer reportColors = new ColorContainer();
	protected ColorContainer reportHitColors = new ColorContainer();
	protected TestReportViewFactory testViewFactory = new TestReportViewFactory();
	protected SOAPRPCReportViewFactory soapViewFactory = new SOAPRPCReportViewFactory();
	protected UnverifiedModeReportViewFactory unverifiedModeViewFactory = new UnverifiedModeReportViewFactory();
	protected Vector<HTMLReportOption> reportOptions = new Vector<>();
	protected ExtendedControlsOptions extendedOptions = new ExtendedControlsOptions();

	public LoadTestOutputViewConfig() {

	}

	public ColorContainer getColors() {
		return reportColors;
	}

	public boolean isGraphSelected(String title) {
		return selectedGraphs.contains(title);
	}

	/**
	 * Deselecting loops until every copy of the title is gone, and selecting adds the title only
	 * when it is absent, so this method alone never leaves a title in the list twice.
	 */
	public void setGraphSelection(String title, boolean select) {
		if (!select) {
			while (selectedGraphs.contains(title)) {
				selectedGraphs.remove(title);
			}
		} else if (!selectedGraphs.contains(title)) {
			selectedGraphs.add(title);
		}
	}
	
	public boolean isHitGraphSelected(String title) {
		return selectedHits.contains(title);
	}

	/**
	 * Selecting appends the title even when it is already present, and deselecting removes only
	 * its first occurrence, so each select needs its own deselect.
	 */
	public void setHitGraphSelection(String title, boolean select) {
		if (select) {
			selectedHits.add(title);
		} else {
			selectedHits.remove(title);
		}
	}
	
	public ColorContainer getHitColors() {
		return reportHitColors;
	}

	public void setTestViewFactory(TestReportViewFactory factory) {
		testViewFactory = factory;
	}

	public TestReportViewFactory getTestViewFactory() {
		return testViewFactory;
	}

	public void setSOAPViewFactory(SOAPRPCReportViewFactory factory) {
		soapViewFactory = factory;
	}

	public SOAPRPCReportViewFactory getSOAPViewFactory() {
		return soapViewFactory;
	}

	public void setUnverifiedModeViewFactory(UnverifiedModeReportViewFactory factory) {
		unverifiedModeViewFactory = factory;
	}

	public UnverifiedModeReportViewFactory getUnverifiedModeViewFactory() {
		return unverifiedModeViewFactory;
	}

	/**
	 * Callers normally get a copy made by CopyUtil, so their edits leave this config unchanged; if
	 * the copy throws CopyFailedException, the error is logged and the live vector is returned
	 * instead.
	 */
	public Vector<HTMLReportOption> getReportOptions() {
		try {
			return CopyUtil.copy(reportOptions);
		} catch (CopyFailedException e) {
			AppLogger.logException(e);
		}

		return reportOptions;
	}
	public void setReportOptions(Vector<HTMLReportOption> options) {
		reportOptions = options;
	}

	public void setExtendedOptions(ExtendedControlsOptions extendedOptions) {
		this.extendedOptions = extendedOptions;
	}

	public ExtendedControlsOptions getExtendedOptions() {
		return extendedOptions;
	}
	
	/**
	 * The write order is graph and hit title lists, the inherited commonTestViewFactory, the
	 * unverified-mode factory, hit colors, extended options, a count followed by each report
	 * option, then report colors and the test and SOAP factories; changing it needs a new VERSION
	 * and a matching read case.
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
		out.writeUTF(selectedGraphs, "selectedGraph");
		out.writeUTF(selectedHits, "selectedHit");
		commonTestViewFactory.writeOn(out);
		unverifiedModeViewFactory.writeOn(out);
		reportHitColors.writeOn(out);
		extendedOptions.writeOn(out);
		
		int size = reportOptions.size();
		out.writeInt(size, "reportOptionsSize");
		for(int i = 0; i < size; i++) {
			HTMLReportOption option = (HTMLReportOption)(reportOptions.elementAt(i));
			option.writeOn(out);
		}
		
		reportColors.writeOn(out);
		testViewFactory.writeOn(out);
		soapViewFactory.writeOn(out);
	}

	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		// Both title lists start empty, so a stream from a version that stores no titles leaves no
		// earlier selections behind.
		selectedGraphs = new Vector<>();
		selectedHits = new Vector<>();
		int size;
		int version = in.readIntVersion();
		// Versions 1 and 2 return early and skip the shared tail, so their report options, hit
		// colors and extended options keep their current values.
		switch (version) {
		case 1:
			testViewFactory = (TestReportViewFactory) OutputViewFactory.readFrom(in);
			soapViewFactory = (SOAPRPCReportViewFactory) OutputViewFactory.readFrom(in);
			return;
		case 2:
			reportColors = ColorContainer.readFrom(in);
			testViewFactory = (TestReportViewFactory) OutputViewFactory.readFrom(in);
			soapViewFactory = (SOAPRPCReportViewFactory) OutputViewFactory.readFrom(in);
			return;
		case 3:
			break;
		case 4:
			extendedOptions = ExtendedControlsOptions.readFrom(in);
			break;
		case 5:
			reportHitColors = ColorContainer.readFrom(in);
			extendedOptions = ExtendedControlsOptions.readFrom(in);
			break;
		// Cases 9, 8 and 7 fall through on purpose: 9 reads each title list in one call, 8 adds
		// the common test factory and 7 the unverified-mode factory. For example, version 7 reads
		// the unverified factory, then the counted title lists, hit colors and extended options.
		case 9:
			in.readUTF("selectedGraph", selectedGraphs);
			in.readUTF("selectedHit", selectedHits);
		case 8:
			commonTestViewFactory = (CommonTestOutputTableViewFactory) OutputViewFactory.readFrom(in);
		case 7:
			unverifiedModeViewFactory = (UnverifiedModeReportViewFactory) OutputViewFactory.readFrom(in);
		case 6:
			// Versions 6 to 8 store each title list as a count followed by strings; version 9 has
			// already read them above.
			if (version < 9) {
				size = in.readInt("selectedGraphsSize");
				for (int i = 0; i < size; i++) {
					selectedGraphs.add(in.readUTF("selectedGraph"));
				}
				size = in.readInt("selectedHitsSize");
				for (int i = 0; i < size; i++) {
					selectedHits.add(in.readUTF("selectedHit"));
				}
			}
			reportHitColors = ColorContainer.readFrom(in);
			extendedOptions = ExtendedControlsOptions.readFrom(in);
			break;
		default:
			// Any version not listed, such as 0 or 10, stops reading with UnsupportedVersion.
			throw new UnsupportedVersion(version);
		}
		// data shared by versions 3 and later
		size = in.readInt("reportOptionsSize");
		// Old options are cleared so that the options read here replace them rather than being
		// appended.
		reportOptions.removeAllElements();
		for (int i = 0; i < size; ++i) {
			reportOptions.addElement((HTMLReportOption) HTMLReportOption.readFrom(in));
		}
		reportColors = ColorContainer.readFrom(in);
		testViewFactory = (TestReportViewFactory) OutputViewFactory.readFrom(in);
		soapViewFactory = (SOAPRPCReportViewFactory) OutputViewFactory.readFrom(in);
	}
}

/*
 * Starts a load-test run on the receiving side from a machine index, a scenario name and a start
 * time. doRequest refuses if a run is already active or if no project with monkey info exists.
 * Otherwise it narrows that info to the chosen machine, renamed localhost with port 0, finds the
 * scenario by name and keeps the run in the plug-in. It answers Ready, or a Reject that names the
 * reason.
 */
package webtool.monkey;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.message.Ready;
import webtool.app.message.Reject;
import webtool.app.message.WebtoolMessage;
import webtool.app.message.WebtoolRequest;
import webtool.project.WebProject;

public class MonkeyStart extends WebtoolMessage implements WebtoolRequest {
	private static final String START_LOAD_TESTING_TEXT = WebtoolConstants.get("start.load.testing"); //$NON-NLS$
	private static final String MONKEYS_IN_MOTION_REASON = "monkeys in motion"; //$NON-NLS$
	private static final String NO_PROJECT_REASON = "no project"; //$NON-NLS$
	private static final String NO_MONKEY_INFO_REASON = "no monkey info"; //$NON-NLS$
	private static final String NO_SCENARIO_REASON = "no scenario"; //$NON-NLS$

	private static final String LOCALHOST_NAME = "localhost"; //$NON-NLS$

	/**
	 * Only the scenario's name is sent; the receiver resolves it against its own project info in
	 * doRequest.
	 */
	String scenario;
	int id;
	long startTime;
	

	public MonkeyStart () {
	}

	public MonkeyStart (int id, Scenario scenario, long startTime) {
		this.id = id;
		this.startTime = startTime;
		this.scenario = scenario.getName();
	}

	public String toString () {
		return START_LOAD_TESTING_TEXT;
	}

	/**
	 * The field order here must match readExternal: id, scenario name, then start time.
	 */
	protected void writeExternal (SerializationOutput out) throws IOException {
		out.writeInt (id, "id"); //$NON-NLS$
		out.writeUTF (scenario, "scenario"); //$NON-NLS$
		out.writeLong (startTime, "startTime"); //$NON-NLS$
	}

	protected void readExternal (SerializationInput in) throws IOException, ClassNotFoundException {
		id = in.readInt ("id"); //$NON-NLS$
		scenario = in.readUTF ("scenario"); //$NON-NLS$
		startTime = in.readLong ("startTime"); //$NON-NLS$
	}

	public WebtoolMessage doRequest (WebtoolApp application) {
		MonkeyPlugIn plugIn = MonkeyPlugIn.getPlugIn();
		if (plugIn.slaveManager != null)
			return new Reject(MONKEYS_IN_MOTION_REASON);
		WebProject project = application.getProject();
		if ((project == null) || (project.size() == 0))
			return new Reject(NO_PROJECT_REASON);
		MonkeyInfo info = MonkeyPlugIn.getInfo(project);
		if (info == null)
			return new Reject(NO_MONKEY_INFO_REASON);
		// The id indexes the machine list and must be in range, or Vector throws. The narrowing
		// happens before the scenario lookup, so a no-scenario rejection still leaves info with
		// only this renamed machine.
		MachineProfile m = (MachineProfile) info.machines.elementAt(id);
		info.machines = new Vector();
		info.machines.add(m);
		m.getLabel();
		m.setName(LOCALHOST_NAME);
		m.setPort(0);
		Scenario s = info.getScenario(scenario);
		if (s == null)
			return new Reject(NO_SCENARIO_REASON);
		plugIn.slaveManager = info.run(s, null, startTime);
		return new Ready();
	}
}

/*
 * Carries out one remote command against the load-test simulator and builds the reply to send
 * back. On the first request it takes the simulator from the loadtest plug-in into the shared
 * static sim. It then dispatches on the type code inherited from SocketResponse to one handler per
 * command. Each handler creates a new SocketResponse with the same type and checks the runtime
 * class of the request payload. It then applies the payload to the simulator or its master
 * instance, or puts the requested data in the reply payload. A wrong payload or a caught exception
 * turns the reply into FAILURE with a message.
 */
package webtool.loadtest.sim.remote.socket;

import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.ProfileScheduler;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorPreferences;
import com.ellelia.simulator.UnresolvedReferenceException;
import com.ellelia.simulator.api.ComponentEvent;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.archive.ComponentArchive;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentArchiveProcessor;
import com.ellelia.simulator.component.archive.ComponentDeployment;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.component.archive.DeploymentDescriptor;
import com.ellelia.simulator.ip.InstanceNetworkConfig;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.util.ExceptionUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.message.WebtoolMessage;
import webtool.app.message.WebtoolRequest;
import webtool.loadtest.LoadtestPlugIn;
import webtool.loadtest.sim.component.ComponentUtil;
import webtool.site.Pinger;

/**
 * Concrete request of the master socket policy.
 * 
 */
public class SocketRequest
	extends SocketResponse implements WebtoolRequest
{
	private static final String STR_LOADTEST_PLUG_IN_NOT_LOADED = WebtoolConstants.get("loadtestplugin.not.loaded");
	private static final String STR_REQUEST_PAYLOAD_SHOULD = WebtoolConstants.get("request.payload.should.be");
	private static final String STR_REQUEST_PAYLOAD_SHOULD2 = WebtoolConstants.get("request.payload.should.be2");


	/**
	 * Shared by every SocketRequest in the JVM and filled lazily by doRequest, so the plug-in's
	 * simulator preferences are pushed into the configuration only on that first successful call.
	 */
	protected static Simulator sim = null;

	public SocketRequest()
	{
	}

	public SocketRequest(int type) throws IllegalArgumentException
	{
		super(type);
	}

	/**
	 * Every handler dereferences sim, so the plug-in check runs before dispatch. When the plug-in
	 * is absent, the reply is FAILURE, nothing is dispatched, and sim stays null, so the next
	 * request tries again.
	 */
	public WebtoolMessage doRequest(WebtoolApp app)
	{
		if (sim == null) {
			LoadtestPlugIn ltPlugIn = LoadtestPlugIn.getPlugIn();
			
			if (ltPlugIn != null) {
			    sim = ltPlugIn.getSimulator();			
			    sim.getConfiguration().setPreferences(LoadtestPlugIn.getSimulatorPreferences());			
			} else {
				SocketResponse response = new SocketResponse(FAILURE);
				response.setPayload(STR_LOADTEST_PLUG_IN_NOT_LOADED);
				return response;
			}
		}
		// Type codes without a case fall to the default and are answered like PING; for example, a
		// request carrying FAILURE (-1) gets a PING reply with the version.
		switch (type) {
			case PING:
				return ping();
			case SET_SCENARIO:
				return setScenario();
			case START:
				return start();
			case GET_OUTPUT_COPY:
				return getOutputCopyAndReset();
			case SET_LOG_LEVEL:
				return setLogLevel();
			case STOP_GENTLE:
				return stopGentle();
			case STOP_FORCED:
				return stopForced();
			case WAIT_STOP:
				return waitStop();
			case GET_LOG_MESSAGES:
				return getLogMessages();
			case SET_RAW_OUTPUT_FILTER:
				return setRawOutputFilter();
			case SET_PROFILE_SCHEDULER:
				return setProfileScheduler();
			case SET_COMPONENT_ARCHIVE:
				return setComponentArchive();
			case COMPARE_DEPLOYMENT_DESCRIPTOR:
				return compareDeploymentDescriptor();
			case SET_COMPONENT_DESCRIPTOR:
				return setComponentDescriptor(app);
			case SET_COMPONENT_PROTOTYPE:
				return setComponentPrototype();
			case GET_NETWORK_CONFIG:
				return getNetworkConfig();
			case GET_INSTANCE_EVENTS:
				return getInstanceEventsAndReset();
			case GET_TUNING_DATA:
				return getTuningData();
			default:
				return ping();
		}
	}

	protected WebtoolMessage ping()
	{
		SocketResponse response = new SocketResponse(PING);

		// The reply payload is the simulator configuration's version string.
		response.setPayload(sim.getConfiguration().getVersion());
		return response;
	}

	protected WebtoolMessage setScenario()
	{
		SocketResponse response = new SocketResponse(SET_SCENARIO);

		// instanceof is also false for a null payload, so a request without a payload gets a
		// FAILURE reply naming the expected class.
		if (payload instanceof InstanceScenario) {
			// Handlers that work on an instance all fetch it through a freshly created master
			// InstanceInfo rather than holding a reference.
			Instance inst = sim.getInstance(InstanceInfo.createMasterInstance());
			try {
				InstanceScenario scenario = (InstanceScenario) payload;
				// The network config is read from the scenario before setScenario. It is copied
				// onto the instance info only if setScenario does not throw.
				InstanceNetworkConfig inConfig = scenario.getInstanceInfo().getInstanceNetworkConfig();
				inst.setScenario(scenario);
				inst.getInfo().setInstanceNetworkConfig(inConfig);
			} catch (UnresolvedReferenceException e) {
				response.setType(FAILURE);
				// Unlike the other handlers, this one sends the exception object itself as the
				// payload, not a message string.
				response.setPayload(e);
			}
		} else {
			response.setType(FAILURE);
			response.setPayload(STR_REQUEST_PAYLOAD_SHOULD + ' ' + InstanceScenario.class);
		}
		return response;
	}

	protected WebtoolMessage setProfileScheduler()
	{
		SocketResponse response = new SocketResponse(SET_PROFILE_SCHEDULER);

		if (payload instanceof ProfileScheduler) {
			Instance inst = sim.getInstance(InstanceInfo.createMasterInstance());
			inst.setProfileScheduler((ProfileScheduler) payload);
		} else {
			response.setType(FAILURE);
			response.setPayload(STR_REQUEST_PAYLOAD_SHOULD + ' ' + ProfileScheduler.class);
		}
		return response;
	}

	protected WebtoolMessage setComponentArchive()
	{
		SocketResponse response = new SocketResponse(SET_COMPONENT_ARCHIVE);

		if (payload instanceof ComponentArchive) {
			try {
				ComponentArchive componentArchive = (ComponentArchive) payload;
				ComponentArchiveProcessor cap = new ComponentArchiveProcessor();
				ComponentDeployment cd = null;
				// An archive with bytes is deployed using the plug-in's component preferences. An
				// archive without bytes falls back to the deployment already on this side.
				if (componentArchive.hasBytes()) {
					SimulatorPreferences prefs = LoadtestPlugIn.getSimulatorPreferences();
					cd = cap.deployArchive(componentArchive, prefs.getComponentPrefs());
				} else {
					cd = cap.getExistingDeployment();
				}
				// The new factory replaces whatever factory the configuration held. Unlike
				// setComponentDescriptor, no archive location is passed here.
				ComponentFactory componentFactory = new ComponentFactory(null, cd, sim.getConfiguration(), null);
				sim.getConfiguration().setComponentFactory(componentFactory);
				// Runs only after the factory is installed; when ComponentArchiveException is
				// thrown, this step is skipped.
				componentArchive.clearBytes();
			} catch (ComponentArchiveException e) {
				response.setType(FAILURE);
				response.setPayload(ExceptionUtil.getMessage(e));
			}
		} else {
			response.setType(FAILURE);
			response.setPayload(STR_REQUEST_PAYLOAD_SHOULD + ' ' + ComponentArchive.class);
		}
		return response;
	}
	
	protected WebtoolMessage compareDeploymentDescriptor()
	{
		SocketResponse response = new SocketResponse(COMPARE_DEPLOYMENT_DESCRIPTOR);

		// Only the payload's class is checked; its contents are not read. The reply is the local
		// deployment's descriptor, or a newly constructed empty DeploymentDescriptor when
		// getExistingDeployment returns null.
		if (payload instanceof DeploymentDescriptor) {
			try {
				DeploymentDescriptor targetDescriptor = new DeploymentDescriptor();
				ComponentArchiveProcessor cap = new ComponentArchiveProcessor();
				ComponentDeployment cd = cap.getExistingDeployment();
				
				if (cd != null) {
					targetDescriptor = cd.getDeploymentDescriptor();
				}
				response.setPayload(targetDescriptor);
			} catch (ComponentArchiveException e) {
				response.setType(FAILURE);
				response.setPayload(ExceptionUtil.getMessage(e));
			}
		} else {
			response.setType(FAILURE);
			response.setPayload(STR_REQUEST_PAYLOAD_SHOULD + ' ' + DeploymentDescriptor.class);
		}
		return response;
	}

	protected WebtoolMessage setComponentDescriptor(WebtoolApp app)
	{
		SocketResponse response = new SocketResponse(SET_COMPONENT_DESCRIPTOR);

		if (payload instanceof ComponentDescriptor) {
			try {
				ComponentDescriptor cd = (ComponentDescriptor) payload;
				// The built-in component location is resolved from the app's own preferences. The
				// deployment uses the plug-in's simulator preferences.
				ComponentPreferences componentPrefs = app.getWebtoolPreferences().getSimulatorPreferences().getComponentPrefs();
				ComponentArchiveLocation caLoc = ComponentUtil.getBuiltInComponentLocation(componentPrefs, cd);
				ComponentArchive componentArchive = new ComponentArchive(caLoc);
				ComponentArchiveProcessor archiveProcessor = new ComponentArchiveProcessor();
				SimulatorPreferences prefs = LoadtestPlugIn.getSimulatorPreferences();
				ComponentDeployment compDeployment = archiveProcessor.deployArchive(componentArchive, prefs.getComponentPrefs());
				ComponentFactory cf = new ComponentFactory(caLoc, compDeployment, sim.getConfiguration(), null);
				sim.getConfiguration().setComponentFactory(cf);
			} catch (ComponentArchiveException e) {
				response.setType(FAILURE);
				response.setPayload(ExceptionUtil.getMessage(e));
			}
		} else {
			response.setType(FAILURE);
			response.setPayload(STR_REQUEST_PAYLOAD_SHOULD + ' ' + ComponentDescriptor.class);
		}
		return response;
	}

	protected WebtoolMessage setComponentPrototype()
	{
		SocketResponse response = new SocketResponse(SET_COMPONENT_PROTOTYPE);

		if (payload instanceof SimRunnable) {
			// Works on the factory the configuration currently holds, for example one installed by
			// SET_COMPONENT_ARCHIVE or SET_COMPONENT_DESCRIPTOR.
			ComponentFactory cf = sim.getConfiguration().getComponentFactory();
			cf.onRemotePrototype((SimRunnable) payload);
		} else {
			response.setType(FAILURE);
			response.setPayload(STR_REQUEST_PAYLOAD_SHOULD + ' ' + SimRunnable.class);
		}
		return response;
	}

	protected WebtoolMessage setRawOutputFilter()
	{
		SocketResponse response = new SocketResponse(SET_RAW_OUTPUT_FILTER);

		if (payload instanceof RawOutputFilter) {
			Instance inst = sim.getInstance(InstanceInfo.createMasterInstance());
			inst.setRawOutputFilter((RawOutputFilter) payload);
		} else {
			response.setType(FAILURE);
			response.setPayload(STR_REQUEST_PAYLOAD_SHOULD + ' ' + RawOutputFilter.class);
		}
		return response;
	}

	protected WebtoolMessage start()
	{
		SocketResponse response = new SocketResponse(START);

		// Catching Throwable means any start failure, errors included, is logged with its stack
		// trace and returned as a FAILURE reply instead of propagating out of doRequest.
		try {
			sim.start();
		} catch (Throwable t) {
			Log.general().error(t.getMessage(), t);
			
			response.setType(FAILURE);
			response.setPayload(ExceptionUtil.getMessage(t));
		}
		return response;
	}

	protected WebtoolMessage getOutputCopyAndReset()
	{
		SocketResponse response = new SocketResponse(GET_OUTPUT_COPY);
		Instance local = sim.getInstance(InstanceInfo.createMasterInstance());
		// Taking the copy also resets the instance output, so each call returns what has
		// accumulated since the previous call.
		InstanceOutput output = local.getOutputCopyAndReset();

		response.setPayload(output);
		return response;
	}

	protected WebtoolMessage setLogLevel()
	{
		SocketResponse response = new SocketResponse(SET_LOG_LEVEL);

		// The level arrives as a decimal string: "3" sets priority 3. A non-numeric string such as
		// "abc", or a non-String payload, gets the same FAILURE message.
		if (payload instanceof String) {
			int logLevel = 0;
			
			try {
				logLevel = Integer.parseInt((String) payload);
				Log.instance().setPriority(logLevel);
			} catch (NumberFormatException e) {
				response.setType(FAILURE);
				response.setPayload(STR_REQUEST_PAYLOAD_SHOULD2);
			}			
		} else {
			response.setType(FAILURE);
			response.setPayload(STR_REQUEST_PAYLOAD_SHOULD2);			
		}
		return response;
	}

	protected WebtoolMessage getLogMessages()
	{
		SocketResponse response = new SocketResponse(GET_LOG_MESSAGES);
		Vector messages = Log.instance().getMessages();

		response.setPayload(messages);
		return response;
	}
	
	protected WebtoolMessage getNetworkConfig()
	{
		SocketResponse response = new SocketResponse(GET_NETWORK_CONFIG);
		Instance local = sim.getInstance(InstanceInfo.createMasterInstance());
		InstanceNetworkConfig inConfig = local.getInstanceNetworkConfig();
		response.setPayload(inConfig);
		return response;
	}
	
	protected WebtoolMessage getInstanceEventsAndReset()
	{
		SocketResponse response = new SocketResponse(GET_INSTANCE_EVENTS);
		Instance local = sim.getInstance(InstanceInfo.createMasterInstance());
		List<ComponentEvent> output = local.getInstanceEventsAndReset();

		// List is not Serializable as a type, and setPayload takes Serializable, so the events are
		// copied into a Vector.
		response.setPayload(new Vector<ComponentEvent>(output));
		return response;
	}
	
	protected WebtoolMessage getTuningData()
	{
		SocketResponse response = new SocketResponse(GET_TUNING_DATA);
		Instance local = sim.getInstance(InstanceInfo.createMasterInstance());
		Map<String, Properties> output = local.getTuningData();

		// For the same reason, the Map is copied into a Hashtable so that it fits setPayload.
		response.setPayload(new Hashtable<String, Properties>(output));
		return response;
	}
	
	protected WebtoolMessage stopGentle()
	{
		// The stop commands reply with their type only and no payload.
		sim.stopGentle();
		return new SocketResponse(STOP_GENTLE);
	}

	protected WebtoolMessage stopForced()
	{
		sim.stopForced();
		return new SocketResponse(STOP_FORCED);
	}

	protected WebtoolMessage waitStop()
	{
		// The WAIT_STOP reply is built only after sim.waitStop() has returned and the pinger has
		// been interrupted.
		sim.waitStop();
		Pinger.interruptPinger();
		return new SocketResponse(WAIT_STOP);
	}

}

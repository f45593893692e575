/*
 * Stands in for a simulator instance on another host, relaying each Instance operation over a
 * WebtoolClient connection. Each operation builds a SocketRequest with a numeric type and an
 * optional payload, sends it, and passes the reply to processResponse, which checks the reply type
 * and the exact payload class. The inherited state field gates the work: most operations skip the
 * round trip when it is 0, and most of them log an IOException and set it to 0 instead of
 * throwing. start sets it to 2, and waitStop, ping and init set it to 1. init must run first,
 * because it creates the client that every request is sent through.
 */
package webtool.loadtest.sim.remote.socket;

import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceException;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.InstanceUtil;
import com.ellelia.simulator.ProfileScheduler;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.UnresolvedReferenceException;
import com.ellelia.simulator.api.ComponentEvent;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.archive.ComponentArchive;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.component.archive.DeploymentDescriptor;
import com.ellelia.simulator.component.archive.SimRunnableWrapper;
import com.ellelia.simulator.ip.InstanceNetworkConfig;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.monitor.InstanceSnapshot;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.remote.ContextSerializedOutput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import webtool.app.WebtoolClient;
import webtool.app.WebtoolConstants;
import webtool.app.message.WebtoolMessage;

public class SocketRemoteInstance extends Instance {

    /**
     * Created by init, closed with goodbye by init and uninit, and null after uninit; every
     * request goes through it.
     */
    protected WebtoolClient client;
    /**
     * Replaced by init with an empty config, filled from ping's second request, and returned by
     * getInstanceNetworkConfig.
     */
    protected InstanceNetworkConfig inConfig = new InstanceNetworkConfig();

    /**
     * Creates a new SocketRemoteInstance.
     */
    public SocketRemoteInstance(InstanceInfo info, SimulatorConfiguration config) {
        super(info, config);
    }

    /**
     * @see com.ellelia.simulator.Instance#init()
     */
    public synchronized void init() throws InstanceException {
        // Clears the previous servant's network config so that it does not outlive a reconnection;
        // ping fetches a new one.
        inConfig = new InstanceNetworkConfig();
        try {
            // A failed goodbye on the old connection is swallowed so that opening the new
            // connection still proceeds.
            if (client != null) {
                try {
                    client.goodbye();
                }
                catch(IOException e) {
                    // a failed goodbye to the old connection is ignored
                }
            }
            // If the connection opens, state becomes 1; an IOException sets state to 0 and is
            // rethrown as an InstanceException carrying only its message.
            client = new WebtoolClient(instInfo.getHost(), 
                instInfo.getPort());
            state = 1;
        }
        catch (IOException ioe) {
            state = 0;
            throw new InstanceException(ioe.getMessage());
        }
    }

    /**
     * @see com.ellelia.simulator.Instance#uninit()
     */
    public synchronized void uninit() throws InstanceException {
        // The finally block clears the client whether or not goodbye succeeds, so init must run
        // again before any further request. State is set to 0 only when goodbye fails.
        try {
            if (client != null) {
                client.goodbye();
            }
            client = null;
        }
        catch (IOException e) {
            state = 0;
            throw new InstanceException(e.getMessage());
        }
        finally {
            client = null;
        }
    }

    /**
     * @see com.ellelia.simulator.Instance#ping()
     */
    public synchronized String ping() throws InstanceException {
        String pong = null;
        // Both requests must succeed before state becomes 1: type 0 must return a String and type
        // 15 an InstanceNetworkConfig. A payload mismatch reported by processResponse is an
        // IOException, so it also sets state 0 and throws.
        SocketRequest request = new SocketRequest(0);
        try {
            pong = (String) processResponse(request, client.send(request), 
                String.class);
            // fetch the network configuration of the servant
            request = new SocketRequest(15);
            inConfig = (InstanceNetworkConfig) processResponse(request,
                   client.send(request), InstanceNetworkConfig.class);
            state = 1;
        }
        catch(IOException e) {
            state = 0;
            throw new InstanceException(e.getMessage());
        }
        return pong;
    }

    /**
     * @see com.ellelia.simulator.Instance#setScenario(com.ellelia.simulator.InstanceScenario)
     */
    public synchronized void setScenario(InstanceScenario scenario) {
        try {
            // Skipped entirely when state is 0, although the finally block still resets the
            // scenario's network config.
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(1);

                // set network config context for the servant
                InstanceInfo ii = scenario.getInstanceInfo();
                // Copies the matching active instance's network config into the scenario so that
                // it travels with the payload; the finally block replaces it with an empty config
                // afterwards, even on failure. A missing instance is only logged, and the scenario
                // is sent without that config.
                Instance thisInstance = config.getActiveInstance(ii);
                if (thisInstance != null) {
                    scenario.getInstanceInfo().setInstanceNetworkConfig(
                            thisInstance.getInfo().getInstanceNetworkConfig());
                }
                else {
                    String  NL_ERR = "Instance not found - " + ii;
                    Log.root().error(NL_ERR);
                }

                request.setPayload(scenario);

                // When no local instance is active, the count and the serial are both lowered by
                // one. For example, with 4 instances, no active local instance and this instance's
                // serial 3, the context carries a count of 3 and a serial of 2.
                int correction = InstanceUtil.isLocalInstanceActive(config) ? 0 : 1;
                // Wraps the client's current output in a ContextSerializedOutput and installs it,
                // so the count, serial and ID are present in the context while the scenario is
                // serialized during send.
                SerializationOutput out = client.getOutput();
                ContextSerializedOutput outWrapper = new ContextSerializedOutput(out);
                Hashtable context = outWrapper.getContext();
                context.put(ContextSerializedOutput.INSTANCE_COUNT, new Integer(config.getInstanceCount()-correction));
                context.put(ContextSerializedOutput.INSTANCE_SERIAL, new Integer(config.getInstanceSerial(this)-correction));
                context.put(ContextSerializedOutput.INSTANCE_ID, getID());
                client.setOutput(outWrapper);
                processResponse(request, client.send(request), null);
                // The context is emptied only after the reply has passed processResponse.
                context.clear();
            }
        }
        catch (IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
        finally {
            // clear network config context for the servant
            scenario.getInstanceInfo().setInstanceNetworkConfig(new InstanceNetworkConfig());
        }
    }

    /** 
     * @see com.ellelia.simulator.Instance#setProfileScheduler(ProfileScheduler)
     */
    public synchronized void setProfileScheduler(ProfileScheduler ps) {
        // Type 10 carries the scheduler, and the reply must have no payload; a reply with a
        // payload makes processResponse throw, which sets state 0 here.
        try {
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(10);
                request.setPayload(ps);
                processResponse(request, client.send(request), null);
            }
        }
        catch (IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
    }

    /**
     * @see com.ellelia.simulator.Instance#setRawOutputFilter(RawOutputFilter)
     */
    public synchronized void setRawOutputFilter(RawOutputFilter filter) {
        try {
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(9);
                request.setPayload(filter);
                processResponse(request, client.send(request), null);
            }
        }
        catch (IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
    }

    /**
     * @see com.ellelia.simulator.Instance#compareDeploymentDescriptor
     */
    public DeploymentDescriptor compareDeploymentDescriptor(DeploymentDescriptor dd) {
        // Returns the servant's descriptor from a type 12 request, or null when state is 0 or the
        // exchange fails, so callers must handle null.
        DeploymentDescriptor descriptor = null;
        try {
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(12);
                request.setPayload(dd);
                descriptor = (DeploymentDescriptor)processResponse(request, client.send(request), 
                   DeploymentDescriptor.class);
            }
        }
        catch (IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
        return descriptor;
    }

    /**
     * Instance#SetComponentArchive
     */
    public void setComponentArchive(ComponentArchive archive) {
        try {
            // Types 11 and 13 send the archive and the descriptor with the same pattern: no reply
            // payload is expected, and failures are logged and set state 0.
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(11);
                request.setPayload(archive);
                processResponse(request, client.send(request), null);
            }
        }
        catch (IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
    }

    /**
     * Instance#SetComponentDescriptor
     */
    public void setComponentDescriptor(ComponentDescriptor cd) {
        try {
            if (state != 0) {
                SocketRequest request = 
                        new SocketRequest(13);
                request.setPayload(cd);
                processResponse(request, client.send(request), null);
            }
        }
        catch (IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
    }

    /**
     * @see com.ellelia.simulator.Instance#setRemotePrototype(com.ellelia.simulator.api.SimRunnable)
     */
    public void setRemotePrototype(SimRunnable remoteSimRunnable) {
        try {
            if (state != 0) {
                
                // Builds the same instance context as setScenario, including the correction for an
                // inactive local instance, and installs the wrapper on the client before the
                // prototype is wrapped.
                int correction = InstanceUtil.isLocalInstanceActive(config) ? 0 : 1;
                SerializationOutput out = client.getOutput();
                ContextSerializedOutput outWrapper = new ContextSerializedOutput(out);
                Hashtable context = outWrapper.getContext();
                context.put(ContextSerializedOutput.INSTANCE_COUNT, new Integer(config.getInstanceCount()-correction));
                context.put(ContextSerializedOutput.INSTANCE_SERIAL, new Integer(config.getInstanceSerial(this)-correction));
                context.put(ContextSerializedOutput.INSTANCE_ID, getID());
                client.setOutput(outWrapper);
                
                // wrap prototype before sending it over
                SimRunnableWrapper runnableWrapper = new SimRunnableWrapper();
                // The context is handed to the wrapper, and the wrapper is sent as a type 14
                // payload instead of the raw runnable. Any Exception, not only an IOException, is
                // logged and sets state 0.
                runnableWrapper.wrap(remoteSimRunnable, context);
                SocketRequest request = 
                    new SocketRequest(14);
                request.setPayload(runnableWrapper);
                processResponse(request, client.send(request), null);
            }
        }
        catch (Exception e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
    }

    /**
     * @see com.ellelia.simulator.Instance#start()
     */
    public synchronized void start() {
        try {
            if (state != 0) {
                // State becomes 2 only after the servant acknowledges; getLogMessages queries the
                // servant only in that state.
                SocketRequest request = new SocketRequest(2);
                processResponse(request, client.send(request), null);
                state = 2;
            }
        }
        catch(IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
    }

    /**
     * @see com.ellelia.simulator.Instance#getOutputCopyAndReset()
     */
    public synchronized InstanceOutput getOutputCopyAndReset() {
        // An empty output labelled with the instance info is the fallback when state is 0 or the
        // exchange fails.
        InstanceOutput output = new InstanceOutput(instInfo.toString());
        try {
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(3);
                output = (InstanceOutput)processResponse(request, 
                    client.send(request),
                    InstanceOutput.class);
                // The received output is tagged with this proxy's ID.
                output.setInstnaceID(getID());
            }
            // Applies this instance's exec mode to the merged output, including the fallback one;
            // an IOException skips this step, so the fallback output is returned without it.
            output.getMergedOutput().setExecMode(getInfo().getExecMode());
        }
        catch(IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
        
        return output;
    }

    /** Instance#setLogLevel */
    public synchronized void setLogLevel(int level) {
        try {
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(4);
                // The level travels as its decimal string, so level 3 is sent as "3".
                request.setPayload(String.valueOf(level));
                processResponse(request, client.send(request), null);
            }
        }
        catch (IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
    }

    /** Instance#getLogMessages */
    public synchronized Enumeration getLogMessages() {
        Vector messages = new Vector();
        try {
            // Queries only while state is 2, between a successful start and waitStop; otherwise it
            // returns an empty enumeration.
            if (state == 2) {
                SocketRequest request = 
                    new SocketRequest(8);
                messages = (Vector)processResponse(request, client.send(request), Vector.class);
            }
        }
        catch (IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
        return messages.elements();
    }

    /**
     * @see com.ellelia.simulator.Instance#getInstanceEventsAndReset()
     */
    public synchronized List<ComponentEvent> getInstanceEventsAndReset() {
        // processResponse compares classes exactly, so the reply must be a Vector itself, not a
        // subclass or another List.
        List<ComponentEvent> events = new Vector<ComponentEvent>();
        try {
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(16);
                events = (List<ComponentEvent>)
                    processResponse(request, client.send(request),
                    Vector.class);
            }
        }
        catch(IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
        return events;
    }
    
    /**
     * @see com.ellelia.simulator.Instance#getTuningData()
     */
    public Map<String, Properties> getTuningData() {
        // The reply must be exactly a Hashtable; on skip or failure an empty map is returned.
        Map<String, Properties> data = new Hashtable<String, Properties>();
        try {
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(17);
                data = (Map<String, Properties>)
                    processResponse(request, client.send(request),
                    Hashtable.class);
            }
        }
        catch(IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
        return data;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.simulator.Instance#getInstanceNetworkConfig()
     */
    public InstanceNetworkConfig getInstanceNetworkConfig() {
        // No request is made; this returns whatever the last init or ping left here.
        return inConfig;
    }

    /**
     * @see com.ellelia.simulator.Instance#stopGentle()
     */
    public synchronized void stopGentle() {
        // Types 5 and 6 ask the servant to stop and leave state unchanged; only waitStop lowers it
        // back to 1.
        try {
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(5);
                processResponse(request, client.send(request), null);
            }
        }
        catch(IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
    }

    public synchronized void stopForced() {
        try {
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(6);
                processResponse(request, client.send(request), null);
            }
        }
        catch(IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
    }

    /**
     * @see com.ellelia.simulator.Instance#waitStop()
     */
    public synchronized void waitStop() {
        try {
            if (state != 0) {
                SocketRequest request = 
                    new SocketRequest(7);
                // State 1 after the servant confirms the stop, so getLogMessages stops querying
                // until the next start.
                processResponse(request, client.send(request), null);
                state = 1;
            }
        }
        catch(IOException e) {
            Log.root().error(e.getMessage(), e);
            state = 0;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Raw output and snapshots are not provided by remote instances

    public synchronized int getRawOutputCount() {
        // Remote proxies report zero raw output and return null for raw output and snapshots, so
        // callers must handle null.
        return 0;
    }

    public synchronized Vector getRawOutput(int howMany) {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.Instance#getSnapshot()
     */
    public synchronized InstanceSnapshot getSnapshot() {
        return null;
    }
    
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Checks the response against the request and returns its payload, null if none.
     */
    protected Object processResponse(SocketRequest request, 
        WebtoolMessage response, Class responsePayloadType) 
        throws IOException {
            
        // A reply whose type equals the request type is checked against the expected payload
        // class. No payload with none expected returns null, and an exact class match returns the
        // payload. A missing payload, an unexpected payload, or a different class (a subclass
        // included) throws an IOException. For example, request type 3 expecting InstanceOutput
        // with reply type 3 carrying an InstanceOutput returns that object.
        Serializable responseObject = null;
        if (response instanceof SocketResponse) {
            SocketResponse sResponse = (SocketResponse) response;
            // response matches the request
            if (request.getType() == sResponse.getType()) {
                responseObject = sResponse.getPayload();
                if (responsePayloadType == null &&
                    responseObject == null) {
                    // That's ok
                }
                else if (responsePayloadType != null &&
                    responseObject == null) {
                    // didn't get expected payload type
                    throw new IOException(WebtoolConstants.get(
                        "unexpected.payload.type.compound", request,
                        responsePayloadType.getName()));
                }
                else if (responsePayloadType == null &&
                    responseObject != null) {
                    // didn't expect payload but got one
                    throw new IOException(WebtoolConstants.get(
                        "unexpected.payload.type.compound2", request, 
                        responseObject.getClass().getName()));
                }
                // make sure the payload is the same type as responsePayloadType
                else if (!responseObject.getClass().
                    equals(responsePayloadType)) {
                    // unexpected payload type
                    throw new IOException(WebtoolConstants.get(
                        "unexpected.payload.type.compound3", request,
                        responsePayloadType.getName(), 
                        responseObject.getClass().getName()));
                }
            }
            // exception was thrown remotely
            else if (sResponse.getType() == -1) {
                // Reply type -1 carries a remote failure. An UnresolvedReferenceException is
                // tagged with this instance's host and rethrown as is; any other payload becomes
                // an IOException message.
                if (sResponse.getPayload() instanceof UnresolvedReferenceException) {
                    UnresolvedReferenceException bre = 
                            (UnresolvedReferenceException)sResponse.getPayload();
                    bre.setMachineName(getInfo().getHost());
                    throw bre;
                }
                else
                    throw new IOException(WebtoolConstants.get(
                        "request.failed.compound", sResponse.getPayload()));
            }
            // unexpected response type
            else {
                // A SocketResponse of any other type, or a reply that is not a SocketResponse at
                // all, is rejected with an IOException.
                throw new IOException(WebtoolConstants.get(
                    "unexpected.response.expected.compound", request,
                    response));
            }                    
        }
        else {
            // unexpected response type
            throw new IOException(WebtoolConstants.get(
                "unexpected.response.type.compound", 
                response.getClass().getName()));
        }
        // Reached only on a matching type and payload check, so this is the checked payload, or
        // null when none was expected.
        return responseObject;
    }
}

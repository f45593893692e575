/*
 * Carries one numeric response code and an optional Serializable payload between peers, and turns
 * both into a length-prefixed block of bytes. writeExternal writes the code, the payload's class
 * name and the payload into an in-memory stream, then emits the block's size and bytes.
 * readExternal reads the block back in the same order and rebuilds the payload either by creating
 * an instance that reads itself or by filtered object reading. toString maps each code to a
 * readable name.
 */
package webtool.loadtest.sim.remote.socket;

import com.ellelia.simulator.remote.ContextSerializedOutput;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.Serializable;

import webtool.app.WebtoolConstants;
import webtool.app.message.WebtoolMessage;

/**
 * Concrete Response of the master socket policy.
 * 
 */
public class SocketResponse extends WebtoolMessage
{
	/**
	 * Message used when setPayload is given null.
	 */
	private static final String STR_METHOD_ARGUMENT_CANNOT = WebtoolConstants.get("method.argument.cannot.be");

	/**
	 * Also written as the payload class name when there is no payload; readExternal tests for it
	 * through NULL_STR to skip payload reading.
	 */
	private static final String NL_NULL = "null";
	private static final String NL_FAILURE = "failure";
	private static final String NL_PING = "ping";
	private static final String NL_SET_SCENARIO = "setScenario";
	private static final String NL_START = "start";
	private static final String NL_GET_OUTPUT_COPY = "getOutputCopy";
	private static final String NL_SET_LOG_LEVEL = "setLogLevel";
	private static final String NL_STOP_GENTLE = "stopGentle";
	private static final String NL_STOP_FORCED = "stopForced";
	private static final String NL_WAIT_STOP = "waitStop";
	private static final String NL_GET_LOG_MESSAGES = "getLogMessages";
	private static final String NL_SET_RAW_OUTPUT_FILTER = "setRawOutputFilter";
	private static final String NL_SET_PROFILE_SCHEDULER = "setProfileScheduler";
	private static final String NL_SET_COMPONENT_ARCHIVE = "setComponentArchive";
	private static final String NL_COMPARE_DEPLOYMENT_DESCRIPTOR = "compareDeploymentDescriptor";
	private static final String NL_SET_COMPONENT_DESCRIPTOR = "setComponentDescriptor";
	private static final String NL_SET_COMPONENT_PROTOTYPE = "setComponentPrototype";
	private static final String NL_GET_NETWORK_CONFIG = "getNetworkConfig";
	private static final String NL_GET_INSTANCE_EVENTS = "getInstanceEvents";
	private static final String NL_GET_TUNING_DATA = "getTuningData";
	private static final String NL_UNKNOWN_TYPE = "unknown type ";

	/**
	 * LOWER_LIMIT equals FAILURE and each later code is the previous plus one, so PING is 0 and
	 * GET_TUNING_DATA is 17, giving the valid range -1 to 17.
	 */
	public static final int LOWER_LIMIT = -1;
	public static final int FAILURE               = -1;
	public static final int PING                  = LOWER_LIMIT + 1;
	public static final int SET_SCENARIO          = PING + 1;
	public static final int START                 = SET_SCENARIO + 1;
	public static final int GET_OUTPUT_COPY       = START + 1;
	public static final int SET_LOG_LEVEL         = GET_OUTPUT_COPY + 1;
	public static final int STOP_GENTLE           = SET_LOG_LEVEL + 1;
	public static final int STOP_FORCED           = STOP_GENTLE + 1;
	public static final int WAIT_STOP             = STOP_FORCED + 1;
	public static final int GET_LOG_MESSAGES      = WAIT_STOP + 1;
	public static final int SET_RAW_OUTPUT_FILTER = GET_LOG_MESSAGES + 1;
	public static final int SET_PROFILE_SCHEDULER = SET_RAW_OUTPUT_FILTER + 1;
	public static final int SET_COMPONENT_ARCHIVE = SET_PROFILE_SCHEDULER + 1;
	public static final int COMPARE_DEPLOYMENT_DESCRIPTOR = SET_COMPONENT_ARCHIVE + 1;
	public static final int SET_COMPONENT_DESCRIPTOR = COMPARE_DEPLOYMENT_DESCRIPTOR + 1;
	public static final int SET_COMPONENT_PROTOTYPE = SET_COMPONENT_DESCRIPTOR + 1;
	public static final int GET_NETWORK_CONFIG    = SET_COMPONENT_PROTOTYPE + 1;
	public static final int GET_INSTANCE_EVENTS   = GET_NETWORK_CONFIG + 1;
	public static final int GET_TUNING_DATA       = GET_INSTANCE_EVENTS + 1;

	/**
	 * A new code must be added after GET_TUNING_DATA, with UPPER_LIMIT moved to it and a matching
	 * case in toString, or setType will reject it.
	 */
	public static final int UPPER_LIMIT = GET_TUNING_DATA;

	private static final String NULL_STR = NL_NULL;

	/**
	 * The classes a payload read from a peer may hold: the program's own, and the java.lang and
	 * java.util ones they carry (strings, exceptions, vectors, hashtables, properties).
	 */
	private static final ObjectInputFilter PAYLOAD_FILTER =
		ObjectInputFilter.Config.createFilter("com.ellelia.**;webtool.**;java.lang.*;java.util.*;!*");

	/**
	 * Starts as FAILURE through the no-argument constructor.
	 */
	protected int type;

	/**
	 * Stays null until setPayload or readExternal assigns it.
	 */
	protected Serializable payload;

	/**
	 * Leaves the object with code FAILURE and no payload, which readExternal then overwrites.
	 */
	public SocketResponse()
	{
		type = FAILURE;
	}

	public SocketResponse(int type) throws IllegalArgumentException
	{
		setType(type);
	}

	/**
	 * Accepts only the inclusive range LOWER_LIMIT to UPPER_LIMIT: 17 is kept, while 18 or -2
	 * throws.
	 */
	public void setType(int type) throws IllegalArgumentException
	{
		if (type >= LOWER_LIMIT && type <= UPPER_LIMIT) {
			this.type = type;
		} else {
			throw new IllegalArgumentException(WebtoolConstants.get("invalid.message.id.compound", Integer.toString(type)));
		}
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Null is refused, so a payload set here is never cleared back to null.
	 */
	public void setPayload(Serializable payload) throws IllegalArgumentException
	{
		if (payload != null) {
			this.payload = payload;
		} else {
			throw new IllegalArgumentException(STR_METHOD_ARGUMENT_CANNOT);
		}
	}

	public Serializable getPayload()
	{
		return payload;
	}

	/**
	 * The payload is first written into a separate buffer so its byte size is known before
	 * anything reaches out.
	 */
	protected void writeExternal(SerializationOutput out) throws IOException
	{
	    ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
	    SerializationOutput oo = new ObjectSerializationOutputStream(outputBuffer);
	    
		try {
		    // When the outer stream carries a context, the inner stream is wrapped to carry the
		    // same context, so payloads writing themselves through oo can see it.
		    if (out instanceof ContextSerializedOutput) {
		        ContextSerializedOutput ooWrapper = new ContextSerializedOutput(oo);
		        ooWrapper.setContext(((ContextSerializedOutput)out).getContext());
		        oo = ooWrapper;
		    }
		    
			oo.writeInt(type, "type");
	
			if (payload != null) {
				// The class name goes before the payload data so the reader can choose how to
				// rebuild it.
				oo.writeUTF(payload.getClass().getName(), "payloadClassName","");
	
				if (payload instanceof ParasoftExternalizable) {
					((ParasoftExternalizable) payload).writeExternal(oo);
				} else {
					oo.writeObject(payload, "payload");
				}
			} else {
				// Without a payload the block holds only the code and this marker.
				oo.writeUTF(NL_NULL, "payloadClassName","");
			}
			oo.flush();
		}
		finally {
		    // Closing in finally frees the inner stream even on failure; the size and bytes below
		    // are written only if every step succeeded.
		    oo.close();
		}
		// The size must come first because readExternal uses it to size its array before reading
		// the bytes.
		out.writeInt(outputBuffer.size(), "outputSize");
		out.write(outputBuffer.toByteArray(), "output");
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
	    // A negative size makes the array allocation throw NegativeArraySizeException.
	    int size = in.readInt("outputSize");
	    byte[] data = new byte[size];
	    in.readFully(data, "output");
	    ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ObjectSerializationInputStream ois = new ObjectSerializationInputStream(bis);
		// The filter admits only the listed packages to objects read through ois and rejects every
		// other class.
		ois.setObjectInputFilter(PAYLOAD_FILTER);

		// The code is stored directly, without the range check in setType.
		type = ois.readInt("type");
		String clazz = ois.readUTF("payloadClassName","");

		// A payload class can never be named null, since that is a Java keyword, so the marker
		// cannot clash with a real class.
		if (!clazz.equals(NULL_STR)) {
			Object o = null;
			// Loads the class through this class's own loader without running its static
			// initializers.
			Class c = Class.forName(clazz, false, SocketResponse.class.getClassLoader());

			// Payloads that write themselves need a no-argument constructor; the new instance then
			// reads its own fields from ois.
			if (ParasoftExternalizable.class.isAssignableFrom(c)) {
				try {
					o = c.newInstance();
				} catch (InstantiationException e) {
					// A failed instantiation, for example of an abstract class, surfaces as an
					// IOException naming the class.
					throw new IOException(WebtoolConstants.get("object.instantiation.failed.compound", clazz));
				} catch (IllegalAccessException e) {
					throw new IOException(e.getMessage());
				}
				payload = (ParasoftExternalizable) o;
				((ParasoftExternalizable) payload).readExternal(ois);
			} else if (Serializable.class.isAssignableFrom(c)) {
				// Other serializable payloads are read as a single object, which PAYLOAD_FILTER
				// checks.
				payload = (Serializable) ois.readObject("payload");
			} else {
				// A class that fits neither form ends reading with an IOException.
				throw new IOException(WebtoolConstants.get("class.is.not.compound", clazz));
			}
		}
	}

	public String toString()
	{
		// A code outside the known values, such as 42 taken unchecked from a stream, falls to the
		// default and yields "unknown type 42".
		switch (type) {
			case FAILURE:
				return NL_FAILURE;
			case PING:
				return NL_PING;
			case SET_SCENARIO:
				return NL_SET_SCENARIO;
			case START:
				return NL_START;
			case GET_OUTPUT_COPY:
				return NL_GET_OUTPUT_COPY;
			case SET_LOG_LEVEL:
				return NL_SET_LOG_LEVEL;
			case STOP_GENTLE:
				return NL_STOP_GENTLE;
			case STOP_FORCED:
				return NL_STOP_FORCED;
			case WAIT_STOP:
				return NL_WAIT_STOP;
			case GET_LOG_MESSAGES:
				return NL_GET_LOG_MESSAGES;
			case SET_RAW_OUTPUT_FILTER:
				return NL_SET_RAW_OUTPUT_FILTER;
			case SET_PROFILE_SCHEDULER:
				return NL_SET_PROFILE_SCHEDULER;
			case SET_COMPONENT_ARCHIVE:
				return NL_SET_COMPONENT_ARCHIVE;
			case COMPARE_DEPLOYMENT_DESCRIPTOR:
				return NL_COMPARE_DEPLOYMENT_DESCRIPTOR;
			case SET_COMPONENT_DESCRIPTOR:
				return NL_SET_COMPONENT_DESCRIPTOR;
			case SET_COMPONENT_PROTOTYPE:
				return NL_SET_COMPONENT_PROTOTYPE;
			case GET_NETWORK_CONFIG:
				return NL_GET_NETWORK_CONFIG;
			case GET_INSTANCE_EVENTS:
				return NL_GET_INSTANCE_EVENTS;
			case GET_TUNING_DATA:
				return NL_GET_TUNING_DATA;
			default:
				return new String(NL_UNKNOWN_TYPE + type);
		}
	}
}

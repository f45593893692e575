package com.ellelia.event;

import com.ellelia.api.EventSubscriber;
import com.ellelia.api.IEvent;
import com.ellelia.api.UserMethodException;
import com.ellelia.net.ConnectionSettings;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.scripting.ExpectedArgsProvider;
import com.ellelia.scripting.ScriptingUtil;
import com.ellelia.scripting.SingleObjectUserCodeArguments;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.text.ParseException;

/**
 * Implements an event source that uses a user-defined script method to
 * provide events.
 *
 */
public class ScriptedEventSource extends EventSource implements ExpectedArgsProvider {
	/**
	 * Serialization format version; readExternal rejects any stored version above this or below 1.
	 */
	private static final int VERSION	= 1;
	private static final String STR_NO_METHOD_SPECIFIED	= EventConstants.get("no.method.specified");
	
    public static final String NL_LABEL			= "Other"; //NLS

	public static final String NL_CREATE_CONNECTION	= "createConnection"; //don't NLS
	public static final String NL_DISTROY_CONNECTION	= "destroyConnection"; //don't NLS
	private static final String DESC			= EventConstants.get("custom.api.source");

	/**
	 * Poll interval used until one is set or read back from a stored mode-0 source.
	 */
	private static final int DEFAULT_TIME_INTERVAL = 1000;	// milliseconds
	
	private int	 _millis			= DEFAULT_TIME_INTERVAL;
	protected ConnectionSettings	 _con	= new ConnectionSettings();
	protected UserMethod			 _method = new UserMethod(this);

	/**
	 * Constructs a 'script' event source.
	 */
	public ScriptedEventSource() {
		super();
	}


	//////////////////////////////////////////////////////////////////////
	// 			              SourceMBean API                           //
	//////////////////////////////////////////////////////////////////////

	/**
	 * Gets short string describing this source. The label is displayed 
	 * to users in tree-like views.
	 */
	public String getLabel() {
		return NL_LABEL;	//don't assume anything about the type of source
	}
	
	/**
	 * Gets a description of the bridge. This is a more detailed
	 * explanation that may include version number, default port, etc.
	 */
	public String getDescription() {
		return DESC;
	}
	/**
	 * Gets the method to user for event processing. This may be null for
	 * some event sources.
	 */
	public UserMethod getUserMethod() {
		return _method;
	}
	/**
	 * Sets the method to user for event processing.
	 */
	public void setUserMethod(UserMethod method) {
		_method = method;
	}
	/**
	 * Gets the settings specific to the type of connection (JMS, MQ, etc).
	 */
	public ConnectionSettings getConnectionSettings() {
		return _con;
	}

	/**
	 * Gets the time interval (in milliseconds) for script execution, i.e. time
	 * elapsed between two complete invocations of the script if source is in async mode.
	 */
	public int getTimeInterval() {
	    return _millis;
	}

	/**
	 * Sets the time interval for script execution. 
	 *
	 * @param  milliseconds Time in milliseconds for cycle 
	 *         period in the event processing.
	 */
	public void setTimeInterval(int milliseconds) {
	    _millis = milliseconds;
	}

	/**
	 * Sets parent branch for this node.
	 *
	 * @param parent  The <code>Branch</code> object which provides 
	 *                access to the property/variable database.
	 * @see Branch
	 */
	public void setParentBranch(Branch parent) {
		super.setParentBranch(parent);
		// The user method is parented to this source rather than to the given branch, so the
		// script sees this node's context.
		_method.setParentBranch(this);
	}

	/**
	 * Gets the communication event(s) received from scripted
	 * method. The returned data represents the events received
	 * from a connection created earlier by 
	 * {@link #getScriptConnection method}. The connection type is
	 * <em>implicit</em> and determined by developer that implemented
	 * logic of the script. The scripted agent is not responsible for 
	 * communication and event processing. 
	 * 
	 * @param bc  The batch context.
	 * @param connection The connected object.
	 * @param resolver  The variable resolver to use.
	 * @param branch  The branch for the agents to use.
	 *
	 * @return  The communication events obtained from the scripted method.
	 */
	public IEvent[] getScriptEvent(BatchContext bc, Object connection, 
				       VariableResolver resolver, Branch branch) 
										throws UserMethodException, ParseException {
		// The script result is normalized: a single IEvent becomes a one-element array, an
		// IEvent[] is returned as is, and null stays null. Any other type is reported and null is
		// returned.
		Object retObj = null;
	    if (_method == null) {
				AppLogger.showMessage(STR_NO_METHOD_SPECIFIED);
	    } else {
				UserCodeArguments args  = resolveConnectionVars(resolver, branch, connection);
				retObj =_method.invoke(args, getExpectedArgs(), bc);
	    }
	    if (retObj == null) {
				return null;
		} else if (retObj instanceof IEvent) {
				IEvent[] events = new IEvent[1];
				events[0] = (IEvent)retObj;
				return events;
		} else if (retObj instanceof IEvent[]) {
				return (IEvent[])retObj;
		} else {
		    String STR_MSG = EventConstants.get(
			"user.code.returned.compound", //no NLS
			retObj.getClass().toString()
		    );
		    String STR_DETAIL = EventConstants.get(
			"make.sure.return.event" //no NLS
		    );
		    // Without a batch context there is nowhere to report a fatal error, so the text is
		    // only shown as a message.
		    if (bc == null)
			AppLogger.showMessage(STR_MSG+ "\n" + STR_DETAIL);
		    else
			bc.reportFatalError(new DetailedMessageException(null, STR_MSG, STR_DETAIL));
		}
		return null;
	}

	/**
	 * Creates an object to represent the connection (JMS, MQ, etc) during
	 * runtime. The object may be further used by the bridge script in code
	 * of event processing methods of similar actions.
	 */
	public Object getScriptConnection(BatchContext bc, VariableResolver resolver, Branch branch) throws UserMethodException, ParseException {
		if (_method == null) {
			AppLogger.showMessage(STR_NO_METHOD_SPECIFIED);
			return null;
		}
		UserCode code = _method.getUserCode();
		// createConnection is optional in the script; when it is absent, null is returned and no
		// error is raised.
		UserMethodIdentifier mid = code.getMethodIdentifier(NL_CREATE_CONNECTION);
		if (mid == null) {
			return null;
		}
		// A null connection is passed, so the script receives only url, username and password.
		return ScriptingUtil.evalMethod(mid, resolveConnectionVars(resolver, branch, null), bc, _method);
	}

	/**
	 * Variables in url, username and password are resolved once, here, and the resolved strings
	 * are captured by the returned arguments.
	 */
	private UserCodeArguments resolveConnectionVars(VariableResolver resolver, 
			Branch branch, Object connection) 
										throws ParseException {
		final String url		= VariableResolverUtil.resolve(_con.getUrl(), resolver, branch);
		final String username	= VariableResolverUtil.resolve(_con.getUsername(), resolver, branch);
		final String password 	= VariableResolverUtil.resolve(_con.getPassword(), resolver, branch);
		return new UserCodeArguments() {
			protected Object[] getInputArgs() {
				// A null connection is left out, giving three arguments instead of four.
				if (connection == null)
					return new Object[]{url,username, password};
				else
					return new Object[]{url,username, password, connection};
			}
		};
	}

	/**
	 * Calls a variation of the disconnect method to release all resources
	 * acquired by the scripted code. The code may inspect the passed
	 * <code>connection</code> argument to dispatch the correct method
	 * for the given connection type.
	 */
	public boolean destroyScriptConnection(BatchContext bc, Object connection) throws UserMethodException {
		if (_method == null) {
			AppLogger.showMessage(STR_NO_METHOD_SPECIFIED);
			return false;
		}
		UserCode code = _method.getUserCode();
		// destroyConnection is optional; false means it was not defined, and true means it was
		// run.
		UserMethodIdentifier mid = code.getMethodIdentifier(NL_DISTROY_CONNECTION);
		if (mid == null) {
			return false;
		}
		ScriptingUtil.evalMethod(mid, new SingleObjectUserCodeArguments(connection), bc, _method);
		return true;
	}


	public EventSubscriber getScriptEventSubscriber(BatchContext bc, 
				       VariableResolver resolver, Branch branch) 
										throws UserMethodException, ParseException {
		Object retObj = null;
	    if (_method == null) {
		AppLogger.showMessage(STR_NO_METHOD_SPECIFIED);
	    } else {
		UserCodeArguments args  = resolveConnectionVars(resolver, branch, null);
		retObj = _method.invoke(args, getExpectedArgs(), bc);
	    }
	    // A null result is accepted as "no subscriber". Any other non-subscriber type is reported
	    // and yields null.
	    if (retObj == null || retObj instanceof EventSubscriber) 
			return (EventSubscriber)retObj;
	    else {
			final String NL_NULL = "null"; //no NLS
		    String STR_MSG = EventConstants.get(
			"user.code.returned.compound", //no NLS
			(retObj == null) ? NL_NULL : retObj.getClass().toString()
		    );
		    String STR_DETAIL = EventConstants.get(
			"make.sure.return.eventsubscriber" //no NLS
		    );
		    if (bc == null)
				AppLogger.showMessage(STR_MSG+ "\n" + STR_DETAIL);
		    else
				bc.reportFatalError(new DetailedMessageException(null, STR_MSG, STR_DETAIL));
		    return null;
		}
	}

	public boolean isReady() {
		// Ready only when both the connection settings and the user method are ready.
		if (_con.isReady() && _method.isReady())
			return true;
		return false;
	}

	/**
	 * Only createConnection counts as special, not destroyConnection. The id must not be null.
	 */
	public static boolean isSpecial(UserMethodIdentifier id) {
		return NL_CREATE_CONNECTION.equals(id.getMethodName());
	}

	protected void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		// Read order must mirror writeExternal: version byte, superclass state, connection
		// settings, method, then the interval in mode 0 only.
		int version = in.readByteVersion();

		if (version > VERSION || version < 1)
			throw new UnsupportedVersion(version);
		super.readExternal(in);

		switch (version) {
			case 1:
				_con = ConnectionSettings.readFrom(in);
				_method = UserMethod.readFrom(in, this);
				// _mode is restored by super.readExternal, so this check must stay after that
				// call. In other modes _millis keeps its current value.
				if (_mode == 0)
					_millis				= in.readInt("pollInterval", DEFAULT_TIME_INTERVAL);

			break;
			default:
				// Unreachable while the range check above matches the cases here.
				throw new UnsupportedVersion(version);	// internal error
		}
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
	    out.writeByteVersion(VERSION);
	    super.writeExternal(out);
	    _con.writeOn(out);
	    _method.writeOn(out);
	    // The interval is written only in mode 0, matching the read side; changing one condition
	    // without the other misaligns the stream.
	    if( _mode == 0 )
			out.writeInt(_millis, "pollInterval", DEFAULT_TIME_INTERVAL);
	}

	public ExpectedArgs getExpectedArgs() {
		return ExpectedArgsTwoFourFive.getInstance();
	}
	
    /**
     * Accepts user methods taking 2, 4 or 5 arguments.
     */
    private static class ExpectedArgsTwoFourFive extends ExpectedArgs {
    	private static ExpectedArgs _instance;
    	static ExpectedArgs getInstance() {
    		if (_instance == null)
    			_instance = new ExpectedArgsTwoFourFive();
    		return _instance;
    	}    	
        private ExpectedArgsTwoFourFive() { 
        	super( new int[]{2,4,5} ); 
        }
        public String getDetails()   { 
        	return EventConstants.get("two.four.five.arguments"); 
        }
    }
}

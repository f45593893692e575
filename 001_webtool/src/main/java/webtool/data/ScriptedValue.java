/*
 * Wraps a user-written script method as a test value whose text comes from running that method.
 * getScriptValue is the core: every getValue, getDisplayString and stub method goes through it or
 * through the method's name. The method's expected arguments come from whichever
 * ExpectedArgsProvider is found from the parent branch. Serialization writes a version byte, then
 * the TestValue data, then the UserMethod, and reads them back in that same order.
 */
package webtool.data;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.EmptyUserCodeArguments;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.scripting.ExpectedArgsProvider;
import com.ellelia.scripting.ScriptedUserCode;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserMethod;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.util.Set;

import webtool.util.WebtoolCommonUtil;

public class ScriptedValue extends TestValue implements RelocatableBranch, ExpectedArgsProvider
{
	private static final int VERSION = 1;

	protected static final String STR_NO_METHOD_SPECIFIED = DataConstants.get("no.method.specified");
	
	private static final String SCRIPTED_PREFIX = "Scripted: ";
	
	private static final String ARG_LIST = "()";

	protected UserMethod method;
	
	/**
	 * Used only by getExpectedArgs; TestValue.readFrom sets it through setParentBranch before
	 * readExternal runs, so the branch is available while the method is being read.
	 */
	private Branch parentBranch = null;
	
	/**
	 * Reports the failure as fatal to the batch context when there is one, and always shows the
	 * message to the user as well.
	 */
	public static void reportUserMethodException(IBatchContext bc, UserMethodException ume)
	{
		if (bc != null)
		{
			bc.reportFatalError(ume);
		}
		AppLogger.showMessage(ume.getMessage());
	}

	public ScriptedValue() 
	{
		this((Branch) null);
	}
	
	/**
	 * Creates a fresh UserMethod owned by this value, and a ScriptedOption default option that
	 * readExternal later casts back to ScriptedOption.
	 */
	public ScriptedValue(Branch branch)
	{
		parentBranch = branch;
		method = new UserMethod(this);
		defaultOption = new ScriptedOption(this);
	}
	
	/**
	 * Shares the source's UserMethod and default option rather than copying them, then re-points
	 * that shared method's parent branch at this new value.
	 */
	public ScriptedValue(ScriptedValue sv)
	{
		super(sv);
		method = sv.method;
		parentBranch = sv.parentBranch;
		method.setParentBranch(this);
	}

	public void setDefaultOption(ScriptedOption defaultOption)
	{
		this.defaultOption = defaultOption;
	}

	/**
	 * Two scripted values match when their user methods are equal.
	 */
	@Override
	public boolean matches(TestValue value)
	{
		// Anything that is not a ScriptedValue never matches; otherwise the result depends only on
		// UserMethod.equals, and TestValue.equals relies on this.
		if (!(value instanceof ScriptedValue))
		{
			return false;
		}
		
		ScriptedValue other = (ScriptedValue) value;
		return method.equals(other.method);
	}

	/**
	 * A null args becomes empty arguments. A byte[] result is encoded to a String unless
	 * convertBytesToString is false, a Boolean is kept as a Boolean, and any other object becomes
	 * its toString. A null return or a missing method yields "", for example a script returning
	 * Integer 5 gives "5".
	 */
	public Object getScriptValue(UserCodeArguments args, IBatchContext bc, boolean convertBytesToString)
			throws UserMethodException
	{
		if (args == null)
		{
			args = new EmptyUserCodeArguments();
		}
		Object result = "";
		if (method != null)
		{
			Object retObj = method.invoke(args, getExpectedArgs(), bc);
			if (retObj instanceof byte[])
			{
				result = convertBytesToString ? WebtoolCommonUtil.getEncodedString((byte[]) retObj) : retObj;
			}
			else if (retObj instanceof Boolean)
			{
				result = retObj;
			}
			else if (retObj != null)
			{
				result = retObj.toString();
			}
		}
		else
		{
			AppLogger.showMessage(STR_NO_METHOD_SPECIFIED);
		}
		return result;
	}
	
	public Object getScriptValue(UserCodeArguments args, IBatchContext bc) throws UserMethodException
	{
		return getScriptValue(args, bc, true);
	}

	public Object getScriptValue(IBatchContext bc) throws UserMethodException
	{
		return getScriptValue(null, bc, true);
	}

	/**
	 * A script failure is reported through reportUserMethodException and yields "" rather than
	 * propagating.
	 */
	@Override
	public String getValue(IBatchContext bc)
	{
		try
		{
			return getScriptValue(bc).toString();
		}
		catch (UserMethodException ume)
		{
			reportUserMethodException(bc, ume);
			return "";
		}
	}

	/**
	 * Gets a representation of this as a String.
	 */
	@Override
	public String getDisplayString(IBatchContext bc)
	{
		// Unlike getValue, a failure here is not reported; a fixed localized placeholder is shown
		// instead.
		try
		{
			return getScriptValue(bc).toString();
		}
		catch (UserMethodException ume)
		{
			return DataConstants.get("scripted.value.display");
		}
	}

	@Override
	public UserMethod getUserMethod()
	{
		return method;
	}

	public void setMethod(UserMethod method)
	{
		this.method = method;
	}
	
	/**
	 * Produces the stub marker for "Scripted: name()", a CRLF, and the script body when the user
	 * code is ScriptedUserCode, all passed through XMLUtil.toXML; getStubbedValue builds the
	 * identical text.
	 */
	@Override
	public String getStubbedValueWithMarker()
	{
		StringBuilder buf = new StringBuilder();
		buf.append(WebtoolCommonUtil.makeStubMarker(SCRIPTED_PREFIX + method.getName() + ARG_LIST));
		buf.append("\r\n");
		UserCode code = method.getUserCode();
		if ((Object) code instanceof ScriptedUserCode)
		{
			buf.append(((ScriptedUserCode) (Object) code).getCodeBody());
		}
		return XMLUtil.toXML(buf.toString(), true);
	}
	
	@Override
	public String getStubbedValue()
	{
		StringBuilder buf = new StringBuilder();
		buf.append(WebtoolCommonUtil.makeStubMarker(SCRIPTED_PREFIX + method.getName() + ARG_LIST));
		buf.append("\r\n");
		UserCode code = method.getUserCode();
		if ((Object) code instanceof ScriptedUserCode)
		{
			buf.append(((ScriptedUserCode) (Object) code).getCodeBody());
		}
		return XMLUtil.toXML(buf.toString(), true);
	}

	/**
	 * Plain text with no marker or body, for example "Scripted: getToken()" for a method named
	 * getToken.
	 */
	@Override
	public String getStubbedValueAsURI()
	{
		String standIn = SCRIPTED_PREFIX + method.getName() + ARG_LIST;

		return standIn;
	}
	
	@Override
	protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException
	{
		// Only version 1 is accepted; the superclass data must be read after this byte and before
		// the method, mirroring writeExternal.
		final int version = in.readByteVersion();
		if (version < 1 || version > 1)
		{
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in, externalName);
		switch (version)
		{
			case 1:
				// The newly read method also replaces the one held by the default ScriptedOption,
				// so the option and the value keep using the same method.
				method = UserMethod.readFrom(in, this);
				((ScriptedOption) defaultOption).setMethod(method);
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	@Override
	protected void writeExternal(SerializationOutput out, String externalName) throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out, externalName);
		method.writeOn(out);
	}

	@Override
	public boolean isScripted()
	{
		return true;
	}

	@Override
	public void setParentBranch(Branch parentBranch)
	{
		this.parentBranch = parentBranch;
	}

	@Override
	public Branch getParentBranch()
	{
		return parentBranch;
	}
	
	@Override
	public boolean isUsingDataSource(Set<String> columns)
	{
		return method.isUsingDataSource(columns);
	}
	
	@Override
	public ExpectedArgs getExpectedArgs()
	{
		// Falls back to ZERO_OR_ONE when no provider is found from the parent branch.
		ExpectedArgsProvider argsProvider = (ExpectedArgsProvider) BranchUtil.getBranch(parentBranch,
				ExpectedArgsProvider.class);
		if (argsProvider != null)
		{
			return argsProvider.getExpectedArgs();
		}
		return ExpectedArgs.ZERO_OR_ONE;
	}
}

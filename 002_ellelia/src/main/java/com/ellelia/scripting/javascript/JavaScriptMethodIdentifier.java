/*
 * Identifies a JavaScript function within a script, either by holding the FESI function object or,
 * after deserialization, by its stored name alone. getMethodName prefers the stored name over the
 * function's own name. getArgumentCount looks that name up among the methods of a given
 * JavaScriptCode and caches the count together with a copy of that code, so later calls with equal
 * code skip the lookup. Serialization writes the function's name so it can be matched again later.
 */
package com.ellelia.scripting.javascript;

import FESI.Data.ConstructedFunctionObject;

import com.ellelia.api.UserMethodException;
import com.ellelia.file.FileUtil;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.util.AppLogger;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.util.Iterator;

public class JavaScriptMethodIdentifier extends  UserMethodIdentifier
{

	/**
	 * Current format version; version 2 streams also hold an argument count, which is read and
	 * discarded.
	 */
	private static final int s_version = 3;

	private static final String NL_PARENS = "()";

	/**
	 * The function object represented by this object.
	 */
	private  ConstructedFunctionObject m_function;


	/**
	 * -1 means no count is cached; setFunction resets it to -1.
	 */
	private int argCount = -1;

	/**
	 * Copy of the code that the cached argCount was computed for.
	 */
	private UserCode userCode;
	
	private String m_functionName;


	/**
	 * Creates an empty JavaScriptMethodIdentifier.
	 */
	public JavaScriptMethodIdentifier()
	{
		this(null);
	}


	/**
	 * Creates a JavaScriptMethodIdentifier.
	 *
	 * @param function The function to use.
	 */
	public JavaScriptMethodIdentifier(ConstructedFunctionObject function)
	{
		m_function = function;
		
	}


	public void setFunction(ConstructedFunctionObject function){
		argCount = -1;
		m_function = function;
	}


	public ConstructedFunctionObject getFunction(){
		return m_function;
	}



	public int getArgumentCount(UserCode code) throws UserMethodException {

		// Recomputes when nothing is cached or the code is not equal to the cached copy; if no
		// method of that name exists, the previous value, possibly -1, is returned.
		if ((argCount == -1) || (!code.equals(userCode))){
			if (!(code instanceof JavaScriptCode)){
				throw new UserMethodException(ScriptingConstants.get("unexpected.code") + code);
			}
			Iterator<? extends UserMethodIdentifier> itr = code.getMethods( VariableResolverUtil.getVariableResolver(code));
			JavaScriptMethodIdentifier jsc;
			while (itr.hasNext()){
				jsc = (JavaScriptMethodIdentifier) itr.next();
				if ( (getMethodName() == null) || (!getMethodName().equals(jsc.getMethodName())) ) continue;
				try {
					// If copying fails, the error is only logged and the count below is still
					// cached.
					userCode = (UserCode) CopyUtil.copy(code);
				} catch (CopyFailedException cfe) {
					AppLogger.logException(cfe);
				}
				argCount = jsc.getFunction().getArgCount();
				break;
			}
		}
		return argCount;

	}


	public String toString(){
		String methodName = getMethodName();
		// Yields "" when no name is known, otherwise a form such as "foo()".
		return (methodName == null) ? "" : methodName + NL_PARENS;
	}


	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		// Versions above 3 are rejected here; zero or negative ones reach the default case and are
		// rejected there.
		if (version > s_version) {
			throw new UnsupportedVersion(version);
		}

		super.readExternal(in);
      
		switch (version) {
		case 1:
			break;
		case 2:
			// fall through
		case 3:
			if (version < 3) {
				in.readInt("argCount", -1);
			}
			break;
		default:
			throw new UnsupportedVersion(version);
		}

		// The name is read for every accepted version, including 1.
		m_functionName = FileUtil.readUTF(in, "m_functionName");
	}


	protected void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(s_version);
		super.writeExternal(out);
		// Falls back to the stored name when no function object is attached, so a deserialized
		// identifier writes the same name back out.
		if (m_function == null) {
			FileUtil.writeUTF(out, m_functionName, "m_functionName");
		} else {
			FileUtil.writeUTF(out, m_function.getFunctionName(), "m_functionName");	
		}
	}
	
	
	public String getMethodName() {
		// A stored name takes precedence even if a function with a different name is set later.
		if (m_functionName != null) {
			return m_functionName;
		}
		else if (m_function != null) {
			return m_function.getFunctionName();
		}
		
		return null;
	}
	
}

/*
 * Wraps script source, given as text or as a resolved file location, so the scripting layer can
 * evaluate it, list its named functions and call one of them. Every evaluation and every method
 * scan builds a fresh JavaScriptInterpreter, so no interpreter state is kept between calls.
 * getMethods gathers functions through a callback that the interpreter fires while the source is
 * evaluated. invoke falls back to that scan when an identifier carries no function object.
 * Serialization writes the version 2 layout through the superclass and still reads the older
 * version 1 layout.
 */
package com.ellelia.scripting.javascript;

import FESI.Data.ConstructedFunctionObject;
import FESI.Data.FunctionCallBackObject;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.ScriptedUserCode;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.scripting.ScriptingTextInput;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.NotYetImplementedException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VectorUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class JavaScriptCode extends ScriptedUserCode
{
	/**
	 * Format version written by writeExternal, and the highest version readExternal accepts.
	 */
	private final static int VERSION = 2;
	
	/**
	 * Function name that the method scan skips, alongside unnamed functions.
	 */
	private static final String NL_ANONYMOUS = "anonymous";


	public JavaScriptCode() {
	}

	public JavaScriptCode(ScriptingInput input) {
		super(input);
	}

	public JavaScriptCode(String text) {
		this(ScriptingTextInput.createScriptingInput(text));
	}

	@Override
	protected UserMethodIdentifier createDefaultIdentifier() {
		return new JavaScriptMethodIdentifier();
	}

	@Override
	public void eval(ScriptingInput scriptingInput, VariableResolver resolver) throws UserMethodException
	{
		try {
			// A new interpreter per call; if the file location resolves to null, nothing is
			// evaluated and no error is raised.
			JavaScriptInterpreter interpreter = new JavaScriptInterpreter();
			if (scriptingInput.getUseText() == true){
				interpreter.eval(scriptingInput.getText());
			} else {
				BaseLocation loc = scriptingInput.getFile(resolver);
				if (loc != null){
					interpreter.eval(loc);
				}
			}
		} catch (IOException e) {
			throw new UserMethodException(e);
		}
	}

	@Override
	public Iterator<JavaScriptMethodIdentifier> getMethods(ScriptingInput input, VariableResolver resolver)
	{
		JavaScriptInterpreter interpreter = new JavaScriptInterpreter();
		final Vector<JavaScriptMethodIdentifier> methods = new Vector<JavaScriptMethodIdentifier>();
		try {
			// The callback must be set before evaluation, because functions are reported to it
			// while the source is being defined.
			interpreter.setCallBack(new FunctionCallBackObject()
			{
				public void setFunction(ConstructedFunctionObject func, String[] args)
				{
					// ignore methods with no name or anonymous methods
					if (func.getFunctionName() == null ||
							func.getFunctionName().equals( NL_ANONYMOUS ))
						return;

					JavaScriptMethodIdentifier methodId = new JavaScriptMethodIdentifier(func);
					methods.addElement(methodId);
				}
			});
			if (input.getUseText() == true){
				interpreter.eval(input.getText());
			} else {
				BaseLocation loc = input.getFile(resolver);
				if (loc != null){
					interpreter.eval(loc);
				}
			}
		} catch (UserMethodException uce) {
			// ignored; the methods collected before the error are still returned
		} catch (IOException e) {
			AppLogger.logException(e);
		} finally {
			// Cleared in the finally block so the callback, which holds the local vector, is
			// detached even when evaluation fails.
			interpreter.setCallBack(null);
		}

		// Sorting gives callers a stable order regardless of the order in which functions appear
		// in the source.
		VectorUtil.sort(methods);
		return methods.iterator();
	}

	/**
	 * Invokes a UserMethodIdentifier.
	 *
	 * @param id The method identifier
	 * @param arguments The method arguments
	 * @param resolver The Variable Resolver
	 * @return The result of the function call.
	 * @throws UserMethodException If the method cannot be found or invoked.
	 */
	@Override
	public Object invoke(UserMethodIdentifier id, UserCodeArguments arguments, VariableResolver resolver) throws UserMethodException{

		JavaScriptMethodIdentifier jsmId = (JavaScriptMethodIdentifier) id;

		// An identifier without a function object has no interpreter function attached yet, so the
		// source is scanned again to find an equal identifier that does.
		if (jsmId.getFunction() == null){
			JavaScriptMethodIdentifier curJsmId;
			Iterator<? extends UserMethodIdentifier> methodsIdsEnum = getMethods(resolver);

			boolean functionFound = false;
			// The loop does not stop at the first match, so if several identifiers are equal, the
			// last one returned is used.
			while (methodsIdsEnum.hasNext()){
				curJsmId = (JavaScriptMethodIdentifier) methodsIdsEnum.next();
				if (curJsmId.equals(jsmId)){
					jsmId = curJsmId;
					functionFound = true;
				}
			}

			if (functionFound == false){
				throw new UserMethodException(ScriptingConstants.get("no.method.found") + jsmId.toString());
			}
		}

		ConstructedFunctionObject func = jsmId.getFunction();
		
		Object ret = JavaScriptLanguage.invoke(func, arguments);

		return ret;
	}

	/**
	 * Returns true unless the string form of the argument is "false" or "0".
	 *
	 * @param obj the object to investigate.
	 *
	 * @return true if the object can be interpreted as true.
	 *
	 * @throws com.ellelia.api.UserMethodException if the object is null.
	 */
	@Override
	public boolean isTrue(Object obj) throws UserMethodException{
		return JavaScriptLanguage._isTrue(obj);
	}

	@Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		// Versions outside 1..2 are rejected before anything else is read from the stream.
		int version = in.readByteVersion();
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		} else if (version < 2) {
			int subVersion = in.readByteVersion();  // nested version byte of the old format
			if (subVersion != 1) {
				throw new UnsupportedVersion(subVersion);
			}
		} else {
			super.readExternal(in); 
		}

		switch (version) {
			case 1:
				// Only the old layout stores the input inline; for version 2, super.readExternal
				// has already restored it.
				this.input = ScriptingInput.readFrom(in, this);
				// fall through
			case 2:
				break;
			default:
				throw new UnsupportedVersion(version);
		}

		// Both layouts may leave the input without a text form, so one is built from the input
		// itself.
		if (this.input.getTextInput() == null) {
			ScriptingTextInput sti = new ScriptingTextInput(this.input);
			this.input.setTextInput(sti);
		}
	}

	@Override
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		// The version byte is written first, so readExternal can choose a layout before calling
		// the superclass.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}

	@Override
	public Class<JavaScriptLanguage> getLanguageClass()
	{
		return JavaScriptLanguage.class;
	}

	@Override
	public Object newInstance(VariableResolver resolver) throws UserMethodException{
		// Instances cannot be created from this code; every call fails.
		throw new UserMethodException(new NotYetImplementedException());
	}
}

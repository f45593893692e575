package com.ellelia.scripting.javascript;

import FESI.Data.ESValue;
import FESI.Data.FunctionCallBackObject;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.FileEvaluationSource;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.UserInterpreter;
import com.ellelia.util.BaseLocation;

import java.io.IOException;
import java.io.Reader;

/**
 * One JavaScript evaluator for its whole life, so every eval shares the global object and the
 * definitions accumulate.
 */
public class JavaScriptInterpreter
	extends UserInterpreter
{
	protected Evaluator evaluator;

	public JavaScriptInterpreter()
	{
		evaluator = new Evaluator();
	}


	public Evaluator getEvaluator()
	{
		return evaluator;
	}


	/**
	 * @param callBack - told about each function that the following evaluations define; null
	 *        to stop
	 */
	public void setCallBack(FunctionCallBackObject callBack)
	{
		evaluator.setCallBack(callBack);
	}


	public void eval(BaseLocation location) throws IOException, UserMethodException
	{
		if (location == null)
			return;
		Reader reader = location.openReader(null);
		try
		{
			evaluator.evaluate(reader, null, new FileEvaluationSource(location.getName(), null), false);
		}
		catch (EcmaScriptException e)
		{
			throw new UserMethodException(e.getMessage(), e);
		}
		finally
		{
			reader.close();
		}
	}


	public void eval(String text) throws UserMethodException
	{
		try
		{
			evaluator.evaluate(text);
		}
		catch (EcmaScriptException e)
		{
			throw new UserMethodException(e.getMessage(), e);
		}
	}


	/**
	 * @return the function of that name in the global object, or null
	 */
	public Invocable getInvocable(String name)
	{
		try
		{
			ESValue value = evaluator.getGlobalObject().getProperty(name, name.hashCode());
			return JavaScriptLanguage._createInvocable(value);
		}
		catch (EcmaScriptException e)
		{
			return null;
		}
	}
}

package com.ellelia.scripting.java;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserInterpreter;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.util.BaseLocation;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * User code written in Java: the public methods of a class on the class path.
 */
public class JavaLanguage
	extends UserLanguage
{
	private static final String NL_JAVA = "java";
	private static final String NL_CLASS = "class";
	private static final String NL_FALSE = "false";
	private static final String NL_ZERO = "0";

	public JavaLanguage()
	{
		super();
	}


	public String getName()
	{
		return ScriptingConstants.get(NL_JAVA);
	}


	public String[] getExtensions()
	{
		return new String[] { NL_JAVA, NL_CLASS };
	}


	public boolean supportsMultipleInterpreters()
	{
		return true;
	}


	/**
	 * The Java "interpreter" evaluates no source; it finds public static methods by their full
	 * name, "package.Class.method".
	 */
	public UserInterpreter createInterpreter()
	{
		return new UserInterpreter()
		{
			public void eval(BaseLocation location) throws IOException, UserMethodException
			{
				throw new UserMethodException(ScriptingConstants.get("could.not.execute.compound", location));
			}

			public void eval(String text) throws UserMethodException
			{
				throw new UserMethodException(ScriptingConstants.get("could.not.execute.compound", text));
			}

			public Invocable getInvocable(String name)
			{
				int dot = (name != null) ? name.lastIndexOf('.') : -1;
				if (dot <= 0)
					return null;
				try
				{
					Class<?> cls = Class.forName(name.substring(0, dot));
					String methodName = name.substring(dot + 1);
					for (Method m : cls.getMethods())
						if (m.getName().equals(methodName) && Modifier.isStatic(m.getModifiers()))
							return new StaticInvocable(m);
				}
				catch (ClassNotFoundException e)
				{
					return null;
				}
				return null;
			}
		};
	}


	public UserCode createUserCode()
	{
		return new JavaCode();
	}


	/**
	 * A Boolean is its own value; a null result is no boolean; any other object is false when
	 * its text is "false" or "0", in any case.
	 */
	public static boolean _isTrue(Object obj) throws UserMethodException
	{
		if (obj instanceof Boolean)
			return ((Boolean) obj).booleanValue();
		if (obj == null)
			throw new UserMethodException(ScriptingConstants.get("bad.boolean"));
		String rep = obj.toString();
		return !(rep.equalsIgnoreCase(NL_FALSE) || rep.equals(NL_ZERO));
	}


	public boolean isTrue(Object result) throws UserMethodException
	{
		return _isTrue(result);
	}


	/**
	 * @return an Invocable for a static java.lang.reflect.Method, otherwise null
	 */
	public Invocable createInvocable(Object target)
	{
		if (target instanceof Method && Modifier.isStatic(((Method) target).getModifiers()))
			return new StaticInvocable((Method) target);
		return null;
	}


	public boolean supportsNewInstance()
	{
		return true;
	}


	protected UserLanguageType getType()
	{
		return UserLanguageType.JAVA;
	}
}

package webtool.scripting;

import com.ellelia.scripting.ExpectedArgs;

/**
 * The arities of the user method of an extension tool (MethodTool): no argument, the tool's
 * input, or the input and the scripting context.
 */
public class ExpectedArgsExtensionTool
	extends ExpectedArgs
{
	private static ExpectedArgs instance;

	public static synchronized ExpectedArgs getInstance()
	{
		if (instance == null)
			instance = new ExpectedArgsExtensionTool();
		return instance;
	}

	private ExpectedArgsExtensionTool()
	{
		super(new int[] { 0, 1, 2 });
	}

	public String getDetails()
	{
		return ScriptingConstants.get("extension.tool.arguments");
	}
}

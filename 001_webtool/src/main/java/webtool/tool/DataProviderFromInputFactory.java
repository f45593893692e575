/*
 * Turns tool inputs into ToolUsable objects through one shared instance, which getInstance creates
 * on first request.
 */
package webtool.tool;

import com.ellelia.api.tool.IDataInput;
import com.ellelia.api.tool.IToolInput;
import com.ellelia.extension.tool.IInputToSpecificUsableFactory;
import com.ellelia.tool.ToolUsable;

/*
* A factory that wraps tool inputs as DataProviders.
*/
public class DataProviderFromInputFactory implements IInputToSpecificUsableFactory
{
	private static DataProviderFromInputFactory instance = null;
	
	private DataProviderFromInputFactory()
	{
		
	}
	
	public static DataProviderFromInputFactory getInstance()
	{
		if(instance == null)
			instance = new DataProviderFromInputFactory();
		
		return instance;
	}

	/**
	 * An input that already is a ToolUsable is returned as it is, an IDataInput is wrapped in a
	 * DataInputDataProvider, and any other input yields null.
	 */
	public ToolUsable createToolUsable(IToolInput input)
	{
		ToolUsable usable = null;

		if(input instanceof ToolUsable)
			usable = (ToolUsable) input;
		else if(input instanceof IDataInput)
		{
			IDataInput dataInput = (IDataInput) input;
			usable = new DataInputDataProvider(dataInput);
		}

		return usable;
	}

}

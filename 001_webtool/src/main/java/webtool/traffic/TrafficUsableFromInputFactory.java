package webtool.traffic;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.api.tool.ITrafficInput;
import com.ellelia.extension.tool.IInputToSpecificUsableFactory;
import com.ellelia.tool.ToolUsable;

/**
 * Takes the IToolInput objects and creates a TrafficUsable object so that it can be shown in a traffic viewer
 */
public class TrafficUsableFromInputFactory implements IInputToSpecificUsableFactory
{
	private static TrafficUsableFromInputFactory instance = null;
	private TrafficUsableFromInputFactory(){
	}
	/**
	 * Created on first call.
	 */
	public static TrafficUsableFromInputFactory getInstance(){
		if(instance == null){
			instance = new TrafficUsableFromInputFactory();
		}
		return instance;
	}

	/**
	 * Input that already is a ToolUsable is returned as is, and traffic input is wrapped. Anything
	 * else, including null, gives null.
	 */
	public ToolUsable createToolUsable(IToolInput input){
		ToolUsable usable = null;
		if(input instanceof ToolUsable){
			usable = (ToolUsable) input;
		}
		else if (input instanceof ITrafficInput) {
			ITrafficInput trafficInput = (ITrafficInput) input;
			usable = new TrafficInputToolUsable(trafficInput);
		}
		return usable;
	}
}

package webtool.browsercontroller;

import com.ellelia.api.tool.IBrowserContentsInput;
import com.ellelia.api.tool.IToolInput;
import com.ellelia.extension.tool.IInputToSpecificUsableFactory;
import com.ellelia.tool.ToolUsable;

/**
 *
 * Implementation of IInputToSpecificUsableFactory for browser contents inputs.
 * 
 * @see com.ellelia.extension.tool.IInputToSpecificUsableFactory 
 * @see com.ellelia.api.tool.IBrowserContentsInput
 * @see IBrowserContentsToolUsable
 */
public class BrowserContentsUsableFromInputFactory implements IInputToSpecificUsableFactory
{
	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static BrowserContentsUsableFromInputFactory instance = null;


	private BrowserContentsUsableFromInputFactory()
	{
		// nothing
	}

	public static BrowserContentsUsableFromInputFactory getInstance()
	{
		if (instance == null)
		{
			instance = new BrowserContentsUsableFromInputFactory();			
		}		

		return instance;
	}

	/**
	 * Returns the input itself if it is already a ToolUsable, otherwise an
	 * implementation of IBrowserContentsToolUsable given an input object implementing
	 * IBrowserContentsInput, or null.
	 */
	public ToolUsable createToolUsable(IToolInput input)
	{
		ToolUsable usable = null;

		// Checked first, so an input that is already a ToolUsable is returned as is, even if it
		// also implements IBrowserContentsInput.
		if (input instanceof ToolUsable)
		{
			usable = (ToolUsable) input;
		}
		else if (input instanceof IBrowserContentsInput)
		{
			IBrowserContentsInput browserContents = (IBrowserContentsInput)input;
			usable = new BrowserContentsInputToolUsable(browserContents);			
		}
		
		// Null for any other kind of input.
		return usable;
	}



}

/*
 * Adapts an IBrowserContentsInput to IBrowserContentsToolUsable. Each document and HTML getter,
 * with or without window and frame names, hands the call straight to the wrapped input. The
 * remaining members return fixed values rather than consulting the input.
 */
package webtool.browsercontroller;

import com.ellelia.api.UserMethodException;
import com.ellelia.api.tool.IBrowserContentsInput;
import com.ellelia.api.tool.IToolInput;

import org.w3c.dom.Document;

/**
 *
 * Implementation of IBrowserContentsToolUsable that works over an IBrowserContentsInput
 * 
 * @see com.ellelia.api.tool.IBrowserContentsInput
 */
public class BrowserContentsInputToolUsable implements IBrowserContentsToolUsable
{
	/**
	 * The wrapped input, returned by both getSpecific and getToolInput so callers can reach the
	 * original object.
	 */
	private IBrowserContentsInput _input;

	/**
	 * Contruct this adapter based on the input interface implementation from the server
	 * @param input implemenation of IBrowserContentsInput from server
	 */
	public BrowserContentsInputToolUsable(IBrowserContentsInput input)
	{
		_input = input;
	}

	@Override
	public Document getDocument() throws UserMethodException
	{
		return _input.getDocument();
	}
	
	@Override
	public Document getDocument(String windowName) throws UserMethodException
	{
		return _input.getDocument(windowName);
	}

	@Override
	public Document getDocument(String windowName, String frameName) throws UserMethodException
	{
		return _input.getDocument(windowName, frameName);
	}

	@Override
	public String getHTML() throws UserMethodException
	{
		return _input.getHTML();
	}	
	
	@Override
	public String getHTML(String windowName) throws UserMethodException
	{
		return _input.getHTML(windowName);
	}

	@Override
	public String getHTML(String windowName, String frameName) throws UserMethodException
	{
		return _input.getHTML(windowName, frameName);
	}

	/**
	 * Returns null for any key; the input is not consulted.
	 */
	@Override
	public String getKeyValue(char guid)
	{
		return null;
	}

	@Override
	public Object getSpecific()
	{
		return _input;		
	}
	
	/**
	 * Ignores the flag and always reports false.
	 */
	@Override
	public boolean setFileAliasing(boolean truth)
	{
		return false;
	}

	public IToolInput getToolInput()
	{
		return _input;
	}
	
	/**
	 * Returns null, so callers get no BrowserContents through this adapter.
	 */
	@Override
	public BrowserContents getBrowserContents() throws InterruptedException {
		return null;
	}
}

/*
 * Converts generic tool inputs into tool usables through a single lazily created instance. An
 * input that already is a ToolUsable is returned unchanged, a DOM input is wrapped with its
 * document and MIME type, and any other input yields null.
 */
package webtool.tool;

import com.ellelia.api.tool.IDomInput;
import com.ellelia.api.tool.IToolInput;
import com.ellelia.extension.tool.IInputToSpecificUsableFactory;
import com.ellelia.tool.ToolUsable;

import webtool.mime.MIMETypeUtil;

public class DomUsableFromInputFactory implements IInputToSpecificUsableFactory
{
	private static DomUsableFromInputFactory instance = null;
	
	private DomUsableFromInputFactory()
	{
		
	}
	
	public static DomUsableFromInputFactory getInstance()
	{
		if(instance == null)
		{
			instance = new DomUsableFromInputFactory();
		}
		
		return instance;
	}

	public ToolUsable createToolUsable(IToolInput input)
	{
		ToolUsable usable = null;
		
		// This check comes first so an input that is already usable is never rewrapped.
		if(input instanceof ToolUsable)
		{
			usable = (ToolUsable) input;
		}
		else if(input instanceof IDomInput)
		{
			IDomInput domInput = (IDomInput) input;
			// If the input reports no MIME type, DomToolUsable substitutes text/xml whenever the
			// lookup returns null.
			usable = new DomToolUsable(domInput.getDOM(), MIMETypeUtil.getMimeType(domInput.getMimeType()));
		}
		
		return usable;
	}
}

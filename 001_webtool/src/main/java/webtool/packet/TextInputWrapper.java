/*
 * Exposes an ITextUsable as text tool input, passing through its text, charset and MIME type name,
 * and returns the wrapped usable on request.
 */
package webtool.packet;

import com.ellelia.api.tool.ITextInput;
import com.ellelia.tool.IToolInputWrapper;
import com.ellelia.tool.ToolUsable;

import webtool.mime.MIMEType;

/**
 * This class implements IToolInput and ITextInput at the same time.
 */
public class TextInputWrapper implements IToolInputWrapper, ITextInput {
    private ITextUsable _usable;

    public TextInputWrapper(ITextUsable usable) {
        _usable = usable;
    }

    public String getString() {
        return _usable.getText();
    }

    public String getCharacterEncoding() {
        return _usable.getCharset();
    }
    
    public String toString() {
    	return getString();
    }

	public String getMimeType() {
		MIMEType mimeType = _usable.getType();
		
		// A missing type gives null instead of a name.
		return mimeType!=null?mimeType.getName():null;
	}

	public ToolUsable getToolUsable() {
		return _usable;
	}
}

/*
 * Converts generic tool input into a usable. Input that already is a ToolUsable is returned
 * unchanged. Text input becomes a ScriptingFriendlyTextUsable with its string, charset and a text
 * MIME type. Any other input yields null. The factory is a singleton created on the first
 * getInstance call.
 */
package webtool.packet;

import com.ellelia.api.tool.ITextInput;
import com.ellelia.api.tool.IToolInput;
import com.ellelia.extension.tool.IInputToSpecificUsableFactory;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;

import webtool.mime.MIMEType;
import webtool.mime.MIMETypeUtil;

/**
 * An implementation of IInputToSpecificUsableFactory which creates
 * the proper usables from IToolInputs.
 */
public class TextUsableFromInputFactory implements IInputToSpecificUsableFactory {
    private static TextUsableFromInputFactory instance = null;

    private TextUsableFromInputFactory() {
    }

    public static TextUsableFromInputFactory getInstance() {
        if (instance == null) {
            instance = new TextUsableFromInputFactory();
        }
        return instance;
    }

    public ToolUsable createToolUsable(IToolInput input) {
        ToolUsable usable = null;

        if (input instanceof ToolUsable) {
            usable = (ToolUsable) input;
        } else if (input instanceof ITextInput) {
            ITextInput textInput = (ITextInput) input;
            //Need to make sure the MIME type is text
            MIMEType type = MIMETypeUtil.getMimeType(textInput.getMimeType());
            // A non-text type is reported, and a new MIMEType built from it is marked as text.
            // This lets the usable's setType accept it instead of falling back to text/plain.
            if (! type.isText()) {
				AppLogger.showMessage(PacketConstants.get("itextinput.has.non.text.mimetype", type.getName()));
				type = new MIMEType(type);
				type.setIsText(true);
            }
            usable = new ScriptingFriendlyTextUsable(textInput.getString(),type,textInput.getCharacterEncoding());
        }

        return usable;
    }
}

package webtool.mime;

import com.ellelia.tool.ActionKey;

import java.io.File;

/**
 * An action key for every XML MIME type, and for files whose type is XML.
 */
public class XMLKey implements ActionKey
{
    private static final String NL_NAME = "XML";

    public boolean accepts(Object object)
    {
        if (object instanceof MIMEType)
            return ((MIMEType)object).isXML();
        if (object instanceof File)
            return MIMEManager.getDefault().getType((File)object).isXML();
        return false;
    }

    public String getName()
    {
        return NL_NAME;
    }
}

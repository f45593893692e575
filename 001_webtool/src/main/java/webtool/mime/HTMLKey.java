package webtool.mime;

import com.ellelia.tool.ActionKey;

import java.io.File;

/**
 * An action key for every HTML MIME type, and for files whose type is HTML.
 */
public class HTMLKey implements ActionKey
{
    private static final String NL_NAME = "HTML";

    public boolean accepts(Object object)
    {
        if (object instanceof MIMEType)
            return ((MIMEType)object).isHTML();
        if (object instanceof File)
            return MIMEManager.getDefault().getType((File)object).isHTML();
        return false;
    }

    public String getName()
    {
        return NL_NAME;
    }
}

package webtool.form;

import com.ellelia.html.BeginAnchor;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A file input (&lt;INPUT TYPE=FILE&gt;). Its test value names a file whose content is sent
 * as a part of the multipart body.
 */
public class InputFile extends Input implements InputUserValue
{
    private static final String NL_CRLF = "\r\n";
    private static final String NL_CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"";
    private static final String NL_FILENAME = "\"; filename=\"";
    private static final String NL_CONTENT_TYPE = "Content-Type: application/octet-stream";

    InputFile()
    {
    }

    InputFile(BeginAnchor tag)
    {
        super(tag);
    }

    protected int getExternalID()
    {
        return 2;
    }

    public void accept(InputVisitor visitor)
    {
        visitor.visit(this);
    }

    public void postFormData(FormBuffer buffer, String name, String value)
    {
        postActualFormData(buffer, name, value);
    }

    /**
     * Appends the part of a multipart body for the file named by value, with its content
     * (read as bytes; a file that cannot be read is sent empty).
     */
    public static void postActualFormData(FormBuffer buffer, String name, String value)
    {
        String fileName = "";
        String content = "";
        if (value != null && value.length() > 0) {
            File f = new File(value);
            fileName = f.getName();
            try {
                content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }
        buffer.appendBoundary();
        buffer.append(NL_CONTENT_DISPOSITION + name + NL_FILENAME + fileName + "\"" + NL_CRLF);
        buffer.append(NL_CONTENT_TYPE + NL_CRLF + NL_CRLF);
        buffer.append(content);
        buffer.append(NL_CRLF);
    }

    public boolean addUserDefinedOption()
    {
        return true;
    }
}

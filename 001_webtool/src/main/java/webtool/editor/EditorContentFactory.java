package webtool.editor;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import webtool.mime.MIMEType;

/** Makes the text contents of an editor component; subclasses of the editor may set their own. */
public interface EditorContentFactory {

    /** An empty, untitled content. */
    EditorTextContent createContent(EditorComponent component);

    /** The content of a reader (null for none), with the caret at line and col. */
    EditorTextContent createContent(Reader reader, EditorComponent component, String title,
                                    MIMEType type, int line, int col, boolean beautify);

    /** The content of a file, with the caret at line and col. */
    EditorTextContent createContent(File file, EditorComponent component, MIMEType type,
                                    int line, int col, boolean beautify) throws IOException;
}

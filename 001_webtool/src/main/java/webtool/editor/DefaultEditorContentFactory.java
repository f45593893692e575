package webtool.editor;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import webtool.mime.MIMEType;

/** Makes plain EditorTextContent objects. */
public class DefaultEditorContentFactory implements EditorContentFactory {

    public EditorTextContent createContent(EditorComponent component) {
        return new EditorTextContent(component);
    }

    public EditorTextContent createContent(Reader reader, EditorComponent component, String title,
                                           MIMEType type, int line, int col, boolean beautify) {
        return new EditorTextContent(reader, component, title, type, line, col, beautify);
    }

    public EditorTextContent createContent(File file, EditorComponent component, MIMEType type,
                                           int line, int col, boolean beautify) throws IOException {
        return new EditorTextContent(file, component, type, line, col, beautify);
    }
}

package webtool.editor;

import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;

import javax.swing.JScrollPane;

/**
 * What an EditorTextContent needs from whoever shows it: font measures for pixel positions, the
 * view it is shown in, and the window that holds that view. EditorComponent is the one for the
 * screen; EditorContentHelperStub stands in when no console is shown.
 */
public interface EditorContentHelper {

    /** @return the height of one text line in pixels */
    int getFontHeight();

    /** @return the width in pixels of the text in the editor font */
    int getStringWidth(String str);

    /** @return the font descent in pixels */
    int getDescent();

    /** @return the font leading in pixels */
    int getLeading();

    /** @return the line separator used when the text is handed out */
    String getReturnString();

    /** Replaces the text of the content shown. */
    void setText(String text);

    /** Makes the content the one shown and edited. */
    void setEditorTextContent(EditorTextContent content);

    /** Puts the caret at a 1-based row and column and shows it. */
    void goToLinePos(int lineNumber, int colNumber);

    /** @return the scroll pane that shows the content, or null when there is none */
    JScrollPane getScrollPane();

    /** Repaints the view, if any. */
    void repaint();

    Object getResultWindowID();

    ResultWindow createResultWindow(Console console);
}

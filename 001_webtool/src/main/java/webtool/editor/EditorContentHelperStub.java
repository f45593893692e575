package webtool.editor;

import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JScrollPane;

/**
 * Backs an EditorTextContent when no console is shown (command line runs): it measures text in
 * the editor's monospaced font off screen and has no view or result window of its own.
 */
public class EditorContentHelperStub implements EditorContentHelper {
    private static final String NL_MONOSPACED = "Monospaced";
    private static final int FONT_SIZE = 12;
    private static FontMetrics metrics;
    private EditorTextContent content;

    private static synchronized FontMetrics getMetrics() {
        if (metrics == null) {
            Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
            metrics = g.getFontMetrics(new Font(NL_MONOSPACED, Font.PLAIN, FONT_SIZE));
            g.dispose();
        }
        return metrics;
    }

    public int getFontHeight() {
        return getMetrics().getHeight();
    }

    public int getStringWidth(String str) {
        return getMetrics().stringWidth(str);
    }

    public int getDescent() {
        return getMetrics().getDescent();
    }

    public int getLeading() {
        return getMetrics().getLeading();
    }

    public String getReturnString() {
        return "\n";
    }

    public void setText(String text) {
        if (content != null) {
            content.setText(text, 0, 0, false);
        }
    }

    public void setEditorTextContent(EditorTextContent content) {
        this.content = content;
    }

    /** Moves the caret; there is no view to scroll. */
    public void goToLinePos(int lineNumber, int colNumber) {
        if (content != null) {
            content.getCursor().setCursorBegin(lineNumber, colNumber, true);
        }
    }

    /** @return null: there is no view */
    public JScrollPane getScrollPane() {
        return null;
    }

    public void repaint() {
    }

    public Object getResultWindowID() {
        return this;
    }

    /** @return null: without a console there is no result window */
    public ResultWindow createResultWindow(Console console) {
        return null;
    }
}

package webtool.editor;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The colorizer of text that has no syntax to show: every line is drawn in one colour and no
 * markers are kept, so there is nothing to parse or to shift when the text changes.
 */
public class PlainTextColorizer extends Colorizer {
    private static final Color TEXT_COLOR = Color.black;

    public PlainTextColorizer(EditorTextContent ed) {
        super(ed);
    }

    /** Plain text has nothing to parse; the pass only gives way to an interrupt. */
    @Override
    public void colorize(int rowFrom, int rowTo) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    /** Draws the whole of a 1-based row; the graphics clip keeps it to the visible part. */
    @Override
    public void drawOneLineOfText(int row, Graphics g, int x, int y) {
        String text;
        synchronized (textContent) {
            if (row < 1 || row > textContent.size()) {
                return;
            }
            text = textContent.elementAt(row - 1).toString();
        }
        g.setColor(TEXT_COLOR);
        drawText(g, text, row, 1);
    }

    @Override
    public void deleteMarkers(Cursor cursor) {
    }

    @Override
    public void deleteMarkers(int fromRow, int fromColumn, int toRow, int toColumn) {
    }

    @Override
    public void decrementColumnOffsetAt(int row, int offset, boolean join) {
    }

    @Override
    public void decrementRowOffsetAt(int beginRow, int offset) {
    }

    @Override
    public void incrementRowOffsetAt(int beginRow, int offset) {
    }

    @Override
    public void resetMarkersAt(Cursor cursor, String txt) {
    }

    @Override
    public void resetMarkersAt(int caretRow, int row, String txt) {
    }

    /** @return -1: plain text has no markers */
    @Override
    public int getLastRowWithMarker() {
        return -1;
    }
}

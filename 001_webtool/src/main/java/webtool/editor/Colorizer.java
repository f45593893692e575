package webtool.editor;

import java.awt.Graphics;

public abstract class Colorizer {
    protected EditorTextContent textContent;

    public Colorizer(EditorTextContent ed) {
        this.textContent = ed;
    }
    
    /**
     * Colorize (Parsing) from line 'rowFrom' to line 'rowTo'
     * @param rowFrom
     * @param rowTo
     * @throws InterruptedException 
     */
    public abstract void colorize(int rowFrom, int rowTo) throws InterruptedException;
    
    /**
     * Parsing all lines of text
     * @throws InterruptedException 
     */
    public final synchronized void colorize() throws InterruptedException {
        try {
            // Rows are 1-based, so the full range is 1 through size(). Index exceptions thrown by
            // the subclass are swallowed, so a failing pass just ends early without reporting.
            colorize(1, textContent.size());
        } catch (ArrayIndexOutOfBoundsException | StringIndexOutOfBoundsException e) {
        }
    }
    
    /**
     * Parsing one line of text at '(x, y)'
     * @param row
     * @param g
     * @param x
     * @param y 
     */
    public abstract void drawOneLineOfText(int row, Graphics g, int x, int y);
    
    /**
     * Draws the text split at tab characters, placing each segment at the pixel
     * position of its column.
     */
    protected void drawText(Graphics g, String text, int y, int x) {
        char tab = '\t';
        int beginIndex = 0;
        int endIndex = 0;
        int column = x;
        String txt = null;
        EditorContentHelper eHelper = textContent.getContentHelper();

        endIndex = text.indexOf(tab);
        while( true ) {
            // Columns here are 1-based while getXPixel takes a 0-based column; 5 is a fixed pixel
            // inset.
            int xOffset = 5 + textContent.getXPixel(y, column - 1);
            if (endIndex < 0) {
                txt = text.substring(beginIndex, text.length());
                // Baseline of 1-based row y: row 3 with font height 16 gives 15 + 2 * 16 = 47.
                g.drawString(txt, xOffset, 15 + (y-1) * (eHelper.getFontHeight() + 0));
                return;
            }
            txt = text.substring(beginIndex, endIndex);
            g.drawString(txt, xOffset, 15 + (y-1) * (eHelper.getFontHeight() + 0));
            // The tab itself is never drawn; its width shows only through the next segment's pixel
            // position.
            beginIndex = endIndex + 1;
            int prevIndex = endIndex;
            endIndex = text.indexOf(tab, beginIndex);
            if (endIndex == 0) {
                column = x + 1;
                continue;
            }
            // The next segment starts right after the tab, at text index prevIndex + 1, hence
            // column x + prevIndex + 1; e.g. "ab\tcd" with x = 1 draws "cd" at column 4.
            column = x + prevIndex + 1;
        }
    }
    
    /**
     * Delete all markers from text
     * @param cursor 
     */
    public abstract void deleteMarkers(Cursor cursor);
    
    /**
     * Delete all markers in the text block from 'fromRow' line to 'toRow'
     * @param fromRow
     * @param fromColumn
     * @param toRow
     * @param toColumn 
     */
    public abstract void deleteMarkers(int fromRow, int fromColumn, int toRow, int toColumn);
    
    public abstract void decrementColumnOffsetAt(int row, int offset, boolean join);
    
    public abstract void decrementRowOffsetAt(int beginRow, int offset);
    
    public abstract void incrementRowOffsetAt(int beginRow, int offset);
    
    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean hasLastLineParsed() {
        return false;
    }
    
    public abstract void resetMarkersAt(Cursor cursor, String txt);
    
    public abstract void resetMarkersAt(int caretRow, int row, String txt);
    
    public abstract int getLastRowWithMarker();
    
    public EditorTextContent getEditorTextContent() {
        return textContent;
    }
}

package webtool.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * The caret and selection of an EditorTextContent. Rows and columns count from 1. The selection
 * runs from (currentRow, currentColumn), where it was begun, to (endRow, endColumn), where the
 * caret now is; both are the same when nothing is selected. endX, endY and width give the caret
 * cell in pixels of the editor: endX its right edge, endY the bottom of its line.
 */
public class Cursor {
    private static final Color SELECTION_COLOR = new Color(184, 207, 229);
    private static final Color CARET_COLOR = Color.black;
    /** Pixel inset of the text from the left edge, as the colorizer draws it. */
    private static final int X_INSET = 5;
    /** Baseline of the first row, as the colorizer draws it. */
    private static final int FIRST_BASELINE = 15;

    private final EditorTextContent content;

    public int currentRow = 1;
    public int currentColumn = 1;
    public int endRow = 1;
    public int endColumn = 1;
    /** Column kept while moving up and down through shorter lines. */
    public int recentColumn = 1;
    public int endX;
    public int endY;
    public int width;

    public Cursor(EditorTextContent content) {
        this.content = content;
    }

    // ------------------------------------------------------------------ setting

    /**
     * Puts the selection start at a row and column, clamped to the text. With collapse the
     * selection end goes there too, so nothing is selected.
     */
    public void setCursorBegin(int row, int column, boolean collapse) {
        currentRow = clampRow(row);
        currentColumn = clampColumn(currentRow, column);
        if (collapse) {
            endRow = currentRow;
            endColumn = currentColumn;
            recentColumn = currentColumn;
        }
        updatePixels();
    }

    /** Puts the selection end (the caret) at a row and column, clamped to the text. */
    public void setCursorEnd(int row, int column) {
        endRow = clampRow(row);
        endColumn = clampColumn(endRow, column);
        updatePixels();
    }

    /** Begins a selection at the pointer. */
    public void setCursorBegin(MouseEvent e) {
        int row = rowAt(e.getY());
        setCursorBegin(row, columnAt(row, e.getX()), true);
    }

    /** Drags the selection end to the pointer. */
    public void setCursorEnd(MouseEvent e) {
        int row = rowAt(e.getY());
        setCursorEnd(row, columnAt(row, e.getX()));
        recentColumn = endColumn;
    }

    /** A double click selects the word under the pointer, a triple click the whole line. */
    public void processClickingEvents(MouseEvent e) {
        int row = rowAt(e.getY());
        int column = columnAt(row, e.getX());
        if (e.getClickCount() == 2) {
            String line = lineText(row);
            int b = column - 1;
            int f = column - 1;
            while (b > 0 && isWordChar(line.charAt(b - 1))) {
                b--;
            }
            while (f < line.length() && isWordChar(line.charAt(f))) {
                f++;
            }
            setCursorBegin(row, b + 1, true);
            setCursorEnd(row, f + 1);
        } else if (e.getClickCount() >= 3) {
            setCursorBegin(row, 1, true);
            setCursorEnd(row, content.getMaxColumn(row));
        }
    }

    /** Drops the selection, leaving the caret at its start. */
    public void reset() {
        setCursorBegin(getStartSelectedRow(), getStartSelectedColumn(), true);
    }

    // ------------------------------------------------------------------ selection

    /** @return true when some text is selected */
    public boolean isDragged() {
        return currentRow != endRow || currentColumn != endColumn;
    }

    private boolean beginFirst() {
        return currentRow < endRow || (currentRow == endRow && currentColumn <= endColumn);
    }

    public int getStartSelectedRow() {
        return beginFirst() ? currentRow : endRow;
    }

    public int getStartSelectedColumn() {
        return beginFirst() ? currentColumn : endColumn;
    }

    public int getEndSelectedRow() {
        return beginFirst() ? endRow : currentRow;
    }

    public int getEndSelectedColumn() {
        return beginFirst() ? endColumn : currentColumn;
    }

    // ------------------------------------------------------------------ moving

    private void moveTo(int row, int column) {
        setCursorBegin(row, column, true);
    }

    private void selectTo(int row, int column) {
        setCursorEnd(row, column);
    }

    public void moveLeft() {
        int[] p = left(endRow, endColumn);
        moveTo(p[0], p[1]);
    }

    public void selectLeft() {
        int[] p = left(endRow, endColumn);
        selectTo(p[0], p[1]);
        recentColumn = endColumn;
    }

    public void moveRight() {
        int[] p = right(endRow, endColumn);
        moveTo(p[0], p[1]);
    }

    public void selectRight() {
        int[] p = right(endRow, endColumn);
        selectTo(p[0], p[1]);
        recentColumn = endColumn;
    }

    public void moveUp() {
        int keep = recentColumn;
        moveTo(endRow - 1, keep);
        recentColumn = keep;
    }

    public void selectUp() {
        selectTo(endRow - 1, recentColumn);
    }

    public void moveDown() {
        int keep = recentColumn;
        moveTo(endRow + 1, keep);
        recentColumn = keep;
    }

    public void selectDown() {
        selectTo(endRow + 1, recentColumn);
    }

    public void moveHome() {
        moveTo(endRow, 1);
    }

    public void selectHome() {
        selectTo(endRow, 1);
        recentColumn = endColumn;
    }

    public void moveEnd() {
        moveTo(endRow, content.getMaxColumn(endRow));
    }

    public void selectEnd() {
        selectTo(endRow, content.getMaxColumn(endRow));
        recentColumn = endColumn;
    }

    public void moveTop() {
        moveTo(1, 1);
    }

    public void selectTop() {
        selectTo(1, 1);
        recentColumn = endColumn;
    }

    public void moveBottom() {
        int last = content.size();
        moveTo(last, content.getMaxColumn(last));
    }

    public void selectBottom() {
        int last = content.size();
        selectTo(last, content.getMaxColumn(last));
        recentColumn = endColumn;
    }

    public void moveWordLeft() {
        int[] p = wordLeft(endRow, endColumn);
        moveTo(p[0], p[1]);
    }

    public void selectWordLeft() {
        int[] p = wordLeft(endRow, endColumn);
        selectTo(p[0], p[1]);
        recentColumn = endColumn;
    }

    public void moveWordRight() {
        int[] p = wordRight(endRow, endColumn);
        moveTo(p[0], p[1]);
    }

    public void selectWordRight() {
        int[] p = wordRight(endRow, endColumn);
        selectTo(p[0], p[1]);
        recentColumn = endColumn;
    }

    /** Steps back over the character left of the caret, to the previous line's end at column 1. */
    public void moveBackSpace() {
        int[] p = left(currentRow, currentColumn);
        moveTo(p[0], p[1]);
    }

    /** After a line break was inserted at the caret: to column 1 of the new line. */
    public void moveEnter() {
        moveTo(currentRow + 1, 1);
    }

    private int[] left(int row, int column) {
        if (column > 1) {
            return new int[] {row, column - 1};
        }
        if (row > 1) {
            return new int[] {row - 1, content.getMaxColumn(row - 1)};
        }
        return new int[] {1, 1};
    }

    private int[] right(int row, int column) {
        if (column < content.getMaxColumn(row)) {
            return new int[] {row, column + 1};
        }
        if (row < content.size()) {
            return new int[] {row + 1, 1};
        }
        return new int[] {row, column};
    }

    private int[] wordLeft(int row, int column) {
        if (column <= 1) {
            return left(row, column);
        }
        String line = lineText(row);
        int i = Math.min(column - 1, line.length());
        while (i > 0 && !isWordChar(line.charAt(i - 1))) {
            i--;
        }
        while (i > 0 && isWordChar(line.charAt(i - 1))) {
            i--;
        }
        return new int[] {row, i + 1};
    }

    private int[] wordRight(int row, int column) {
        String line = lineText(row);
        if (column > line.length()) {
            return right(row, column);
        }
        int i = column - 1;
        while (i < line.length() && isWordChar(line.charAt(i))) {
            i++;
        }
        while (i < line.length() && !isWordChar(line.charAt(i))) {
            i++;
        }
        return new int[] {row, i + 1};
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    // ------------------------------------------------------------------ pixels

    private String lineText(int row) {
        if (row < 1 || row > content.size()) {
            return "";
        }
        return content.elementAt(row - 1).toString();
    }

    private int clampRow(int row) {
        return Math.max(1, Math.min(row, Math.max(1, content.size())));
    }

    private int clampColumn(int row, int column) {
        return Math.max(1, Math.min(column, content.getMaxColumn(row)));
    }

    private int fontHeight() {
        EditorContentHelper h = content.getContentHelper();
        return h == null ? 1 : Math.max(1, h.getFontHeight());
    }

    private int descent() {
        EditorContentHelper h = content.getContentHelper();
        return h == null ? 0 : h.getDescent();
    }

    /** @return the y of the top of a 1-based row */
    private int rowTop(int row) {
        return FIRST_BASELINE + (row - 1) * fontHeight() + descent() - fontHeight();
    }

    private int rowAt(int y) {
        return clampRow((y - rowTop(1)) / fontHeight() + 1);
    }

    /** @return the column whose cell the x falls in, nearer edge first */
    private int columnAt(int row, int x) {
        int max = content.getMaxColumn(row);
        for (int col = 1; col < max; col++) {
            int left = X_INSET + content.getXPixel(row, col - 1);
            int right = X_INSET + content.getXPixel(row, col);
            if (x < (left + right) / 2) {
                return col;
            }
        }
        return max;
    }

    private void updatePixels() {
        EditorContentHelper h = content.getContentHelper();
        width = h == null ? 0 : h.getStringWidth("x");
        endX = X_INSET + content.getXPixel(endRow, endColumn - 1) + width;
        endY = rowTop(endRow) + fontHeight();
    }

    /** Paints the selection background and the caret. */
    public void draw(Graphics g) {
        updatePixels();
        int fh = fontHeight();
        if (isDragged()) {
            g.setColor(SELECTION_COLOR);
            int r1 = getStartSelectedRow();
            int r2 = getEndSelectedRow();
            for (int r = r1; r <= r2; r++) {
                int from = r == r1 ? getStartSelectedColumn() : 1;
                int x1 = X_INSET + content.getXPixel(r, from - 1);
                int x2;
                if (r == r2) {
                    x2 = X_INSET + content.getXPixel(r, getEndSelectedColumn() - 1);
                } else {
                    x2 = X_INSET + content.getXPixel(r, content.getMaxColumn(r) - 1) + width;
                }
                if (x2 > x1) {
                    g.fillRect(x1, rowTop(r), x2 - x1, fh);
                }
            }
        }
        g.setColor(CARET_COLOR);
        int x = endX - width;
        g.drawLine(x, rowTop(endRow), x, rowTop(endRow) + fh - 1);
    }
}

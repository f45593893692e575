package webtool.editor;

/** Hears of each move of an editor's cursor. */
public interface CursorListener {

    /** Called after the cursor moved or the selection changed. */
    void cursorUpdate(Cursor cursor);
}

package webtool.editor;

/** Takes the focus on from an editor when Control+Tab is pressed in it. */
public interface EditorFocusListener {

    /** Moves the focus to the component after the editor. */
    void requestNextFocus();
}

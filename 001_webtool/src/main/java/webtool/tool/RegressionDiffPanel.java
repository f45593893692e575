package webtool.tool;

import webtool.editor.EditorComponent;

/**
 * Shows a difference of a text regression control in the editors of the control and of the
 * current content: the lines the difference covers are selected. A difference type is written
 * as in a plain diff, for example "5c7", "3,5d2" or "4a5,6": the control's lines before the
 * letter, the current content's lines after it.
 */
public final class RegressionDiffPanel {

    private RegressionDiffPanel() {
    }

    /**
     * Selects the lines of the difference in each editor given.
     *
     * @param type the difference type, as in "3,5c4"
     * @param controlEditor the editor showing the control; null for none
     * @param currentEditor the editor showing the current content; null for none
     */
    public static void setDiff(String type, EditorComponent controlEditor, EditorComponent currentEditor) {
        if (type == null) {
            return;
        }
        int letter = -1;
        for (int i = 0; i < type.length(); i++) {
            char ch = type.charAt(i);
            if (ch == 'a' || ch == 'c' || ch == 'd') {
                letter = i;
                break;
            }
        }
        if (letter <= 0) {
            return;
        }
        int[] controlLines = parseRange(type.substring(0, letter));
        int[] currentLines = parseRange(type.substring(letter + 1));
        if (controlEditor != null && controlLines != null) {
            selectLines(controlEditor, controlLines[0], controlLines[1]);
        }
        if (currentEditor != null && currentLines != null) {
            selectLines(currentEditor, currentLines[0], currentLines[1]);
        }
    }

    /**
     * @return the first and last line of "n" or "n,m"; null when it is no range
     */
    private static int[] parseRange(String range) {
        try {
            int comma = range.indexOf(',');
            if (comma < 0) {
                int line = Integer.parseInt(range.trim());
                return new int[] { line, line };
            }
            return new int[] { Integer.parseInt(range.substring(0, comma).trim()),
                               Integer.parseInt(range.substring(comma + 1).trim()) };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Selects the lines first to last (counted from 1) of the editor's text.
     */
    private static void selectLines(EditorComponent editor, int first, int last) {
        String text = editor.getText();
        if (text == null) {
            return;
        }
        int start = offsetOfLine(text, first);
        int end = offsetOfLine(text, last + 1);
        if (start < 0) {
            return;
        }
        if (end < 0) {
            end = text.length();
        }
        editor.goToLine(first);
        editor.setSelectionStart(start);
        editor.setSelectionEnd(end);
    }

    /**
     * @return the offset where the line (counted from 1) starts; -1 past the end of the text
     */
    private static int offsetOfLine(String text, int line) {
        if (line <= 1) {
            return 0;
        }
        int current = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                current++;
                if (current == line) {
                    return i + 1;
                }
            }
        }
        return -1;
    }
}

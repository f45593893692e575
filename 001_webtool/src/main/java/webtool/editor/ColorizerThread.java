package webtool.editor;

/**
 * Runs one colorizing pass over a whole content. An interrupt (a key pressed meanwhile) ends the
 * pass early and leaves the content marked as not recently colorized.
 */
public class ColorizerThread extends Thread {
    private static final String NL_COLORIZER = "Colorizer";
    private final EditorTextContent content;
    private final Colorizer colorizer;

    public ColorizerThread(EditorTextContent content, Colorizer colorizer) {
        super(NL_COLORIZER);
        setDaemon(true);
        this.content = content;
        this.colorizer = colorizer;
    }

    @Override
    public void run() {
        try {
            colorizer.colorize();
            content.setRecentlyColorized(true);
            EditorContentHelper helper = content.getContentHelper();
            if (helper != null) {
                helper.repaint();
            }
        } catch (InterruptedException e) {
            content.setRecentlyColorized(false);
        }
    }
}

package webtool.editor;

import java.util.TimerTask;

/**
 * The timer task that starts colorizing of an editor or an editor stream when new text has
 * arrived; each run asks its owner, which decides whether a pass is due.
 */
public class ColorizingTask extends TimerTask {
    private final EditorComponent component;
    private final EditorStream stream;

    public ColorizingTask(EditorComponent component) {
        this.component = component;
        this.stream = null;
    }

    public ColorizingTask(EditorStream stream) {
        this.component = null;
        this.stream = stream;
    }

    @Override
    public void run() {
        if (component != null) {
            component.colorizeText();
        }
        else if (stream != null) {
            stream.colorizeStream();
        }
    }
}

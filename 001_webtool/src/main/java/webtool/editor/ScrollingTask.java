package webtool.editor;

import java.util.TimerTask;

/** The timer task that scrolls an editor while a selection is dragged outside its view. */
public class ScrollingTask extends TimerTask {
    private final EditorComponent component;

    public ScrollingTask(EditorComponent component) {
        this.component = component;
    }

    @Override
    public void run() {
        component.scroll();
    }
}

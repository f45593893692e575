/*
 * Immutable event holding a window name, a window index and a recordClose flag, all set once in
 * the constructor and read through getters.
 */
package webtool.browsercontroller;

public class WindowDeletedEvent {
    private String windowName;
    private int windowIndex;
    private boolean recordClose;

    public WindowDeletedEvent(String aWindowName, int aWindowIndex, boolean aRecordClose) {
        windowName = aWindowName;
        windowIndex = aWindowIndex;
        recordClose = aRecordClose;
    }

    public String getWindowName() {
        return windowName;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public boolean getRecordClose() {
        return recordClose;
    }
}

package webtool.monkey;

/**
 * Interface for session objects that a monkey runs click by click.
 */
public interface BasicSession {

    /**
     * Status codes for a session.
     */
    static final int IDLE = 0;
    static final int ACTIVE = 1;

    public int getID();

    public long getRequestedStartTime();

    public MonkeyManager getManager();

    public String getStatus();

    public void finish();

    /**
     * Runs one click of this session for the given monkey; the caller may be interrupted while it
     * runs.
     */
    public void doClick(Monkey monkey) throws InterruptedException;

}

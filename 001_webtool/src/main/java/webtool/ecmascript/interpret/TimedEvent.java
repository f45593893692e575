package webtool.ecmascript.interpret;

/**
 * A script that setTimeout or setInterval scheduled: the code (a script text or a function),
 * the window it runs in, and the time it is due. An interval event is scheduled again after
 * each run.
 */
public class TimedEvent
{
    private static int lastID = 0;

    /** The window the code runs in. */
    final ECMAWindow window;

    /** The number that clearTimeout and clearInterval take. */
    final int id;

    /** When the event is due, in milliseconds. */
    long runAt;

    private final Object code;
    private long interval = 0;

    /**
     * @param code - a script text (String) or a function
     * @param runAt - when it is due, in milliseconds
     */
    public TimedEvent(ECMAWindow window, Object code, long runAt)
    {
        this.window = window;
        this.code = code;
        this.runAt = runAt;
        synchronized (TimedEvent.class)
        {
            id = ++lastID;
        }
    }

    public int getID()
    {
        return id;
    }

    public Object getCode()
    {
        return code;
    }

    /**
     * @param delay - the time between runs, in milliseconds; 0 for a single run
     */
    public void setInterval(long delay)
    {
        interval = delay;
    }

    public long getInterval()
    {
        return interval;
    }

    public void setTime(long time)
    {
        runAt = time;
    }

    /**
     * @return true when the event is due at the given time
     */
    public boolean isReady(long now)
    {
        return runAt <= now;
    }

    public String toString()
    {
        return id + "@" + runAt + ": " + code;
    }
}

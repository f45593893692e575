package webtool.ecmascript.interpret;

/**
 * A handler of the interpreter that keeps its own clock (for replaying a recorded session, for
 * example): setTimeout and setInterval then count time on it instead of the system clock.
 */
public interface CurrentTimeProvider
{
    /**
     * @return the current time, in milliseconds
     */
    public long getCurrentTime();
}

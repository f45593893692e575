package webtool.monkey.fsm;

/**
 * Token type codes shared by the state-file matchers and by StateUtil, which checks node types
 * against them.
 */
public interface StateConstants
{

    public static final int UNKNOWN = 0;
    public static final int STRING = 1;
    public static final int IDENTIFIER = 2;
    public static final int NUMBER = 3;
    public static final int BLOCK = 4;
}

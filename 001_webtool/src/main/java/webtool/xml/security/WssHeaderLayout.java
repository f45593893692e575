/*
 * Maps WSS header layout choices between enum constants, stable integer codes and display names,
 * so a layout stored as an int or chosen by name resolves to a constant. Both lookups log a
 * warning and fall back to LAX on unknown input instead of failing, so callers never receive null.
 */
package webtool.xml.security;

/**
 Enum of WSS header layout
 */
public enum WssHeaderLayout {

    LAX             (WssHeaderLayout.LAX_VALUE, WssHeaderLayout.NL_LAX),

    LAX_TS_FIRST    (WssHeaderLayout.LAX_TS_FIRST_VALUE, WssHeaderLayout.NL_LAX_TS_FIRST),

    LAX_TS_LAST     (WssHeaderLayout.LAX_TS_LAST_VALUE, WssHeaderLayout.NL_LAX_TS_LAST),

    STRICT          (WssHeaderLayout.STRICT_VALUE, WssHeaderLayout.NL_STRICT);

    /**
     * These integer codes match declaration order, so get(int) and the indexes of getNames() line
     * up.
     */
    private static final int LAX_VALUE = 0;
    private static final int LAX_TS_FIRST_VALUE = 1;
    private static final int LAX_TS_LAST_VALUE = 2;
    private static final int STRICT_VALUE = 3;
    private static final String NL_LAX = "Lax";
    private static final String NL_LAX_TS_FIRST = "LaxTimestampFirst";
    private static final String NL_LAX_TS_LAST = "LaxTimestampLast";
    private static final String NL_STRICT = "Strict";

    private final int _value;
    private final String _name;

    /** protect constructor */
    WssHeaderLayout(int value, String name) {
        _value = value;
        _name = name;
    }

    /**
     * Resolves a stored integer code; any code outside 0 to 3, for example 7, logs a warning and
     * yields LAX.
     */
    public static WssHeaderLayout get(int value) {
        switch (value) {
            case LAX_VALUE:
                return LAX;
            case LAX_TS_FIRST_VALUE:
                return LAX_TS_FIRST;
            case LAX_TS_LAST_VALUE:
                return LAX_TS_LAST;
            case STRICT_VALUE:
                return STRICT;
            default:
                Logger.getLogger().warn("unrecognized WSS header layout");
                return LAX;
        }
    }

    /**
     * Matches the exact, case-sensitive display name; null or an unknown name such as "lax" logs a
     * warning and yields LAX.
     */
    public static WssHeaderLayout get(String name) {
        if (NL_LAX.equals(name)) {
            return LAX;
        } else if (NL_LAX_TS_FIRST.equals(name)) {
            return LAX_TS_FIRST;
        } else if (NL_LAX_TS_LAST.equals(name)) {
            return LAX_TS_LAST;
        } else if (NL_STRICT.equals(name)) {
            return STRICT;
        } else {
            Logger.getLogger().warn("unrecognized WSS header layout: " + name);
            return LAX;
        }
    }

    public int getValue() {
        return _value;
    }

    public String getName() {
        return _name;
    }

    /**
     * Builds the display names in declaration order, so index i of the result matches values()[i]
     * and that constant's integer code.
     */
    public static String[] getNames() {
        String ret[] = new String[values().length];
        for (int i = 0; i < values().length; i++) {
            ret[i] = values()[i].getName();
        }
        return ret;
    }

}

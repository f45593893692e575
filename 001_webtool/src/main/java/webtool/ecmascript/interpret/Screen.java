/*
 * Answers the screen properties from fixed sizes, so scripts always see the same display. Other
 * names fall through to ECMAObject.
 */
package webtool.ecmascript.interpret;

import FESI.Data.ESNumber;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * The screen object: the emulation imitates a 1024 by 768 screen with 24 bit color.
 */
public class Screen extends ECMAObject
{
    private static final int WIDTH = 1024;
    private static final int HEIGHT = 768;
    /**
     * Height reserved for a taskbar, subtracted from availHeight only: 768 - 30 gives 738, while
     * availWidth stays 1024.
     */
    private static final int TASKBAR = 30;
    private static final int DEPTH = 24;

    public Screen(ECMAInterpreter interpreter) throws EcmaScriptException
    {
        super(interpreter);
    }

    protected ESValue getDerived(String name) throws EcmaScriptException
    {
        if (name.equals("width"))
            return new ESNumber(WIDTH);
        if (name.equals("height"))
            return new ESNumber(HEIGHT);
        if (name.equals("availWidth"))
            return new ESNumber(WIDTH);
        if (name.equals("availHeight"))
            return new ESNumber(HEIGHT - TASKBAR);
        if (name.equals("colorDepth") || name.equals("pixelDepth"))
            return new ESNumber(DEPTH);
        return super.getDerived(name);
    }
}

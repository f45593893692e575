package webtool.ecmascript.interpret;

/**
 * element.normalize(): joins adjacent text nodes. The emulation keeps the text of a page in the
 * page's node list, not as script nodes, so there is nothing to join and the call has no effect.
 */
public class Normalize extends FunctionStub
{
    private static final String NL_NAME = "normalize";

    public Normalize(ECMAInterpreter evaluator)
    {
        super(evaluator, NL_NAME);
    }
}

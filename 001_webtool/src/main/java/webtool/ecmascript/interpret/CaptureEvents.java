package webtool.ecmascript.interpret;

/**
 * document.captureEvents(mask) of Netscape 4: events reach the handlers of the document in the
 * emulation anyway, so the call has no effect.
 */
public class CaptureEvents extends FunctionStub
{
    private static final String NL_NAME = "captureEvents";

    public CaptureEvents(ECMAInterpreter evaluator)
    {
        super(evaluator, NL_NAME);
    }
}

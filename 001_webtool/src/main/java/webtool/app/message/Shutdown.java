package webtool.app.message;

/**
 * Asks the receiving server to end the conversation and stop. It carries no data.
 */
public class Shutdown extends WebtoolMessage
{
    public Shutdown()
    {
    }
}

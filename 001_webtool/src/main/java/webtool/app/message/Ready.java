package webtool.app.message;

/**
 * The reply to a request that was carried out. It carries no data.
 */
public class Ready extends WebtoolMessage
{
    public Ready()
    {
    }
}

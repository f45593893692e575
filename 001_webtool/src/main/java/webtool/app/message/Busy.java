package webtool.app.message;

/**
 * The reply of an application that already serves another controller. It carries no data.
 */
public class Busy extends WebtoolMessage
{
    public Busy()
    {
    }
}

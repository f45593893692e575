package webtool.site;

/**
 * An AuxString that is never saved.
 */
public class TransientAuxString extends AuxString
{
    public TransientAuxString()
    {
    }

    public TransientAuxString(String value)
    {
        super(value);
    }

    public boolean isTransient()
    {
        return true;
    }
}

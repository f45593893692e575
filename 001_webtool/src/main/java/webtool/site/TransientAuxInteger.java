package webtool.site;

/**
 * An AuxInteger that is never saved.
 */
public class TransientAuxInteger extends AuxInteger
{
    public TransientAuxInteger()
    {
    }

    public TransientAuxInteger(int value)
    {
        super(value);
    }

    public boolean isTransient()
    {
        return true;
    }
}

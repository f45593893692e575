package webtool.ecmascript.interpret;

/**
 * A style rule that is applied to the elements its selector matches (to attach behaviors, for
 * example).
 */
public interface TagRule
{
    /**
     * @return true when the rule's selector matches the element
     */
    public boolean matches(ECMATag tag);

    /**
     * Applies the rule to a matching element.
     */
    public void apply(ECMATag tag) throws InterruptedException;
}

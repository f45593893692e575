package webtool.wizard;

/**
 * A lookup that tests the node (test) and takes whatever value the test sets.
 */
public abstract class DefaultLookup implements Lookup {

    private Object value;

    public synchronized Object lookup(Object node) {
        value = null;
        test(node);
        return value;
    }

    /** Sets the value lookup returns. */
    protected void setValue(Object value) {
        this.value = value;
    }

    protected Object getValue() {
        return value;
    }

    /** Examines the node and calls setValue with the property's value. */
    protected abstract void test(Object obj);
}

package webtool.wizard;

/**
 * A number read from a node, standing for the node for the components under it.
 */
public class NumberNodeProvider implements NodeProvider {

    private final Double value;
    private final Object node;

    public NumberNodeProvider(Double value, Object node) {
        this.value = value;
        this.node = node;
    }

    public Double getValue() {
        return value;
    }

    public Object getNode() {
        return node;
    }

    public String toString() {
        return NumberClient.toString(value);
    }
}

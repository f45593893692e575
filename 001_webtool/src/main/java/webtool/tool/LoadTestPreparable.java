package webtool.tool;

/**
 * A tool that prepares itself once before a load test runs it, and must be told when its test
 * was updated so that it prepares again.
 */
public interface LoadTestPreparable {

    /**
     * @param updated true when the tool's test changed since it was last prepared
     */
    public void setUpdated(boolean updated);
}

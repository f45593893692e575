/*
 * Shared string constants: two range words that Evaluator matches with equals, and the comparison
 * symbols that QOSFactory sets as metric operators.
 */
package webtool.loadtest.sim.qos;

public interface OperatorConstants {
    public static final String SLOWER = "or slower";
    public static final String FASTER = "or faster";

    public static final String LT = "<";
    public static final String LEQ = "<=";
    public static final String EQ = "==";
    public static final String NEQ = "!=";
    public static final String GEQ = ">=";
    public static final String GT = ">";
}

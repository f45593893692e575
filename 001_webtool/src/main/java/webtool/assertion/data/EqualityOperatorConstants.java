/*
 * Comparison operators, each given both as a display symbol (NL_) and as an int code.
 */
package webtool.assertion.data;

/**
 * 相等的运算操作符常量
 * 
 */
public interface EqualityOperatorConstants
{
    public final static String NL_LT = "<"; // NON-NLS-1$
    public final static String NL_LE = "<="; // NON-NLS-1$
    public final static String NL_EQ = "=="; // NON-NLS-1$
    public final static String NL_GE = ">="; // NON-NLS-1$
    public final static String NL_GT = ">"; // NON-NLS-1$
    public final static String NL_NE = "!="; // NON-NLS-1$

    /**
     * Codes 0 to 5 follow the same order as the symbols above, from LT through NE.
     */
    public final static int LT = 0;
    public final static int LE = 1;
    public final static int EQ = 2;
    public final static int GE = 3;
    public final static int GT = 4;
    public final static int NE = 5;
}

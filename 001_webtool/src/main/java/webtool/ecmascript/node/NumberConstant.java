/*
 * Holds a numeric literal as its source text and converts it to a double on demand. parse picks a
 * radix by prefix: 0x or 0X means hexadecimal, a leading 0 followed only by digits means octal,
 * and anything else goes to Double.parseDouble.
 */
package webtool.ecmascript.node;

public class NumberConstant extends ConstantNode {
    
	private static final String HEX_PREFIX_LOWER = "0x"; //$NON-NLS-1$
	private static final String HEX_PREFIX_UPPER = "0X"; //$NON-NLS-1$
	private static final String OCTAL_PREFIX = "0"; //$NON-NLS-1$

	protected String str;

	public NumberConstant(String str, int line)
	{
		super(line);
		this.str = str;
	}

	public String toString()
	{
		return str;
	}

	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
	
    /**
     * Parses again on every call, so malformed text surfaces as NumberFormatException here rather
     * than at construction.
     */
    public double getValue()
        throws NumberFormatException
    {
        return parse(str);
    }

    public static double parse(String str)
        throws NumberFormatException
    {
        double ret = 0;
        if (isHexadecimal(str)) {
            // substring(1) leaves the 'x' in front, which convert skips as its first character;
            // '0x1F' becomes 'x1F' and yields 15 + 1*16 = 31.
            ret = convert(str.substring(1), 16);
        }
        else if (isOctal(str)) {
            // The leading '0' is the first character that convert skips, so '017' gives 7 + 1*8 =
            // 15.
            ret = convert(str, 8);
        }
        else {
            ret = Double.parseDouble(str);
        }
        return ret;
    }

    public boolean isDecimal()
    {
        return isDecimal(str);
    }

    public boolean isHexadecimal()
    {
        return isHexadecimal(str);
    }

    public boolean isOctal()
    {
        return isOctal(str);
    }

    public static boolean isDecimal(String str)
    {
        return !isHexadecimal(str) && !isOctal(str);
    }

    /**
     * Only the prefix is checked, so '0x' alone counts as hexadecimal and parses to 0.
     */
    public static boolean isHexadecimal(String str)
    {
        if (!str.startsWith(HEX_PREFIX_LOWER) && !str.startsWith(HEX_PREFIX_UPPER)) {
            return false;
        }
        return true;
    }

    public static boolean isOctal(String str)
    {
        if (!isHexadecimal(str) && str.startsWith(OCTAL_PREFIX) && str.length() > 1) {
            // literals such as "0.5" or "0e3" are decimal, not octal
            for (int i = 1; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c < '0' || c > '9') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sums digit values from the right, weighting position i by radix^i, and always ignores the
     * first character of str. Callers therefore pass the string with one prefix character still
     * attached, and a string of length 0 or 1 gives 0.
     */
    public static double convert(String str, int radix)
        throws NumberFormatException
    {
        double result = 0;
        for (int i = 0; i < str.length() - 1; i++) {
            result += charValue(str.charAt(str.length() - 1 - i)) * Math.pow(radix, i);
        }
        return result;
    }

    /**
     * Maps '0'-'9' to 0-9 and letters of either case to 10-35, so 'f' or 'F' gives 15; any other
     * character throws NumberFormatException.
     */
    public static int charValue(char str)
        throws NumberFormatException
    {
        int ret = 0;
        if (str >= '0' && str <= '9') {
            ret = str - '0';
        }
        else if (str >= 'A' && str <= 'Z') {
            ret = 10 + str - 'A';
        }
        else if (str >= 'a' && str <= 'z') {
            ret = 10 + str - 'a';
        }
        else {
            throw new NumberFormatException(); // TODO message
        }
        return ret;
    }
}

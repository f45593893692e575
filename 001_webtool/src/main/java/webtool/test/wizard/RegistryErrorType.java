/*
 * Defines exactly two registry error types as shared constants. Because the constructor is
 * private, no others can be made. Equality compares the stored name string, and toString returns
 * that name.
 */
package webtool.test.wizard;

import com.ellelia.util.StringUtil;

public class RegistryErrorType
{
    private static final String NL_XTEST_ERROR_STR = "XTEST_ERROR";
    private static final String NL_SWING_ERROR_STR = "SWING_ERROR";

    public static final RegistryErrorType XTEST_ERROR = new RegistryErrorType( NL_XTEST_ERROR_STR );
    public static final RegistryErrorType SWING_ERROR = new RegistryErrorType( NL_SWING_ERROR_STR );

    private String error;

    /**
     * Private, so XTEST_ERROR and SWING_ERROR are the only instances.
     */
    private RegistryErrorType( String error )
    {
        this.error = error;
    }

    public String toString()
    {
        return this.error;
    }

    public boolean equals( Object obj )
    {
        boolean equal = false;
        if ( obj instanceof RegistryErrorType ) {
            equal = StringUtil.equals( this.error, ((RegistryErrorType)obj).error );
        }

        return equal;
    }
}

/*
 * Base for receivers of registry error messages, each tagged with a RegistryErrorType. Equality
 * compares only that type, so an observable that checks contains() keeps at most one listener per
 * type.
 */
package webtool.test.wizard;

import com.ellelia.xtest.common.UObject;

public abstract class RegistryErrorListener
{
    private RegistryErrorType type;

    public static final RegistryErrorType XTEST_ERROR = RegistryErrorType.XTEST_ERROR;
    public static final RegistryErrorType SWING_ERROR = RegistryErrorType.SWING_ERROR;

    public RegistryErrorListener( RegistryErrorType type )
    {
        this.type = type;
    }

    public abstract void errorAlert( String error );

    public boolean equals( Object obj )
    {
        boolean ret = false;

        if ( obj instanceof RegistryErrorListener ) {
            ret = UObject.equals( ((RegistryErrorListener)obj).type, this.type );
        }

        return ret;
    }
}

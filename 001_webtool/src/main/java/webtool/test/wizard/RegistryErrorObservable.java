/*
 * Keeps registry error listeners and passes each errorAlert message to them in the order they were
 * added. Null listeners and listeners equal by type to one already held are ignored.
 */
package webtool.test.wizard;

import java.util.Vector;

public class RegistryErrorObservable
{
    private Vector errorListeners = new Vector();

    public void addErrorListener( RegistryErrorListener listener )
    {
        if ( listener != null && !this.errorListeners.contains( listener ) ) {
            this.errorListeners.add( listener );
        }
    }

    public void errorAlert( String error )
    {
        // Reads size() on each pass, so a listener added during delivery is also called.
        for ( int i=0; i<errorListeners.size(); i++ ) {
            RegistryErrorListener listener = (RegistryErrorListener) this.errorListeners.get( i );
            listener.errorAlert( error );
        }
    }
}

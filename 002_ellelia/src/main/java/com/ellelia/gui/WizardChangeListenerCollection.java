package com.ellelia.gui;

import java.util.Iterator;
import java.util.Vector;

/**
 * WizardChangeListenerCollection is a helper class for implementing action
 * listener collections.  Listenerable components may choose to
 * extend WizardChangeListenerCollection and simply delegate all addListener and
 * removeListener calls to the collection.
 */
public class WizardChangeListenerCollection implements WizardChangeListener {

    /**
     * Created on the first add; null means no listener was ever added, and alerting then does
     * nothing.
     */
    private Vector<WizardChangeListener> listeners;

    /**
     * Adds a listener to this collection. If the listener is already registered, it
     * will continue to be listed only once.
     */
    public void addChangeListener( WizardChangeListener listener ) {
        if ( listeners == null ) {
            this.listeners = new Vector<WizardChangeListener>();
        }
        // Duplicates are detected with equals().
        if ( ! listeners.contains( listener ) ) {
            this.listeners.add( listener );
        }
    }


    /**
     * Removes a listener from this collection. If the listener is not registered,
     * nothing happens.
     *
     */
    public void removeChangeListener( WizardChangeListener listener ) {
        if ( this.listeners != null ) {
            this.listeners.remove( listener );
        }
    }

    /**
     * Alerts event listeners that the underlying event has occurred.
     */
    public void alertListeners() {
        // The event source is this collection.
        alertListeners( new WizardChangeEvent( this ) );
    }

    /**
     * Alerts event listeners that the given event has occurred.
     */
    public void alertListeners( WizardChangeEvent e ) {
        if ( this.listeners != null ) {
            // Listeners must not add or remove listeners from inside stateChanged. Doing so
            // changes the Vector during iteration, and its iterator is fail-fast.
            Iterator<WizardChangeListener> it = this.listeners.iterator();
            while ( it.hasNext() ) {
                WizardChangeListener listener = (WizardChangeListener)it.next();
                listener.stateChanged( e );
            }
        }
    }

	/**
	 * Forwards the event to all registered listeners.
	 */
	@Override
	public void stateChanged(WizardChangeEvent e) {
		// Because the collection is itself a listener, it can be registered on another source and
		// relay that source's events.
		alertListeners(e);
	}

}

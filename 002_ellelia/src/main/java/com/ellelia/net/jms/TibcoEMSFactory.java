/*
 * Loads the implementation class named by NL_TIBCOEMSIMPL through a caller-supplied class loader,
 * creates an instance with its no-argument constructor and hands it back as ITibcoEMS. Each
 * reflection or linkage failure caught here is turned into a DetailedMessageException that carries
 * the client-files-missing message and help page. Null is returned only when the loaded object is
 * not an ITibcoEMS, after a warning is logged.
 */
package com.ellelia.net.jms;

import com.ellelia.net.NetConstants;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class TibcoEMSFactory {


	private static final String NL_TIBCOEMSIMPL = "webtool.tibcoemsimpl.TibcoEMSImpl";

	private static final String STR_TIBCOEMS_CLIENT_FILES_MISSING = NetConstants
			.get( "tibcoems.client.files.missing" ); // $NON-NLS-1$

	private static final String STR_TIBCOEMS_CLIENT_FILES_MISSING_DETAIL = NetConstants
			.get( "tibcoems.client.files.missing.detail" ); // $NON-NLS-1$

	private static final String NL_TIBCOEMS_HTM = "tibcoems.htm"; //$NON-NLS-1$


	public static ITibcoEMS createTibcoEMS( ClassLoader classLoader )
			throws DetailedMessageException {

		try {
			// Passing true runs static initialisers now, so a missing dependency surfaces here as
			// NoClassDefFoundError and is reported like the other failures.
			Class<?> tibcoEMSClass = Class.forName( NL_TIBCOEMSIMPL, true, classLoader );
			Constructor<?> constructor = tibcoEMSClass.getConstructor();
			Object tibcoEMSObject = constructor.newInstance();
			if( tibcoEMSObject instanceof ITibcoEMS ) {
				return (ITibcoEMS) tibcoEMSObject;
			}
			Logger.
					getLogger().
					warn( "got " + Util.debug( tibcoEMSObject ) + " instead of " + NL_TIBCOEMSIMPL );
		}
		catch( ClassNotFoundException e ) {
			report( e );
		}
		catch( SecurityException e ) {
			report( e );
		}
		catch( NoSuchMethodException e ) {
			report( e );
		}
		catch( IllegalArgumentException e ) {
			report( e );
		}
		catch( InstantiationException e ) {
			report( e );
		}
		catch( IllegalAccessException e ) {
			report( e );
		}
		catch( InvocationTargetException e ) {
			report( e );
		}
		catch( NoClassDefFoundError e ) {
			report( e );
		}
		return null;
	}


	/**
	 * Always throws. An Error such as NoClassDefFoundError is passed as a null cause, since only
	 * Exception instances are forwarded.
	 */
	private static void report( Throwable e )
			throws DetailedMessageException {
		throw new DetailedMessageException( (e instanceof Exception) ? (Exception) e : null,
				STR_TIBCOEMS_CLIENT_FILES_MISSING, STR_TIBCOEMS_CLIENT_FILES_MISSING_DETAIL, NL_TIBCOEMS_HTM );
	}
}

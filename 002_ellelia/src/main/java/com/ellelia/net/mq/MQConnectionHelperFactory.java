/*
 * Creates an IMQConnectionHelper by reflection in a caller-supplied class loader, so the helper
 * class is loaded only through that loader. Each reflection or linkage failure is turned into a
 * DetailedMessageException that carries the MQ client files missing text, its detail and the
 * mq.htm reference.
 */
package com.ellelia.net.mq;

import com.ellelia.net.NetConstants;
import com.ellelia.util.DetailedMessageException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class MQConnectionHelperFactory
{
	//vars
	private static final String STR_MQ_CLIENT_FILES_MISSING =
			NetConstants.get( "mq.client.files.missing" );

	private static final String STR_MQ_CLIENT_FILES_MISSING_DETAIL =
			NetConstants.get( "mq.client.files.missing.detail" );

	private static final String        NL_MQ_HTM                    = "mq.htm";
	private static final String       NL_MQ_CONNECTION_HELPER       =
			"com.ellelia.net.mq.MQConnectionHelper";

	public static IMQConnectionHelper createMQConnectionHelper(
			ClassLoader loader )
					throws DetailedMessageException
	{
		Object mqConnectionHelper = null;
		try
		{
			//create it in the potentially non-system classloader
			Class<?> helperClass = Class.forName( NL_MQ_CONNECTION_HELPER,
					true, loader );
			// Needs a public no-argument constructor; without one, NoSuchMethodException is
			// reported.
			Constructor<?> constructor = helperClass.getConstructor();
			mqConnectionHelper =  constructor.newInstance();
		}
		catch( InstantiationException e )
		{
			report( e );
		}
		catch( IllegalAccessException e )
		{
			report( e );
		}
		catch( ClassNotFoundException e )
		{
			report( e );
		}
		catch( NoSuchMethodException e )
		{
			report( e );
		}
		catch( NoClassDefFoundError e )
		{
			// This is an Error, not an Exception, so report passes null as the cause.
			report( e );
		}
		catch( InvocationTargetException e )
		{
			// The constructor's own exception is reported in place of the reflective wrapper when
			// present.
			Throwable targetException = e.getTargetException();
			if( targetException != null )
			{
				report( targetException );
			}
			else
			{
				report( e );
			}
		}

		// Reached only on success, since report always throws; the cast throws ClassCastException
		// if the loaded class does not implement the interface.
		return ( IMQConnectionHelper )mqConnectionHelper;
	}

	private static void report( Throwable e ) throws DetailedMessageException
	{
		throw new DetailedMessageException(
				(e instanceof Exception) ? (Exception)e : null,
				STR_MQ_CLIENT_FILES_MISSING,
				STR_MQ_CLIENT_FILES_MISSING_DETAIL,
				NL_MQ_HTM );
	}
}

package com.ellelia.stub.deployment;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.stub.StubException;
import com.ellelia.stub.TransportHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory class used to generate MQMessageHandlers.
 */
public class MQMessageHandlerFactory {

	private static final String MQ_MESSAGE_HANDLER_CLASS_NAME = "com.ellelia.stub.mq.MQMessageHandler";

    /**
     * Creates a new MQMessageHandler using the supplied MQConfiguration.
     * <p>
     * If the configuration is not valid, null is returned.
     *
     * @param cfg
     *            MQ configuration
     * @param quiet
     *            Passed on to the message handler constructor.
     *
     * @return An MQMessageHandler, or null for an invalid configuration
     * @throws StubException thrown if the MQ message handler class can not be instantiated.
     */
    public static TransportHandler createMQMessageHandler(final MQConfiguration cfg, final boolean quiet) throws StubException {
        // Stays null when the configuration is invalid. isValidConfiguration logs the queue-clash
        // case.
        TransportHandler mqMessageHandler = null;

        if (cfg.isValidConfiguration()) {
            try {
				// The handler is loaded by name through the preference provider's class loader, so
				// it only has to be resolvable at run time. Passing true runs its static
				// initialisers here.
				Class<?> handlerClass = Class.forName(MQ_MESSAGE_HANDLER_CLASS_NAME, true, AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader());
				// The handler must have a public constructor taking (MQConfiguration, boolean).
				// The boxed quiet flag matches the primitive parameter.
				Constructor<?> constructor = handlerClass.getConstructor(MQConfiguration.class, boolean.class);
				mqMessageHandler = (TransportHandler)constructor.newInstance(cfg, quiet);
			} catch (InstantiationException e) {
				throw new StubException(e);
			} catch (IllegalAccessException e) {
				throw new StubException(e);
	        } catch (ClassNotFoundException e) {
	        	throw new StubException(e);
	        } catch (NoSuchMethodException e) {
	        	throw new StubException(e);
	        } catch (InvocationTargetException e) {
	        	// Passes on the constructor's own exception instead of the reflection wrapper, so
	        	// the StubException shows the real cause.
	        	final Throwable targetException = e.getTargetException();
	        	if(targetException!=null){
	        		throw new StubException(targetException);
	        	}
	        	else{
	        		throw new StubException(e);
	        	}
	        }catch(NoClassDefFoundError e){
	        	 throw new StubException(e);
	        }
        }

        return mqMessageHandler;
    }
}

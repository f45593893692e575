/*
 * Loads an implementation class by name through a caller-supplied class loader and returns it as
 * an IActiveMQ. Any reflective or class-loading failure becomes a DetailedMessageException
 * carrying the missing-client-files messages and a help topic. An object of the wrong type is only
 * logged and yields null.
 */
package com.ellelia.net.jms;

import com.ellelia.net.NetConstants;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Used to return implementation of ActiveMQProvider.
 */
public class ActiveMQFactory {

    private static final String NL_ACTIVEMQIMPL = "webtool.activemqimpl.ActiveMQImpl";

    private static final String STR_ACTIVEMQ_CLIENT_FILES_MISSING = NetConstants.get("activemq.client.files.missing");
    private static final String STR_ACTIVEMQ_CLIENT_FILES_MISSING_DETAIL = NetConstants.get("activemq.client.files.missing.detail");
    private static final String NL_ACTIVEMQ_HTM = "activemq.htm";

    public static IActiveMQ createActiveMQ(ClassLoader classLoader) throws DetailedMessageException {
        try {
            // A missing class, or a missing dependency of it, shows up as ClassNotFoundException
            // or NoClassDefFoundError, and both are caught below.
            Class<?> activeMQClass = Class.forName(NL_ACTIVEMQIMPL, true, classLoader);

            Constructor<?> constructor = activeMQClass.getConstructor();
            Object activeMQObject = constructor.newInstance();
            if (activeMQObject instanceof IActiveMQ) {
                return (IActiveMQ) activeMQObject;
            } else {
                Logger.getLogger().warn("got " + Util.debug(activeMQObject) + " instead of " + NL_ACTIVEMQIMPL);
            }
        } catch (ClassNotFoundException e) {
            report(e);
        } catch (SecurityException e) {
            report(e);
        } catch (NoSuchMethodException e) {
            report(e);
        } catch (IllegalArgumentException e) {
            report(e);
        } catch (InstantiationException e) {
            report(e);
        } catch (IllegalAccessException e) {
            report(e);
        } catch (InvocationTargetException e) {
            report(e);
        } catch (NoClassDefFoundError e) {
            report(e);
        }

        // Reached only when the created object is not an IActiveMQ, because every catch branch
        // throws through report.
        return null;
    }

    private static void report(Throwable e) throws DetailedMessageException {
        // NoClassDefFoundError is an Error rather than an Exception, so it is passed on with a
        // null cause.
        throw new DetailedMessageException(e instanceof Exception ? (Exception) e : null, STR_ACTIVEMQ_CLIENT_FILES_MISSING, STR_ACTIVEMQ_CLIENT_FILES_MISSING_DETAIL, NL_ACTIVEMQ_HTM);
    }

}

/*
 * Chooses the console's delegates at start-up. getDelegate tries, in order, a TestPerspectives
 * delegate when a PerspectivesManager feature is registered, then a docking delegate loaded by
 * reflection when the layout preferences ask for docking windows. It falls back to
 * OriginalWebtoolConsoleDelegate whenever neither produced one. getMelriRixDelegate then wraps
 * that delegate for the application named MelriRix and returns a stub for every other application.
 */
package webtool.gui;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import webtool.app.WebtoolApp;

/**
 * This puts the right delegate in place.
 */
public class WebtoolConsoleDelegateFactory {
    /**
     * Resolved by name at run time, so when this class is absent the reflective lookup returns
     * null and the original delegate is used.
     */
    private static final String NL_DOCKING_DELEGATE_CLASS = "webtool.gui.docking.DockingConsoleManagerFactory";
    private static final String NL_CREATE_METHOD = "createDockingConsoleManager";

	public static WebtoolConsoleDelegate getDelegate(WebtoolApp app, WebtoolConsole console) {
		WebtoolConsoleDelegate ret = null;
		PerspectivesManager perspectivesManager = (PerspectivesManager)app.getFeature(PerspectivesManager.class);
		if(perspectivesManager != null) {
			ret = new TestPerspectives(app, console);
		} else if(app.getWebtoolPreferences().getGUILayoutPreferences().useDockingWindows()) {
		    ret = getReflectedDelegate(NL_DOCKING_DELEGATE_CLASS, app, console);
        }
		if(ret == null) {
			ret = new OriginalWebtoolConsoleDelegate(app, console);
	    }
		return ret;
	}
	
    /**
     * Creates the delegate through reflection; returns null if it cannot be created.
     */
    private static WebtoolConsoleDelegate getReflectedDelegate(String className, WebtoolApp app, WebtoolConsole console) {
        // A missing class, a missing class definition or a SecurityException returns null
        // silently. A wrong method, bad arguments, blocked access or a factory that throws is
        // logged before returning null. A non-delegate result is reported through firewall.
        try {
            Class clazz = Class.forName(className);
            Method method = clazz.getMethod(NL_CREATE_METHOD, new Class[] { WebtoolApp.class, WebtoolConsole.class });
            Object delegate = method.invoke(null, new Object[] { app, console });
            if (delegate instanceof WebtoolConsoleDelegate) {
                return (WebtoolConsoleDelegate) delegate;
            } else if (delegate == null) {
                return null;
            } else {
                AppLogger.firewall("Got something that is not a WebtoolConsoleDelegate " + Util.debug(delegate));
                return null;
            }
        } catch (NoClassDefFoundError error) {
            return null;
        } catch (ClassNotFoundException exception) {
            return null;
        } catch (SecurityException exception) {
            return null;
        } catch (NoSuchMethodException exception) {
            AppLogger.logException(exception);
            return null;
        } catch (IllegalArgumentException exception) {
            AppLogger.logException(exception);
            return null;
        } catch (IllegalAccessException exception) {
            AppLogger.logException(exception);
            return null;
        } catch (InvocationTargetException exception) {
            AppLogger.logException(exception);
            return null;
        }
    }

	public static MelriRixSpecificDelegate getMelriRixDelegate(WebtoolConsoleDelegate delegate, WebtoolApp app) {
        MelriRixSpecificDelegate melririxDelegate = null;
        // Exact, case-sensitive match on the application name; any other name gets the stubbed
        // delegate.
        if (app.getName().equals("MelriRix")) {
            melririxDelegate = new MelriRixSpecificDelegateImpl(delegate);
        } else {
            melririxDelegate = new StubbedMelriRixSpecificDelegate();
        }
        return melririxDelegate;
    }
}

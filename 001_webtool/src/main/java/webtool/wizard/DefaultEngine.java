/*
 * Holds an engine's name, the class name of its enforcer and its dictionary file, and loads the
 * dictionary and enforcer class lazily on first use. The dictionary comes from the dictionary
 * server by engine name, or else from the file. init runs the loading once and records in failed
 * whether either part is missing. createEnforcer calls init first and then builds the enforcer by
 * reflection. getWizardOutputFactory calls the class's static factory method. Reflection and
 * loading errors are logged and turn into null results, not exceptions.
 */
package webtool.wizard;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.ellelia.util.AppLogger;

import wizard.node.DictionaryServer;
import wizard.node.NodeDictionary;

/**
 * An engine read from a dictionary file: the dictionary's Enforcer element names the
 * GenericEnforcer subclass, which must have a public (Engine, RuleEnforcer) constructor and may
 * have a static getWizardOutputFactory() method.
 */
public class DefaultEngine implements Engine {

    /**
     * The output-factory method is looked up by this name with no parameters, and getMethod only
     * finds public methods.
     */
    private static final String NL_GET_FACTORY = "getWizardOutputFactory";

    private final WizardPlugIn plugIn;
    private final String name;
    private final String className;
    private final File file;
    private NodeDictionary dictionary;
    private Class<?> enforcerClass;
    /**
     * Set by init before any loading, so later calls return at once even when loading failed.
     */
    private boolean initialized = false;
    private boolean failed = false;

    public DefaultEngine(WizardPlugIn plugIn, String name, String className, File file) {
        this.plugIn = plugIn;
        this.name = name;
        this.className = className;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public WizardPlugIn getPlugIn() {
        return plugIn;
    }

    /**
     * Loaded on first use, from the dictionary server or else from this engine's file.
     */
    public synchronized NodeDictionary getDictionary() {
        // A found dictionary is cached. When both sources give null, the field stays null and the
        // next call tries again.
        if (dictionary == null) {
            DictionaryServer server = DictionaryServer.getDictionaryServer();
            if (server != null) {
                dictionary = server.getDictionary(name);
            }
            if (dictionary == null && file != null) {
                try {
                    dictionary = NodeDictionary.readFile(file);
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        }
        return dictionary;
    }

    public synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        failed = getDictionary() == null || getEnforcerClass() == null;
    }

    public boolean failed() {
        return failed;
    }

    /**
     * The class is cached only when it exists and extends GenericEnforcer. Otherwise each call
     * looks it up and logs again.
     */
    private synchronized Class<?> getEnforcerClass() {
        if (enforcerClass == null) {
            try {
                Class<?> c = Class.forName(className);
                if (GenericEnforcer.class.isAssignableFrom(c)) {
                    enforcerClass = c;
                } else {
                    AppLogger.firewall("Not an enforcer class: " + className);
                }
            } catch (ClassNotFoundException e) {
                AppLogger.logException(e);
            }
        }
        return enforcerClass;
    }

    public GenericEnforcer createEnforcer(RuleEnforcer enforcer) {
        init();
        // failed is meaningful only after init, which is why init is called just above.
        if (failed) {
            return null;
        }
        try {
            // The constructor must be public and take exactly (Engine, RuleEnforcer). Here this
            // engine and the tool are passed in that order.
            Constructor<?> constructor = enforcerClass.getConstructor(Engine.class, RuleEnforcer.class);
            return (GenericEnforcer)constructor.newInstance(this, enforcer);
        } catch (NoSuchMethodException e) {
            AppLogger.logException(e);
        } catch (InstantiationException e) {
            AppLogger.logException(e);
        } catch (IllegalAccessException e) {
            AppLogger.logException(e);
        } catch (InvocationTargetException e) {
            // Logs the exception the constructor itself threw, not the reflective wrapper.
            AppLogger.logException(e.getTargetException());
        }
        return null;
    }

    public WizardOutputFactory getWizardOutputFactory() {
        Class<?> c = getEnforcerClass();
        if (c == null) {
            return null;
        }
        try {
            Method m = c.getMethod(NL_GET_FACTORY);
            // The method is static, so it is invoked with a null receiver. An enforcer class
            // without the method gets null without any log entry.
            return (WizardOutputFactory)m.invoke(null);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            AppLogger.logException(e);
        } catch (InvocationTargetException e) {
            AppLogger.logException(e.getTargetException());
        }
        return null;
    }

    public String toString() {
        return name;
    }
}

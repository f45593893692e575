/*
 * Holds script variables in one flat, single-level Hashtable and implements the scripting context
 * interface around it. Every lookup by type or name resolves to this same object, and it has no
 * parent context. The project flags on get and put are ignored. Event reports go to the shared
 * event logger with this object as the context, and relative paths are resolved against the
 * application's base file. Most other members return fixed values or null.
 */
package com.ellelia.simulator;

import com.ellelia.api.Context;
import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;
import com.ellelia.app.App;
import com.ellelia.data.DataSourceException;
import com.ellelia.event.EventLoggerProvider;
import com.ellelia.file.FileUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ScriptContext implements ScriptingContext {

    private static final String NL_TYPE = "LoadTestScriptContext";

    /**
     * A Hashtable rejects null keys and values, so put with a null value and get with a null key
     * throw NullPointerException.
     */
    private final Hashtable<String, Object> context = new Hashtable<String, Object>();

    @Override
    public void clear() {
        context.clear();
    }

    @Override
    public Object get(String key) {
        return context.get(key);
    }

    @Override
    public Object get(String key, boolean searchProject) {
        return get(key);
    }

    @Override
    public Context getContext(String type) {
        // We only deal with one context
        return this;
    }

    @Override
    public Context getContextContaining(String key) {
        // Since this is the only context we support return this if the value
        // exists
        Object value = get(key);
        // A Hashtable cannot store null, so a null result here always means the key is absent.
        return value != null ? this : null;
    }

    @Override
    public String getContextName() {
        return NL_TYPE;
    }

    @Override
    public String getContextType() {
        return NL_TYPE;
    }

    @Override
    public Iterator<String> getKeys() {
        // The iterator comes straight from the live key set and fails fast if put or clear changes
        // the table while it is being iterated.
        return context.keySet().iterator();
    }

    @Override
    public Context getNamedContext(String name) {
        // The name must match the fixed type string exactly. A null name throws
        // NullPointerException instead of returning null.
        return name.equals(getContextName()) ? this : null;
    }

    @Override
    public Context getParentContext() {
        return null;
    }

    @Override
    public Object put(String key, Object value) {
        return context.put(key, value);
    }

    @Override
    public Object put(String key, Object value, boolean inProject) {
        return put(key, value);
    }

    @Override
    public String getEnvironmentVariableValue(String name) {
        // Stub
        return null;
    }

    /**
     * ScriptingContext stub - do nothing.
     */
    @Override
    public String getValue(String dataSourceName, String columnName) throws DataSourceException {
        // Do nothing
        return null;
    }

    @Override
    public void report(String text) {
        // Stub
    }

    @Override
    public final void report(IEvent event) {
        // Both reporting methods are final, so every subclass sends its events through the shared
        // event logger.
        EventLoggerProvider.getEventLogger().log(event, this);
    }

    @Override
    public final void reportEvent(String message, String type) {
        EventLoggerProvider.getEventLogger().log(message, type, this);
    }

    @Override
    public String getValue(String variableName) {
        // Stub
        return null;
    }

    @Override
    public boolean setValue(String variableName, String value) {
        // Stub
        return false;
    }

    @Override
    public final File getAbsolutePathFile(String relativeOrAbsolutePath) {
        // A relative path is resolved against the application's base file; how absolute paths are
        // handled is up to FileUtil.
        return FileUtil.getFileFromString(relativeOrAbsolutePath, FileUtil.getBaseFile(App.getApp()));
    }

    @Override
    public int getDataSourceRowIndex() {
        // There is no data source row cursor, so the index is always zero.
        return 0;
    }

    @Override
    public Map<String, String> getGeneratedDataSourceValues() {
        return null;
    }
}

/*
 * Acts as the application-level scripting context: the root of the context chain, named after the
 * running app. Equality and hashing depend only on the map inherited from DefaultContext.
 * Serialization writes a byte version before the superclass state, and reading checks that byte
 * first. Variable, environment and data-source lookups return nothing. Events are passed to the
 * shared event logger with this context attached.
 */
package webtool.app;

import com.ellelia.api.Context;
import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;
import com.ellelia.app.App;
import com.ellelia.data.DataSourceException;
import com.ellelia.event.EventLoggerProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import webtool.scripting.DefaultContext;

public class AppContext extends DefaultContext implements ScriptingContext {
	/**
	 * Looked up once when the class loads, so every instance reports the same context type.
	 */
	private static final String APPLICATION =  WebtoolConstants.get("application"); //$NON-NLS-1$

	/**
	 * Written first by writeExternal; readExternal refuses any stream whose version is higher.
	 */
	private static final int version = 1;
	
	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		// Only the inherited map is compared, so two instances with equal maps are equal; hashCode
		// uses the same map to keep the equals/hashCode contract.
		if (!(obj instanceof AppContext))
			return false;
		AppContext other = (AppContext)obj;
		return map.equals(other.map);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return map.hashCode();
	}

	/**
	 * @see com.ellelia.api.Context#getContextType()
	 */
	public String getContextType() {
		return APPLICATION;
	}

	/**
	 * @see com.ellelia.api.Context#getContextName()
	 */
	public String getContextName() {
		return App.getAppName();
	}

	/**
	 * @see com.ellelia.api.Context#getParentContext()
	 */
	public Context getParentContext() {
		// A null parent marks this as the top of the context chain.
		return null;
	}

	/**
	 * @see com.ellelia.api.ScriptingContext#readExternal(SerializationInput) 
	 */
	public void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException {
		// The version is read before the superclass state because writeExternal writes it in that
		// order.
		int version = in.readByteVersion();
		if (version > AppContext.version)
			throw new UnsupportedVersion(version);
		super.readExternal(in);
		// Only version 1 is accepted. A stream carrying version 0 passes the check above, has its
		// superclass state read, and is then rejected here.
		switch (version) {
			case 1 :
				break;
	
			default :
				throw new UnsupportedVersion(version);
		}

	}

	/**
	 * @see com.ellelia.api.ScriptingContext#writeExternal(SerializationOutput) 
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(version);
		super.writeExternal(out);
	}

	/**
	 * @see com.ellelia.api.ScriptingContext#getEnvironmentVariableValue(String)
	 */
	public String getEnvironmentVariableValue(String name) {
		return null;
	}
	
	/**
	 * @see com.ellelia.api.ScriptingContext#getValue(String, String)
	 */
	public String getValue(String dataSourceName, String columnName) throws DataSourceException {
		return null;
	}
	
	/**
	 * @see com.ellelia.api.ScriptingContext#report(String)
	 */
	public void report(String message){
		//do nothing
	}
	/**
	 * @see com.ellelia.api.ScriptingContext#report(IEvent event) 
	 */
	final public void report(IEvent event) {
		// The logger receives this context with each event, so logged events carry their
		// application context.
		EventLoggerProvider.getEventLogger().log(event, this);
	}

	/**
	 * @see com.ellelia.api.ScriptingContext#reportEvent(String, String)
	 */
	public final void reportEvent(String message, String type) {
		EventLoggerProvider.getEventLogger().log(message, type, this);
	}

	public String getValue(String variableName) {
		return null;
	}

	public boolean setValue(String variableName, String value) {
		return false;
	}

	/**
	 * @see com.ellelia.api.ScriptingContext#getAbsolutePathFile(String)
	 */
	public final File getAbsolutePathFile(String fileName) {
		// The name is handed to FileUtil together with the base file that FileUtil derives for
		// this context.
		return FileUtil.getFileFromString(fileName, FileUtil.getBaseFile(this));
	}
	
	public int getDataSourceRowIndex(){
		return 0;
	}
	
	public java.util.Map<String, String> getGeneratedDataSourceValues() {
		return null;
	}
}

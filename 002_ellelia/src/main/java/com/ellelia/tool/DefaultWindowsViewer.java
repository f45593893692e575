package com.ellelia.tool;

import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ProcessUtil;
import com.ellelia.util.StringUtil;

import java.io.File;

/**
* This class determines the application associated with a file on Windows. It provides the
* ability to execute the viewer given a specified file.
*/
public class DefaultWindowsViewer {

	private static final String CONTENT_TYPE_KEY_PATH = "HKEY_CLASSES_ROOT\\MIME\\Database\\Content Type\\";
	private static final String CURRENT_VERSION_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion";
	private static final String CURRENT_VERSION_NT_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
	private static final String EXTENSION = "Extension";
	private static final String HKEY_CLASSES_ROOT = "HKEY_CLASSES_ROOT\\";
	private static final String OPEN_COMMAND_PATH = "\\shell\\open\\command";
	private static final String OS_NAME = "os.name";
	private static final String WIN = "win";

	private String command = null;
	private String ext = null;

	/**
	* Executes the viewer on the specified file.
	*
	* @param file the path of the file to pass to the viewer
	* @return whether the viewer was executed
	*/
	public static boolean execute (String file) {
		// True means a command was found and a launch was attempted. It does not mean the viewer
		// started.
		DefaultWindowsViewer viewer =
			new DefaultWindowsViewer(new File(file));
		if (viewer.command == null) {
			return false;
		}
		viewer.open(file);
		return true;
	}

	/**
	* Initializes an instance for the specified file.
	*
	* @param file the file to use to determine the viewer
	*/
	public DefaultWindowsViewer (File file) {
		String name = file.getName();
		// The extension starts at the last dot, so "a.tar.gz" is looked up as ".gz". Names
		// with no dot or only a leading dot leave command null.
		int index = name.lastIndexOf(".");
		if (index > 0) {
			ext = name.substring(index);
			try {
				determineCommand();
			}
			catch (NativeCodeException e) {
				AppLogger.logException(e);
			}
		}
	}

	/**
	* Initializes an instance for the specified MIME content type.
	*
	* @param mimeType the content type
	*/
	public DefaultWindowsViewer (String mimeType) {
		// A null type or a non-Windows OS leaves command null, so execute and open do nothing.
		if (mimeType == null
		|| !(System.getProperty(OS_NAME)).toLowerCase().startsWith(WIN)) {
			return;
		}
		String hkey = CONTENT_TYPE_KEY_PATH + mimeType;
		try {
			// A null Extension value makes determineCommand return early, leaving command null.
			ext = NativeRegistry.getRegistryKey(hkey, EXTENSION);
			determineCommand();
		}
		catch (NativeCodeException e) {
			AppLogger.logException(e);
		}
	}

	/**
	* @return the file name of the viewer or <code>null</code> if none could be found
	*/
	public String getViewer() {
		if (command == null) {
			return null;
		}
		String name = null;

		// A quoted executable is taken from between the leading quote pair. Otherwise the
		// executable is the text before the first space. Example: "\"C:\\Prog\\view.exe\" \"%1\""
		// gives "view.exe". An unquoted command with no space gives null.
		int index0 = command.indexOf('"');
		int index1 = command.indexOf('"', index0 + 1);

		if (index0 == 0 && index1 > index0) {
			name = command.substring(1, index1);
		}
		else {
			index1 = command.indexOf(' ');
			if (index1 > 0) {
				name = command.substring(0, index1);
			}
		}
		if (name != null) {
			index0 = name.lastIndexOf("\\");
			if (index0 >= 0) {
				name = name.substring(index0 + 1);
			}
		}
		return name;
	}

	/**
	* Executes the viewer on the specified file.
	*
	* @param name the path of the file
	*/
	public void open (String name) {
		if (command == null) {
			return;
		}
		String commandOpen;
		int idx = command.indexOf("%");    //look for "%"
		String arg = (idx > 0 && command.charAt(idx - 1) == '"') ? name : "\"" + name + "\"";
		if (idx == -1) {                  //if no "%" found, then just append filename at end of "command":
			commandOpen = command + " " + arg;
		}
		else {
			// The first placeholder takes the file name, and everything from "%*" on is cut.
			// Example: app.exe "%1" %* with name x gives app.exe "x" followed by a trailing space.
			if (command.charAt(idx + 1) == '1' || command.charAt(idx + 1) == 'l' || command.charAt(idx + 1) == 'L') {
				//command contains %1 or %l or %L, so substitute substring filename for that portion of string command:
				commandOpen = command.substring(0, idx) + arg + command.substring(idx + 2);
				//now check for (%*) and if it exists, then remove it as well:
				idx = commandOpen.indexOf("%*");
				if (idx != -1) {
					commandOpen = commandOpen.substring(0, idx);
				}
			}
			else {
				//command contains "%" not followed by 1, l or L, so insert substring filename before the % in string command:
				commandOpen = command.substring(0, idx) + arg + command.substring(idx);
			}
		}
		// The file name is inserted as given where the registry command quotes the placeholder, and
		// in quotes otherwise, so a path with spaces stays one argument.
		ProcessUtil.execProcess(commandOpen);
	}

	private void determineCommand() throws NativeCodeException {
		if (!(System.getProperty(OS_NAME)).toLowerCase().startsWith(WIN)
		|| ext == null) {
			return;
		}

		//find the association for the extension of the specified file
		String hkey = HKEY_CLASSES_ROOT + ext;
		// This is a two-step lookup. The extension key's default value names a class key, and that
		// key's shell\open\command value is the command line.
		String viewer = NativeRegistry.getRegistryKey(hkey);
		if (viewer == null) {
			return;
		}

		//find the viewer for the extension of the specified file
		hkey = HKEY_CLASSES_ROOT + viewer + OPEN_COMMAND_PATH;
		command = NativeRegistry.getRegistryKey(hkey);
		if (command == null) {
			return;
		}

		// This expands %NAME% references. Letters and digits after '%' build a name, and a closing
		// '%' replaces every %NAME% with its looked-up value. A name that cannot be resolved
		// clears command, so no viewer is reported. Placeholders such as %1 followed by another
		// character are left for open.
		int idx = command.indexOf('%');
		char current;
		StringBuilder buffer = new StringBuilder();
		String env;
		String value;

		while (idx >= 0) {
			idx++;
			if (idx >= command.length()) {
				break;
			}
			current = command.charAt(idx);
			if (Character.isLetterOrDigit(current)) {
				buffer.append(current);
			}
			else {
				if (current == '%') {
					env = buffer.toString();
					value = getEnvValue(env);

					if (value != null) {
						command = StringUtil.replace(command, '%' + env + '%', value);
					}
					else {
						command = null;
						return;
					}
				}
				buffer = new StringBuilder();
				idx = command.indexOf('%', idx + 1);
			}
		}
	}

	private String getEnvValue (String key) throws NativeCodeException {
		// The NT CurrentVersion key is tried before the plain CurrentVersion key. A value that
		// contains '%' is looked up again with the whole value as the key.
		String hkey = CURRENT_VERSION_NT_KEY;
		String value = NativeRegistry.getRegistryKey(hkey, key);
		if (value == null) {
			hkey = CURRENT_VERSION_KEY;
			value = NativeRegistry.getRegistryKey(hkey, key);
		}
		if (value != null && value.indexOf('%') >= 0) {
			return getEnvValue(value);
		}
		return value;
	}

	/**
	@return The filesystem command for opening a particular file.
	*/
	public String getCommand() {
		return command;
	}
}

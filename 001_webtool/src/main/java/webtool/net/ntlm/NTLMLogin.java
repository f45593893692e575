package webtool.net.ntlm;

import com.ellelia.file.FileUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility class handling the username and target parsing of a standard NTLM login string.
 *
 */
public class NTLMLogin {
	private static final String NL_NTSYSTEM_CLASS_NAME = "com.sun.security.auth.module.NTSystem";
	private static final String NL_GET_DOMAIN_METHOD_NAME = "getDomain";

	private String _username = null;
	private String _target = null;
	private String _login = null;
	private String _workstation = null;


	/**
	 * The login is only stored here; it is not split until a user name or target is first
	 * requested.
	 */
	public NTLMLogin(String login) {
		if (login == null) {
			Logger.getLogger().error("NTLM login information was null!");
		}
		_login = login;
	}


	public String getUsername() {
		if(_username == null) {
			parseLogin();
		}
		return _username;
	}


	public String getTarget() {
		// parseLogin sets _username and _target in the same pass, so once _username is set,
		// _target is ready too.
		if(_username == null) {
			parseLogin();
		}
		return _target;
	}


	private void parseLogin() {
		final int slashIndex = _login.indexOf("\\");

		// Examples: DOM\bob splits at index 3 into target DOM and user bob. A login of bob has no
		// backslash and takes the looked-up domain. A login of \bob has its backslash at index 0,
		// giving user bob and an empty target.
		if (slashIndex > 0) {
			_target = _login.substring(0, slashIndex);
			_username = _login.substring(slashIndex + 1);
		} else if (slashIndex == -1) {
			_username = _login;
			_target = getDomainNameIfPossible();
		} else {
			// Remove the leading:
			_username = _login.substring(1);
			_target = "";
		}
	}


	private String getDomainNameIfPossible() {
		String domain = "";
		// Check if we can get the domain:
		if(FileUtil.usingWindows()) {
			try {
				// Reflection avoids a compile-time tie to the JDK-internal NTSystem class; if that
				// class is missing, the domain stays empty.
				Class<?> ntSystemClass = Class.forName(NL_NTSYSTEM_CLASS_NAME);
				Object ntSystem = ntSystemClass.newInstance();
				Class[] parameters = new Class[0];
		        Method getDomain = ntSystemClass.getDeclaredMethod(NL_GET_DOMAIN_METHOD_NAME, parameters);
		        Object[] args = new Object[0];
		        domain = (String) getDomain.invoke(ntSystem, args);
		        domain = domain.toUpperCase();
			} catch (ClassNotFoundException e) {
			} catch (IllegalAccessException iae) {
				Logger.getLogger().error(iae);
			} catch (InstantiationException ie) {
				Logger.getLogger().error(ie);
			} catch (NoSuchMethodException nsme) {
				Logger.getLogger().error(nsme);
			} catch (InvocationTargetException tie) {
				Logger.getLogger().error(tie);
			}
		}
		return domain;
	}


	public String getWorkstation() {
		if (_workstation == null) {
	        try     {
	        	// If the lookup throws, the value stays null and becomes an empty string, so this
	        	// getter never returns null.
	        	_workstation = InetAddress.getLocalHost().getHostName();
	        } catch(UnknownHostException nhe) {
				Logger.getLogger().error(nhe);
	        }
	        if (_workstation == null) {
	        	_workstation = "";
	        } else {
	        	_workstation = _workstation.toUpperCase();
	        }
		}
		return _workstation;
	}

}

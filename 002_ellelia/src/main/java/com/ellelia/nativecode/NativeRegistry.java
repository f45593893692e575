/*
 * Wraps native Windows registry calls in static methods that load the NativeRegistry library on
 * first use through the shared NativeDLL. Each public operation checks dll.isLoaded and then calls
 * the matching native method. Any Exception or LinkageError from that call is logged and turned
 * into a NativeCodeException carrying the operation name, while a normal return passes the native
 * result through. Shorter overloads fill in MODE_DEFAULT, a null value name, or a forceReflection
 * of false. Calls that reach the native layer are counted while recording is enabled.
 */
package com.ellelia.nativecode;

import com.ellelia.util.AppLogger;

/**
 * Access Microsoft Windows registry from Java through a native library.
 * 
 * Keys are represented by strings, values are returned as strings.
 * Value names may be null to address the default value of a key.
 */
public class NativeRegistry {

	/**
	 * Base name handed to NativeDLL, which builds file names such as NativeRegistry.dll from it.
	 */
	private final static String DLL_NAME = "NativeRegistry";

	/**
	 * Shared by all methods. Its first isLoaded call performs the one-time load, and if that load
	 * fails, every method throws before making any native call.
	 */
	public final static NativeDLL dll = new NativeDLL(DLL_NAME);

	// registry access modes
	public final static int MODE_DEFAULT = 0x0;
	/**
	 * The mode values are passed unchanged to the native read calls; the writes and the
	 * enumeration take no mode.
	 */
	public final static int MODE_32BIT = 0x1;
	public final static int MODE_64BIT = 0x2;

	/**
	 * @param  key fully-qualified name of key
	 * @return default value of the key as String
	 */
	protected native static String doGetRegistryKey(String key, int mode);

	/**
	 * @param key fully-qualified name of key
	 * @param name value name
	 * @param mode {@link #MODE_DEFAULT}, {@link #MODE_32BIT} or {@link #MODE_64BIT}
	 * @return data of the value
	 */
	protected native static String doGetRegistryKeyValue(String key, String name, int mode);

	/**
	 * @param value String data
	 */
	protected native static boolean doSetRegistryKeyValue(String key, String name, String value, boolean forceReflection);

	/**
	 * @param value int data
	 */
	protected native static boolean doSetRegistryKeyIntValue(String key, String name, int value, boolean forceReflection);

	/**
	 * @param key fully-qualified name of key
	 */
	protected native static boolean doCreateRegistryKey(String key, boolean forceReflection);

	/**
	 * Delete the specified key.
	 *
	 * @param key fully-qualified name of key
	 */
	protected native static boolean doDeleteRegistryKey(String key, boolean forceReflection);

	/**
	 * @param key fully-qualified name of key
	 * @param name value name
	 */
	protected native static boolean doDeleteRegistryKeyValue(String key, String name, boolean forceReflection);

	/**
	 * @param key fully-qualified name of key
	 * @return Array of subkeys under given key
	 */
	protected native static Object[] doEnumerateSubKeys(String key);

	/**
	 * Reads the default value of key, because a null name selects doGetRegistryKey.
	 */
	public static String getRegistryKey(String key) throws NativeCodeException {
		return getRegistryKey(key, null);
	}

	public static String getRegistryKey(String key, String name) throws NativeCodeException {
		return getRegistryKey(key, name, MODE_DEFAULT);
	}

	/**
	 * Throws NativeCodeException when the library is missing or the native call fails; a null
	 * returned by the native call is passed through as is.
	 */
	public static String getRegistryKey(String key, String name, int mode) throws NativeCodeException {
		if (!dll.isLoaded()) {
			throw new NativeCodeException("getRegistryKey");
		}
		try {
			// A null name addresses the key's default value, so the native call without a name is
			// used.
			if (name == null) {
				return doGetRegistryKey(key, mode);
			}
			return doGetRegistryKeyValue(key, name, mode);
		} catch (LinkageError le) {
			AppLogger.logException(le);
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			// Runs on success and failure alike, so the count covers every native attempt, but not
			// calls rejected by the load check.
			recordAccess();
		}
		// native call failed
		throw new NativeCodeException("getRegistryKey");
	}

	public static boolean setRegistryValue(String key, String name, String value) throws NativeCodeException {
		return setRegistryValue(key, name, value, false);
	}

	/**
	 * The catch blocks only log, so control falls through to the throw below whenever the native
	 * call fails. The boolean returned reports the native layer's own result.
	 */
	public static boolean setRegistryValue(String key, String name, String value, boolean forceReflection)
			throws NativeCodeException {
		if (!dll.isLoaded()) {
			throw new NativeCodeException("setRegistryValue");
		}
		try {
			return doSetRegistryKeyValue(key, name, value, forceReflection);
		} catch (LinkageError le) {
			AppLogger.logException(le);
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			recordAccess();
		}
		throw new NativeCodeException("setRegistryValue");
	}

	public static int getRegistryIntValue(String key, String name) throws NativeCodeException {
		return getRegistryIntValue(key, name, MODE_DEFAULT);
	}

	/**
	 * Reads the value as a string and parses it as a decimal number, so "42" gives 42. A null or
	 * non-numeric value makes Integer.parseInt throw NumberFormatException, which is logged and
	 * rethrown as NativeCodeException; failures inside getRegistryKey propagate unchanged.
	 */
	public static int getRegistryIntValue(String key, String name, int mode) throws NativeCodeException {
		String value = getRegistryKey(key, name, mode);
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			AppLogger.logException(e);
			throw new NativeCodeException("getRegistryIntValue");
		}
	}

	/**
	 * Defaults forceReflection to false; the value goes to the native int setter rather than being
	 * written as text.
	 */
	public static boolean setRegistryIntValue(String key, String name, int value) throws NativeCodeException {
		return setRegistryIntValue(key, name, value, false);
	}

	public static boolean setRegistryIntValue(String key, String name, int value, boolean forceReflection)
			throws NativeCodeException {
		if (!dll.isLoaded()) {
			throw new NativeCodeException("setRegistryIntValue");
		}
		try {
			return doSetRegistryKeyIntValue(key, name, value, forceReflection);
		} catch (LinkageError le) {
			AppLogger.logException(le);
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			recordAccess();
		}
		throw new NativeCodeException("setRegistryIntValue");
	}

	public static boolean createRegistryKey(String key) throws NativeCodeException {
		return createRegistryKey(key, false);
	}

	public static boolean createRegistryKey(String key, boolean forceReflection) throws NativeCodeException {
		if (!dll.isLoaded()) {
			throw new NativeCodeException("createRegistryKey");
		}
		try {
			return doCreateRegistryKey(key, forceReflection);
		} catch (LinkageError le) {
			AppLogger.logException(le);
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			recordAccess();
		}
		throw new NativeCodeException("createRegistryKey");
	}

	public static boolean deleteRegistryKey(String key) throws NativeCodeException {
		return deleteRegistryKey(key, false);
	}

	public static boolean deleteRegistryKey(String key, boolean forceReflection) throws NativeCodeException {
		if (!dll.isLoaded()) {
			throw new NativeCodeException("deleteRegistryKey");
		}
		try {
			return doDeleteRegistryKey(key, forceReflection);
		} catch (LinkageError le) {
			AppLogger.logException(le);
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			recordAccess();
		}
		throw new NativeCodeException("deleteRegistryKey");
	}

	public static boolean deleteRegistryKeyValue(String key, String name) throws NativeCodeException {
		return deleteRegistryKeyValue(key, name, false);
	}

	public static boolean deleteRegistryKeyValue(String key, String name, boolean forceReflection)
			throws NativeCodeException {
		if (!dll.isLoaded()) {
			throw new NativeCodeException("deleteRegistryKeyValue");
		}
		try {
			return doDeleteRegistryKeyValue(key, name, forceReflection);
		} catch (LinkageError le) {
			AppLogger.logException(le);
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			recordAccess();
		}
		throw new NativeCodeException("deleteRegistryKeyValue");
	}

	/**
	 * Follows the same guard, call, log and throw pattern as the other operations, and passes the
	 * returned array through without conversion.
	 */
	public static Object[] enumerateSubKeys(String key) throws NativeCodeException {
		if (!dll.isLoaded()) {
			throw new NativeCodeException("enumerateSubKeys");
		}
		try {
			return doEnumerateSubKeys(key);
		} catch (LinkageError le) {
			AppLogger.logException(le);
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			recordAccess();
		}
		throw new NativeCodeException("enumerateSubKeys");
	}

	// counting of native registry calls
	private static boolean _recordAccess = false;

	/**
	 * Turning recording either on or off also resets the count to zero, so the count always starts
	 * from the last toggle.
	 */
	public static void setRecordAccess(boolean state) {
		_recordAccess = state;
		_accessCount = 0;
	}

	/**
	 * Incremented only by recordAccess, and only while _recordAccess is true.
	 */
	private static int _accessCount = 0;

	public static int getAccessCount() {
		return _accessCount;
	}

	/**
	 * Called from the finally block of every native operation.
	 */
	private static void recordAccess() {
		if (_recordAccess) {
			_accessCount++;
		}
	}
}

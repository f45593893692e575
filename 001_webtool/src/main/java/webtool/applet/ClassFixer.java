/*
 * Rewrites a byte array through two class-fixing helpers of the Java plugin, reached by reflection
 * so this code still loads where they are absent. The static initializer looks up both classes and
 * their methods once, and sets enabled only when every lookup succeeds. cleanup first tries the
 * stripping helper; if that throws, it tries the process helper and reads its result back through
 * three getters.
 */
package webtool.applet;

import com.ellelia.util.AppLogger;

import java.lang.reflect.Method;

class ClassFixer
{

	private final static String NL_SUN_PLUGIN_SECURITY = "sun.plugin.security.StripClassFile";
	private final static String NL_STRIP = "strip";
	private final static String NL_SUN_PLUGIN_SECURITY2 = "sun.plugin.security.Broken11ClassFixer";
	private final static String NL_PROCESS = "process";
	private final static String NL_GET_PROCESSED_DATA = "getProcessedData";
	private final static String NL_GET_PROCESSED_DATA_OFFSET = "getProcessedDataOffset";
	private final static String NL_GET_PROCESSED_DATA_LENGTH = "getProcessedDataLength";

	/**
	 * Stays false after any missing class or method, and then cleanup returns its input unchanged.
	 */
	static boolean enabled = false;
	static Class stripClassFile = null;
	static Method strip = null;
	static Class broken11ClassFixer = null;
	static Method process = null;
	static Method getProcessedData = null;
	static Method getProcessedDataOffset = null;
	static Method getProcessedDataLength = null;

	static
	{
		try
		{
			stripClassFile = Class.forName(NL_SUN_PLUGIN_SECURITY);
			strip = stripClassFile.getDeclaredMethod(NL_STRIP, new Class[]
			{
				byte[].class
			});
			broken11ClassFixer = Class.forName(NL_SUN_PLUGIN_SECURITY2);
			process = broken11ClassFixer.getDeclaredMethod(NL_PROCESS, new Class[]
			{
				byte[].class, int.class, int.class
			});
			getProcessedData = broken11ClassFixer.getDeclaredMethod(NL_GET_PROCESSED_DATA, new Class[]
			{});
			getProcessedDataOffset = broken11ClassFixer.getDeclaredMethod(NL_GET_PROCESSED_DATA_OFFSET, new Class[]
			{});
			getProcessedDataLength = broken11ClassFixer.getDeclaredMethod(NL_GET_PROCESSED_DATA_LENGTH, new Class[]
			{});
			enabled = true;
		}
		catch (ClassNotFoundException e)
		{ /* IGNORE */}
		catch (NoSuchMethodException e)
		{ /* IGNORE */}
	}

	/**
	 * data must be non-null, because its length is read before anything else.
	 */
	static byte[] cleanup(byte[] data)
	{
		if (!enabled)
		{
			return data;
		}
		if (data.length < 8)
		{
			return data;
		}
		// Reads bytes 6 and 7 as a big-endian unsigned 16-bit value; the bytes 0x00 and 0x2D give
		// 45, which is below 46 and so goes on to be rewritten.
		int id = (((int) data[6]) & 0xff) << 8 | ((int) data[7]) & 0xff;
		if (id >= 46)
		{
			return data;
		}
		try
		{
			// A fresh helper instance is made on each call, so nothing is shared between calls.
			Object o = stripClassFile.newInstance();
			return (byte[]) strip.invoke(o, new Object[]
			{ data });
		}
		catch (Throwable t)
		{
			AppLogger.logException(t);
			try
			{
				Object o = broken11ClassFixer.newInstance();
				process.invoke(o, new Object[]
				{ data, new Integer(0), new Integer(data.length) });
				Object[] empty = new Object[0];
				byte[] cleanData = (byte[]) getProcessedData.invoke(o, empty);
				int start = ((Integer) getProcessedDataOffset.invoke(o, empty)).intValue();
				int offset = ((Integer) getProcessedDataLength.invoke(o, empty)).intValue();
				// offset holds the value from getProcessedDataLength; when the window starts at 0
				// and spans the whole array it is returned as is, otherwise the window is copied
				// out.
				if (start == 0 && offset == cleanData.length)
				{
					return cleanData;
				}
				byte[] result = new byte[offset];
				System.arraycopy(cleanData, start, result, 0, offset);
				return result;
			}
			catch (Throwable t1)
			{
				AppLogger.logException(t1);
				// Reached only when both helpers have failed, so callers must handle a null
				// result.
				return null;
			}
		}
	}
}

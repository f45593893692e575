package webtool.loadtest.sim.qos.metric.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Provides ability to redirect std output and err.
 */
public class StdErrAndOutRedirect
{
	/**
	 * The buffers are static and shared by every caller, and they keep their contents across
	 * redirect and restore cycles; only reset() empties them.
	 */
	private static ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
	private static ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
	
	private static PrintStream out = new PrintStream(outBytes);
	private static PrintStream err = new PrintStream(errBytes);
	
	private static PrintStream origOut;
	private static PrintStream origErr; 
	
	/**
	 * Redirects std output and err.
	 */
	public static void redirect() {
		// Call this once before each restore(). A second call would store the capture streams as
		// the originals, and restore() would then leave output captured.
		origErr = System.err;
		origOut = System.out;
		
		System.setErr(err);
		System.setOut(out);
	}
	
	/**
	 * Restores std output and err.
	 */
	public static void restore() {
		// This only has an effect after redirect(), which is where origErr and origOut get their
		// values.
		System.setErr(origErr);
		System.setOut(origOut);
	}

	/**
	 * Cleans captured bytes.
	 */
	public static void reset() {
		// clear in place so the print streams keep writing into the captured buffers
		outBytes.reset();
		errBytes.reset();
	}
	
	/**
	 * Gets captured output std bytes.
	 * 
	 * @return byte array of output std bytes
	 */
	public static byte[] getOutBytes() {
		return outBytes.toByteArray();
	}
	
	
	/**
	 * Gets captured error std bytes.
	 * 
	 * @return byte array of error std bytes
	 */
	public static byte[] getErrBytes() {
		return errBytes.toByteArray();
	}
	
	/**
	 * Checks if output is redirected.
	 * 
	 * @return true if output is redirected, false in other case
	 */
	public static boolean isOutputRedirected() {
		// Returns true only if both streams are still the capture streams; if either has been
		// replaced, it returns false.
		if (System.out == out && System.err == err) {
			return true;
		}
		return false;
	}
}

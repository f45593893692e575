/*
 * Parses CSS text into a CSSData built from the top-level items that the inherited getTopLevel
 * returns, and splits loose declaration text into Declaration objects. When
 * HTMLDataReader.useSocketTimeouts is set, parsing runs directly on the calling thread. Otherwise
 * a daemon thread does the parsing and fills the shared v and ct fields, while the caller watches
 * it for stalls. Every path calls setup before reading and cleanup when finished.
 */
package webtool.css;

import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.TelnetConnection;
import com.ellelia.util.AppLogger;
import com.ellelia.util.MessageStrategy;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.css.node.Declaration;
import webtool.util.WebtoolCommonUtil;

/**
 * This class accepts CSS data and returns a structured object representing the tree.
 */
public class CSSDataReader extends CSSReader
{
	public CSSDataReader(MessageStrategy ms)
	{
		super(ms);
	}

    /**
     * A timeout here means no progress, not a total time limit. The worker may run for any length
     * of time as long as each wait window yields at least one new top-level item. A negative
     * TelnetConnection.defaultTimeout becomes 0, which makes join wait with no limit.
     */
    private final CSSData _parse(Reader reader, String name) throws IOException, InterruptedException
	{
		if(HTMLDataReader.useSocketTimeouts)
			return original_parse(reader, name);

		this.setup(reader, name);

		// Any Throwable, not only an IOException, is stored as an IOException so the waiting
		// thread can rethrow it. The worker stops early once it is interrupted.
		class ParserThread extends Thread {

			IOException exception;

			@Override
			public void run() {
				try {
					Object obj;
					while(true) {

						if((obj = getTopLevel()) == null) {
							break;
						}
						
						v.addElement(obj);
						ct++;
		
						if(Thread.interrupted())
							break;
					}
				}
				catch(IOException e) {
					exception = e;
				}
				catch(Throwable t) {
					exception = new IOException(t);
				}
			}
		}
		
		ParserThread th = null;

		this.v = new Vector<Object>();

		try {

			th = new ParserThread();
			th.setDaemon(true);
			th.start();
		
			// ct is reset before each wait, so a nonzero ct afterwards shows that the worker
			// produced items during that window. For example, with a 5000 ms timeout, items
			// produced every second keep the loop going; a 5000 ms window with none ends it.
			do {
				ct = 0;
				th.join(TelnetConnection.defaultTimeout >= 0 ? TelnetConnection.defaultTimeout : 0);

				if(th.exception != null) {
					this.cleanup();
					throw th.exception;
				}

				if(Thread.interrupted()) {
					throw new InterruptedException();
				}

				if(! th.isAlive()) {
					this.cleanup();
					return new CSSData(v);
				}

			} while(ct != 0);

			// if we get this far, the parsing process has timed out.
			th.interrupt();
			Object[] msgArgs={this.currentFile};
			String message = WebtoolConstants.get("timeout.parsing.compound", msgArgs);
			// Passing false here appears to select a different cleanup mode than the normal path
			// uses; its effect lies in the superclass.
			this.cleanup(false);
			AppLogger.showMessage(message);
			throw new InterruptedIOException(message);
		}
		catch(InterruptedException e) {
			if(th != null && th.isAlive())
				th.interrupt();
			this.cleanup(false);
			throw e;
		}
	}

    /**
     * Runs on the calling thread with no timeout. Interruption is checked only between top-level
     * items. Exceptions other than IO and interruption are logged and give a null result. cleanup
     * always runs.
     */
    private final CSSData original_parse(Reader reader, String name) throws IOException, InterruptedException
	{
		this.setup(reader, name);

		try {
			Vector<Object> v=new Vector<Object>();
			Object obj;

			while(true) {

				if((obj = getTopLevel()) == null) {
					break;
				}
				
				v.addElement(obj);

				if(Thread.interrupted())
					throw new InterruptedException();
			}

			CSSData out=new CSSData(v);
			return out;
		}
		catch(InterruptedException e) {
			throw e;
		}
		catch(IOException e) {
			throw e;
		}
		catch(Exception e) {
			AppLogger.logException(e);
			return null;
		}
		finally {
			this.cleanup();
		}
	}

	public final CSSData parse(File file) throws IOException, InterruptedException
	{
		return _parse(WebtoolCommonUtil.createSmartReader(file), file.getPath());
	}

	public final CSSData parse(Reader reader, String name) throws IOException, InterruptedException
	{
		return _parse(reader, name);
	}

	/**
	 * Text is cut into declarations at each ';' or '}' at brace depth 1; a '}' at that depth also
	 * stops the scan. Braces, quotes and comments are tracked so that a nested block or quoted
	 * text stays in one piece. For example, "a: 1; b: 2 }" gives two declarations.
	 */
	public final Vector<Declaration> parseFragment(String fragment) throws IOException {
		Vector<Declaration> declarations = new Vector<Declaration>();
		int inQuote = 0;
		int last = 0;
		int depth = 1;
		int x = 0;
		StringBuffer buf = new StringBuffer();

		while(x < fragment.length()) {
			int c = fragment.charAt(x++);
			
			if(inQuote > 0) {
				buf.append((char) c);
				// A quote ends only on the same quote character when the character before it is
				// not a backslash.
				if(inQuote == c && last != '\\') {
					inQuote = 0;
				}
			}
			else if(c == ';') {
				if(depth == 1) {
					Declaration d = this.doDeclaration(null, buf);
					if(d != null)
						declarations.add(d);
					buf.setLength(0);
				}
				else {
					buf.append((char) c);
				}
			}
			else if(c == '{') {
				buf.append((char) c);
				depth++;
			}
			else if(c == '}') {
				if(depth == 1) {
					Declaration d = this.doDeclaration(null, buf);
					if(d != null)
						declarations.add(d);
					buf.setLength(0);
					break;
				}
				else {
					buf.append((char) c);
					depth--;
				}
			}
			else if(c == '"') {
				buf.append((char) c);
				inQuote = c;
			}
			else if(c == '\'') {
				buf.append((char) c);
				inQuote = c;
			}
			else if(c == '*') {
				if(last == '/') {
					buf.setCharAt(buf.length() - 1, ' ');
					// process comment
					last = 0;
					while(true) {
						if(x >= fragment.length())
							break;
						c = fragment.charAt(x++);
						if(c == '/' && last == '*') {
							break;
						}
						last = c;
					}
				}
				else {
					buf.append((char) c);
				}
			}
			else if(Character.isWhitespace((char) c)) {
				// Leading whitespace is dropped, so each declaration begins with its first
				// non-space character.
				if(buf.length() > 0) {
					buf.append((char) c);
				}
			}
			else {
				buf.append((char) c);
			}

			last = c;
		}

		if(buf.length() > 0) {
			Declaration d = this.doDeclaration(null, buf);
			if(d != null)
				declarations.add(d);
		}

		return declarations;
	}
	
	// Set for incremental parsing
	volatile int ct;
	/**
	 * Filled by the worker thread and read only after it has finished.
	 */
	Vector<Object> v;
}

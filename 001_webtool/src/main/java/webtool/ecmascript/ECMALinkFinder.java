/*
 * Finds links in JavaScript by running ECMAScriptParser over the source and passing each string
 * the parser hands to its action hook to a TextLinkFinder, which reports links to the current
 * LinkConsumer. The process overloads all end up in the Reader version. It keeps the consumer and
 * name in fields while parsing runs, so one instance handles one parse at a time. An
 * InterruptedException raised inside the callback is kept in a field and thrown again after
 * parsing ends.
 */
package webtool.ecmascript;

import com.ellelia.file.FileUtil;
import com.ellelia.java.javacc.ParseException;
import com.ellelia.util.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import webtool.link.LinkConsumer;
import webtool.link.LinkReader;
import webtool.link.TextLinkFinder;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.DataProvider;

public class ECMALinkFinder implements LinkReader {

    // STATIC
	private static final String NL_TEXT_JAVASCRIPT = "text/javascript";
	private static final String NL_APPLICATION_X_JAVASCRIPT = "application/x-javascript";
	
    // INSTANCE

	String name;
    TextLinkFinder finder;
    LinkConsumer consumer;
    InterruptedException ex;

    public ECMALinkFinder() {
        finder = new TextLinkFinder();
    }

    public ECMALinkFinder(TextLinkFinder linkFinder) {
        finder = linkFinder;
    }

    public void action(String s) throws InterruptedException {
        try {
			// The string is encoded with the platform default charset and passed with no source
			// and no encoding.
			finder.process(consumer, null, name, new ByteArrayInputStream(s.getBytes()), null);
		} catch (IOException e) {
			AppLogger.logException(e);
		}
    }
    
    public boolean appliesTo(MIMEType type) {
        if (type == null) { return false; }

        String s = type.toString();
        
        // Prefix match, so a type such as "text/javascript;charset=UTF-8" also applies.
        if (s.startsWith(NL_TEXT_JAVASCRIPT) || s.startsWith(NL_APPLICATION_X_JAVASCRIPT)) {
        	return true;
        }
        
        return false;
    }

    public boolean appliesTo(WebItem item) {
        return appliesTo(item.getMIMEType());
    }

    public void process(LinkConsumer consumer, DataProvider provider) throws IOException, InterruptedException {
        // The provider's reader is requested with no batch context.
        process(consumer, provider.getIdentifier(), provider.getReader(null));
    }

    public void process(LinkConsumer consumer, Object unusedSource, String name, InputStream in, String encoding) throws IOException,
            InterruptedException {
        process(consumer, name, FileUtil.createReader(in, encoding));
    }

    public void process(LinkConsumer consumer, String name, Reader reader) throws IOException, InterruptedException {
        this.consumer = consumer;
        this.name = name;
        ex = null;

        try {
            // The parser's action hook cannot throw InterruptedException, so the exception is
            // stored and parsing continues; a later interruption replaces an earlier one.
            ECMAScriptParser parser = new ECMAScriptParser(reader) {
                public void action(String s) {
                    try {
                        ECMALinkFinder.this.action(s);
                    } catch (InterruptedException e) {
                        ECMALinkFinder.this.ex = e;
                    }
                }
            };
            parser.Program();
        } catch (ParseException pe) {
            // Parse errors are only logged, so links found before the error have already reached
            // the consumer.
            AppLogger.logException(pe);
        } catch (Error er) {
            AppLogger.logException(er);
        }

        // Fields are cleared before any rethrow so no consumer stays referenced after the call.
        this.consumer = null;
        this.name = null;
        if (ex != null) {
            InterruptedException propagate = ex;
            ex = null;
            throw propagate;
        }
    }

    public void process(LinkConsumer consumer, String name, String text) throws InterruptedException, IOException {
        process(consumer, name, new StringReader(text));
    }
}

package webtool.link;

import java.io.IOException;
import java.io.InputStream;

import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.DataProvider;

/**
 * Finds links (strings matching a URL pattern) in an arbitrary file
 *  
 */
public class TextLinkFinder implements LinkReader {
	
	/**
	 * A prefix match, so a type carrying parameters after text/plain also applies.
	 */
	private final static String TEXT_PLAIN = "text/plain";
    /**
     * Set only while process runs; action needs it.
     */
    LinkConsumer consumer;
	

	/* Consumes a link */
	public void action(String s) throws InterruptedException {
        consumer.useLink(s, OtherLink.type);
	}

	/* Finds link in an input stream, calling <action(String)> for each */
	public void findLinks(InputStream in) throws IOException, InterruptedException {
		StringBuffer s = new StringBuffer();
		int count = 0;
		int c;
        int lineno = 1;
        int col = 0;
        try {
		
		while ((c = in.read()) != -1) {
            col ++;
            if (((char) c) == '\n') {
                lineno ++;
                col = 0;
            }
			switch (count) {
			    case 0:
		            if (((char) c) == 'h' || ((char) c) == 'H') {
		                count++;
		                s.append((char) c);
					}
				    else {
					    count = 0;
					    s.setLength(0);
				    }
				    break;
			    case 1: case 2: // just matched h (1) or ht (2)
				    if (((char) c) == 't' || ((char) c) == 'T') {
		                count++;
		                s.append((char) c);
					}
				    else {
					    count = 0;
					    s.setLength(0);
				    }
				    break;
			    case 3: // just matched htt
				    if (((char) c) == 'p' || ((char) c) == 'P') {
		                count++;
		                s.append((char) c);
					}
					else {
                        count = 0;
                        s.setLength(0);
					}
					 break;
			    case 4: // just matched http
				    // count becomes 5 whether or not an 's' follows; any other character falls
				    // through and is tested as the ':'.
				    count ++; // count == 5
				    if (((char) c) == 's' || ((char) c) == 'S') {
		                s.append((char) c);
					    break;
					}
                    // just matched http, fall through to final test
				
			    case 5: // just matched http or https
				    if (((char) c) == ':') {
					    count++;
					    s.append((char) c);
					}
					else {
                        count = 0;
                        s.setLength(0);
					}
					break;
			    // States 6 and 7 each need a '/', so reaching 8 means "//" has been seen.
			    case 6: case 7: // just matched 'http:' && (7) matched 'http:/' 
					if (((char) c) == '/') {
					    count++;
					    s.append((char) c);
					}
					else {
                        count = 0;
                        s.setLength(0);
					}
					break;
			    case 8:
			        // we are looking for whitespace 
					// append non-whitespace chars, with the exception of double (") and single (') quotes
			        // since they're supposed to be inside quotes, this should be okay
					if (Character.isWhitespace((char) c) || ((char) c) == '"' || ((char) c) == '\'') {
					    count = 0;
					    s.setLength(0);
					    break;
					}
					s.append((char) c);
					// Consumes the rest of the link; the terminating character is consumed here
					// and not rescanned.
					while ((c = in.read()) != -1) {
                        col ++;
                        if (((char) c) == '\n') {
                            lineno ++;
                            col = 0;
                        }
					    // Quotes end a link, so a quoted URL is reported without its closing
					    // quote.
					    if (Character.isWhitespace((char) c) || ((char) c) == '"' || ((char) c) == '\'') {
					        if (s.length() > 0)
					            action(s.toString());                            
						    break;
						}
					    else
						    s.append((char) c);
					}
					// a link running up to the end of the stream is reported too
					if (c == -1 && s.length() > 0)
					    action(s.toString());
					// Reset so the next match starts from an empty buffer.
					s.setLength(0);
					count = 0;
					break;
			}
		}

		} finally {
		    // This finder closes the caller's stream, also when reading or a consumer fails.
		    in.close();
		}
	}

    
    public boolean appliesTo(MIMEType type) {
        // A null MIME type never applies.
        if (type == null)
            return false;
        String s = type.toString();
        return s.startsWith(TEXT_PLAIN);
    }
    
    public boolean appliesTo(WebItem item) {
        return appliesTo(item.getMIMEType());
    }
    
    public void process(LinkConsumer consumer, DataProvider provider) throws IOException, InterruptedException {
        // The encoding passed is null; findLinks reads raw bytes and treats each byte as one
        // character.
        process(consumer, null, provider.getIdentifier(), provider.getInputStream(null), null);
    }


    public void process(LinkConsumer consumer, Object unusedSource, String unusedName, InputStream in, String encoding) throws IOException, InterruptedException {
        this.consumer = consumer;
        findLinks(in);
        this.consumer = null;
    }
}

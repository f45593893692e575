/*
 * Reports the URL of each GetURL action found in Flash content to a LinkConsumer. `process` stores
 * the consumer in a field and runs the inherited `scan` over the input stream. `scan` calls
 * `action` once per URL, and `action` passes the URL on as an `OtherLink`. The field is cleared
 * once scanning returns.
 */
package webtool.shockwave;

import java.io.IOException;
import java.io.InputStream;

import webtool.link.LinkConsumer;
import webtool.link.LinkReader;
import webtool.link.OtherLink;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.DataProvider;

/**
 * Scans a binary ShockWave file for links.
 */
public class ShockwaveLinkFinder extends ShockwaveReader implements LinkReader {

	private static final String NL_APPLICATION_X_SHOCKWAVE = "application/x-shockwave-flash"; //NON-NLS-1$

	LinkConsumer consumer;


	@Override
	public void action(String link) throws InterruptedException {
		// The consumer field is set only while `process` is running, so this forwards only during
		// a scan.
		consumer.useLink(link, OtherLink.type);
	}



	@Override
	public boolean appliesTo(MIMEType s) {
		if (s == null) return false;
		String mime = s.toString();
		// A prefix match, so a type string with parameters after the base name still applies.
		return mime.startsWith(NL_APPLICATION_X_SHOCKWAVE);
	}

	@Override
	public boolean appliesTo(WebItem item) {
		return appliesTo(item.getMIMEType());
	}

	@Override
	public void process(LinkConsumer consumer, DataProvider dp) throws IOException, InterruptedException {
		this.process(consumer, null, dp.getIdentifier(), dp.getInputStream(null), null);
	}

	@Override
	public void process(LinkConsumer consumer, Object unused1,
			String unused2, InputStream in, String unused3)
			throws IOException, InterruptedException {
		this.consumer = consumer;
		scan(in);
		this.consumer = null;

	}
}

/*
 * Sends mail to the single address taken from a mailto URL, either as a plain message or with form
 * post data attached, and adds or removes a "Mail" tab in the application console. Both send
 * methods take the same path: check the scheme, cut the query and decode the address, read the
 * SMTP host from preferences, then hand off to MailDialog. A bad URL or missing host is logged and
 * the call returns without sending or throwing.
 */
package webtool.mail;

import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.MailDialog;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.swing.JScrollPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.site.SiteUtil;

public class MailUtil implements TabsInterface {

	//-----------------------------------------------------------------------------------
	// Constants
	private static final String STR_FORM_POSTED_FROM = WebtoolConstants.get("form.posted.from.microsoft");
	private static final String STR_MAIL_ACCOUNTS= WebtoolConstants.get("mail.accounts");
	private static final String NL_MAILTO = "mailto:";
	private static final String NL_BAD_URL = "Bad url: ";
	private static final String NL_NO_MAIL_SERVER = "No mail server";
	private static final String NL_POSTDATA_ATT = "POSTDATA.ATT";

	//-----------------------------------------------------------------------------------
	// Static methods
	public static void sendMail(URL url, String subj, String content)
		throws MessagingException
	{
		String addr = url.toString();
		// The scheme match ignores case, so "MAILTO:" is accepted too.
		if (!StringUtil.startsWithIgnoreCase(addr, NL_MAILTO)) {
			AppLogger.firewall(new StringBuilder  (NL_BAD_URL).append(url).toString());
			return;
		}
		//todo - validate address
		addr = decodeAddress(addr.substring(NL_MAILTO.length()));
		// There is a single recipient. Everything after the scheme, up to any query part, is
		// decoded and used as the address.
		String[] to = new String[]{ addr };
		String host = AppPreferenceProvider.getSMTPHost();
		if (host == null) {
			AppLogger.firewall(NL_NO_MAIL_SERVER);
			return;
		}
		MailDialog._sendMessage(host,
								MailDialog.getDefaultFrom(host),
								to, subj, content, null);
	}

	public static void postMail(URL url, byte[] postData)
		throws MessagingException
	{
		String addr = url.toString();
		if (!StringUtil.startsWithIgnoreCase(addr, NL_MAILTO)) {
			AppLogger.firewall(new StringBuilder  (NL_BAD_URL).append(url).toString());
			return;
		}
		// A null body returns silently, without the log entry that a bad URL gets.
		if (postData == null) {
			return;
		}
		//todo - validate address
		addr = decodeAddress(addr.substring(NL_MAILTO.length()));
		String[] to = new String[]{ addr };
		String host = AppPreferenceProvider.getSMTPHost();
		if (host == null) {
			AppLogger.firewall(NL_NO_MAIL_SERVER);
			return;
		}
		// The post data travels as an attachment named POSTDATA.ATT, while the message text itself
		// is empty.
		MimeBodyPart dataPart = new MimeBodyPart();
		dataPart.setText(SiteUtil.getPostString(postData));
		dataPart.setFileName(NL_POSTDATA_ATT);
		// The post is logged before sending, so it is recorded even if sending then fails.
		SiteUtil.logConnection(null, url, postData, null);
		MailDialog._sendMessage(host,
								MailDialog.getDefaultFrom(host),
								to, STR_FORM_POSTED_FROM, "", dataPart);
	}

	public static MailTree connect(MailConfiguration prod) {
		WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
		if (console != null) {
			MailTree tree = new MailTree(prod);
			JScrollPane scroller = new JScrollPane(tree);

			// disconnect finds this tab by the title "Mail", so the two strings must match; with
			// no console, connect returns null and shows nothing.
			console.insertTab(new ConsoleComponent("Mail", null, scroller, STR_MAIL_ACCOUNTS));
			return tree;
		}
		return null;
	}
	
	public static void disconnect() {
		WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
		if (console != null) {
			console.removeTab("Mail");
		}
	}

	private static String decodeAddress(String addr) {
		int q = addr.indexOf('?');
		if (q >= 0) {
			addr = addr.substring(0, q);
		}
		try {
			// Pluses are escaped first so URLDecoder keeps them instead of turning them into
			// spaces: "x+y%20z" decodes to "x+y z". On a malformed escape the undecoded text,
			// query already removed, is returned.
			return URLDecoder.decode(addr.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return addr;
		}
	}
}

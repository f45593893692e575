/*
 * Supplies window-specific data to the inherited ContextReconstructor so a browser window's
 * content can be shown again. Every lookup reads one of two values stored on the BrowserContainer:
 * a WebItem under "BWITEM" or generated HTMLData under "BWHTML". Where both might apply, the
 * WebItem takes precedence for the name and the file extension. The static entry points build a
 * fresh instance per call and pass it to the inherited display method.
 */
package webtool.path;

import com.ellelia.help.HtmlViewer;
import com.ellelia.html.HTMLData;

import webtool.app.WebtoolApp;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.html.ContextReconstructor;
import webtool.mime.MIMEType;
import webtool.site.WebItem;

public class PathContextReconstructor extends ContextReconstructor {

	private static final String NL_GENERATED_HTML = "Generated HTML"; //$NON-NLS-1$

	/**
	 * Uses the application's shared browser as the viewer.
	 */
	public static boolean displayContext(BrowserContext context) throws InterruptedException {
		return displayContext(context, WebtoolApp.getBrowser());
	}

	public static boolean displayContext(BrowserContext context, HtmlViewer browser) throws InterruptedException {
		PathContextReconstructor cr = new PathContextReconstructor();
		return cr.display(context, browser);
	}

	/**
	 * Returns the item's display string, the fixed "Generated HTML" label when only generated HTML
	 * is stored, or null when the window holds neither.
	 */
	protected String getTempFileName(BrowserContainer win) {
		String name = null;
		WebItem item = (WebItem) win.getData("BWITEM"); //$NON-NLS-1$
		if (item != null) {
			name = item.displayString();
		} else {
			HTMLData data = (HTMLData) win.getData("BWHTML"); //$NON-NLS-1$
			if (data != null) {
				name = NL_GENERATED_HTML;
			}
		}
		return name;
	}

	/**
	 * HTML items get the TEXT_HTML extension even if their own MIME type differs; other items use
	 * their MIME type's list.
	 */
	protected String getTempFileExtension(BrowserContainer win) {
		String[] ext = null;

		WebItem item = (WebItem) win.getData("BWITEM"); //$NON-NLS-1$
		if (item != null) {
			if (item.isHTML()) {
				ext = MIMEType.TEXT_HTML.getExtensions();
			} else {
				ext = item.getMIMEType().getExtensions();
			}
		} else {
			HTMLData data = (HTMLData) win.getData("BWHTML"); //$NON-NLS-1$
			if (data != null) {
				ext = MIMEType.TEXT_HTML.getExtensions();
			}
		}

		// Only the first listed extension is used, and a null or empty list gives null; for
		// example, a list of two extensions returns the first one.
		String extension = (ext == null || ext.length <= 0) ? null : ext[0];
		return extension;
	}

	/**
	 * Fixed to false for every window in this subclass.
	 */
	protected boolean isForRendering() {
		return false;
	}

	protected HTMLData getHTML(BrowserContainer win) {
		return (HTMLData) win.getData("BWHTML"); //$NON-NLS-1$
	}

	/**
	 * Unlike the other lookups, this one also accepts a null window and returns null for it, as it
	 * does when no WebItem is stored.
	 */
	protected String getURL(BrowserContainer win) {
		WebItem item = null;
		if(win != null) { 
			item = (WebItem) win.getData("BWITEM"); //$NON-NLS-1$
		}
		
		String url = null;
		if (item != null) {
			url = item.getURL();
		}
		return url;
	}
}

/*
 * Collects anchor statistics over HTML pages processed in a batch. createBatchContext gives each
 * batch a StatisticsContext with its own Statistics collector. doApply turns each accepted input
 * into HTMLData, walks its nodes and logs every BeginAnchor between startPage and endPage.
 * endBatch then dumps the collected results on the Swing thread into a cleared text result window.
 * The ignoreCase flag is edited by HTMLStatisticsControl and persisted through versioned
 * serialization.
 */
package webtool.html.statistics;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.html.HTMLNode;
import com.ellelia.net.URLUtil;
import com.ellelia.reporting.Test;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import webtool.app.WebtoolConstants;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEMatcher;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.DataProvider;
import webtool.tool.WebTool;
import webtool.xml.statistics.Statistics;

public class HTMLStatistics extends WebTool implements DefaultMIMETypeProvider {
	private static final String STR_HTML_STATISTICS = WebtoolConstants.get("html.statistics");

	private static final String NL_HTMLSTATISTICS = "HTMLStatistics";

	/**
	 * Written by writeExternal and used by readExternal as the highest accepted stream version.
	 */
	private final int VERSION = 3;
	public static final String DEFAULT_ICON = NL_HTMLSTATISTICS;

	/**
	 * Package-private so HTMLStatisticsControl can read and write it directly.
	 */
	boolean ignoreCase = true;

	public HTMLStatistics() {
		super(STR_HTML_STATISTICS, NL_HTMLSTATISTICS);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof HTMLStatistics))
			return false;
		return toolEquals(obj);
	}

	public int hashCode() {
		return getName().hashCode();
	}

	@Override
	public ResultWindow getResultWindow() {
		// Returns null when the application has no ResultWindowManager or the manager returns no
		// window for this tool.
		ResultWindowManager manager = (ResultWindowManager)AppFeatureProvider.getAppFeature(ResultWindowManager.class);
		if (manager != null) {
			ResultWindow win = manager.getWindow(this, false);
			if (win != null)
				return win;
		}
		return null;
	}

	/**
	 * Unlike getResultWindow, this passes true and clears the window before returning it, so each
	 * dump starts from an empty window; it also shows the window in the console when the app
	 * console is enabled.
	 */
	public TextResultWindow getTextResultWindow() {
		ResultWindowManager manager = (ResultWindowManager)AppFeatureProvider.getAppFeature(ResultWindowManager.class);
		if (manager != null) {
			ResultWindow win = manager.getWindow(this, true);
			win.clear();
			TextResultWindow output = (TextResultWindow)win;
			if (App.showAppConsole()) App.getApp().getConsole().showResults(win);
			return output;
		}
		return null;
	}

	/**
	 * Asks the MIME manager for keys, filtered to the types this tool accepts, which means HTML
	 * types.
	 */
	public ActionKey[] getManagerKeys() {
		MIMEManager manager = (MIMEManager)App.getApp().getFeature(MIMEManager.class);
		return manager.getManagerKeys(
				new MIMEMatcher() {
					public boolean accept(MIMEType type) {
						return HTMLStatistics.this.accepts(type);
					}
				}
				);
	}
	public boolean accepts(MIMEType type) {
		return type.isHTML();
	}

	public boolean accepts(ToolUsable input) {
		return canAccept(input);
	}

	public static boolean canAccept(ToolUsable usable) {
		return getType(usable).isHTML();
	}

	/**
	 * Synchronized so that one tool instance processes one input at a time. It returns true only
	 * for inputs that are not HTML; accepted inputs return false, including when reading fails.
	 */
	public synchronized boolean doApply(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
		boolean ret = false;
		if (accepts(input)) {
			HTMLData data = null;
			// The specific object is checked before the input itself, so a DataProvider whose
			// specific object is a WebItem, HTMLData, File or URL is read through that earlier
			// branch.
			Object item = input.getSpecific();
			if (item instanceof WebItem) {
				try {
					data = ((WebItem)item).getHTML(batchContext);
				} catch (IOException e) {
					// A read failure is only logged; data stays null, so the page is skipped and
					// no statistics are recorded.
					AppLogger.logException(e);
				}
			} else if (item instanceof HTMLData) {
				data = (HTMLData) item;
			} else if (item instanceof File) {
				File file = (File)item;
				try {
					data = getReader().parse(file);
					// A null parse result shows a message naming the file and stops without
					// touching the statistics.
					if (data == null) {
						AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound",file.getName()));
						return ret;
					}
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			} else if (item instanceof URL) {
				URL url = (URL)item;
				try {
					data = getReader().parse(URLUtil.createReader(url), url.toString());
					if (data == null){
						AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", url));
						return ret;
					}
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			} else if (input instanceof DataProvider) {
				DataProvider provider = (DataProvider)input;
				try {
					data = getReader().parse(provider.getReader(batchContext), provider.getIdentifier());
					if (data == null) {
						AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", provider.getIdentifier()));
						return ret;
					}
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}

			if (data != null) {
				// The cast relies on the batch context having been created by createBatchContext.
				// Nodes are followed from top through getNext, and only BeginAnchor nodes are
				// counted for the page.
				Statistics stats = ((StatisticsContext)batchContext).stats;
				stats.startPage();
				for (HTMLNode node = data.top(); node != null; node = node.getNext()) {
					if (node instanceof BeginAnchor) {
						stats.logTag((BeginAnchor)node, ignoreCase);
					}
				}
				stats.endPage();
			}
		} else ret = true;
		return ret;
	}

	protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent) {
		// Every batch gets a fresh Statistics, so counts never carry over between batches.
		return new StatisticsContext(isRecursive, context, test, parent, this);
	}

	public boolean endBatch(final BatchContext b, Context context, boolean toolResult) {
		// The dump is queued on the Swing thread, and toolResult is returned unchanged without
		// waiting for the dump to finish.
		SwingUtil.invokeSoonest(new Runnable() {
			public void run() {
				((StatisticsContext)b).stats.dump(getTextResultWindow());
			}
		});
		return toolResult;
	}

	protected HTMLDataReader getReader() {
		return HTMLDataReader.getReader(null);
	}

	public MIMEType getDefaultMIMEType() {
		return MIMEType.TEXT_HTML;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		// Accepts versions 1 to 3. Version 1 streams leave ignoreCase at its default of true,
		// while versions 2 and 3 read it with true as the default.
		int version = in.readByteVersion();
		if (version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);
		super.readExternal(in);
		switch (version) {
		case 1:
			// nothing
			break;
		case 3:
			// fall through
		case 2:
			ignoreCase = in.readBoolean("ignoreCase", true);
			break;
		default:
			throw new UnsupportedVersion(version);
		}

		// Older streams get their icon reset. For example, a version 2 stream reads ignoreCase and
		// then sets DEFAULT_ICON because 2 is less than 3.
		if(version<VERSION){
			setIconName(DEFAULT_ICON);
		}
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		// The write order must mirror readExternal: the version byte, then the superclass data,
		// then ignoreCase.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		out.writeBoolean(ignoreCase, "ignoreCase", true);
	}

	public ToolControl getNewControl() {
		return new HTMLStatisticsControl(this);
	}
	public int hasErrorOutput() {
		return 0;
	}

	public boolean hasNonErrorOutput() {
		return true;
	}
}

/*
 * Tool that reports tag and attribute statistics for XML inputs. createBatchContext supplies a
 * SAXStatisticsContext for each batch, doApply routes each accepted input to that context's
 * process overload by its kind, and endBatch schedules a dump of the batch's Statistics into a
 * cleared text result window. The tool's settings are serialized with a version byte written ahead
 * of the superclass data.
 */
package webtool.xml.statistics;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.TextResultWindow;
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

public class XMLStatistics extends WebTool implements DefaultMIMETypeProvider {

	private final static String STR_XML_STATISTICS = WebtoolConstants
			.get("xml.statistics");
	private final static String NL_XMLSTATISTICS = "XMLStatistics";
	private static final String NL_UNEXPECTED_CASE = "Unexpected case: ";

	/**
	 * Serialization format version written by writeExternal, and the highest version readExternal
	 * accepts.
	 */
	private final int VERSION = 2;

	public final static String DEFAULT_ICON = "XMLStatistics";

	public XMLStatistics() {
		super(STR_XML_STATISTICS, NL_XMLSTATISTICS);
	}

	/* implementation of DefaultMIMETypeProvider */
	public MIMEType getDefaultMIMEType() {
		return MIMEType.TEXT_XML;
	}

	public boolean accepts(MIMEType type) {
		return type.isXML();
	}

	public int hasErrorOutput() {
		return 0;
	}

	public boolean hasNonErrorOutput() {
		return true;
	}

	/* methods to satisfy the contract of Object */
	public boolean equals(Object obj) {
		if (!(obj instanceof XMLStatistics))
			return false;
		return toolEquals(obj);
	}

	public int hashCode() {
		return getName().hashCode();
	}

	/** Returns the Result window. */
	public ResultWindow getResultWindow() {
		ResultWindowManager rwm =
				(ResultWindowManager) AppFeatureProvider
						.getAppFeature(ResultWindowManager.class);
		return rwm != null ? rwm.getWindow(this, false) : null;
	}

	/** Returns a Text Result window. */
	public TextResultWindow getTextResultWindow() {
		ResultWindowManager rwm =
				(ResultWindowManager) AppFeatureProvider
						.getAppFeature(ResultWindowManager.class);

		if (rwm != null) {
			ResultWindow win = rwm.getWindow(this, true);
			// The window is cleared before it is returned, so each report replaces the previous
			// one.
			win.clear();
			TextResultWindow output = (TextResultWindow) win;
			if (App.showAppConsole()) {
				App.getAppConsole().showResults(win);
			}
			return output;
		} else {
			return null;
		}
	}

	public ActionKey[] getManagerKeys() {
		MIMEManager manager =
				(MIMEManager) App.getApp().getFeature(MIMEManager.class);
		return manager.getManagerKeys(new MIMEMatcher() {
			public boolean accept(MIMEType type) {
				return XMLStatistics.this.accepts(type);
			}
		});
	}

	public static boolean canAccept(ToolUsable usable) {
		return getType(usable).isXML();
	}

	/**
	 * Only the four source kinds that doApply can dispatch are accepted, and then only when their
	 * MIME type is XML.
	 */
	public boolean accepts(ToolUsable input) {
		if (input == null)
			return false;

		Object specific = input.getSpecific();

		if (!((input instanceof DataProvider)
				|| (specific instanceof File)
				|| (specific instanceof WebItem)
				|| (specific instanceof URL))) return false;

		return accepts(getType(input));
	}

	@Override
	public synchronized boolean doApply(final ToolUsable input,
			final BatchContext batchContext, Context context)
			throws InterruptedException {
		boolean ret = false;

		// Inputs that are not accepted are skipped and still return true; the casts below rely on
		// the batch context having come from createBatchContext, which returns a
		// SAXStatisticsContext.
		if (accepts(input)) {
			final Object obj = input.getSpecific();

			// The specific object is checked before the DataProvider case, so a DataProvider whose
			// specific object is a File, WebItem or URL is processed through that object instead.
			if (obj instanceof File) {
				final File file = (File) obj;
				((StatisticsContext) batchContext).process(file);
				ret = true;
			} else if (obj instanceof WebItem) {
				final WebItem item = (WebItem) obj;
				((StatisticsContext) batchContext).process(item);
				ret = true;
			} else if (obj instanceof URL) {
				final URL url = (URL) obj;
				((StatisticsContext) batchContext).process(url);
				ret = true;
			} else if (input instanceof DataProvider) {
				((StatisticsContext) batchContext)
						.process((DataProvider) input);
				ret = true;
			} else {
				AppLogger.firewall(NL_UNEXPECTED_CASE + obj.getClass().getName());
			}
		} else {
			ret = true;
		}

		return ret;
	}

	@Override
	protected BatchContext createBatchContext(BatchUsable batch,
			boolean isRecursive, int setupFlags, Context context, Test test,
			BatchContext parent) {
		return new SAXStatisticsContext(isRecursive, context, test, parent,
				this);
	}

	@Override
	public boolean endBatch(final BatchContext b, Context context,
			boolean toolResult) {
		// The window lookup and the dump are wrapped in a Runnable handed to
		// SwingUtil.invokeSoonest, while the batch result is returned unchanged.
		SwingUtil.invokeSoonest(new Runnable() {
			public void run() {
				TextResultWindow win = getTextResultWindow();

				if (win != null)
					((StatisticsContext) b).stats.dump(win);
			}
		});

		return toolResult;
	}

	protected void readExternal(SerializationInput in) throws IOException,
			ClassNotFoundException {
		int version = in.readByteVersion();
		// Versions outside 1 to VERSION are rejected before any superclass data is read.
		if (version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);

		super.readExternal(in);

		switch (version) {
			case 1:
			case 2:
				// Streams written at version 1 get the default icon name after the superclass data
				// has been read.
				if (version < 2) setIconName(DEFAULT_ICON);
				// fall through
			default:
				break;
		}
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		// The version byte is written before the superclass data, matching the order in which
		// readExternal reads them.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}
}

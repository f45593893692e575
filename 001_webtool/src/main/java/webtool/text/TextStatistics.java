package webtool.text;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.URLUtil;
import com.ellelia.reporting.Test;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import webtool.app.WebtoolConstants;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEMatcher;
import webtool.mime.MIMEType;
import webtool.site.FileReference;
import webtool.site.NamedReference;
import webtool.site.SourceProvider;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.DataProvider;
import webtool.tool.WebTool;

/**
 * A tool for calculating statistics on text documents.
 */
public class TextStatistics extends WebTool implements DefaultMIMETypeProvider {
    /** Value for: default icon */
    public static final String DEFAULT_ICON = "DefaultTool";
    /** Value for: text statistics */
    private static final String STR_TEXT_STATISTICS = WebtoolConstants.get("text.statistics");
    /**
     * This is the stream format version written by writeExternal. readExternal accepts 1 up to
     * this value, so raising it needs a matching case there.
     */
    private final int VERSION = 3;
    /** Data member for: table mode */
    boolean tableMode = false;
    /**
     * Copied into each StatisticsContext when a batch starts, so a change only affects later
     * batches.
     */
    boolean collectWords = false;
    /** Data member for: name */
    public static final String NAME = STR_TEXT_STATISTICS;

    /**
     * The output window
     */
    TextResultWindow output = null;

	/**
	 * Default constructor
	 */
	public TextStatistics()
	{
		super(NAME, DEFAULT_ICON);
	}

    public boolean equals(Object obj) {
        if (!(obj instanceof TextStatistics)) {
            return false;
        }
        return toolEquals(obj);
    }

    /**
     * Uses only the name, so tools that toolEquals treats as equal must share a name to keep the
     * equals and hashCode contract.
     */
    public int hashCode() {
        return getName().hashCode();
    }

	/** 
     * Returns the window in which the results of this tool appear.
     */
    public ResultWindow getResultWindow() {
        return getTextResultWindow();
    }
    /**
     * The window is created lazily and cleared only on first use. It stays null while there is no
     * application console, so callers may get null.
     */
    public TextResultWindow getTextResultWindow() {
        if (output==null) {
            Console console=App.getAppConsole();
            if (console!=null) {
                ResultWindow win=console.getResultWindow(this, true);
                win.clear();
                // Assumes the console returns a text window for this tool.
                output=(TextResultWindow)win;
                console.showResults(win);
            }            
        }
        return output;
    }

	/**
	 * Since we have an accepts method that interacts with the Tool Manager
	 * directly, let's provide the action keys for the Tool Manager, too.
	 */
	public ActionKey[] getManagerKeys()
	{
		MIMEManager manager = (MIMEManager)App.getApp().
			                                   getFeature(MIMEManager.class);
		// The matcher delegates to accepts, so the Tool Manager offers keys for exactly the types
		// this tool processes.
		return manager.getManagerKeys(new MIMEMatcher() {
                                          public boolean accept(MIMEType type) {
                                              return TextStatistics.this.accepts(type); 
                                          }
                                      });
	}
	
	/**
	 * Implementation of MIMEManager accepts method.
	 */
	public boolean accepts(MIMEType type)
    {
        // Only plain text is accepted; a null type is rejected.
        if (type!=null && type.equals(MIMEType.TEXT_PLAIN))
            return true;
        else
            return false;
	}

	/**
	 * The tool accepts any input whose MIME type it supports.
	 */
	public boolean accepts(ToolUsable input)
	{
		return accepts(getType(input));
	}

	/**
	 * Assume input is text; if not, text reader will fail.
	 */
	public synchronized boolean doApply(ToolUsable input,
                                        final BatchContext _stats, 
                                        Context context)
	    throws InterruptedException
	{
		// Stays false for accepted input, even when reading ends in an IOException; only rejected
		// input returns true.
		boolean ret = false;
	
		if (accepts(input))
		{
            Object specific=input.getSpecific();
            WebItemReference ref=null;
            Reader reader=null;
            try {
                if (specific instanceof WebItem) {
                    ref=(WebItem)specific;
                    reader=((WebItem)specific).getReader(_stats);
                } else if (specific instanceof File) {
                    File file=(File)specific;
                    ref=FileReference.create(file, input, this);
                    reader=new FileReader(file);
                } else if (specific instanceof URL) {
                    URL url=(URL)specific;
                    ref=new URLReference(url);
                    reader=URLUtil.createReader(url);
                } else if (input instanceof DataProvider) {
                    DataProvider provider=(DataProvider)input;
                    ref=new NamedReference(provider);
                    // In table mode, a provider with a source reference reports under that source
                    // instead of under its own name; a null source keeps the named reference.
                    if (tableMode && (provider instanceof SourceProvider)) {
                        WebItemReference source=((SourceProvider)provider).getSourceReference();
                        if (source!=null)
                            ref=source;
                    }
                    reader=provider.getReader(_stats);
                }
                // The cast holds for contexts made by createBatchContext, which always builds a
                // StatisticsContext.
                final StatisticsContext stats=(StatisticsContext)_stats;
                WordReader wr=new WordReader(App.getApp()) {
                        protected void doWord(StringBuffer word) {
                            stats.doWord(word, getLine());
                        }
                        protected void doSymbol(StringBuffer word) {
                            stats.doSymbol(word);
                        }
                    };
                wr.processWords(reader, ref);
                // Final copy so the Runnable can capture the reference.
                final WebItemReference wir=ref;
                // Table mode shows each input's statistics as soon as it is read; otherwise
                // endBatch shows them once per batch. Display always runs through the Swing
                // thread.
                if (tableMode)
                    SwingUtil.invokeSoonest(new Runnable() {
                            public void run() {
                                stats.show(wir, getTextResultWindow());
                            }
                        });
            } catch (IOException e) {
                AppLogger.logException(e);
            }
		}
		else {
			ret = true;
		}

		return ret;
	}

	/**
	 * {@inheritDoc} 
     */
	protected BatchContext 
        createBatchContext(BatchUsable batch, 
                           boolean isRecursive, 
                           int setupFlags, 
                           Context context, 
                           Test test, 
                           BatchContext parent) throws InterruptedException
	{
        StatisticsContext result=new StatisticsContext(isRecursive, context, test, parent, this);
        result.collectWords=collectWords;
        return result;
	}

    /**
     * {@inheritDoc}
     */
    public boolean endBatch(final BatchContext b, Context context, boolean toolResult) {
        if (!tableMode) // tableMode shows stats after each input instead
            SwingUtil.invokeSoonest(new Runnable() {
                    public void run() {
                        ((StatisticsContext)b).dump(getTextResultWindow());
                    }
                });
        return toolResult;
    }

    protected HTMLDataReader getReader() {
		return HTMLDataReader.getReader(null);
	}

	/**
	 * For statistics, even for non-text output types, assume it's text
	 * and report statistics accordingly.
	 */
	public MIMEType getDefaultMIMEType()
	{
		return MIMEType.TEXT_PLAIN;
	}

    /**
     * Read this object's value.
     *
     * @overrides public void readExternal(SerializationInput)
     */
    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
	{
		// The range check comes before super.readExternal, so an unknown version fails before any
		// more of the stream is consumed.
		int version = in.readByteVersion();
		if (version < 1 || 3 < version)
			throw new UnsupportedVersion(version);

		super.readExternal(in);

		// Cases fall through on purpose: version 3 reads collectWords and then tableMode, version
		// 2 reads only tableMode, and version 1 leaves both fields unchanged. This order must
		// mirror writeExternal.
		switch (version) {
		case 3:
           collectWords = in.readBoolean("collectWords");
        case 2:
			tableMode = in.readBoolean("tableMode");
		case 1:
			break;

		// Unreachable after the range check above.
		default:
			throw new UnsupportedVersion(version);
	       }
    }

    /**
     * Write this object's value.
     *
     * @overrides public void writeExternal(SerializationOutput)
     */
    protected void writeExternal(SerializationOutput out)
        throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
        // After the superclass data, the field order must match readExternal: collectWords first,
        // then tableMode.
        out.writeBoolean(collectWords, "collectWords");
		out.writeBoolean(tableMode, "tableMode");
	}


	/**
	 * Creates a new control for this tool.
	 *
	 * @return  A control for the tool.
	 */
	public ToolControl getNewControl()
	{
		return new TextStatisticsControl(this);
	}

    /**
     * Indicates the kind of error output of this tool.
     *
     * @return  Always 0.
     */
    public int hasErrorOutput ()
    {
        return 0;
    }

    /**
     * Indicates whether output from this tool can accept non-error messages.
     *
     * @return  True if so.
     */
    public boolean hasNonErrorOutput ()
    {
        return true;
    }
}

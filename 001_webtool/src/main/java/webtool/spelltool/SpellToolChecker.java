package webtool.spelltool;

import com.ellelia.ispell.ISpell;
import com.ellelia.spellcheck.MasterDictionary;
import com.ellelia.spellcheck.SpellCheck;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ParaSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextSourceRange;
import webtool.locale.AppWebLocaleManagerProvider;
import webtool.locale.WebLocale;
import webtool.mime.MIMEType;
import webtool.site.FileReference;
import webtool.site.StaticItem;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.ErrorOutputBatchContext;

/**
Performs spelling checks on a stream, word by word. The "reportError" method is called whenever a word is encountered that
is not in the master dictionary, with some information about the word's location.
*/

public final class SpellToolChecker extends SpellCheck
{
	/**
	 * Looked up as a system property; when it is unset the current directory is used.
	 */
	private static final String INSTALL_ROOT_PROPERTY = "install.root";
	private static final String AMERICAN_DICTIONARY = "american";
	private static final String GLOBAL_DICT_NAME = "global.dict";
	private static final String PDF_MIME_TYPE = "application/pdf";

	/**
	 * Counts only the misspellings the batch context accepted, that is, those where report
	 * returned true.
	 */
	int ct = 0;
	WebItemReference page;
	File file;
	URL url;
	ErrorOutputBatchContext batchContext;
	SpellTool tool;
	long timestamp;
	HTMLAdaptor htmlAdaptor;
	PDFAdaptor pdfAdaptor;
	XMLAdaptor xmlAdaptor;
	/**
	 * Added to every reported line number; for example, lineno 3 with offset 10 is reported as
	 * line 13. clear() resets it to 0.
	 */
	int offset = 0;
	long nWords = 0;
	int nPages = 0;
	
	public SpellToolChecker( SpellTool tool, ErrorOutputBatchContext context )
	{
		// Starts with no master dictionary; isReady loads the default one if none has been set by
		// then.
		super( null );
		this.tool = tool;
		batchContext= context;
		ignoreCase = tool.ignoreCase;
		// The adaptors read settings from tool when they are built, so tool must be assigned
		// before them.
		htmlAdaptor = new HTMLAdaptor( this );
		pdfAdaptor = new PDFAdaptor( this );
		xmlAdaptor = new XMLAdaptor( this );
	}

	/**
	Report that we are moving to a different page.
	*/
	
	void setPage( WebItemReference page )
	{
		// Clearing file and url makes reportError use this page as the error's reference.
		this.page = page;
		file = null;
		url = null;
		
		if ( page instanceof StaticItem ) 
		{
			timestamp = ((StaticItem) page).getSourceTimestamp();
		}
		else
		{
			// Items that are not static have no source time, so -1 is stored.
			timestamp = -1l;
		}

		WebLocale locale;
		MasterDictionary dict;
		if ( page instanceof WebItem )
		{
			locale = ((WebItem) page).getLocale();
		}
		else
		{
			locale = AppWebLocaleManagerProvider.getLocaleManager().getDefaultLocaleInstance();
		}
		// A missing locale or dictionary keeps the master from the previous page, because master
		// is only ever replaced here, never cleared.
		if ( locale != null )
		{
			dict = locale.getDictionary();
			if ( dict != null )
			{
				master = dict;
			}
		}
	}
	

	void setPage( File file )
	{
		page = null;
		this.file = file;
		url = null;
		timestamp =  file.lastModified();
		WebLocale locale;
		MasterDictionary dict;

		locale = AppWebLocaleManagerProvider.getLocaleManager().getDefaultLocaleInstance();
		if ( locale != null )
		{
			dict = locale.getDictionary();
			if ( dict != null )
			{
				master = dict;
			}
		}
	}

	void setPage( URL url )
	{
		page = null;
		file = null;
		this.url = url;
		// URLs have no modification time, so 0 is stored.
		timestamp = 0l;


		WebLocale locale;
		MasterDictionary dict;

		locale = AppWebLocaleManagerProvider.getLocaleManager().getDefaultLocaleInstance();
		if ( locale != null )
		{
			dict = locale.getDictionary();
			if ( dict != null )
			{
				master = dict;
			}
		}
	}

	/**
	Build an ErrorContext for the batchContext, based on our position and, if possible, the
	parameters passed in.
	@param word the word that could not be found in the dictionary
	@param lineno the line number within the current section of the file
	@param col the column passed on to the source range
	@param start the index of the first character of the bad word on the line
	@param end the index of the last character; (end-start) = length
	*/
		
	public void reportError( StringBuffer word, int lineno, int col, int start, int end )
	{
		WebItemReference ref = null;
		ErrorContextSourceRange range = new ErrorContextSourceRange( lineno + offset, start, end, col );

		// The reference is chosen by priority: page, then file, then url.
		if ( page != null )
		{
			ref = page;
		}
		else if ( file != null )
		{
			ref = new FileReference( file );
		}
		else if ( url != null )
		{
			ref = new URLReference( url );
		}
		else
		{
			ref = page;
		}

		ErrorContext error = new Misspelling( ref, range, timestamp, new String( word ), ignoreCase );
		if ( batchContext.report( error ) )
		{
			ct++;
		}
	}

	void clear()
	{
		offset = 0;
	}

	boolean isReady()
	{
		// The tool's options are reread on every check, so a changed option takes effect on the
		// next page.
		ignoreApostropheS = tool.ignoreApostropheS;
		if ( master == null )
		{
			// No dictionary has been set up yet; fall back to the default one.
		
			setDefaultMasterDictionary();
			if ( master == null )
			{
				// When no dictionary can be loaded, the check returns early and the page is not
				// counted.
				return( false );
			}
		}

		master.setIgnoreCase( ignoreCase );
		htmlAdaptor.processAltAttribute( tool.checkAltAttribute );
		return( true );
	}

	void check( SpellingInputStream scanner, InputStream in )
		throws IOException, InterruptedException
	{
		if ( !isReady() )
		{
			return;
		}
		
		// Counted only after isReady succeeds.
		nPages++;

		// The display name is the page's display string, else the file name, else null.
		if ( page == null )
		{
			if ( file == null )
			{
				scanner.process( in, null );
			}
			else
			{
				scanner.process( in, file.getName() );
			}
		}	
		else
		{
			scanner.process( in, page.displayString() );
		}
	}


	void check( SpellingReader scanner, Reader theReader )
		throws IOException, InterruptedException
	{
		if ( !isReady() )
		{
			return;
		}

		nPages++;

		if ( page == null )
		{
			if ( file == null )
			{
				scanner.process( theReader, null );
			}
			else
			{
				scanner.process( theReader, file.getName() );
			}
		}	
		else
		{
			scanner.process( theReader, page.displayString() );
		}
	}

	void setDefaultMasterDictionary()
	{
		// Load the default dictionary from the install root.

		String installRoot = ParaSystem.getProperty( INSTALL_ROOT_PROPERTY );
		if ( installRoot == null )
		{
			installRoot = ".";
		}

		File file = new File( installRoot, AMERICAN_DICTIONARY );
		ISpell ispell = null;
		try
		{
			ispell = ISpell.getISpell( file );
			ispell.load( file );
		}
		catch ( Exception e )
		{
			// On failure master is set to null, so isReady returns false and pages are skipped.
			AppLogger.logException( e );
			AppLogger.showMessage( WebtoolConstants.get( "unable.to.load.compound", file, e ) );
			ispell = null;
		}
		master = ispell;
	}

	public boolean isEmpty()
	{
		// The default dictionary is loaded here when none is set yet, since callers ask this
		// before the first check would load it.
		if ( !isReady() )
		{
			return( true );
		}

		return( master.isEmpty() );
	}

	Object getSpellingAdaptor( MIMEType type )
	{
		// HTML is tested before XML, so a type that is both gets the HTML adaptor.
		if ( type.isHTML() )
		{
			return( htmlAdaptor );
		}
		else if ( type.isXML() )
		{
			return( xmlAdaptor );
		}
		else if ( type.toString().startsWith( PDF_MIME_TYPE ) )
		{
			return( pdfAdaptor );
		}
		
		// Other types have no adaptor, and callers must handle null.
		return( null );
	}

	public void setBatchContext( ErrorOutputBatchContext  bc )
	{
		batchContext = bc;
	}
}

package webtool.spelltool;

import com.ellelia.app.App;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import webtool.xml.XMLTextRipper;

/**
Processes an XML stream, looking for words to send to the SpellToolChecker.  It works by having a ripper that will
call an action with XML text it finds and then a text reader to parse out the words in the text.
*/

public class XMLAdaptor implements SpellingInputStream
{
	SpellToolChecker checker;
	XMLTextRipper ripper;
	SpellingWordReader reader;
	/**
	 * The starting line of the ripped text minus one, added to the reader's line within that text.
	 */
	int lineOffset;

	/**
	Construct an XMLAdaptor.
	@param checker the SpellToolChecker that checks and reports the words found
	*/
	
	public XMLAdaptor( SpellToolChecker checker )
	{
		this.checker = checker;

		// This reads checker.tool, so the checker's tool must be set before this constructor runs.
		ripper = new XMLTextRipper( checker.tool.xmlTextAttributes, checker.tool.xmlTextElements )
		{
			public void action( String text, int line )
				throws InterruptedException
			{
				try 
				{
					XMLAdaptor.this.lineOffset = line - 1;
					XMLAdaptor.this.reader.processWords( new StringReader( text ), null );
				}
				catch ( IOException e )
				{
					// An IOException drops only this text block; InterruptedException still
					// propagates to cancel the check.
					AppLogger.logException( e );
				}
			}
		};
		
		// Read once here, so later preference changes do not reach this reader.
		String allowableChars = AppPreferenceProvider.getDictionaryPreferenceProvider().getAllowableChars();
		reader = 
		new SpellingWordReader( App.getApp(), allowableChars ) 
		{
			protected void doWord( StringBuffer word )
			{
				XMLAdaptor.this.checker.nWords++;
			
				if (! XMLAdaptor.this.checker.checkWord( word ) )
				{
					// Positions within the line are not tracked, so column, start and end are all
					// 0.
					XMLAdaptor.this.checker.reportError( word, line + XMLAdaptor.this.lineOffset, 0, 0, 0 );
				}
			}
		};
	}

	/**
	Parse out words from an input stream and check each one encountered.
	*/
	
	public void process( InputStream in, String displayName )
		throws IOException, InterruptedException
	{
		// displayName is not used for XML input.
		ripper.process( null, in );
	}
}

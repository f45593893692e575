package webtool.spelltool;

import com.ellelia.util.MessageStrategy;
import com.ellelia.util.SimpleReader;

import java.io.IOException;
import java.io.Reader;

import webtool.site.WebItemReference;

/**
A SimpleReader subclass that reads words.
*/

public abstract class SpellingWordReader extends SimpleReader
{
	private static final String ANONYMOUS_NAME = "<anonymous>";

	/**
	Processing buffer
	*/
	
	StringBuffer buffer;
	
	/**
	Set if we're just processing but not spell checking
	*/

	boolean poison;
	
	/** Special word processing: 
	  0 normal,
	  1 normal special,
	  2 no longer special (only allowed to clear special state in word delimiters)
	*/
	int special;
	/**
	 * This must not be null, because isAllowableChar calls indexOf on it.
	 */
	String allowableChars;

	public SpellingWordReader( MessageStrategy ms, String allowableChars )
	{
		super( ms );
		this.allowableChars = allowableChars;
	}
	
	/**
	Parse out words from a reader and call checkWord for each one encountered.
	@param reader the reader to read
	@param ref describes the input for display purposes; null means "anonymous"
	*/

	public void processWords( Reader reader, WebItemReference ref )
		throws IOException, InterruptedException
	{
		// specialMark holds the buffer length just before the first separator, so a trailing
		// separator can be cut off again.
		int ch, specialMark = 0;

		setup( reader, ( ref == null ) ? ANONYMOUS_NAME : ref.displayString() );
		
		// Initialize the parsing buffer.
		
		buffer = new StringBuffer();
		
		// Initialize the poision state. Poison is false unless we've encountered some
		// portion of a word which has quite pointedly not been processed by HTMLParser.
		// An example of this would be a character entity: "&amp;". When this is encountered,
		// one or more special characters must be removed, because they are not part of the
		// word, but this is much harder if we're not "in control of the buffer"
		// (otherwise, EOLs, tabs, etc. would have already been removed.)
		
		poison = false;
		
		special = 0;

		// The in-ampersand flag
		
		boolean inAmper = false;
		
		// Get characters:
		
		ch = nextChar();
		// Empty input produces no words.
		if ( ch == -1 ) return;
		
		do
		{
			// After an '&', every character is appended until a non-letter, which is also
			// appended, so "&amp;" stays whole. The word is then skipped because poison is set.
			if ( inAmper )
			{
				// Just add all the characters, word separating ones included, to the buffer:
					
				buffer.append( (char) ch );
					
				if ( ! Character.isLetter( (char) ch ) )
				{
					// This probably wasn't an entity after all
					
					inAmper = false;
				}
			}
			else
			{
				switch ( ch )
				{
					// Separators:
					
					case '-':
					case '/':
					case '?':
					case '.':
					case ':':
					case '\\':
						// A separator never ends a word. At the start of a word it is dropped.
						// After letters it enters special state 1, and if more word characters
						// follow, state 2 skips the word, as in "a.b".
						if ( special != 0 )
						{
							buffer.append( (char) ch );
						}
						else if ( buffer.length() > 0 )
						{
							special = 1;
							specialMark = buffer.length();
							buffer.append( (char) ch );
						}
						break;
					
					// The apostrophe is weird, because it's both a "word" character and
					// a word separator. In the case of "ain't," of course, it's one
					// of the former, while in "I'd," it's completely the latter. In the
					// case of 'xxx, we'd like to throw the character away. So, if we
					// have an empty buffer, don't append the character, otherwise,
					// append it:
					
					case '\'':
						if ( buffer.length() > 0 )
							buffer.append( (char) ch );
						break;
					
					// The ampersand character has a special potential: that of starting
					// HTML character entities. This will require a bit more validation:
					
					case '&':
						// A separator followed by '&' also leads to state 2, so the word is
						// skipped either way.
						if ( special == 1 )
							special = 2;
						buffer.append( (char) ch );
						inAmper = true;
						poison = true;
						break;
					
					// Any other letter or allowable character is part of a word;
					// everything else ends the current word:
						
					default:
						if ( Character.isLetter( (char) ch ) 
							|| isAllowableChar( (char) ch ) )	
						{
							if ( special == 1 ) {
								special = 2;
							}
							buffer.append( (char) ch );
						} else {
							// The word ended straight after its separator, so the buffer is cut
							// back to the mark; for example, "end." becomes "end".
							if ( special == 1 ) 
							{
								special = 0;
								buffer.setLength( specialMark );
							}
						
							// Runs on every delimiter; checkWord ignores an empty buffer.
							checkWord( buffer );
						}
						break;
				}
			}
			
			ch = nextChar();
		} while ( ch != -1 );

		// If we have an incomplete word when we get here, clean up:
		
		if ( buffer.length() > 0 )
		{
			// This handles the last word when the input ends without a delimiter.
			checkWord( buffer );
		}
	}
	
	/**
	Passes a collected word on to doWord unless it is to be ignored, then clears the buffer.
	@param word the collected word
	*/
	
	void checkWord( StringBuffer word )
		throws InterruptedException
	{
		// Polled once per delimiter; Thread.interrupted also clears the flag before the exception
		// is thrown.
		if ( Thread.interrupted() )
		{
			// Someone has told us to ration our precious processor time. Fine by me, sonny.
			
			throw new InterruptedException();
		}
			
		if ( word.length() == 0 ) 
		{
			return;
		}
			
		// The whole word is skipped, and poison is reset only here.
		if ( poison )
		{
			// We're ignoring this one. One possible reason: we encountered an
			// HTML character entity, which might throw stuff off:
						
			poison = false;
		}
		else if ( special == 2 )
		{
			// Ignore words with special characters.
		}
		else
		{
			// Truncate any trailing word delimiters.
			for (;
				(! Character.isLetter( word.charAt( word.length() -1 ) )) && (! isAllowableChar( word.charAt( word.length() -1 ))); )
				word.setLength( word.length() -1 );

			doWord( word );
		}
			
		// The state is reset after every word, including words that were skipped.
		special = 0;
		word.setLength( 0 );
	}

	protected abstract void doWord( StringBuffer word );
	
	private boolean isAllowableChar( char c ) {
		if ( allowableChars.indexOf( c ) > -1 ) {
			return( true );
		}
		return( false );
	}
}

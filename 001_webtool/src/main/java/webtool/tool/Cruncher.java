/*
 * Shrinks HTML text by collapsing runs of whitespace outside formatted blocks and, when
 * stripComments is set, dropping comment content. doApply opens a reader for a WebItem, File, URL
 * or DataProvider. transform streams that reader through removeWhiteSpace into a StringWriter and
 * logs the percentage saved to the console result window. The crunched text then goes as a
 * text/html TextUsable to sourceOutputs through the batch context. removeWhiteSpace leaves its
 * character counts in inputSize and outputSize, which transform reads right after the call, so the
 * two run in that order on one instance.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.net.URLUtil;
import com.ellelia.reporting.Test;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderBatchContext;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;
import webtool.packet.SourceProvidingTextUsable;
import webtool.packet.TextUsable;
import webtool.site.FileReference;
import webtool.site.NamedReference;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.gui.CruncherControl;

public final class Cruncher extends WebTool implements OutputProviderProvider, DefaultMIMETypeProvider
{
  /**
   * Localized texts are looked up once when the class loads; STR_REDUCED_BY_0 is used for empty
   * input, where no percentage can be computed.
   */
  private static final String STR_REDUCED_BY_0 = WebtoolConstants.get( "reduced.by.0" );
  private static final String STR_CRUNCH_HTML = WebtoolConstants.get( "crunch.html" );
  private static final String STR_TRANSFORMED_SOURCE = WebtoolConstants.get( "transformed.source" );
  private static final String STR_ITEM = WebtoolConstants.get( "item" );

  /**
   * Tag names that removeWhiteSpace compares case-insensitively; NL_COMMENT2 is the exception and
   * is matched exactly.
   */
  private static final String NL_CRUNCHER = "Cruncher";
  private static final String NL_COMMENT = "comment";
  /**
   * A char plus a String concatenates to the eight-character marker "/comment", which is compared
   * with the last eight characters read.
   */
  private static final String NL_COMMENT2 = '/' + NL_COMMENT;
  private static final String NL_LISTING = "listing";
  private static final String NL_SCRIPT = "script";
  private static final String NL_STYLE = "style";
  private static final String NL_PRE = "pre";
  private static final String NL_XMP = "xmp";

  public static final String DEFAULT_ICON = "Cruncher";
  /**
   * Format version written by writeExternal; readExternal accepts 1 up to this value.
   */
  private static final int VERSION = 4;
  /**
   * Persisted; when true, removeWhiteSpace drops "<!-- -->" and "<comment>" blocks unless it is
   * inside script or style.
   */
  boolean stripComments = false;
  /**
   * Result window fetched on the Swing thread in transform; it stays set across calls and is not
   * written by writeExternal.
   */
  transient TextResultWindow output;

  /**
   * Receives the crunched text; readExternal replaces it for stored versions 2 to 4 and leaves it
   * as is for version 1.
   */
  ToolOutputProvider sourceOutputs;
  // Character counts of the last crunch
  transient int inputSize = 0;
  transient int outputSize = 0;

  public Cruncher()
  {
    super( STR_CRUNCH_HTML, NL_CRUNCHER );
    sourceOutputs = new MIMESpecificNamedToolOutputProvider( STR_TRANSFORMED_SOURCE, MIMEType.TEXT_HTML, this );
  }

  public boolean equals( Object obj )
  {
    // Equality covers the comment flag, the inherited tool state and the output provider, while
    // hashCode uses only the name.
    if ( ! ( obj instanceof Cruncher ) )
      return false;
    Cruncher cruncher = (Cruncher)obj;
    if (
      stripComments == cruncher.stripComments &&
      toolEquals( obj ) &&
      sourceOutputs.equals( cruncher.sourceOutputs ) )
    {
      return true;
    }
    else
      return false;
  }

  protected BatchContext createBatchContext(
    BatchUsable batch,
    boolean isRecursive,
    int setupFlags,
    Context context,
    Test test,
    BatchContext parent )
    throws InterruptedException
  {
    // doApply casts this context to OutputProviderBatchContext and endBatch casts it to
    // ErrorOutputBatchContext, so contexts passed to this tool must come from here.
    return new ErrorOutputBatchContext(
      isRecursive,
      context,
      test,
      parent,
      null,
      null,
      this );
  }

  public boolean endBatch(
    BatchContext b,
    Context context,
    boolean toolResult)
    throws InterruptedException
  {
    return BatchContextUtil.endErrorOutputBatchContext( (ErrorOutputBatchContext)b, context, toolResult );
  }

  public int hashCode()
  {
    return getName().hashCode();
  }

  /**
   * Fixed answers: no error output, no non-error output, and a run counts as a success indicator.
   */
  public int hasErrorOutput()
  {
    return 0;
  }
  public boolean hasNonErrorOutput()
  {
    return false;
  }
  public boolean isSuccessIndicator()
  {
    return true;
  }

  public void setStripComments( boolean b )
  {
    stripComments = b;
  }

  public boolean getStripComments()
  {
    return stripComments;
  }

  public ToolControl getNewControl()
  {
    return new CruncherControl( this );
  }

  /**
   * Single-pass state machine copying reader to writer. In text, a whitespace run shrinks to its
   * first character, so "a \t b" becomes "a b"; inside pre, listing and xmp no text is skipped.
   * For a tag it writes '<', the name and one separator, then copies the rest with whitespace runs
   * collapsed until '>'. inputSize and outputSize restart at zero and count each character read
   * and written.
   */
  public void removeWhiteSpace( Reader reader, Writer writer )
  throws IOException
  {
    char c;
    boolean skipTextWhitespace = true; // Trim left
    boolean flagSkipLineBreak = false; // The next line break must be skipped
    // Inside a tag this is the previously written character, used to collapse whitespace; after
    // the name loop it is the separator written after the name.
    char lastToken = ' ';
    boolean inToken = false;
    // formatted marks text inside pre, listing or xmp, where whitespace is kept; special marks
    // script or style, where comments are never stripped. Neither counts nesting: one closing tag
    // clears the flag.
    boolean formatted = false;
    boolean special = false;
    int n;
    StringBuffer tag = new StringBuffer();
    inputSize = outputSize = 0;

    l1 : while (
      ( n = reader.read() ) != -1)
    {
      ++inputSize;
      c = (char)n;
      tag.setLength( 0 );
      if (inToken)
      {
        // If whitespace in token, reduce to single whitespace char
        if (Character.isWhitespace( lastToken ) && Character.isWhitespace( c ) )
        {
          // But don't eat any \n!
          if (lastToken == '\r' && c == '\n')
          {
            ++outputSize;
            writer.write( '\n' );
          }
          continue;
        }
        ++outputSize;
        writer.write( c );
        // Quotes are not tracked, so the first '>' ends the tag even inside an attribute value.
        if (c == '>')
        {
          // Not in token anymore
          lastToken = ' ';
          inToken = false;
          continue;
        }
        lastToken = c;
        continue;
      }
      // Whitespace after written whitespace is dropped, except a '\n' directly after a written
      // '\r'. Example: "x\r\n   y" writes x, then '\r' (setting the flag), then keeps the '\n' and
      // drops the three blanks, giving "x\r\ny".
      if ( !formatted && skipTextWhitespace && Character.isWhitespace( c ) )
      {
        if (flagSkipLineBreak)
        {
          flagSkipLineBreak = false;
          if (c == '\n')
          {
            ++outputSize;
            writer.write( '\n' );
          }
        }
        continue;
      }
      if (c != '<')
      {
        ++outputSize;
        writer.write( c );
        skipTextWhitespace = Character.isWhitespace( c );
        flagSkipLineBreak = (c == '\r');
        continue;
      }
      // At start of a tag;
      inToken = true;

      // Collect the tag name
      boolean inTag = false;
      // Special handling for comments
      tag.setLength( 0 );
      // Reads the tag name. Leading whitespace is skipped, then characters are appended until
      // whitespace (kept as separator), '>' (the tag closes) or the name becoming "!--", so
      // "<!--x" stops before x and the default separator ' ' is written.
      l2:while (
        ( n = reader.read() ) != -1)
      {
        ++inputSize;
        if ( !inTag && Character.isWhitespace( (char)n ) )
          // Trim whitespce before first non-whitespace character
          continue;
        if ( inTag && Character.isWhitespace( (char)n ) )
        {
          lastToken = (char)n;
          // After tag name, collapse whitespace
          break l2;
        }
        if ( inTag && (char)n == '>')
        {
          // The end of a tag before any blank, not in token, we are done
          inToken = false;
          lastToken = '>';
          break l2;
        }
        tag.append( (char)n );
        inTag = true;
        if (tag.toString().equals( "!--" ) )
        {
          break l2;
        }
      }
      // One-character names such as "b" or "p" skip every check; only longer names can switch
      // modes or strip.
      if (tag.length() > 1)
      {
        switch ( tag.charAt( 0 ) )
        {
          case '!':
            // Drops everything up to and including the first "-->"; the '<' and "!--" already read
            // are not written either. Example: "<!-- hi -->" vanishes and adds nothing to
            // outputSize. End of input inside the comment ends the whole pass.
            if (stripComments && StringUtil.equalsIgnoreCase( tag, "!--" ) && !special )
            {
              // Remove all following content until -->
              String s = "";
              do
              {
                if ( ( n = reader.read() ) == -1 )
                  continue l1;
                ++inputSize;
                StringBuilder stringbuilder = new StringBuilder( s );
                stringbuilder.append( (char)n );
                s = stringbuilder.toString();
                if (s.length() <= 2)
                  continue;
                if (s.substring( s.length() - 3, s.length() ).equals( "-->" ) )
                  break;
              }
              while ( true );
              inToken = false;
              lastToken = ' ';
              continue;
            }
            break;
          case '#':
          case '%':
          case '&':
          case '\'':
          case '(':
          case ')':
          case '*':
          case '+':
          case ',':
          case '-':
          case '.':
          case '0':
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
          case '7':
          case '8':
          case '9':
          case ':':
          case ';':
          case '=':
          case '?':
          case '@':
          case 'A':
          case 'B':
          case 'D':
          case 'E':
          case 'F':
          case 'G':
          case 'H':
          case 'I':
          case 'J':
          case 'K':
          case 'M':
          case 'N':
          case 'O':
          case 'Q':
          case 'R':
          case 'T':
          case 'U':
          case 'V':
          case 'W':
          case 'Y':
          case 'Z':
          case '[':
          case '\\':
          case ']':
          case '^':
          case '_':
          case '`':
          case 'a':
          case 'b':
          case 'd':
          case 'e':
          case 'f':
          case 'g':
          case 'h':
          case 'i':
          case 'j':
          case 'k':
          case 'm':
          case 'n':
          case 'o':
          case 'q':
          case 'r':
          case 't':
          case 'u':
          case 'v':
          case 'w':
          case 'y':
          case 'z':
          // Every listed character falls through to default and leaves the state unchanged.
          default:
            break;
          case 'c':
          case 'C':
            // Reading continues until the last eight characters read are exactly "/comment", then
            // on to the next '>'; the opening name is compared ignoring case, the closing marker
            // is not.
            if (stripComments && StringUtil.equalsIgnoreCase( tag, NL_COMMENT ) && !special )
            {
              String s = "";
              do
              {
                if ( ( n = reader.read() ) == -1 )
                {
                  break;
                }
                ++inputSize;
                StringBuilder stringbuilder1 = new StringBuilder( s );
                stringbuilder1.append( (char)n );
                s = stringbuilder1.toString();
              }
              while (
                s.length() <= 7 ||
                ! s.substring( s.length() - 8, s.length() ).equals( NL_COMMENT2 ) );
              do
              {
                if ( ( n = reader.read() ) == -1 )
                  continue l1;
                ++inputSize;
              }
              while ((char)n != '>');
              inToken = false;
              lastToken = ' ';
              continue;
            }
            break;
          case 'p':
          case 'P':
            // Opening pre, listing or xmp turns off text whitespace dropping until the matching
            // closing tag.
            if ( StringUtil.equalsIgnoreCase( tag, NL_PRE ) )
            {
              // Handled
              formatted = true;
            }
            break;
          case 'l':
          case 'L':
            if ( StringUtil.equalsIgnoreCase( tag, NL_LISTING ) )
            {
              // Handled
              formatted = true;
            }
            break;
          case 'x':
          case 'X':
            if ( StringUtil.equalsIgnoreCase( tag, NL_XMP ) )
            {
              // Handled
              formatted = true;
            }
            break;
          case 's':
          case 'S':
            // script and style only block comment stripping; whitespace in their content is still
            // collapsed like other text.
            if ( StringUtil.equalsIgnoreCase( tag, NL_SCRIPT ) || StringUtil.equalsIgnoreCase( tag, NL_STYLE ) )
            {
              special = true;
            }
            break;
          // The name after '/' is compared ignoring case, so "</PRE>" clears formatted; other
          // closing tags change nothing.
          case '/':
            String temp= tag.substring( 1, tag.length() );
            switch ( tag.charAt( 1 ) )
            {
              case 'p':
              case 'P':
                if ( StringUtil.equalsIgnoreCase( temp, NL_PRE ) )
                  formatted = false;
                break;
              case 'l':
              case 'L':
                if ( StringUtil.equalsIgnoreCase( temp, NL_LISTING ) )
                  formatted = false;
                break;
              case 'x':
              case 'X':
                if ( StringUtil.equalsIgnoreCase( temp, NL_XMP ) )
                  formatted = false;
                break;
              case 's':
              case 'S':
                if ( StringUtil.equalsIgnoreCase( temp, NL_SCRIPT ) || StringUtil.equalsIgnoreCase( temp, NL_STYLE ) )
                  special = false;
                break;
            }
            break;
        }
      }
      // Write the tag
      outputSize+= tag.length() + 2;
      writer.write( c );
      for (int i = 0; i < tag.length(); ++i)
        writer.write( tag.charAt( i ) );
      writer.write( lastToken ); // The last token that spawned the tag
      lastToken = ' ';
    }
  }

  /**
   * Returns false without reading when accepts rejects the usable; otherwise it crunches, flushes,
   * and appends one line with the item name and its saving if a result window is set.
   */
  public boolean transform( ToolUsable usable, Reader reader, Writer writer )
  throws IOException
  {
    if ( !accepts( usable ) )
      return false;
    final Console console = App.getAppConsole();
    if ( console != null )
    {
      try
      {
        // The window is fetched on the Swing event thread and waited for; on interruption the flag
        // is restored and crunching still goes on.
        SwingUtil.invokeAndWait( new Runnable()
          {
            public void run()
            {
              output = (TextResultWindow)console.getResultWindow( Cruncher.this, true );
            }
          } );
      }
      catch ( InterruptedException e )
      {
        AppLogger.logException( e );
        Thread.currentThread().interrupt();
      }
      catch ( InvocationTargetException e )
      {
        AppLogger.logException( e );
      }
    }
    removeWhiteSpace( reader, writer );
    writer.flush();
    if (output != null)
    {
      Object item = usable.getSpecific();
      // The name is chosen in the same order doApply uses to pick its source, with the generic
      // item text as fallback.
      String name = null;
      if (item instanceof WebItem)
      {
        name = ( (WebItem)item ).displayString();
      }
      else if (item instanceof File)
      {
        name = ( (File)item ).toString();
      }
      else if (item instanceof URL)
      {
        name = ( (URL)item ).toString();
      }
      else if ( usable instanceof DataProvider )
      {
        DataProvider dp = (DataProvider)usable;
        name = dp.getIdentifier();
      }
      if ( name == null )
        name = STR_ITEM;
      // Saving is 100 minus output as a whole percent of input, using integer division: 200
      // characters in and 150 out give 100 - 75 = 25.
      if ( inputSize == 0 )
      {
        output.append( name + "\t" + STR_REDUCED_BY_0 + "\n" );
      }
      else
      {
        output.append(
          name + "\t" +
          WebtoolConstants.get("reduced.by.compound", Integer.toString( 100 - (100 * outputSize / inputSize) ) ) +
          "\n" );
      }
    }
    return true;
  }

  /**
   * Returns true only when a reader opened, transform succeeded and, if outputs are configured,
   * the output step succeeded too; an item of no listed kind leaves reader null and yields false.
   */
  protected boolean doApply(
    ToolUsable usable,
    BatchContext batchContext,
    Context context)
  throws InterruptedException
  {
    OutputProviderBatchContext bc = (OutputProviderBatchContext)batchContext;
    boolean success = false;
    boolean failed = false;
    Object item = usable.getSpecific();
    Reader reader = null;
    WebItemReference ref = null;
    // The first matching kind wins, and ref names the source for the output identifier. An
    // IOException while opening is logged and marks the run failed.
    if (item instanceof WebItem)
    {
      ref = (WebItem)item;
      try
      {
        reader = ( (WebItem)item ).getReader( batchContext );
      }
      catch (IOException ex)
      {
        AppLogger.logException( ex );
        failed = true;
      }
    }
    else if (item instanceof File)
    {
      File file = (File)item;
      ref = FileReference.create( file, usable, this );
      try
      {
        reader = new FileReader( file );
      }
      catch (IOException ex1)
      {
        AppLogger.logException( ex1 );
        failed = true;
      }
    }
    else if (item instanceof URL)
    {
      URL url = (URL)item;
      ref = new URLReference( url );
      try
      {
        reader = URLUtil.createReader( url );
      }
      catch (IOException ex2)
      {
        AppLogger.logException( ex2 );
        failed = true;
      }
    }
    else if ( usable instanceof DataProvider )
    {
      DataProvider dp = (DataProvider)usable;
      ref = new NamedReference( dp );
      try
      {
        reader = dp.getReader( batchContext );
      }
      catch (IOException ex2)
      {
        AppLogger.logException( ex2 );
        failed = true;
      }
    }
    if (reader != null)
    {
      // The whole crunched text is held in memory before any output runs.
      StringWriter writer = new StringWriter();
      try
      {
        success = transform( usable, reader, writer );
        writer.close();
      }
      catch (IOException ex3)
      {
        AppLogger.logException( ex3 );
        success = false;
      }
      finally
      {
        // The reader is closed whether or not transform threw.
        FileUtil.close( reader );
      }
      // With no configured outputs the result is transform's own outcome.
      if ( success && !sourceOutputs.isEmpty() )
      {
        String text = writer.toString();
        TextUsable textUsable = new SourceProvidingTextUsable( ref, text, MIMEType.TEXT_HTML );
        // The identifier combines tool name and source name; it stays unset when ref is null.
        if (ref != null)
          textUsable.setIdentifier( WebtoolConstants.get("transformed.compound", getName(), ref.getName() ) );
        success = bc.doFileOutputs( sourceOutputs, textUsable, context, success );
      }
    }
    if ( success && !failed )
      return true;
    else
      return false;
  }

  protected void readExternal(
    SerializationInput in )
  throws IOException, ClassNotFoundException
  {
    // Versions 2 to 4 fall through, reading sourceOutputs and then the flag; version 1 holds only
    // the flag.
    int version = in.readByteVersion();
    if (version < 1 || version > VERSION)
      throw new UnsupportedVersion( version );
    super.readExternal( in );
    switch ( version )
    {
      case 4:
      case 3:
      case 2:
        sourceOutputs = ToolOutputProvider.readFrom( in, this );
        // Version 2 data holds a plain named provider, wrapped here so it is tied to text/html.
        if (version < 3)
          sourceOutputs = new MIMESpecificNamedToolOutputProvider(
            (NamedToolOutputProvider)sourceOutputs, MIMEType.TEXT_HTML );
      case 1:
      default:
        stripComments = in.readBoolean( "stripComments");
        break;
    }
    // Data below version 4 sets the default icon name after reading.
    if (version < 4)
      setIconName( DEFAULT_ICON );
  }

  protected void writeExternal(
    SerializationOutput out)
  throws IOException
  {
    // Order must match readExternal's newest branch: version, inherited state, provider, flag.
    out.writeByteVersion( VERSION );
    super.writeExternal( out );
    sourceOutputs.writeOn( out );
    out.writeBoolean( stripComments, "stripComments");
  }

  public boolean accepts(ToolUsable usable)
  {
    // The HTML check runs first, so super.accepts is consulted only for HTML usables.
    if ( !canAccept( usable ) )
      return false;
    return super.accepts( usable );
  }

  public static boolean canAccept( ToolUsable usable )
  {
    return getType( usable ).isHTML();
  }

  public Iterator<OutputProvider> getOutputProviders()
  {
    // The iterator yields exactly one provider, sourceOutputs.
    Vector<OutputProvider> providers = new Vector<OutputProvider>();
    providers.addElement( sourceOutputs );
    return providers.iterator();
  }

  public MIMEType getDefaultMIMEType()
  {
    return MIMEType.TEXT_HTML;
  }

}

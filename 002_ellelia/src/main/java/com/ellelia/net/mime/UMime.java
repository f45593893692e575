package com.ellelia.net.mime;

import com.ellelia.net.InputStreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

import org.jvnet.mimepull.MIMEMessage;
import org.jvnet.mimepull.MIMEPart;

/**
 * This class can be used to process MIME attachments.
 *
 */
public class UMime
{
	//NLS vars
	/** the MIME type that is checked for in the payload and request headers */
	private static final String NL_MULTIPART_RELATED = "multipart/related";
	private static final String NL_BOUNDARY          = "boundary";

	//members
	private static final Pattern mimeBoundaryPattern =
			Pattern.compile( ".*boundary=((\\\"([^\\\"]*)\\\")|([^;]*)).*",
							Pattern.CASE_INSENSITIVE );

	/**
   * Removes MIME overhead such as boundaries and MIME headers if present so
   *    only the attachment is left.
   * @param in the entire payload with the MIME overhead
   * @param mimeHeader The MIME header (a Content-Type and MIME boundary)
   * @return the payload with the MIME overhead deleted, or null if the
   *         content type is not multipart
   */
  public static ByteArrayOutputStream deconstructPayload( InputStream in,
                                                          String mimeHeader )
  {
    ByteArrayOutputStream baos = null;

    if( isMultipart( mimeHeader ) )
    {
      // Only called for multipart content, so a boundary is normally present. If the header has
      // none, null is passed on to the MIME parser.
      String boundary  = getBoundary( mimeHeader );

      baos = deconstructPayloadHelper( in, boundary );
    }

    return baos;
  }

  /**
   * deconstructs the payload using boundary to figure out where to split it
   * @param in the entire payload
   * @param boundary the MIME boundary
   * @return the content of the first MIME part, or null if it could not be read
   */
  protected static ByteArrayOutputStream deconstructPayloadHelper(
                                                          InputStream in,
                                                          String boundary )
  {
    ByteArrayOutputStream ret = null;
    try
    {
      MIMEMessage msg = new MIMEMessage( in, boundary );
      // Only the first MIME part is read. Any later attachments are ignored.
      MIMEPart part   = msg.getPart( 0 );
      InputStream is  = part.readOnce();

      ret = InputStreamUtil.readInputStream( is, false );
    }
    catch( Exception e )
    {
      // Any parse or read failure is logged and leads to a null return instead of an exception.
      Logger.getLogger().warn( e );
    }

    return ret;
  }

	//TODO doesn't handle multiple MIME elements in the payload
	//		could be fixed by using the boundary and parsing the mime elements using indexes
	/**
	 * Utility routine to remove all mime headers from the content so it
	 * can be parsed.
	 * @param body The content containing possible mime headers.
	 * @param boundary The MIME boundary, may be null.
	 * @return content minus the mime headers/binary data.
	 */
	public static String removeMIMEContent( String body, String boundary )
	{
		// content maybe XML or binary mime. Strip off all mime headers if
		// they exist.
		if(  boundary != null )
		{
			int index = body.indexOf( boundary );
			// Drops any headers before the first occurrence of the boundary. Without a boundary,
			// the text before the first CRLF-dash-dash line is dropped instead.
			if( index > 0 )
			{
				body = body.substring( index, body.length() );
			}
		}
		else
		{
			int index = body.indexOf( "\r\n--" );
			if( index > 0 )
			{
				body = body.substring( index, body.length() );
			}
		}
		// The blank line (CRLF CRLF) ends the part headers. The part content starts four
		// characters after it.
		int beginning = body.indexOf( "\r\n\r\n" );
		if( beginning >= 0 )
		{
			String lookFor = "--";
			if( boundary != null )
			{
				lookFor += boundary;
			}
			// The closing delimiter is searched for only after the blank line. With a null
			// boundary, any "--" after it ends the content.
			int end = body.indexOf( lookFor, beginning );
			if( end > beginning )
			{
				// For "h: v\r\n\r\n<x/>\r\n--b", this keeps "<x/>". The extra CRLF is removed by
				// trim.
				body = body.substring(beginning + 4, end).trim();
			}
		}

		return body;
	}

	public static boolean isMultipart( String contentType )
	{
		// A case-sensitive substring test. Other multipart types such as multipart/mixed give
		// false.
		if( contentType != null &&
				contentType.indexOf( NL_MULTIPART_RELATED ) != -1 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Tries to parse out the Content-Type string as declared in the MIME
	 *  header. If the attempt to parse it using javax.mail.internet.ContentType
	 *  fails then uses an alternative parsing method.
	 * @return MIME boundary as specified by Content-Type
	 */
	public static String getBoundary( String contentType )
	{
		String ret = null;

		if( contentType == null )
		{
			return null;
		}

		try
		{
			ContentType ct = new ContentType( contentType );

			// Returns null when the header has no boundary parameter.
			ret = ct.getParameter( NL_BOUNDARY );
		}
		catch( ParseException e )
		{
			Logger.getLogger().warn( "could not parse Content-Type", e );
			// The regex fallback is only reached when the strict javax.mail parse throws.
			ret = getBoundaryAlternate( contentType );
		}

		return ret;
	}

	/**
   * Tries to parse out the Content-Type string as declared in the MIME
   *  header.
   * @return MIME boundary as specified by Content-Type
   */
	protected static String getBoundaryAlternate( String contentType )
	{
		String ret = null;

		if( contentType == null )
		{
			return null;
		}

		//parse out the boundary
		Matcher m = mimeBoundaryPattern.matcher( contentType );
		if( m.matches() && m.groupCount() > 0 )
		{
			// Group 3 is the quoted value without its quotes. With boundary="ab", "ab" is
			// returned. For boundary=ab;x=1, group 1 gives "ab", which stops at the first
			// semicolon.
			if( m.groupCount() >= 3 && m.group( 3 ) != null )
			{
				ret = m.group( 3 );
			}
			else
			{
				ret = m.group( 1 );
			}
		}
		else
		{
			Logger.getLogger().warn( "MIME boundary regex mismatch" );
		}

		return ret;
	}
}

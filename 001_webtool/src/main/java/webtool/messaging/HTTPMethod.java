package webtool.messaging;

import com.ellelia.gui.ApplyableStringEnumerationConfiguration;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;

/**
 * Represents an HTTP method type such as POST or GET.
 *
 */
public class HTTPMethod extends ApplyableStringEnumerationConfiguration
{
  /**
   * Serialization version.
   */
  private static final int VERSION = 1;
  
  /**
   * The label
   */
  private final static String	STR_METHOD = WebtoolConstants.get("method");
  
  public static final String NL_POST 	 	= "POST";
  public static final String NL_GET 		= "GET";
  public static final String NL_OPTIONS	 	= "OPTIONS";
  public static final String NL_HEAD	 	= "HEAD";
  public static final String NL_PUT	   		= "PUT";
  public static final String NL_DELETE		= "DELETE";
  public static final String NL_TRACE		= "TRACE";
  /**
   * The methods
   */
  public static final String METHODS[] = { NL_GET, NL_POST, NL_OPTIONS, NL_HEAD, NL_PUT, NL_DELETE, NL_TRACE };
  
  /**
   * CUSTOM is not among METHODS.
   */
  public static final String NL_CUSTOM = "CUSTOM";

  public HTTPMethod(String m)
  {
    init(STR_METHOD, METHODS);
    
    // A null or empty name falls back to POST.
    if(m == null || m.length() == 0)
    	m = NL_POST;
    setMethod(m);
  }
  
  public void setMethod(String m)
  {
	  setString(m);
  }
  public String getMethod()
  {
	  return getString();
  }
  
	/**
	 * GET, OPTIONS, HEAD, DELETE and TRACE requests should NOT include a body message.
	 * For these methods this method returns false; for any other method it returns true.
	 * 
	 * @param method The method to check. 
	 * @return true if a body should be included, otherwise false.
	 */
	public static boolean shouldSendBody(String method)
	{
		// The match is exact and case-sensitive, so null, "get" or a custom name all return true.
		if ( ( ! NL_GET.equals(method)) && ( ! NL_OPTIONS.equals(method)) && ( ! NL_HEAD.equals(method)) && ( ! NL_DELETE.equals(method)) && ( ! NL_TRACE.equals(method)))
			return true;
		else
			return false;
	}
	public static boolean isPost(String theMethod)
	{
		return StringUtil.equals(theMethod, NL_POST);
	}
	
	/***************************************************
	 * Serialization methods
	 ***************************************************/	
	/**
	 * {@inheritDoc}
	 */
	public void writeExternal(SerializationOutput out) throws IOException
	{
		// The version byte goes ahead of the superclass data and readExternal reads it first; any
		// other version throws UnsupportedVersion, so raising VERSION needs a case kept for 1.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}
	/**
	 * {@inheritDoc}
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		switch(version)
		{
			case VERSION:
				super.readExternal(in);
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}
}

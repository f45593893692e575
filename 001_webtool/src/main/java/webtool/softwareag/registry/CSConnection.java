package webtool.softwareag.registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A connection to a CentraSite registry through its UDDI version 3 SOAP interface. One URL (the
 * query manager URL) serves the inquiry, publication and security calls. connect() asks the
 * registry for an authentication token with the user name and password; close() gives it back.
 * Without a user name the connection stays anonymous, which is enough for inquiries.
 */
public class CSConnection
{
  static final String NL_UDDI_NS = "urn:uddi-org:api_v3"; //$NON-NLS-1$

  private static final String NL_SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/"; //$NON-NLS-1$

  private static final int TIMEOUT = 60000;

  private String queryManagerURL;
  private String username;
  private String password;
  private String authToken;

  public CSConnection( String queryManagerURL, String username, String password ) {

    this.queryManagerURL = queryManagerURL;
    this.username = username;
    this.password = password;
  }

  public void setQueryManagerURL( String url ) {

    queryManagerURL = url;
  }

  public String getQueryManagerURL() {

    return queryManagerURL;
  }

  public void setUsername( String username ) {

    this.username = username;
  }

  public String getUsername() {

    return username;
  }

  public void setPassword( String password ) {

    this.password = password;
  }

  String getPassword() {

    return password;
  }

  /**
   * Checks the URL and, when a user name is set, logs in: the token received is sent with every
   * later publication call.
   */
  public void connect() throws SoftwareAGClientException {

    URL url = getURL();
    if( username == null || username.length() == 0 ) {

      // anonymous inquiry: check that the registry answers
      call( "<get_operationalInfo xmlns=\"" + NL_UDDI_NS + "\"/>", false ); //$NON-NLS-1$ //$NON-NLS-2$
      authToken = null;
      return;
    }
    Element result = call( "<get_authToken xmlns=\"" + NL_UDDI_NS + "\" userID=\"" //$NON-NLS-1$ //$NON-NLS-2$
        + escape( username ) + "\" cred=\"" + escape( password == null ? "" : password ) //$NON-NLS-1$ //$NON-NLS-2$
        + "\"/>", true ); //$NON-NLS-1$
    Element authInfo = child( result, "authInfo" ); //$NON-NLS-1$
    if( authInfo == null ) {

      throw new SoftwareAGClientException( "No authentication token received from " + url ); //$NON-NLS-1$
    }
    authToken = text( authInfo );
  }

  /**
   * Gives the authentication token back. Closing a connection that is not logged in does nothing.
   */
  public void close() throws SoftwareAGClientException {

    if( authToken == null ) {

      return;
    }
    String token = authToken;
    authToken = null;
    call( "<discard_authToken xmlns=\"" + NL_UDDI_NS + "\"><authInfo>" //$NON-NLS-1$ //$NON-NLS-2$
        + escape( token ) + "</authInfo></discard_authToken>", true ); //$NON-NLS-1$
  }

  public boolean isConnected() {

    return authToken != null;
  }

  /**
   * The authInfo element for calls that need a login, or an empty string when anonymous.
   */
  String getAuthInfoXml() {

    return authToken == null ? "" : "<authInfo>" + escape( authToken ) + "</authInfo>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  URL getURL() throws SoftwareAGClientException {

    if( queryManagerURL == null || queryManagerURL.trim().length() == 0 ) {

      throw new SoftwareAGClientException( "No registry URL given" ); //$NON-NLS-1$
    }
    try {

      return new URL( queryManagerURL.trim() );

    } catch( MalformedURLException e ) {

      throw new SoftwareAGClientException( "Invalid registry URL: " + queryManagerURL, e ); //$NON-NLS-1$
    }
  }

  /**
   * Sends one UDDI request (the XML of the body's element) and returns the element in the answer's
   * body. A SOAP fault throws, with the registry's error text, unless throwOnInvalidKey is false and the
   * fault is a UDDI invalid key error, in which case null is returned.
   */
  Element call( String requestXml, boolean throwOnInvalidKey ) throws SoftwareAGClientException {

    String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" //$NON-NLS-1$
        + NL_SOAP_NS + "\"><soapenv:Body>" + requestXml //$NON-NLS-1$
        + "</soapenv:Body></soapenv:Envelope>"; //$NON-NLS-1$
    byte[] response = post( envelope.getBytes( StandardCharsets.UTF_8 ), "text/xml; charset=UTF-8", "POST" ); //$NON-NLS-1$ //$NON-NLS-2$
    Element body;
    try {

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware( true );
      factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true ); //$NON-NLS-1$
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse( new java.io.ByteArrayInputStream( response ) );
      body = child( doc.getDocumentElement(), "Body" ); //$NON-NLS-1$

    } catch( Exception e ) {

      throw new SoftwareAGClientException( "Unreadable answer from the registry: " + e.getMessage(), e ); //$NON-NLS-1$
    }
    Element result = body == null ? null : firstChild( body );
    if( result == null ) {

      throw new SoftwareAGClientException( "Empty answer from the registry" ); //$NON-NLS-1$
    }
    if( "Fault".equals( result.getLocalName() ) ) { //$NON-NLS-1$

      Element res = descendant( result, "result" ); //$NON-NLS-1$
      String errCode = null;
      Element errInfo = null;
      if( res != null ) {

        errInfo = child( res, "errInfo" ); //$NON-NLS-1$
        errCode = errInfo == null ? null : errInfo.getAttribute( "errCode" ); //$NON-NLS-1$
      }
      if( !throwOnInvalidKey && "E_invalidKeyPassed".equals( errCode ) ) { //$NON-NLS-1$

        return null;
      }
      String message = errInfo != null ? text( errInfo ) : text( child( result, "faultstring" ) ); //$NON-NLS-1$
      throw new SoftwareAGClientException( errCode == null ? message : errCode + ": " + message ); //$NON-NLS-1$
    }
    return result;
  }

  /**
   * Sends the bytes to the registry URL, or to the given one, with basic authentication when a
   * user name is set, and returns the answer's content (also on an HTTP error that carries a
   * SOAP fault).
   */
  byte[] post( byte[] content, String contentType, String method ) throws SoftwareAGClientException {

    return send( getURL(), content, contentType, method );
  }

  byte[] send( URL url, byte[] content, String contentType, String method ) throws SoftwareAGClientException {

    try {

      HttpURLConnection http = (HttpURLConnection)url.openConnection();
      http.setRequestMethod( method );
      http.setConnectTimeout( TIMEOUT );
      http.setReadTimeout( TIMEOUT );
      http.setDoOutput( true );
      http.setRequestProperty( "Content-Type", contentType ); //$NON-NLS-1$
      if( "POST".equals( method ) ) { //$NON-NLS-1$

        http.setRequestProperty( "SOAPAction", "\"\"" ); //$NON-NLS-1$ //$NON-NLS-2$
      }
      if( username != null && username.length() > 0 ) {

        String pair = username + ':' + ( password == null ? "" : password ); //$NON-NLS-1$
        http.setRequestProperty( "Authorization", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
            + Base64.getEncoder().encodeToString( pair.getBytes( StandardCharsets.UTF_8 ) ) );
      }
      OutputStream out = http.getOutputStream();
      try {

        out.write( content );

      } finally {

        out.close();
      }
      int code = http.getResponseCode();
      InputStream in = code >= 400 ? http.getErrorStream() : http.getInputStream();
      byte[] answer = in == null ? new byte[ 0 ] : readAll( in );
      String type = http.getContentType();
      if( code >= 300 && ( answer.length == 0 || type == null || type.indexOf( "xml" ) < 0 ) ) { //$NON-NLS-1$

        throw new SoftwareAGClientException( "HTTP " + code + " " + http.getResponseMessage() + " from " + url ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
      return answer;

    } catch( IOException e ) {

      throw new SoftwareAGClientException( "Cannot reach the registry at " + url + ": " + e.getMessage(), e ); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  private static byte[] readAll( InputStream in ) throws IOException {

    try {

      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] b = new byte[ 4096 ];
      int n;
      while( ( n = in.read( b ) ) > 0 ) {

        buf.write( b, 0, n );
      }
      return buf.toByteArray();

    } finally {

      in.close();
    }
  }

  static String escape( String s ) {

    StringBuffer buf = new StringBuffer( s.length() );
    for( int i = 0; i < s.length(); i++ ) {

      char c = s.charAt( i );
      switch( c ) {
        case '&': buf.append( "&amp;" ); break; //$NON-NLS-1$
        case '<': buf.append( "&lt;" ); break; //$NON-NLS-1$
        case '>': buf.append( "&gt;" ); break; //$NON-NLS-1$
        case '"': buf.append( "&quot;" ); break; //$NON-NLS-1$
        case '\'': buf.append( "&apos;" ); break; //$NON-NLS-1$
        default: buf.append( c );
      }
    }
    return buf.toString();
  }

  static Element firstChild( Element parent ) {

    for( Node n = parent.getFirstChild(); n != null; n = n.getNextSibling() ) {

      if( n instanceof Element ) {

        return (Element)n;
      }
    }
    return null;
  }

  static Element child( Element parent, String localName ) {

    if( parent == null ) {

      return null;
    }
    for( Node n = parent.getFirstChild(); n != null; n = n.getNextSibling() ) {

      if( n instanceof Element && localName.equals( n.getLocalName() ) ) {

        return (Element)n;
      }
    }
    return null;
  }

  static Vector children( Element parent, String localName ) {

    Vector ret = new Vector();
    if( parent == null ) {

      return ret;
    }
    for( Node n = parent.getFirstChild(); n != null; n = n.getNextSibling() ) {

      if( n instanceof Element && localName.equals( n.getLocalName() ) ) {

        ret.add( n );
      }
    }
    return ret;
  }

  static Element descendant( Element parent, String localName ) {

    org.w3c.dom.NodeList list = parent.getElementsByTagNameNS( "*", localName ); //$NON-NLS-1$
    return list.getLength() == 0 ? null : (Element)list.item( 0 );
  }

  static String text( Element e ) {

    return e == null ? null : e.getTextContent().trim();
  }
}

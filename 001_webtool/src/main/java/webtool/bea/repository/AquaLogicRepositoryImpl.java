package webtool.bea.repository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ServiceException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Client of the registry web service of an AquaLogic Enterprise Repository: SOAP 1.1 requests,
 * posted to the repository URL the user gives. authTokenCreate() logs in; the token it receives
 * goes with every later request. Transport failures and SOAP faults are thrown as
 * RemoteException.
 */
public class AquaLogicRepositoryImpl implements AquaLogicRepository
{
  private static final String NL_SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/"; //$NON-NLS-1$

  /** Namespace of the registry service's operations. */
  private static final String NL_NS = "urn:aler-registry"; //$NON-NLS-1$

  private static final int TIMEOUT = 60000;

  private final URL url;
  private final String username;
  private final String password;
  private String authToken;

  /**
   * @throws ServiceException when the repository URL is missing or malformed
   */
  public AquaLogicRepositoryImpl( String registryAddress, String username, String password )
      throws ServiceException {

    if( registryAddress == null || registryAddress.trim().length() == 0 ) {

      throw new ServiceException( "No repository URL given" ); //$NON-NLS-1$
    }
    try {

      this.url = new URL( registryAddress.trim() );

    } catch( MalformedURLException e ) {

      throw new ServiceException( "Invalid repository URL: " + registryAddress, e ); //$NON-NLS-1$
    }
    this.username = username;
    this.password = password;
  }

  public void authTokenCreate() throws RemoteException {

    Element response = call( "authTokenCreate", "<userName>" + escape( username ) //$NON-NLS-1$ //$NON-NLS-2$
        + "</userName><password>" + escape( password ) + "</password>", false ); //$NON-NLS-1$ //$NON-NLS-2$
    Element ret = firstChild( response );
    String token = ret == null ? text( response ) : text( ret );
    if( token == null || token.length() == 0 ) {

      throw new RemoteException( "The repository returned no authentication token" ); //$NON-NLS-1$
    }
    authToken = token;
  }

  public Vector getAssets( String assetType ) throws RemoteException {

    Element response = call( "assetQuery", "<assetTypeName>" + escape( assetType ) //$NON-NLS-1$ //$NON-NLS-2$
        + "</assetTypeName>", true ); //$NON-NLS-1$
    Vector ret = new Vector();
    NodeList assets = response.getElementsByTagNameNS( "*", "asset" ); //$NON-NLS-1$ //$NON-NLS-2$
    for( int i = 0; i < assets.getLength(); i++ ) {

      Element asset = (Element)assets.item( i );
      ret.add( new AssetDescription( getLong( asset, "id" ), childText( asset, "name" ), //$NON-NLS-1$ //$NON-NLS-2$
          childText( asset, "version" ), childText( asset, "description" ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return ret;
  }

  public String getWsdlUrl( AssetDescription asset, long fileId ) throws RemoteException {

    Element response = call( "assetReadFileInfos", "<assetID>" + asset.getId() + "</assetID>", true ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    NodeList files = response.getElementsByTagNameNS( "*", "fileInfo" ); //$NON-NLS-1$ //$NON-NLS-2$
    for( int i = 0; i < files.getLength(); i++ ) {

      Element file = (Element)files.item( i );
      String uri = childText( file, "downloadURI" ); //$NON-NLS-1$
      if( fileId != -1L ) {

        if( getLong( file, "id" ) == fileId ) { //$NON-NLS-1$

          return uri;
        }
      } else if( isWsdl( childText( file, "name" ) ) || isWsdl( uri ) ) { //$NON-NLS-1$

        return uri;
      }
    }
    return null;
  }

  public Vector getPoliciesForAssets( AssetDescription assets[] ) throws RemoteException {

    Map policies = new LinkedHashMap();
    for( int a = 0; assets != null && a < assets.length; a++ ) {

      Element response = call( "assetReadAppliedPolicies", "<assetID>" + assets[ a ].getId() //$NON-NLS-1$ //$NON-NLS-2$
          + "</assetID>", true ); //$NON-NLS-1$
      NodeList list = response.getElementsByTagNameNS( "*", "policy" ); //$NON-NLS-1$ //$NON-NLS-2$
      for( int i = 0; i < list.getLength(); i++ ) {

        Element policyElement = (Element)list.item( i );
        Long id = Long.valueOf( getLong( policyElement, "id" ) ); //$NON-NLS-1$
        if( policies.containsKey( id ) ) {

          continue;
        }
        PolicyDescription policy = new PolicyDescription( id.longValue(), childText( policyElement, "name" ), //$NON-NLS-1$
            childText( policyElement, "description" ) ); //$NON-NLS-1$
        NodeList asserts = policyElement.getElementsByTagNameNS( "*", "assertion" ); //$NON-NLS-1$ //$NON-NLS-2$
        for( int j = 0; j < asserts.getLength(); j++ ) {

          Element assertion = (Element)asserts.item( j );
          policy.addAssertion( new AssertionDescription( assets[ a ],
              childText( assertion, "name" ), childText( assertion, "description" ), //$NON-NLS-1$ //$NON-NLS-2$
              content( child( assertion, "content" ) ), policy ) ); //$NON-NLS-1$
        }
        policies.put( id, policy );
      }
    }
    return new Vector( policies.values() );
  }

  /**
   * Posts one operation with its parameters (the XML of its child elements, after the
   * authentication token when withToken is set) and returns the response element of the body.
   */
  private Element call( String operation, String parameters, boolean withToken ) throws RemoteException {

    if( withToken && authToken == null ) {

      throw new RemoteException( "Not logged in to the repository" ); //$NON-NLS-1$
    }
    String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" //$NON-NLS-1$
        + NL_SOAP_NS + "\"><soapenv:Body><" + operation + " xmlns=\"" + NL_NS + "\">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + ( withToken ? "<authToken>" + escape( authToken ) + "</authToken>" : "" ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + parameters + "</" + operation + "></soapenv:Body></soapenv:Envelope>"; //$NON-NLS-1$ //$NON-NLS-2$
    byte[] answer = post( envelope.getBytes( StandardCharsets.UTF_8 ), operation );
    Element body;
    try {

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware( true );
      factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true ); //$NON-NLS-1$
      Document doc = factory.newDocumentBuilder().parse( new ByteArrayInputStream( answer ) );
      body = child( doc.getDocumentElement(), "Body" ); //$NON-NLS-1$

    } catch( Exception e ) {

      throw new RemoteException( "Unreadable answer from the repository", e ); //$NON-NLS-1$
    }
    Element result = body == null ? null : firstChild( body );
    if( result == null ) {

      throw new RemoteException( "Empty answer from the repository to " + operation ); //$NON-NLS-1$
    }
    if( "Fault".equals( result.getLocalName() ) ) { //$NON-NLS-1$

      throw new RemoteException( childText( result, "faultstring" ) ); //$NON-NLS-1$
    }
    return result;
  }

  private byte[] post( byte[] content, String operation ) throws RemoteException {

    try {

      HttpURLConnection http = (HttpURLConnection)url.openConnection();
      http.setRequestMethod( "POST" ); //$NON-NLS-1$
      http.setConnectTimeout( TIMEOUT );
      http.setReadTimeout( TIMEOUT );
      http.setDoOutput( true );
      http.setRequestProperty( "Content-Type", "text/xml; charset=UTF-8" ); //$NON-NLS-1$ //$NON-NLS-2$
      http.setRequestProperty( "SOAPAction", '"' + operation + '"' ); //$NON-NLS-1$
      OutputStream out = http.getOutputStream();
      try {

        out.write( content );

      } finally {

        out.close();
      }
      int code = http.getResponseCode();
      InputStream in = code >= 400 ? http.getErrorStream() : http.getInputStream();
      if( in == null ) {

        throw new RemoteException( "HTTP " + code + " " + http.getResponseMessage() + " from " + url ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      try {

        byte[] b = new byte[ 4096 ];
        int n;
        while( ( n = in.read( b ) ) > 0 ) {

          buf.write( b, 0, n );
        }
      } finally {

        in.close();
      }
      String type = http.getContentType();
      if( code >= 300 && ( type == null || type.indexOf( "xml" ) < 0 ) ) { //$NON-NLS-1$

        throw new RemoteException( "HTTP " + code + " " + http.getResponseMessage() + " from " + url ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
      return buf.toByteArray();

    } catch( IOException e ) {

      if( e instanceof RemoteException ) {

        throw (RemoteException)e;
      }
      throw new RemoteException( "Cannot reach the repository at " + url, e ); //$NON-NLS-1$
    }
  }

  private static boolean isWsdl( String name ) {

    return name != null && name.toLowerCase().indexOf( "wsdl" ) >= 0; //$NON-NLS-1$
  }

  /**
   * The assertion content: its child element as XML, or its text when it has no element.
   */
  private static String content( Element e ) throws RemoteException {

    if( e == null ) {

      return null;
    }
    Element xml = firstChild( e );
    if( xml == null ) {

      return text( e );
    }
    try {

      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" ); //$NON-NLS-1$
      StringWriter out = new StringWriter();
      t.transform( new DOMSource( xml ), new StreamResult( out ) );
      return out.toString();

    } catch( Exception ex ) {

      throw new RemoteException( "Cannot read an assertion", ex ); //$NON-NLS-1$
    }
  }

  private static long getLong( Element parent, String name ) throws RemoteException {

    String value = childText( parent, name );
    try {

      return Long.parseLong( value );

    } catch( NumberFormatException e ) {

      throw new RemoteException( "Bad " + name + " in the repository's answer: " + value ); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  private static String escape( String s ) {

    if( s == null ) {

      return ""; //$NON-NLS-1$
    }
    StringBuffer buf = new StringBuffer( s.length() );
    for( int i = 0; i < s.length(); i++ ) {

      char c = s.charAt( i );
      switch( c ) {
        case '&': buf.append( "&amp;" ); break; //$NON-NLS-1$
        case '<': buf.append( "&lt;" ); break; //$NON-NLS-1$
        case '>': buf.append( "&gt;" ); break; //$NON-NLS-1$
        default: buf.append( c );
      }
    }
    return buf.toString();
  }

  private static Element firstChild( Element parent ) {

    for( Node n = parent.getFirstChild(); n != null; n = n.getNextSibling() ) {

      if( n instanceof Element ) {

        return (Element)n;
      }
    }
    return null;
  }

  private static Element child( Element parent, String localName ) {

    for( Node n = parent.getFirstChild(); n != null; n = n.getNextSibling() ) {

      if( n instanceof Element && localName.equals( n.getLocalName() ) ) {

        return (Element)n;
      }
    }
    return null;
  }

  private static String childText( Element parent, String localName ) {

    return text( child( parent, localName ) );
  }

  private static String text( Element e ) {

    return e == null ? null : e.getTextContent().trim();
  }
}

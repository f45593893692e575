package webtool.softwareag.registry;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The CentraSite registry as the test wizards and the report upload use it: service search by name
 * or key, WSDL lookup, and publishing test results with a report document. All calls go through
 * the given connection, which must be connected first.
 */
public class SoftwareAgRegistry
{
  /** The tModel key under which published test results are categorized. */
  static final String NL_RESULTS_TMODEL = "uddi:webtool:testresults"; //$NON-NLS-1$

  private static final String NL_APPROXIMATE_MATCH = "uddi:uddi.org:findqualifier:approximatematch"; //$NON-NLS-1$

  private static final String NL_REPORT_URL_SLOT = "reportURL"; //$NON-NLS-1$

  private static final String NL_FIND_TMODEL = "find_tModel"; //$NON-NLS-1$

  private static final String NL_REPORTS_PATH = "/reports/"; //$NON-NLS-1$

  private final CSConnection con;

  public SoftwareAgRegistry( CSConnection con ) {

    this.con = con;
  }

  /**
   * The service with the given UDDI key, or null when the registry knows no such key.
   */
  public ServiceDescription getServiceByKey( String key ) throws SoftwareAGClientException {

    Element service = readService( key );
    if( service == null ) {

      return null;
    }
    return new ServiceDescription( this, service.getAttribute( "serviceKey" ), //$NON-NLS-1$
        CSConnection.text( CSConnection.child( service, "name" ) ), //$NON-NLS-1$
        CSConnection.text( CSConnection.child( service, "description" ) ) ); //$NON-NLS-1$
  }

  /**
   * The services whose name matches the query, where "%" stands for any text (UDDI approximate
   * match). Returns a Vector of ServiceDescription, empty when none matches.
   */
  public Vector searchServicesByName( String query ) throws SoftwareAGClientException {

    return searchServices( "find_service", query, 0, null ); //$NON-NLS-1$
  }

  /**
   * The services that a UDDI find call by name finds: find_service, find_business (the services
   * of the businesses whose name matches) or find_tModel (the services that refer to the tModels
   * whose name matches). At most maxRows when it is positive, in the order of the sort find
   * qualifier when it is not null. Returns a Vector of ServiceDescription.
   */
  public Vector searchServices( String find, String query, int maxRows, String sortQualifier )
      throws SoftwareAGClientException {

    String approximate = "<findQualifier>" + NL_APPROXIMATE_MATCH + "</findQualifier>"; //$NON-NLS-1$ //$NON-NLS-2$
    String sort = sortQualifier == null ? "" : "<findQualifier>" + sortQualifier + "</findQualifier>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    String name = "<name>" + CSConnection.escape( query ) + "</name>"; //$NON-NLS-1$ //$NON-NLS-2$
    boolean byTModel = NL_FIND_TMODEL.equals( find );
    String call = byTModel ? "find_service" : find; //$NON-NLS-1$
    Element list = con.call( "<" + call + ( maxRows > 0 ? " maxRows=\"" + maxRows + '"' : "" ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + " xmlns=\"" + CSConnection.NL_UDDI_NS + "\">" + con.getAuthInfoXml() //$NON-NLS-1$ //$NON-NLS-2$
        + ( byTModel ? ( sort.length() == 0 ? "" : "<findQualifiers>" + sort + "</findQualifiers>" ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + "<find_tModel><findQualifiers>" + approximate + "</findQualifiers>" + name + "</find_tModel>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            : "<findQualifiers>" + approximate + sort + "</findQualifiers>" + name ) //$NON-NLS-1$ //$NON-NLS-2$
        + "</" + call + ">", true ); //$NON-NLS-1$ //$NON-NLS-2$
    Vector ret = new Vector();
    NodeList infos = list.getElementsByTagNameNS( CSConnection.NL_UDDI_NS, "serviceInfo" ); //$NON-NLS-1$
    for( int i = 0; i < infos.getLength(); i++ ) {

      Element info = (Element)infos.item( i );
      ret.add( new ServiceDescription( this, info.getAttribute( "serviceKey" ), //$NON-NLS-1$
          CSConnection.text( CSConnection.child( info, "name" ) ), null ) ); //$NON-NLS-1$
    }
    return ret;
  }

  /**
   * The WSDL URL of the service: the access point of a binding declared as a WSDL deployment, or
   * else the overview URL of a tModel that a binding refers to. Null when there is none.
   */
  String findWsdlUrl( String key ) throws SoftwareAGClientException {

    Element service = readService( key );
    if( service == null ) {

      throw new SoftwareAGClientException( "No service with key " + key ); //$NON-NLS-1$
    }
    Vector bindings = CSConnection.children( CSConnection.child( service, "bindingTemplates" ), "bindingTemplate" ); //$NON-NLS-1$ //$NON-NLS-2$
    StringBuffer tModelKeys = new StringBuffer();
    Iterator it = bindings.iterator();
    while( it.hasNext() ) {

      Element binding = (Element)it.next();
      Element accessPoint = CSConnection.child( binding, "accessPoint" ); //$NON-NLS-1$
      if( accessPoint != null && "wsdlDeployment".equals( accessPoint.getAttribute( "useType" ) ) ) { //$NON-NLS-1$ //$NON-NLS-2$

        return CSConnection.text( accessPoint );
      }
      Iterator infos = CSConnection.children( CSConnection.child( binding, "tModelInstanceDetails" ), //$NON-NLS-1$
          "tModelInstanceInfo" ).iterator(); //$NON-NLS-1$
      while( infos.hasNext() ) {

        tModelKeys.append( "<tModelKey>" ) //$NON-NLS-1$
            .append( CSConnection.escape( ( (Element)infos.next() ).getAttribute( "tModelKey" ) ) ) //$NON-NLS-1$
            .append( "</tModelKey>" ); //$NON-NLS-1$
      }
    }
    if( tModelKeys.length() == 0 ) {

      return null;
    }
    Element detail = con.call( "<get_tModelDetail xmlns=\"" + CSConnection.NL_UDDI_NS + "\">" //$NON-NLS-1$ //$NON-NLS-2$
        + con.getAuthInfoXml() + tModelKeys + "</get_tModelDetail>", true ); //$NON-NLS-1$
    String any = null;
    Iterator tModels = CSConnection.children( detail, "tModel" ).iterator(); //$NON-NLS-1$
    while( tModels.hasNext() ) {

      Iterator docs = CSConnection.children( (Element)tModels.next(), "overviewDoc" ).iterator(); //$NON-NLS-1$
      while( docs.hasNext() ) {

        Element url = CSConnection.child( (Element)docs.next(), "overviewURL" ); //$NON-NLS-1$
        if( url == null ) {

          continue;
        }
        String useType = url.getAttribute( "useType" ); //$NON-NLS-1$
        if( "wsdlInterface".equals( useType ) ) { //$NON-NLS-1$

          return CSConnection.text( url );
        }
        if( any == null ) {

          any = CSConnection.text( url );
        }
      }
    }
    return any;
  }

  /**
   * Publishes the service's test results: the report file is put beside the registry under
   * /reports/KEY/FILENAME, then the results and the report's URL are written into the service's
   * category bag (replacing results published earlier). Needs a logged-in connection.
   */
  public void uploadReport( String filePath, ServiceDescription service, String fileName )
      throws SoftwareAGClientException {

    if( !con.isConnected() ) {

      throw new SoftwareAGClientException( "Publishing needs a connection with a user name" ); //$NON-NLS-1$
    }
    URL reportURL;
    byte[] content;
    try {

      reportURL = new URL( con.getURL(), NL_REPORTS_PATH
          + URLEncoder.encode( service.getUddiKey(), "UTF-8" ) + '/' //$NON-NLS-1$
          + URLEncoder.encode( fileName, "UTF-8" ) ); //$NON-NLS-1$
      content = Files.readAllBytes( new File( filePath ).toPath() );

    } catch( MalformedURLException e ) {

      throw new SoftwareAGClientException( e.getMessage(), e );

    } catch( IOException e ) {

      throw new SoftwareAGClientException( "Cannot read " + filePath + ": " + e.getMessage(), e ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    con.send( reportURL, content, "text/html; charset=UTF-8", "PUT" ); //$NON-NLS-1$ //$NON-NLS-2$

    Element stored = readService( service.getUddiKey() );
    if( stored == null ) {

      throw new SoftwareAGClientException( "No service with key " + service.getUddiKey() ); //$NON-NLS-1$
    }
    Document doc = stored.getOwnerDocument();
    Element bag = CSConnection.child( stored, "categoryBag" ); //$NON-NLS-1$
    if( bag == null ) {

      bag = doc.createElementNS( CSConnection.NL_UDDI_NS, "categoryBag" ); //$NON-NLS-1$
      stored.appendChild( bag );
    }
    Iterator old = CSConnection.children( bag, "keyedReference" ).iterator(); //$NON-NLS-1$
    while( old.hasNext() ) {

      Element ref = (Element)old.next();
      if( NL_RESULTS_TMODEL.equals( ref.getAttribute( "tModelKey" ) ) ) { //$NON-NLS-1$

        bag.removeChild( ref );
      }
    }
    ReportSlotResults results = service.getTestResults();
    if( results != null ) {

      Iterator slots = results.getSlots().entrySet().iterator();
      while( slots.hasNext() ) {

        Map.Entry slot = (Map.Entry)slots.next();
        addReference( bag, (String)slot.getKey(), (String)slot.getValue() );
      }
    }
    addReference( bag, NL_REPORT_URL_SLOT, reportURL.toString() );

    con.call( "<save_service xmlns=\"" + CSConnection.NL_UDDI_NS + "\">" + con.getAuthInfoXml() //$NON-NLS-1$ //$NON-NLS-2$
        + serialize( stored ) + "</save_service>", true ); //$NON-NLS-1$
  }

  /**
   * Nothing of the registry is held beyond the connection, so closing it closes the connection.
   */
  public void close() throws SoftwareAGClientException {

    con.close();
  }

  private Element readService( String key ) throws SoftwareAGClientException {

    Element detail = con.call( "<get_serviceDetail xmlns=\"" + CSConnection.NL_UDDI_NS + "\">" //$NON-NLS-1$ //$NON-NLS-2$
        + con.getAuthInfoXml() + "<serviceKey>" + CSConnection.escape( key ) //$NON-NLS-1$
        + "</serviceKey></get_serviceDetail>", false ); //$NON-NLS-1$
    return detail == null ? null : CSConnection.child( detail, "businessService" ); //$NON-NLS-1$
  }

  private static void addReference( Element bag, String name, String value ) {

    Element ref = bag.getOwnerDocument().createElementNS( CSConnection.NL_UDDI_NS, "keyedReference" ); //$NON-NLS-1$
    ref.setAttribute( "tModelKey", NL_RESULTS_TMODEL ); //$NON-NLS-1$
    ref.setAttribute( "keyName", name ); //$NON-NLS-1$
    ref.setAttribute( "keyValue", value == null ? "" : value ); //$NON-NLS-1$ //$NON-NLS-2$
    // keyed references come before any keyed reference group
    bag.insertBefore( ref, CSConnection.child( bag, "keyedReferenceGroup" ) ); //$NON-NLS-1$
  }

  private static String serialize( Element e ) throws SoftwareAGClientException {

    try {

      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" ); //$NON-NLS-1$
      StringWriter out = new StringWriter();
      t.transform( new DOMSource( e ), new StreamResult( out ) );
      return out.toString();

    } catch( Exception ex ) {

      throw new SoftwareAGClientException( "Cannot write the service: " + ex.getMessage(), ex ); //$NON-NLS-1$
    }
  }
}

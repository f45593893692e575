/*
 * Drives HTTPTransport against live endpoints and checks, through a DefaultHTTPResetObserver's
 * open and close counts, when a connection is reused or dropped. It also checks how a Connection
 * header value is read and the exact bytes of built request headers. The observer is installed
 * through a static setter, so it is shared by every transport until it is set back to null. Each
 * test therefore clears it and closes its transport in a finally block. The socket tests need the
 * target host to answer, because invoke opens a real connection.
 */
package webtool.messaging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.junit.Assert;
import org.junit.Test;

import webtool.data.NameValueProperties;
import webtool.security.KeyStoreData;

public class HTTPTransportTest 
{
    /**
     * With HTTP/1.1 and keep-alive both on, three invokes must share a single socket, and only
     * close() may release it.
     */
    @Test    
    public void testKeepAlive() throws Exception
    {
        String message = "testing keep alive";
        boolean use1_1 = true;
        boolean keepAlive = true;
        boolean useChunking = false;
        NameValueProperties httpHeaders = null;
        KeyStoreData keyStoreData = null;
        SoapLogConfiguration logConfig = null;
        // The handler writes the message as the request body. Its declared content length comes
        // from message.length(), which matches the byte count only because the text is plain ASCII
        // (18 chars, 18 bytes).
        HTTPTransportHandlerImpl httpHandler = new HTTPTransportHandlerImpl()
        {
            public void handleInput( final OutputStream m_output ) throws IOException
            {
                m_output.write( message.getBytes() );
            }
        };

        httpHandler.setTargetURL( "http://echo.example:8080/examples/servlets/Echo" );
        httpHandler.setContentLength( message.length() );
        httpHandler.setContentType( "text/plain" );
        
        // The null headers, key store and log configuration leave the transport with no extra
        // headers, the default SSL path and no socket logging.
        HTTPTransport transport =  new HTTPTransport( use1_1,
                                                      keepAlive,
                                                      useChunking,
                                                      httpHeaders,
                                                      keyStoreData,
                                                      logConfig,
                                                      httpHandler );
        try
        {
            // A fresh observer starts at zero opened and zero closed, so the counts below cover
            // only this test's calls.
            DefaultHTTPResetObserver httpResetObserver = new DefaultHTTPResetObserver();
            HTTPTransport.setResetObserver( httpResetObserver );

            // invoke will open a socket.
            transport.invoke( false );
            Assert.assertEquals( 1, httpResetObserver.getNumOpened() );
            Assert.assertEquals( 0, httpResetObserver.getNumClosed() );
            
            // Even though we've invoked again, neither resetting nor opening
            // a socket will have happened.
            transport.invoke( false );
            // The count stays at 1 because the second invoke reuses the socket opened by the
            // first.
            Assert.assertEquals( 1, httpResetObserver.getNumOpened() );
            Assert.assertEquals( 0, httpResetObserver.getNumClosed() );
            
            // Invoke one more time for good measure
            transport.invoke( false );
            Assert.assertEquals( 1, httpResetObserver.getNumOpened() );
            Assert.assertEquals( 0, httpResetObserver.getNumClosed() );

            // finally, closing should reset the one and only socket.
            transport.close();
            Assert.assertEquals( 1, httpResetObserver.getNumOpened() );
            Assert.assertEquals( 1, httpResetObserver.getNumClosed() );
        }
        finally
        {
            // Clearing the static observer stops later tests, or later transports in this one,
            // from bumping these counts.
            HTTPTransport.setResetObserver( null );
            
            // No matter what happens, we must close the transport so that we 
            // don't use up all the available sockets.
            transport.close();
        }
    }
    
    /**
     * With HTTP/1.1 and keep-alive off, each invoke must open and then close its own socket, so
     * both counts rise together by one per call.
     */
    @Test    
    public void testCloseConnection() throws Exception
    {
        String message = "testing keep alive";
        boolean use1_1 = false;
        boolean keepAlive = false;
        boolean useChunking = false;
        NameValueProperties httpHeaders = null;
        KeyStoreData keyStoreData = null;
        SoapLogConfiguration logConfig = null;
        HTTPTransportHandlerImpl httpHandler = new HTTPTransportHandlerImpl()
        {
            public void handleInput( final OutputStream m_output ) throws IOException
            {
                m_output.write( message.getBytes() );
            }
        };

        httpHandler.setTargetURL( "http://echo.example:8080/examples/servlets/Echo" );
        httpHandler.setContentLength( message.length() );
        httpHandler.setContentType( "text/plain" );
        
        HTTPTransport transport =  new HTTPTransport( use1_1,
                                                      keepAlive,
                                                      useChunking,
                                                      httpHeaders,
                                                      keyStoreData,
                                                      logConfig,
                                                      httpHandler );
        try
        {
            DefaultHTTPResetObserver httpResetObserver = new DefaultHTTPResetObserver();
            HTTPTransport.setResetObserver( httpResetObserver );
            
            // invoke will open a socket.  Since HTTP 1.1 is off, we should
            // have closed the connection at the end of this invoke call.
            transport.invoke( false );
            // The close count already matches the open count here, because the socket is closed
            // inside the same invoke and not left for close().
            Assert.assertEquals( 1, httpResetObserver.getNumOpened() );
            Assert.assertEquals( 1, httpResetObserver.getNumClosed() );
            
            // We should open another connection.
            transport.invoke( false );
            // Two calls give two opens and two closes, with no reuse across invokes.
            Assert.assertEquals( 2, httpResetObserver.getNumOpened() );
            Assert.assertEquals( 2, httpResetObserver.getNumClosed() );

            // Invoke one more time for good measure
            transport.invoke( false );
            Assert.assertEquals( 3, httpResetObserver.getNumOpened() );
            Assert.assertEquals( 3, httpResetObserver.getNumClosed() );

        }
        finally
        {
            HTTPTransport.setResetObserver( null );
            
            // No matter what happens, we must close the transport so that we 
            // don't use up all the available sockets.
            transport.close();
        }
    }

    /**
     * The same transport is checked first with an https target and then with an http target after
     * swapping handlers, to see how socket reuse differs between the two.
     */
    @Test
    public void testHTTPSSocketPort() throws Exception
    {
        boolean use1_1 = false;
        boolean keepAlive = true;
        boolean useChunking = false;
        NameValueProperties httpHeaders = null;
        KeyStoreData keyStoreData = null;
        SoapLogConfiguration logConfig = null;

        HTTPTransportHandlerImpl httpsHandler = new HTTPTransportHandlerImpl();
        
        // https URL uses Port 443!
        httpsHandler.setTargetURL("https://www.google.com/adsense");

        HTTPTransportHandlerImpl httpHandler = new HTTPTransportHandlerImpl();
        httpHandler.setTargetURL("http://www.google.com");
                
        HTTPTransport transport =  new HTTPTransport( use1_1,
                                                      keepAlive,
                                                      useChunking,
                                                      httpHeaders,
                                                      keyStoreData,
                                                      logConfig,
                                                      httpsHandler );
        try
        {
            DefaultHTTPResetObserver httpResetObserver = new DefaultHTTPResetObserver();
            HTTPTransport.setResetObserver( httpResetObserver );

            // invoke will open a socket for the https handler.  Since HTTP 1.1 is off, we should
            // have closed the connection at the end of this invoke call.
            transport.invoke( false );
            // Even with keep-alive on, the asserted counts require the https connection to be
            // closed at the end of each invoke.
            Assert.assertEquals( 1, httpResetObserver.getNumOpened() );
            Assert.assertEquals( 1, httpResetObserver.getNumClosed() );
            
            // We should open another connection for the https handler.
            transport.invoke( false );
            Assert.assertEquals( 2, httpResetObserver.getNumOpened() );
            Assert.assertEquals( 2, httpResetObserver.getNumClosed() );

            // reset this observer so we can test the next part.
            httpResetObserver = new DefaultHTTPResetObserver();
            // A new observer restarts the counts at zero, so the http part is measured on its own.
            HTTPTransport.setResetObserver( httpResetObserver );

            // Replacing the handler points the next invokes at the http URL with the same
            // transport settings.
            transport.setHTTPTransportHandler( httpHandler );
            
            transport.invoke( false );
            transport.invoke( false );
            
            // Two invokes with one open and zero closes mean the http socket is kept and reused.
            // The finally block's close() releases it.
            Assert.assertEquals( 1, httpResetObserver.getNumOpened() );
            Assert.assertEquals( 0, httpResetObserver.getNumClosed() );
        }
        finally
        {
            HTTPTransport.setResetObserver( null );
            
            // No matter what happens, we must close the transport so that we 
            // don't use up all the available sockets.
            transport.close();
        }
    }
    
    /**
     * The Connection value passed in carries a leading space, as it would after the header colon,
     * so the check must accept surrounding whitespace.
     */
    @Test 
    public void testIsCloseConnection() throws Exception
    {
        boolean use1_1 = false;
        boolean keepAlive = false;
        boolean useChunking = false;
        NameValueProperties httpHeaders = null;
        KeyStoreData keyStoreData = null;
        SoapLogConfiguration logConfig = null;
        HTTPTransportHandler handler = null;

        HTTPTransport transport = new HTTPTransport( use1_1,
                                                     keepAlive,
                                                     useChunking,
                                                     httpHeaders,
                                                     keyStoreData,
                                                     logConfig,
                                                     handler );
        
        String connection = null;
        // A null value, meaning no Connection header, must not be read as a request to close.
        boolean closeConnection = transport.isCloseConnection( connection, null );
        Assert.assertFalse( closeConnection );
        
        connection = " keep-alive";
        closeConnection = transport.isCloseConnection( connection, null );
        Assert.assertFalse( closeConnection );
        
        
        // Only the close token yields true. A keep-alive value or a missing header keeps the
        // connection.
        connection = " close";
        closeConnection = transport.isCloseConnection( connection, null );
        Assert.assertTrue( closeConnection );
    }
    
    /**
     * Checks the tail of the headers built for a SOAP-with-attachments multipart request, with and
     * without the MIME CRLF removal flag.
     */
    @Test
    public void testRemoveMIMECRLF() throws Exception
    {
        boolean use1_1 = false;
        boolean keepAlive = false;
        boolean useChunking = false;
        NameValueProperties httpHeaders = null;
        KeyStoreData keyStoreData = null;
        SoapLogConfiguration logConfig = null;
        HTTPTransportHandlerImpl handler = new HTTPTransportHandlerImpl();
        // The content type's quoted parameters make up a fixed part of the 205-character header
        // block that the lengths below are measured against.
        handler.setContentType("multipart/related; type=\"text/xml\"; start=\"<DF59777CF90346609DB834F76797C083>\";     boundary=\"----=_Part_0_3600608.1172626241546\"");
        handler.setContentLength(9);
        handler.setSendingSwA(true);

        
        HTTPTransport transport = new HTTPTransport( use1_1,
                                                     keepAlive,
                                                     useChunking,
                                                     httpHeaders,
                                                     keyStoreData,
                                                     logConfig,
                                                     handler );
        
        // The false argument and the fixed URL keep the output deterministic, so an exact
        // character count can be asserted.
        String headers = transport.constructHeaders(new URL("http://foo.com/testZoo"), false);
        int length = headers.length();
        // Comparing the String length with the byte length below also requires every header
        // character to encode as a single byte.
        Assert.assertEquals(length,205);
        
        byte[] headersAsBytes = headers.getBytes();
        
        Assert.assertEquals(headersAsBytes.length, 205);
        
        // Let's make sure that the last bytes are as we expect
        byte b = headersAsBytes[200];
        // Index 200 is the last digit of the Content-Length value 9. It is followed by the CRLF
        // ending that line and a second CRLF ending the header block (indexes 201 to 204).
        Assert.assertEquals(b, '9');
        
        b = headersAsBytes[201];
        Assert.assertEquals(b, '\r');
        
        b = headersAsBytes[202];
        Assert.assertEquals(b, '\n');
        
        b = headersAsBytes[203];
        Assert.assertEquals(b, '\r');
        
        b = headersAsBytes[204];
        Assert.assertEquals(b, '\n');
                
        
        
        // now test with removing MIME CRLF
        handler.setRemoveMIMECRLF(true);
        
        // With removal on, the block shrinks by two characters, from 205 to 203.
        headers = transport.constructHeaders(new URL("http://foo.com/testZoo"), false);        
        length = headers.length();
        // The declared length drops by the two removed bytes (9 - 2 = 7), and the output loses its
        // final blank-line CRLF. The block now ends right after the Content-Length line.
        Assert.assertEquals(length,203);
        
        headersAsBytes = headers.getBytes();        
        Assert.assertEquals(headersAsBytes.length, 203);

        // Let's make sure that the last bytes are as we expect
        b = headersAsBytes[200];
        // The '7' sits at the same index 200 as the '9' did, since only the trailing CRLF pair was
        // dropped. Bytes 201 and 202 are the line's own CRLF.
        Assert.assertEquals(b, '7');
        
        b = headersAsBytes[201];
        Assert.assertEquals(b, '\r');
        
        b = headersAsBytes[202];
        Assert.assertEquals(b, '\n');
                
        // Turns the flag back off on the handler so it is left in its default state after the
        // test.
        handler.setRemoveMIMECRLF( false );
    }
}

/*
 * An HTTP forward proxy built on HttpServer. process scans the request's header lines for the
 * target host and port and for any Proxy-Authorization value. useProxy then opens a socket to that
 * host, sends the raw request, and copies the reply byte by byte back to the client, logging the
 * reply headers. main turns command-line options into a configured instance, and
 * readExternal/writeExternal store the auth fields after the superclass state under a version
 * byte.
 */
package com.ellelia.net;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Base64;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.StringTokenizer;

public class HttpProxy extends HttpServer 
{
	/**
	 * Serialization format version written by writeExternal; readExternal rejects any higher
	 * value.
	 */
	private static final int version = 1;
	protected static final int defaultPort = 3000;
	/**
	 * Milliseconds; used both as the outbound socket's read timeout and as the idle limit of the
	 * copy loop in useProxy.
	 */
	protected static final long defaultTimeout = 15000;
	/**
	 * Holds the whole expected header value, "Basic " plus the Base64 of "userid:passwd", so
	 * process can compare it with the raw header text directly.
	 */
	protected String pass = null;
	protected boolean requireAuth = false;

	public HttpProxy()
    {
        super(defaultPort);
    }

	/**
	 * Constructs an <code>HttpProxy</code> on a specific port.
	 * 
	 * @param port
	 *            the port number to assign to this <code>HttpProxy</code>.
	 */
	public HttpProxy(int port)
	{
		super(port);
	}
    
    /**
     * True only for another HttpProxy with the same credential string and auth flag that is also
     * equal by the superclass test.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof HttpProxy))
        {
            return false;
        }
        
        HttpProxy other = (HttpProxy) obj;
        
        if (Util.equals(pass, other.pass)
            && requireAuth == other.requireAuth
            && super.equals(obj))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Based only on pass, so every proxy without credentials hashes to 0.
     */
    public int hashCode()
    {
        if (pass == null)
        {
            return 0;
        }
        else
        {
            return pass.hashCode();
        }
    }


	/**
	 * Sets the authentication for the proxy. When both values are given, proxy clients
	 * must send matching Basic credentials.
     *
	 * @param userid
	 *            userid for authentication.
	 * @param passwd
	 *            password for authentication.
	 */
	public void setAuth(String userid, String passwd) throws IOException
	{
		// Called before any field changes, so nothing is altered if throwIfRunning throws.
		this.throwIfRunning();
		
		// If either value is null, the existing auth settings stay as they are; this method never
		// turns auth off.
		if (userid != null && passwd != null) 
		{
			pass = "Basic " + Base64.encode(userid + ":" + passwd);
			requireAuth = true;
		}
	}

	public boolean process(String req, Socket socket, boolean force) throws IOException
    {
		String remoteHost = null;
		int remotePort = -1;
		boolean authorized = false;

		// Splits on CR and LF characters, so blank lines produce no tokens and each header line
		// arrives as one token.
		StringTokenizer st = new StringTokenizer(req, "\r\n");
		while (st.hasMoreTokens()) 
		{
			String next = st.nextToken();
			// A CONNECT line is answered as not implemented only when no Host header has been seen
			// before it.
			if (next.startsWith("CONNECT ") && remoteHost == null) 
			{
			    log(req);
				return notImplemented(socket);
			} 
			else if (next.startsWith("Host: ")) 
			{
				// The search starts at index 6, past "Host: ", so any colon found is the port
				// separator. "Host: example.com:8080" gives colon 17, port 8080 and host
				// "example.com"; without a colon, the port is 80.
				int colon = next.indexOf(":", 6);
				try 
				{
					remotePort = colon == -1 ? 80 : Integer.parseInt(next.substring(colon + 1).trim());
				} 
				catch (NumberFormatException e) 
				{
					remotePort = 80;
				}
				
				remoteHost = colon == -1 ? next.substring(6).trim() : next.substring(6, colon).trim();
				// Scanning stops once the host is known, unless auth is required and no matching
				// credential has been seen yet; in that case later lines are still checked.
				if (!requireAuth || authorized)
				{
					break;
				}
			} 
			else if (next.startsWith("Proxy-Authorization: ")) 
			{
				// 21 is the length of "Proxy-Authorization: "; the rest of the line must equal
				// pass exactly.
				if (next.substring(21).equals(pass)) 
				{
					authorized = true;
					if (remoteHost != null)
					{
						break;
					}
				}
			}
		}
		
		// Without a Host header there is nothing to forward, and false is returned without writing
		// anything to the client.
		if (remoteHost == null)
		{
			return false;
		}

		return useProxy(remoteHost, remotePort, req, socket, authorized);
	}

	protected boolean useProxy(String remoteHost, int remotePort, String req, Socket socket, boolean authorized) throws IOException
    {
		// Missing credentials are rejected before any outbound connection is opened.
		if (requireAuth && !authorized)
		{
			return proxyAuthenticationRequired(socket);
		}

		// Connect and run the proxy
		OutputStream lout = new BufferedOutputStream(socket.getOutputStream());
		// The connection is opened before the try, so if it fails, the closing steps in the
		// finally block do not run.
		Socket s = new Socket(remoteHost, remotePort);
		InputStream in = null; 
		OutputStream out = null;
		try
		{
			s.setSoTimeout((int) defaultTimeout);
			out = s.getOutputStream();
			in = s.getInputStream();

			out.write(req.getBytes());
			StringBuilder header = new StringBuilder();

			long start = System.currentTimeMillis();
			try
			{

				while (true)
				{
					// When nothing is buffered, waits 100 ms once before checking again.
					if (in.available() == 0)
					{
						try
						{
							// We sleep a bit to see if more available
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
					}
					// After defaultTimeout ms without data, the loop ends. While the reply headers
					// are incomplete it keeps waiting; afterwards it flushes the copied bytes so
					// the client gets them before the next blocking read.
					if (in.available() == 0)
					{
						if (System.currentTimeMillis() - start > defaultTimeout)
						{
							break;
						}
						if (header != null)
						{
							continue;
						}
						lout.flush();
					}

					start = System.currentTimeMillis();

					// Reads one byte, blocking up to the socket timeout; a SocketTimeoutException
					// ends the copying quietly.
					int c = in.read();

					if (c < 0)
					{
						break;
					}

					lout.write(c);
					// header stays non-null until the blank line that ends the reply headers.
					// Those bytes are logged once, and after that the body is only copied.
					if (header != null)
					{
						header.append((char) c);
						if (header.toString().endsWith("\r\n\r\n"))
						{
							log(header.toString());
							header = null;
						}
					}
				}
			}
			catch (SocketException e)
			{
				AppLogger.logException(e);
			}
			catch (SocketTimeoutException e)
			{
			}
		}
		finally
		{
			try
			{
				// Closing a socket's output stream also closes that socket, so each proxied
				// request ends the client connection.
				lout.close();
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
			}
			
			try
			{
				s.close();
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
			}
			
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					AppLogger.logException(e);
				}
			}
			
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					AppLogger.logException(e);
				}
			}
		}
		
		return true;
				
	}

	public static void main(String[] args) throws IOException, NumberFormatException 
	{
		boolean stop = false;
		String user = null;
		String pass = null;
		int port = defaultPort;
		// The literal "System.out" and the null set by "nolog" both skip setLog below; any other
		// name opens a file.
		String logFile = "System.out";
        
		for (int i = 0; i < args.length; ++i) 
		{
			if (args[i].startsWith("log=")) 
			{
				logFile = args[i].substring(4).trim();
			} 
			else if (args[i].equals("nolog")) 
			{
				logFile = null;
			} 
			else if (args[i].startsWith("port=")) 
			{
				port = Integer.parseInt(args[i].substring(5).trim());
			} 
			else if (args[i].startsWith("auth=")) 
			{
				// Splits at the first colon: "auth=user:pw" gives user "user" and pass "pw". An
				// argument without a colon is ignored.
				int idx = args[i].indexOf(":");
				if (idx >= 0) 
				{
					user = args[i].substring(5, idx);
					pass = args[i].substring(idx + 1);
				}
			} 
			else if (args[i].startsWith("stop")) 
			{
				stop = true;
			}
		}

        FileWriter writer = null;
		
        HttpProxy server = new HttpProxy(port);
		if (logFile != null && !logFile.equals("System.out")) 
		{
		    writer = new FileWriter(new File(logFile));
			server.setLog(writer);
		}
		if (user != null && pass != null)
		{
			server.setAuth(user, pass);
		}

        try
        {
    		if (stop) 
    		{
    			server.stop();
    		} 
    		else 
    		{
                server.start();
    		}
        }
        catch (IOException e)
        {
            // The writer is closed only on failure; on success it stays open for the running
            // server's log.
            if (writer != null)
            {
                writer.close();
            }
            throw e;
        }
	}


    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
    	// The version is read before the superclass state, matching the order used in
    	// writeExternal.
    	byte version = in.readByteVersion();
    	if(version > HttpProxy.version)
    	{
    		throw new UnsupportedVersion(version);
    	}
    	
    	super.readExternal(in);
    	
    	switch(version)
    	{
    	case 1: 
	        pass = FileUtil.readUTF(in, "pass");
	        requireAuth = in.readBoolean("requireAuth", false);
	        break;
        default:
        	throw new UnsupportedVersion(version);
    	}
    }
    
    protected void writeExternal(SerializationOutput out) throws IOException 
    {
    	out.writeByteVersion(HttpProxy.version);
    	
        super.writeExternal(out);
        
        FileUtil.writeUTF(out, pass, "pass");
        out.writeBoolean(requireAuth, "requireAuth", false);
    }
}

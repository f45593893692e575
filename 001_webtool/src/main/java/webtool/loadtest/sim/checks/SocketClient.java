package webtool.loadtest.sim.checks;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;

/**
 * This class spawns one or more clients sending a given request to a server,
 * and reads response up to EOF. It does it once or an arbitrary number of times. 
 */
public class SocketClient
{
	/** Comment charater. */
	private static final String NL_COMMENT 		= "#";
    /** Keyword for the request file. */
    private static final String NL_REQUEST 		= "request_file:";
    /** Keyword for the host name to connect. */
    private static final String NL_HOST	  		= "host:";
    /** Keyword for the port to connect. */
    private static final String NL_PORT    		= "port:";
    /** Keyword for the concurrent option. */
    private static final String NL_CONCURRENT 	= "concurrent:";
    /** Keyword for the number of clients. */
    private static final String NL_NUMBER_CLIENTS = "number_clients:";
    /** Value for true option. */
    private static final String NL_TRUE = "true";

    /** Name of request file. */
    private String requestFileName;
    /** Name of host to connect. */
    private String host;
    /** Port to connect to. */
    private int port;
    /** Concurrent connections to the server option. */
    private boolean concurrent = false;
    /** Number of clients to establish. */
    private int numClients;

    /**
     * Main starts the SocketClient program.
     */
    public static void main(String[] args) {
        // Exactly one argument is accepted: the configuration file.
        if (args.length != 1) {
            System.err.println("USAGE:\njava SocketClient [configuration file]");
            System.exit(1);
        }

        SocketClient app = new SocketClient(args[0]);
        try
        {
            app.launch();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Constructor
     *
     * @param confFile The configuration file name.
     */
    public SocketClient(String confFile) {
        FileReader freader = null;
        BufferedReader reader = null;
        try {
	    // Each non-blank line that does not start with # must be a keyword and a value, such as
	    // "port: 8080". Keywords are matched ignoring case.
	    freader = new FileReader(confFile);
            reader = new BufferedReader(freader);

            // A file with only comments leaves port 0 and numClients 0, so launch starts no
            // clients.
            String theLine = null;
            int lineNum = 1;
            while ((theLine = reader.readLine()) != null) {
                String line = theLine.trim();

                // Check for commented and empty lines
                if ((line.startsWith(NL_COMMENT)) || (line.length() == 0))
                {
                    // Skipped lines are still counted so error messages give the real file line.
                    ++lineNum;
                    continue;
                }

                // Separate tokens and check format
                String tokens[] = line.split("\\s+");
                if (tokens.length != 2)
                    throw new IOException(confFile + " [ERROR] - line " +
                                          lineNum + ": Invalid configuration file format: "
                                          + line);

                // Check whether we have a request file
                if (tokens[0].equalsIgnoreCase(NL_REQUEST))
                    setRequestFile(tokens[1]);
                // Check wheather we have a host
                else if (tokens[0].equalsIgnoreCase(NL_HOST))
                    setHost(tokens[1]);
                // Check wheather we have the port
                else if (tokens[0].equalsIgnoreCase(NL_PORT))
                {
                    try
                    {
                        setPort(Integer.parseInt(tokens[1]));
                    }
                    catch (NumberFormatException nfe)
                    {
                        throw new IOException(confFile + " [ERROR] - line " +
                                              lineNum + ": Invalid port number \"" + line + "\"");
                    }
                }
                // Check for concurrent
                else if (tokens[0].equalsIgnoreCase(NL_CONCURRENT))
                    setConcurrent(tokens[1].equalsIgnoreCase(NL_TRUE));
                // Check for number of clients
                else if (tokens[0].equalsIgnoreCase(NL_NUMBER_CLIENTS))
                {
                    try {
                        setNumberClients(Integer.parseInt(tokens[1]));
                    }
                    catch (NumberFormatException nfe)
                    {
                        throw new IOException(confFile + " [ERROR] - line " +
                                              lineNum + ": Invalid number of clients \"" +
                                              line + "\"");
                    }
                }
                else
                    throw new IOException(confFile + " [ERROR] - line " +
                                          lineNum + ": unknown option \"" + line + "\"");

                lineNum++;
            }

            if (lineNum == 0) {
                throw new IOException(confFile + " [ERROR]: the file is empty!");
            }
        } catch (IOException e) {
            // A format error ends the JVM with status 1 from inside the constructor.
            System.err.println(confFile + " [ERROR]: " + e.getMessage());
            System.exit(1);
        } finally {
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                System.exit(1);
            }
        }
    }

    /**
     * Set the name of the request file.
     */
    public void setRequestFile(String fileName) throws IOException {
        // The file is only stored here; a missing file fails later, in invoke().
        requestFileName = fileName;
    }

    /**
     * Set whe host to connect.
     */
    public void setHost(String hostName) {
        host = hostName;
    }

    /**
     * Set the port number.
     */
    public void setPort(int portNumber) {
        // -1 maps to port 80. Every other value, including 0, is kept as given.
        port = (portNumber == -1 ? 80 : portNumber);
    }

    /**
     * Set the concurrent flag.
     */
    public void setConcurrent(boolean concurrentBool) {
        concurrent = concurrentBool;
    }

    /**
     * Set the number of clients.
     */
    public void setNumberClients(int numberClients) {
        numClients = numberClients;
    }

    /**
     * Launch the client(s)
     */
    public void launch() throws Exception
    {
        // Sequential clients run in the calling thread. Concurrent ones each get their own thread,
        // and launch returns without waiting for them.
        if (concurrent)
            invokeConcurrent();
        else
            invokeSequential();
    }

    /**
     * Launch the client(s) one at a time
     */
    private void invokeSequential() throws Exception
    {
        // The first exception stops the remaining clients and reaches the caller.
        for (int i = 0; i < numClients; i++)
            invoke();
    }

    /**
     * Launch the client(s) at the same time
     */
    private void invokeConcurrent() throws Exception
    {
        for (int i = 0; i < numClients; i++)
        {
            Thread user =
                new Thread(new Runnable()
                {
                    /**
                     * Launch one client
                     */
                    public void run()
                    {
                        try
                        {
                            invoke();
                        }
                        catch (Exception e)
                        {
                            // A failing concurrent client only prints its error; the others carry
                            // on.
                            e.printStackTrace();
                        }
                    }
                });
            user.start();
        }
    }

    /**
     * Launch an iteration of the socket client TCP/IP connection. First,
     * we read the request file by line and send each of them to the
     * server. Then, we loop through the response and print to stdout.
     */
    public void invoke() throws Exception {
        Socket sock = null;
        DataOutputStream os = null;
        DataInputStream is = null;
        BufferedReader requestFileReader = null;

        try {
            // Read request file
            requestFileReader = new BufferedReader(new FileReader(requestFileName));

            sock = new Socket( host, port );

            os = new DataOutputStream(sock.getOutputStream());
            is = new DataInputStream(sock.getInputStream());

            // Read the request file line by line and send each line to the
            // server.
            String line;
            while ((line = requestFileReader.readLine()) != null) {
                // Every line is sent ending in "\n", whatever its original line ending. writeBytes
                // keeps only the low byte of each char.
                os.writeBytes(line);
                os.writeBytes("\n");
                System.out.println(line);
            }

            // Read the response line by line and print each line on stdout.
            while ((line = is.readLine()) != null) {
                System.out.println(line);
            }
        } finally {
            // Streams are closed before the socket. An exception from one close skips the closes
            // after it.
            if (requestFileReader!= null)
                requestFileReader.close();
            if (os != null)
                os.close();
            if (is != null)
                is.close();
            if (sock != null)
                sock.close();
        }
    }
}

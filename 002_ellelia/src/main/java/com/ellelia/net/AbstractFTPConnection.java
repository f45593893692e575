package com.ellelia.net;

import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

/** 
 * An abstract FTP connection.  
 * A new implementation for an FTP protocol should extend this. 
 */
public abstract class AbstractFTPConnection
{
    /**
     * Platform line separator, appended after each listing entry that sendCommand echoes for "ls".
     */
    protected static final String NL_ENDL = System.getProperty("line.separator");
    protected FTPEcho _echo;
    /**
     * When set, every connection built afterwards gets its own echo from this factory. Connections
     * already built keep the echo they got.
     */
    public static FTPEchoFactory defaultEcho = null;

    /** host to connect to */
    protected String _host;
    /** port the host is listening to */
    protected int _port;
    /** used to authenticate the user */
    protected String _username;
    /** used to authenticate the user */
    protected String _password;

    protected InetAddressProvider _iaProv;
    /**
     * Held in milliseconds. getTimeout and setTimeout work in seconds, so setTimeout(30) stores
     * 30000.
     */
    protected int soTimeout = (int)TelnetConnection.defaultTimeout;
    private static final String NL_PWD = "pwd";
    private static final String NL_CD = "cd";
    private static final String NL_LS = "ls";
    private static final String NL_MKDIR = "mkdir";
    private static final String NL_RMDIR = "rmdir";
    private static final String NL_RM = "rm";
    private static final String NL_PUT = "put";
    private static final String NL_GET = "get";
    /**
     * The names sendCommand dispatches on. Matching uses equals, so it is exact and
     * case-sensitive.
     */
    public static String[] supportedCommands = {NL_PWD, NL_LS, NL_CD, NL_MKDIR, NL_RMDIR, NL_RM, NL_PUT, NL_GET};

    /**
     * Create the FTP connection object.  
     * This does not connect to the host but just sets up some of the data structures.
     */
    public AbstractFTPConnection(String host, int port, String username, String password, InetAddressProvider iaProv)
    {
        _host = host;
        _port = port;
        _username = username;
        _password = password;
        _iaProv = iaProv;
        // The echo is fixed here, so defaultEcho must be set before the connection is constructed.
        if (defaultEcho == null)
            _echo = null;
        else
            _echo = defaultEcho.getFTPEcho(this);
    }

    public void setEcho(FTPEcho echo)
    {
        _echo = echo;
    }

    public FTPEcho getEcho()
    {
        return _echo;
    }

    public void setUser(String user)
    {
        _username = user;
    }

    public String getUsername()
    {
        return _username;
    }

    public void setPassword(String password)
    {
        _password = password;
    }

    public String getPassword()
    {
        return _password;
    }

    public String getHost()
    {
        return _host;
    }

    public void setHost(String host)
    {
        _host = host;
    }

    public int getPort()
    {
        return _port;
    }

    public void setPort(int port)
    {
        _port = port;
    }

    public int getTimeout()
    {
        // Integer division truncates, e.g. 1500 ms reads back as 1 second.
        return soTimeout / 1000;
    }

    public void setTimeout(int to)
    {
        soTimeout = to * 1000;
    }

    /**
     * Implemented by the underlying protocol.
     * The host to connect to, the username and password will already be
     * set on this object before this method is called.
     */
    public abstract void connect() throws Exception;

    public abstract void disconnect() throws Exception;

    public abstract String pwd() throws Exception;

    public abstract Vector<?> list(String path) throws Exception;

    public abstract boolean mkdir(String dirName) throws Exception;

    public abstract boolean rmdir(String dirName) throws Exception;

    public abstract boolean chdir(String dirName) throws Exception;

    public abstract boolean put(InputStream in, String fileName) throws Exception;

    public abstract boolean get(String remoteFile, String localFile) throws Exception;

    public abstract boolean rm(String fileName) throws Exception;

    /**
     * Execute an FTP command.
     * <br>Supported Commands:<br>
     *  pwd, ls, cd, mkdir, rmdir, rm, put, get
     * @param cmd The command to run.
     * @param arg The argument to use.
     * @param localPath The local path.
     * @return True if the command passed and false if it failed.
     */
    public boolean sendCommand(String cmd, String arg, String localPath) throws Exception
    {
        // A null command is logged and reported as failure. An unrecognised command throws
        // instead.
        if (cmd == null)
        {
            AppLogger.firewall("command cannot be null");
            return false;
        }
        if (NL_PWD.equals(cmd))
        {
            String result = pwd();
            // pwd counts as success only when it yields a non-empty directory.
            if (result != null && result.length() > 0)
                return true;
            return false;
        }
        if (NL_CD.equals(cmd))
        {
            return chdir(arg);
        }
        else if (NL_LS.equals(cmd))
        {
            // The listing is only echoed, one entry per line, when an echo is set. Either way the
            // command reports success.
            Vector<?> v = list(arg);
            if (_echo != null)
            {
                for (Object o : v)
                {
                    _echo.output(o.toString() + NL_ENDL);
                }
                return true;
            }
            return true;
        }
        else if (NL_MKDIR.equals(cmd))
        {
            return mkdir(arg);
        }
        else if (NL_RMDIR.equals(cmd))
        {
            return rmdir(arg);
        }
        else if (NL_RM.equals(cmd))
        {
            return rm(arg);
        }
        else if (NL_PUT.equals(cmd))
        {
            // The file named by arg under localPath is uploaded under the same name arg.
            File f = new File(localPath, arg);
            if (f.canRead())
            {
                InputStream in = new FileInputStream(f);
                // The stream is closed in the finally block even when put throws.
                try
                {
                    return this.put(in, arg);
                }
                finally
                {
                    in.close();
                }
            }
            else
                throw new Exception(NetConstants.get("ftp.unable.to.upload.file") + f.toString());
        }
        else if (NL_GET.equals(cmd))
        {
            // For get, localPath is passed as the local destination.
            return this.get(arg, localPath);
        }
        else
        {
            // The unknown command name fills the single placeholder of the message.
            String[] args = new String[1];
            args[0] = cmd;
            throw new Exception(NetConstants.get("ftp.unknown.command.compound", args));
        }
    }
}

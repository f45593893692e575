package com.ellelia.net;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * {@link SFTPAdapter} is responsible for implementing simple SFTP commands. It
 * is a wrapper for JSch library. It implements only very basic SFTP commands
 * and as such is not meant to be a complete SFTP client implementation.
 * 
 */
public class SFTPAdapter extends AbstractFTPConnection {

    /**
     * Sftp default port.
     */
    public static final int SFTP_PORT = 22;

    private static final String NL_SFTP = "sftp"; //$NON-NLS-1$
    private static final String NL_YES = " yes"; //$NON-NLS-1$
    private static final String NL_NO = " no"; //$NON-NLS-1$
    /** Start of JSch's question whether to take a host key that differs from the recorded one */
    private static final String NL_HOST_KEY_CHANGED = "WARNING: REMOTE HOST IDENTIFICATION HAS CHANGED"; //$NON-NLS-1$
    /** The file, as ssh keeps it, in which the hosts' keys are checked and first-seen keys recorded */
    private static final String NL_KNOWN_HOSTS = "~/.ssh/known_hosts"; //$NON-NLS-1$

    private static final String NL_NO_CONNECTION = NetConstants
            .get("no.sftp.connection"); //$NON-NLS-1$
    private static final String NL_PWD = "PWD"; //$NON-NLS-1$
    private static final String NL_MKDIR = "MKDIR "; //$NON-NLS-1$
    private static final String NL_RMD = "RMD "; //$NON-NLS-1$
    private static final String NL_CWD = "CWD "; //$NON-NLS-1$
    private static final String NL_NLST = "NLST "; //$NON-NLS-1$
    private static final String NL_GET = "GET "; //$NON-NLS-1$
    private static final String NL_DELE = "DELE "; //$NON-NLS-1$
    private static final String NL_PUT = "PUT "; //$NON-NLS-1$

    private JSch _jsch = new JSch();
    private Session _session;
    private ChannelSftp _sftpChannel;

    /**
     * Creates the SFTPAdapter with basic connection data
     * 
     * @param host
     *            destination host
     * @param port
     *            destination port
     * @param username
     *            agent's login name
     * @param password
     *            agent's password
     */
    public SFTPAdapter(String host, int port, String username, String password) {
        super(host, port, username, password, null);
    }

    private UserInfo createUserInfo() {
        return new UserInfo() {
            public String getPassphrase() {
                return null;
            }

            public String getPassword() {
                return SFTPAdapter.this._password;
            }

            public boolean promptPassphrase(String message) {
                SFTPAdapter.this._echo.output(message + NL_ENDL);
                return false;
            }

            public boolean promptPassword(String message) {
                SFTPAdapter.this._echo.output(message);
                if (SFTPAdapter.this._password != null) {
                    for (int i = 0; i < SFTPAdapter.this._password.length(); i++) {
                        SFTPAdapter.this._echo.output("*");
                    }
                    SFTPAdapter.this._echo.output(NL_ENDL);
                    return true;
                }
                return true;
            }

            public boolean promptYesNo(String message) {
                // An unknown host's key is taken and recorded; a changed key is refused
                boolean yes = !message.startsWith(NL_HOST_KEY_CHANGED);
                SFTPAdapter.this._echo.output(message + (yes ? NL_YES : NL_NO) + NL_ENDL);
                return yes;
            }

            public void showMessage(String message) {
                SFTPAdapter.this._echo.output(message + NL_ENDL);
            }
        };
    }


    /**
     * Prints the working directory
     * 
     * @return working directory
     * @throws SFTPAdapterException
     *             when SFTP session is not connected or when another SFTP
     *             error occurs
     */
    @Override
    public String pwd() throws SFTPAdapterException {
        String ret = null;
        if (_sftpChannel != null) {
            try {
                _echo.output(NL_PWD + NL_ENDL);
                ret = _sftpChannel.pwd();
                _echo.output(ret + NL_ENDL);
            } catch (SftpException e) {
                throw new SFTPAdapterException(e);
            }
        } else {
            throw new SFTPAdapterException(NL_NO_CONNECTION);
        }
        return ret;
    }

    /**
     * Creates directory
     * 
     * @param dirName
     *            name of the directory
     * @return <code>true</code> if directory has been created
     * @throws SFTPAdapterException
     *             when SFTP session is not connected or when another SFTP
     *             error occurs
     */
    @Override
    public boolean mkdir(String dirName) throws SFTPAdapterException {
        if (_sftpChannel != null) {
            try {
                _echo.output(NL_MKDIR + dirName + NL_ENDL);
                _sftpChannel.mkdir(dirName);
                return true;
            } catch (SftpException e) {
                throw new SFTPAdapterException(e);
            }
        } else {
            throw new SFTPAdapterException(NL_NO_CONNECTION);
        }
    }

    /**
     * Remove directory
     * 
     * @param dirName
     *            name of the directory
     * @return <code>true</code> if directory has been removed
     * @throws SFTPAdapterException
     *             when SFTP session is not connected or when another SFTP
     *             error occurs
     */
    @Override
    public boolean rmdir(String dirName) throws SFTPAdapterException {
        if (_sftpChannel != null) {
            try {
                _echo.output(NL_RMD + dirName + NL_ENDL);
                _sftpChannel.rmdir(dirName);
                return true;
            } catch (SftpException e) {
                throw new SFTPAdapterException(e);
            }
        } else {
            throw new SFTPAdapterException(NL_NO_CONNECTION);
        }
    }

    /**
     * Changes working directory
     * 
     * @param directory
     *            name of the directory to change to
     * @return <code>true</code> if directory has been changed
     * @throws SFTPAdapterException
     *             when SFTP session is not connected or when another SFTP
     *             error occurs
     */
    @Override
    public boolean chdir(String directory) throws SFTPAdapterException {
        if (_sftpChannel != null) {
            try {
                _echo.output(NL_CWD + directory + NL_ENDL);
                _sftpChannel.cd(directory);
                return true;
            } catch (SftpException e) {
                throw new SFTPAdapterException(e);
            }
        } else {
            throw new SFTPAdapterException(NL_NO_CONNECTION);
        }
    }

    /**
     * List directory or file
     * 
     * @param option
     *            path to list; the current directory is listed when it is
     *            <code>null</code> or empty
     * @return the entries returned by the server
     * @throws SFTPAdapterException
     *             when SFTP session is not connected or when another SFTP
     *             error occurs
     */
    @Override
    public Vector<?> list(String option) throws SFTPAdapterException {
        Vector<?> ret = null;
        if (_sftpChannel != null) {
            try {
                _echo.output(NL_NLST + option + NL_ENDL);
                ret = _sftpChannel.ls((option == null || option.length() <= 0) ? "." : option);
            } catch (SftpException e) {
                throw new SFTPAdapterException(e);
            }
        } else {
            throw new SFTPAdapterException(NL_NO_CONNECTION);
        }
        return ret;
    }

    /**
     * Retrieves a file from the server.
     * 
     * @param srcName
     *            Pathname of the file on the FTP server.
     * @param saveDir
     *            Directory in which to store the local file. The pathname
     *            stored on the server is stored in the local directory with
     *            the same name.
     * @throws Exception
     *             if there is an error.
     */
    @Override
    public boolean get(String srcName, String saveDir)
            throws Exception {
        if (_sftpChannel != null) {
            InputStream dataIn = null;
            FileOutputStream dataOut = null;
            File saveFile = new File(saveDir, new File(srcName).getName());
            try {
                _echo.output(NL_GET + srcName + NL_ENDL);
                dataOut = new FileOutputStream(saveFile);
                dataIn = _sftpChannel.get(srcName);
                int c;
                while ((c = dataIn.read()) != -1)
                    dataOut.write((byte) c);
                return true;
            } catch (SftpException e) {
                throw new SFTPAdapterException(e);
            } finally {
                if (dataIn != null)
                    dataIn.close();
                if (dataOut != null)
                    dataOut.close();
            }
        } else {
            throw new SFTPAdapterException(NL_NO_CONNECTION);
        }
    }

    /**
     * Deletes a file from the server.
     * 
     * @param fileName
     *            Pathname of the file on the FTP server.
     * @throws SFTPAdapterException
     *             when SFTP session is not connected or when another SFTP
     *             error occurs
     */
    @Override
    public boolean rm(String fileName) throws SFTPAdapterException {
        if (_sftpChannel != null) {
            try {
                _echo.output(NL_DELE + fileName + NL_ENDL);
                _sftpChannel.rm(fileName);
                return true;
            } catch (SftpException e) {
                throw new SFTPAdapterException(e);
            }
        } else {
            throw new SFTPAdapterException(NL_NO_CONNECTION);
        }
    }

    /**
     * Stores a file on the server.
     * 
     * @param is
     *            An input stream containing the data to be stored.
     * @param fileName
     *            The name that the file is to have on the server.
     * @return <code>true</code> on success
     * @throws SFTPAdapterException
     *             when SFTP session is not connected or when another SFTP
     *             error occurs
     */
    @Override
    public boolean put(InputStream is, String fileName)
            throws SFTPAdapterException {
        if (_sftpChannel != null) {
            try {
                _echo.output(NL_PUT + fileName + NL_ENDL);
                _sftpChannel.put(is, fileName);
                return true;
            } catch (SftpException e) {
                throw new SFTPAdapterException(e);
            }
        } else {
            throw new SFTPAdapterException(NL_NO_CONNECTION);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.net.AbstractFTPConnection#connect()
     */
    @Override
    public void connect() throws Exception {
        if (_echo != null) {
            _echo.connect(_host);
        }
        if (getPort() < 1) {
            setPort(SFTP_PORT);
        }
        try {
            _jsch.setKnownHosts(NL_KNOWN_HOSTS);
            _session = _jsch.getSession(_username, getHost());
            _session.setUserInfo(createUserInfo());
            _session.setPort(getPort());
            _session.setTimeout(soTimeout);
            _session.connect();
            Channel channel = _session.openChannel(NL_SFTP);
            channel.connect();
            _sftpChannel = (ChannelSftp) channel;
        } catch (JSchException e) {
            throw new SFTPAdapterException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.net.AbstractFTPConnection#disconnect()
     */
    @Override
    public void disconnect() throws Exception {
        if (_echo != null) {
            _echo.disconnect();
        }
        if (_sftpChannel != null) {
            _sftpChannel.disconnect();
            _sftpChannel = null;
        }
        if (_session != null) {
            _session.disconnect();
            _session = null;
        }
    }

}

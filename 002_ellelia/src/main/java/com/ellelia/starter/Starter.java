/*
 * Client for a remote starter service that syncs files and starts, checks and stops a server
 * process on one host. Each public operation wraps a request/response exchange in an Operation and
 * hands it to execRemoteOperation, which opens a fresh socket to host and tcpPort for that
 * exchange alone. The exchanges record what they learn in shared fields (out-of-sync files,
 * process state, server port, details text), which the getters and running() then report.
 * Subclasses supply how the server is started and how a freshly started instance is verified.
 */
package com.ellelia.starter;

import com.ellelia.simulator.InstanceInfo;
import com.ellelia.starter.message.InvalidResponseException;
import com.ellelia.starter.message.RequestCleanBackup;
import com.ellelia.starter.message.RequestConstructionException;
import com.ellelia.starter.message.RequestFile;
import com.ellelia.starter.message.RequestProcessStatus;
import com.ellelia.starter.message.RequestReverse;
import com.ellelia.starter.message.RequestStart;
import com.ellelia.starter.message.RequestStop;
import com.ellelia.starter.message.RequestSynchronize;
import com.ellelia.starter.message.ResponseStatus;
import com.ellelia.starter.message.ResponseSynchronize;
import com.ellelia.starter.view.StarterView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Server process starter.
 */
public abstract class Starter {
    /**
     * Returned by both isInSync() and getProcessState() while nothing is known yet.
     */
    public static final int STATUS_UNKNOWN = -1;
    /**
     * IN_SYNC and RUNNING share the value 1, and OUTOF_SYNC and NOT_RUNNING share 0, so a result
     * only means something alongside the method that returned it.
     */
    public static final int OUTOF_SYNC = 0;
    public static final int IN_SYNC = 1;
    public static final int RUNNING = 1;
    public static final int NOT_RUNNING = 0;

    protected String host;

    protected int tcpPort;

    /**
     * Names sent in each synchronization check; stays null until setFilesToSync is called.
     */
    protected Vector filesToSync;

    /**
     * Null means unknown: the list has not been fetched, or resetSynchronization cleared it.
     */
    protected Vector outOfSyncFiles;

    /**
     * In the shown code this is only ever reset to -1, by a failed status check or a successful
     * stop.
     */
    protected int serverPID = -1;

    protected int serverPort = -1;

    protected Vector listeners = new Vector();

    protected String processType;
    
    protected int processState = STATUS_UNKNOWN;

    protected boolean allowsSynchronization = false;
    
    /**
     * Last details text from the remote side: a port number, or the message from a failed request.
     */
    protected String processDetails;
    
    protected boolean stateChecked = false;
    
    public Starter(String host, int tcpPort) {
        this.host = host;
        this.tcpPort = tcpPort;
    }

    public void setFilesToSync(Vector filesToSync) {
        this.filesToSync = filesToSync;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return tcpPort;
    }    
    
    public boolean getAllowsSynchronization() {
        return allowsSynchronization;
    }

    public int getServerPID() {
        return serverPID;
    }
    
    public int getServerPort() {
        return serverPort;
    }
    
    /**
     * Builds a new view on every call, so two calls give two views of the same starter.
     */
    public StarterView getView(Vector filesToSync) {
        return new StarterView(this, filesToSync);
    }    

    public void addListener(StarterListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(StarterListener listener) {
        this.listeners.removeElement(listener);
    }

    public void removeAllListeners() {
        this.listeners.removeAllElements();
    }

    public Vector getOutOfSyncFiles() {
        return outOfSyncFiles;
    }

    public void resetSynchronization() {
        outOfSyncFiles = null;
    }
    
    public void resetProcessState() {
        processState = STATUS_UNKNOWN;
    }

    public boolean stateChecked() {
        return stateChecked;
    }
    
    /**
     * A null list gives STATUS_UNKNOWN and an empty list gives IN_SYNC; one stale file, for
     * example, gives OUTOF_SYNC.
     */
    public int isInSync() {
        if(outOfSyncFiles != null) {
            if (outOfSyncFiles.size() == 0) {
                return IN_SYNC;
            } else {
                return OUTOF_SYNC;
            }
        } else {
            return STATUS_UNKNOWN;
        }
    }
    
    public int getProcessState() {
        return processState;
    }
    
    /**
     * stateChecked is set only after the exchange returns; a failed connection or bad response
     * throws first and leaves it as it was.
     */
    public void checkSynchronization() throws StarterException {
        Operation o = new Operation() {
            public void exec(InputStream in, OutputStream out)
                    throws RequestConstructionException,
                           InvalidResponseException, IOException {
                RequestSynchronize reqSync = new RequestSynchronize();
                reqSync.setFilenames(filesToSync);
                reqSync.construct();
                reqSync.writeTo(out);

                ResponseSynchronize respSync = new ResponseSynchronize();
                respSync.readFrom(in);
                respSync.process();

                // Empties the old Vector in place before replacing it, so a caller still holding
                // the list from getOutOfSyncFiles sees it go empty.
                if(outOfSyncFiles != null) {
                    outOfSyncFiles.removeAllElements();
                }

                outOfSyncFiles = respSync.getFilesToSynchronize();
                allowsSynchronization = respSync.getAllowsSynchronization();
            }
        };
        execRemoteOperation(o);
        stateChecked = true;
    }

    /**
     * Needs outOfSyncFiles already fetched by checkSynchronization, because the loop below reads
     * its size.
     */
    public void synchronize(final boolean makeBackup) throws StarterException {
        // The backup area is cleaned before any file is sent; if the remote side reports failure,
        // the IOException becomes a StarterException and no file is transferred.
        if (makeBackup) {
            Operation o = new Operation() {
                public void exec(InputStream in, OutputStream out)
                        throws RequestConstructionException,
                               InvalidResponseException, IOException {
                    RequestCleanBackup reqClean = new RequestCleanBackup();
                    reqClean.construct();
                    reqClean.writeTo(out);

                    ResponseStatus respClean = new ResponseStatus();
                    respClean.readFrom(in);
                    respClean.process();

                    if(!respClean.isSuccess()) {
                        processDetails = respClean.getDetails();
                        throw new IOException(processDetails);
                    }
                }};
            execRemoteOperation(o);
        }

        // Sends each file over its own connection, in list order.
        for(int i = 0; i < outOfSyncFiles.size(); i++) {
            final String filename = outOfSyncFiles.elementAt(i).toString();
            // One-based so the last file reports 100; with three files the steps report 33, 66 and
            // 100.
            final int step = (i + 1);
            Operation o = new Operation() {
                public void exec(InputStream in, OutputStream out)
                        throws RequestConstructionException,
                               InvalidResponseException, IOException {
                    RequestFile reqFile = new RequestFile();
                    try {
                        reqFile.setFile(filename);
                        reqFile.setBackup(makeBackup);
                        reqFile.construct();
                        reqFile.writeTo(out);
                    } finally {
                        reqFile.close();
                    }

                    ResponseStatus respFile = new ResponseStatus();
                    respFile.readFrom(in);
                    respFile.process();

                    // A failed transfer only records its details; the loop still goes on to the
                    // next file.
                    if(!respFile.isSuccess()) {
                        processDetails = respFile.getDetails();
                    }

                    // An interrupted thread skips the progress callbacks for this file, but the
                    // loop does not stop.
                    if(Thread.currentThread().isInterrupted()) {
                        return;
                    }

                    Enumeration enumr = listeners.elements();
                    while (enumr.hasMoreElements()) {
                        StarterListener listener
                            = (StarterListener)enumr.nextElement();
                        listener.syncProgress(100 * step / outOfSyncFiles.size(),
                                              filename);
                    }
                }};
            execRemoteOperation(o);
        }
        // Fetches the list again so outOfSyncFiles reflects the files that still differ after the
        // transfer.
        checkSynchronization();
    }

    public void reverse() throws StarterException {
        Operation o = new Operation() {
            public void exec(InputStream in, OutputStream out)
                    throws RequestConstructionException,
                           InvalidResponseException, IOException {
                RequestReverse request = new RequestReverse();
                request.construct();
                request.writeTo(out);

                ResponseStatus response = new ResponseStatus();
                response.readFrom(in);
                // The response is read but its success is not checked; checkSynchronization below
                // refreshes the file state either way.
                response.process();
           }
        };
        execRemoteOperation(o);
        checkSynchronization();
    }
    
    public void checkServerProcessState() throws StarterException {
        Operation o = new Operation() {
            public void exec(InputStream in, OutputStream out)
                    throws RequestConstructionException,
                           InvalidResponseException, IOException {
                RequestProcessStatus request = new RequestProcessStatus();
                request.construct();
                request.writeTo(out);

                ResponseStatus response = new ResponseStatus();
                response.readFrom(in);
                response.process();

                if(response.isSuccess()) {
                    // On success the details text is taken as the server port; if it is not a
                    // number, serverPort keeps its earlier value.
                    processState = RUNNING;
                    processDetails = response.getDetails();

                    try {
                        serverPort = Integer.parseInt(processDetails);
                    } catch(NumberFormatException nfe) {
                        // details are not a port number
                    }
                } else {
                    // On failure serverPort is left alone, but running() still returns false
                    // because the state is NOT_RUNNING.
                    serverPID = -1;
                    processState = NOT_RUNNING;
                }
            }
        };
        execRemoteOperation(o);
    }

    public abstract void startServerProcess() throws StarterException;

    protected abstract boolean verifyServer(InstanceInfo info);

    protected void startServerProcess(final String procArgs) throws StarterException {
        Operation o = new Operation() {
            public void exec(InputStream in, OutputStream out)
                    throws RequestConstructionException,
                           InvalidResponseException, IOException {
                // Cleared only once the connection is open, so a failed connect leaves the earlier
                // state, while a failed start leaves NOT_RUNNING and port -1.
                serverPort = -1;
                processState = NOT_RUNNING;

                RequestStart request = new RequestStart();
                request.setProcessArguments(procArgs);
                request.construct();
                request.writeTo(out);

                ResponseStatus response = new ResponseStatus();
                response.readFrom(in);
                response.process();
                
                processDetails = response.getDetails();
                if(response.isSuccess()) {
                    try {
                        serverPort = Integer.parseInt(processDetails);
                        
                        // The port is stored even if verification fails, so running() checks both
                        // the port and the state.
                        if(verifyServer(new InstanceInfo(host, serverPort))) {
                            processState = RUNNING;
                        }
                    } catch(NumberFormatException nfe) {
                        // details are not a port number
                    }
                }
            }
        };
        execRemoteOperation(o);
    }

    public void stopServerProcess() throws StarterException {
        Operation o = new Operation() {
            public void exec(InputStream in, OutputStream out)
                    throws RequestConstructionException,
                           InvalidResponseException, IOException {
                RequestStop request = new RequestStop();
                request.construct();
                request.writeTo(out);

                ResponseStatus response = new ResponseStatus();
                response.readFrom(in);
                response.process();

                if(response.isSuccess()) {
                    // After a successful stop the PID and port are cleared, so running() returns
                    // false.
                    processState = NOT_RUNNING;
                    serverPID = -1;
                    serverPort = -1;
                } else {
                    processDetails = response.getDetails();
                    // A refused stop is taken to mean the process is still up.
                    processState = RUNNING;
                }
            }
        };
        execRemoteOperation(o);
    }

    /**
     * Opens a new socket for each operation and closes it when the exchange ends.
     */
    protected void execRemoteOperation(Operation o) throws StarterException {
        Socket s = null;
        InputStream in = null;
        OutputStream out = null;

        try {
            s = new Socket(host, tcpPort);
            in = s.getInputStream();
            out = s.getOutputStream();

            // exec must write its whole request before it reads the response on the same
            // connection.
            o.exec(in, out);

            // The streams and socket are closed here on success and again in finally; the second
            // close throws nothing that escapes, because finally swallows every exception.
            in.close();
            out.close();
            s.close();
        } catch(RequestConstructionException rce) {
            // Each of the three checked failures keeps only its message when wrapped, so the
            // original exception type is lost.
            throw new StarterException(rce.getMessage());
        } catch(InvalidResponseException ire) {
            throw new StarterException(ire.getMessage());
        } catch(IOException ioe) {
            throw new StarterException(ioe.getMessage());
        } finally {
            // Each close has its own try so one failing close does not skip the others.
            try {
                if(in != null) {
                    in.close();
                }
            } catch(Exception e) {
            }
            try {
                if(out != null) {
                    out.close();
                }
            } catch(Exception e) {
            }
            try {
                if(s != null) {
                    s.close();
                }
            } catch(Exception e) {
            }
        }
    }

    /**
     * A positive port and RUNNING must both hold; a successful status check whose details are not
     * a number can report RUNNING while the port stays -1.
     */
    public boolean running() {
        return getServerPort() > 0 && getProcessState() == RUNNING;
    }
}

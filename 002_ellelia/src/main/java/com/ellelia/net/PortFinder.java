/*
 * Finds a free local TCP port by trying to bind a server socket on each candidate, counting up
 * from a default. The port found replaces the default, so getPortToUse returns it and the next
 * search starts there.
 */
package com.ellelia.net;

import java.io.IOException;
import java.net.ServerSocket;

public class PortFinder {

    private int defaultPort;

    public PortFinder(int defaultPort) {
        this.defaultPort = defaultPort;
    }

    public int findOpenPort() {
        int port = defaultPort;
        boolean foundOpenPort = false;
        // Tries one port at a time; with default 8080 and 8080 and 8081 taken, the result is 8082.
        while (!foundOpenPort && !isMaximumPort(port)) {
            foundOpenPort = isFree(port);
            if (!foundOpenPort) {
                port++;
            }
        }
        if (!isMaximumPort(port)) {
            defaultPort = port;
        } else {
            Logger.getLogger().warn(
                    "Could not find open port! Default port was: " //$NON-NLS-1$
                            + defaultPort);
            // When every port up to the limit is taken, 0 is stored and returned.
            defaultPort = 0;
        }
        return defaultPort;
    }

    public static boolean isFree(int port) {
        boolean result = true;
        ServerSocket ssocket = null;
        try {
            // try to create server socket on given port
            ssocket = new ServerSocket(port);
        } catch (IOException ex) { // if creation failed, port is already
            // occupied
            result = false;
        } finally {
            if (ssocket != null) {
                try {
                    ssocket.close();
                } catch (IOException e) {
                    Logger.getLogger().warnTrace(e);
                }
            }
        }
        return result;
    }

    private boolean isMaximumPort(int port) {
        final int MAX_PORT_RANGE = 1000;
        final int MAX_PORT_VALUE = 65535;
        // The limit is the default plus 1000, capped at 65535; with default 65000 the last port
        // tried is 65535.
        if (port > Math.min(defaultPort + MAX_PORT_RANGE, MAX_PORT_VALUE)) {
            return true;
        }
        return false;
    }

    public int getPortToUse() {
        return defaultPort;
    }
}

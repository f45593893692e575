package com.ellelia.starter;

import com.ellelia.starter.message.InvalidResponseException;
import com.ellelia.starter.message.RequestConstructionException;
import com.ellelia.starter.message.RequestLocate;
import com.ellelia.starter.message.ResponseLocate;
import com.ellelia.starter.view.StarterViewResources;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Responsible for sending multicast messages to COM services to
 * find out what COM's can be located on the LAN. Run in two
 * worker threads. Spawns listeners for reponses from
 * available COM's.
 */
public abstract class StarterLocator {
	
	/**
	 * Locate requests are sent to this multicast group once on each port in udpPorts.
	 */
	public static final String defaultMulticastGroup = "227.21.22.23";
	/**
	 * The transmitter sends the same locate datagram to each of these ports in order. udpPort
	 * holds the last one sent to.
	 */
	public static final int[] udpPorts = { 6767, 7767, 8767, 9767, 10767, 11767 };
	public static final int MIN_LOWER_PORT = 1025;
	public static final int MAX_UPPER_PORT = 65535;
	public static final int DEFAULT_LOWER_PORT = 6769;
	public static final int DEFAULT_UPPER_PORT = 65535;
	public static final int DEFAULT_PORT_STEP = 1;
	
	protected boolean adaptivePortAlloc = true;
	protected boolean autoPortSelect = true;
	protected int udpPort = udpPorts[0];
	protected int lowerServerPort = DEFAULT_LOWER_PORT;
	protected int upperServerPort = DEFAULT_UPPER_PORT;
	protected int serverPortStep = DEFAULT_PORT_STEP;
	/**
	 * setServerPorts does not move serverPort into a new range. Only setServerPort and the bind
	 * search in locateStarters change it.
	 */
	protected int serverPort = lowerServerPort;
	protected MulticastSocket ms;
	protected ServerSocket ss;
	protected InetAddress group;
	protected Thread tRes;
	protected Vector listeners = new Vector();
	protected Vector starters = new Vector();
	protected Vector syncFiles;
	protected StarterFactory starterFactory;
	
	public StarterLocator(StarterFactory starterFactory) {
		this.starterFactory = starterFactory;
	}
	
	/**
	 * Stops the locating process prematurely
	 */
	public void interrupt() {
		// tRes is assigned only in locateStarters, so this needs a prior call to locateStarters.
		tRes.interrupt();
	}
	
	/**
	* Returns true if adaptive port allocation is used, otherwise returns false
	*/
	public boolean getAdaptivePortAlloc() {
		return adaptivePortAlloc;
	}
	
	/**
	 * Sets adaptive port allocation on or off
	 * 
	 * @param state If true, then adaptive port allocation will be used
	 */
	public void setAdaptivePortAlloc(boolean state) {
		adaptivePortAlloc = state;
	}
	
	/**
	 * Returns true if tcp/ip port for starter/simulator communication will be selected automatically
	 */
	public boolean getAutoPortSelect() {
		return autoPortSelect;
	}
	
	/**
	 * Sets automatic tcp/ip port selection on or off
	 * 
	 * @param state If true, than port for starter/simulator communication will be selected automatically
	 */
	public void setAutoPortSelect(boolean state) {
		autoPortSelect = state;
	}
	
	/**
	 * Sets the range within which the server port will be used or reverse connection port is auto-select mode is true.
	 * 
	 * @param lower_port Lower server port
	 * @param upper_port Upper server port
	 * @param step Incrementation step.
	 * @throws StarterLocatorException
	 *   
	 */
	public void setServerPorts(int lower_port, int upper_port, int step) 
		throws StarterLocatorException {
		final String NL_ERR_WRONG_PORT = "Server port should be > " +
			String.valueOf(MIN_LOWER_PORT) + " and < " + String.valueOf(MAX_UPPER_PORT) + ".";
		// Both bounds are inclusive: 1025 and 65535 pass this check.
		if (lower_port < MIN_LOWER_PORT || lower_port > MAX_UPPER_PORT)
			throw new StarterLocatorException(NL_ERR_WRONG_PORT);
		if (upper_port < MIN_LOWER_PORT || upper_port > MAX_UPPER_PORT)
			throw new StarterLocatorException(NL_ERR_WRONG_PORT);
		if (lower_port > upper_port)
			throw new StarterLocatorException("Lower port is greater than Upper: " + String.valueOf(lower_port) +
				">" + String.valueOf(upper_port));
		// A step of at least 1 makes the bind search in locateStarters always advance.
		if (step < 1)
			throw new StarterLocatorException("Port selection step should be >= 1");
		lowerServerPort = lower_port;
		upperServerPort = upper_port;
		serverPortStep = step;
	}
	
	/**
	 * Returns lower server port
	 */
	public int getLowerServerPort() {
		return lowerServerPort;
	}
	
	/**
	 * Returns upper server port
	 */
	public int getUpperServerPort() {
		return upperServerPort;
	}
	
	/**
	 * Returns server port increment step
	 */
	public int getServerPortStep() {
		return serverPortStep;
	}
	
	/**
	 *  Returns a value of the reverse connection server port
	 */
	public int getServerPort() {
		return serverPort;
	}
	
	/**
	 * Sets the reverse connection server port value. 
	 * If the port value is out of range of > 1024 and < 65536 a StarterLocatorException is thrown.
	 */
	public void setServerPort(int port) 
		throws StarterLocatorException {
		if (port < MIN_LOWER_PORT || port > MAX_UPPER_PORT) {
			final String NL_ERR_WRONG_PORT = "Server port should be > " +
				String.valueOf(MIN_LOWER_PORT) + " and < " + 
				String.valueOf(MAX_UPPER_PORT) + ".";
			throw new StarterLocatorException(NL_ERR_WRONG_PORT);
		}
		serverPort = port;
	}
	
	/**
	 * Returns a list of Starters
	 */
	public Vector getStarters() {
		return starters;
	}
	
	/**
	 * Adds a listener for locating events
	 * 
	 * @param listener Listener for locating events
	 * 
	 * @see StarterLocatorListener
	 */
	public void addListener(StarterLocatorListener listener) {
		listeners.addElement(listener);
	}
	
	/**
	 * Removes a listener for locating events
	 */
	public boolean removeListener(StarterLocatorListener listener) {
		return listeners.remove(listener);
	}
	
	/**
	 * Removes all listeners
	 */
	public void removeAllListenres() {
		listeners.removeAllElements();
	}
	
	/**
	 * Sets a file synchronization list.
	 */
	public void setSyncFiles(Vector syncFiles) {
		this.syncFiles = syncFiles;
	}
	
	/**
	 * Returns a file synchronization list
	 */
	public Vector getSyncFiles() {
		return syncFiles;
	}
	
	/**
	 * This mode identifies the GUI that is communicating with the Starter.
	 */
	protected abstract String getAppMode();
	
	/**
	 * Checks whether all found starters are synchronized and their server processes are 
	 * in the correct state.
	 * 
	 * @param checkSynchronization Determines whether to actually perform synchronization
	 *                             check, or just to check server process state.
	 */
	public void checkStarters(boolean checkSynchronization)
		throws StarterException {

		// Process each found starter
		Iterator iter = starters.iterator();
		while (iter.hasNext()) {
			Starter starter = (Starter)iter.next();

			// Check synchronization, if necessary.
			if (checkSynchronization) {
				starter.checkSynchronization();
			}

			// Check server process state
			starter.checkServerProcessState();
		}
	}

	/**
	 *  Sends out a locate request and tries to listen for all
	 * responses.
	 * 
	 * @param timeoutMs Socket timeout in milliseconds
	 */
	public void locateStarters(int timeoutMs) throws StarterLocatorException {
		// The multicast socket is created and the server port bound before either thread starts.
		// The request carries the bound port.
		boolean serverSocketBound = false;
		
		try {
			group = InetAddress.getByName(defaultMulticastGroup);
			ms = new MulticastSocket();
			// The timeout also bounds the caller's wait for the receiver thread below.
			ms.setSoTimeout(timeoutMs);
		} catch (Exception e) {
			throw new StarterLocatorException("Failed to create a " +
				"MulticastSocket: " + e.getMessage());
		}
		
		// The search starts at the current serverPort, not lowerServerPort, and keeps the port
		// found for later calls. It gives up once the next port would reach upperServerPort. With
		// 6769..6772 and step 1, it tries 6769, 6770 and 6771, but never 6772.
		while (!serverSocketBound) {
			try {
				ss = new ServerSocket(serverPort);
				// A 300 ms accept timeout lets the receiver loop check for interruption between
				// connections.
				ss.setSoTimeout(300);
				serverSocketBound = true;
				StarterLog.log(StarterViewResources.getString("listening.on.port", new Object[] {String.valueOf(serverPort)}));
			} catch (Exception e) {
				if ((serverPort + serverPortStep) < upperServerPort)
					serverPort = serverPort + serverPortStep;
				else
					throw new StarterLocatorException("Failed to create a " +
						"ServerSocket, tried from " + String.valueOf(lowerServerPort) + " to " +
						String.valueOf(upperServerPort) + " with step " + String.valueOf(serverPortStep));
			}
		}

		// Each responding starter connects back to ss and sends one ResponseLocate per connection.
		final int readTimeoutMs = timeoutMs;
		Runnable resReceiver = new Runnable() {
			public void run() {
				Socket s = null;
				InputStream in = null;
				try {
					while (true) {
						if (Thread.currentThread().isInterrupted())
							break;
						try {
							s = ss.accept();
						} catch (SocketTimeoutException ste) {
							// A timeout only means no starter connected yet, so the loop goes back
							// to the interrupt check.
							continue;
						}
						
						ResponseLocate res = new ResponseLocate();                        
						in = s.getInputStream();
						s.setSoTimeout(readTimeoutMs);
						res.readFrom(in);
						
						try {
							res.process();
							Starter st = starterFactory.createStarter(res.getHost(), res.getPort());
							// syncFiles must be set before locating. Each starter gets its own
							// copy of the list.
							st.setFilesToSync(new Vector(syncFiles));
							starters.addElement(st);
							
							Enumeration enumr = listeners.elements();

							while (enumr.hasMoreElements()) {
								StarterLocatorListener listener = 
									(StarterLocatorListener)enumr.nextElement();
								// Listeners are called on the receiver thread, not the thread that
								// called locateStarters.
								listener.foundStarter(st);
							}
						} catch (InvalidResponseException e) {
						} finally {
							if (s != null) {
								try {
									// The socket is closed in every case, so a rejected response
									// ends that connection and the loop waits for the next one.
									s.close();
								} catch (IOException e) { }
							}
						}
					}
				} catch (IOException ioe) {
					// Any IOException from accept or reading ends the receiver for this run.
					StarterLog.log(ioe);
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (Exception ex) { }
					try {
						if (s != null)
							s.close();
					} catch (Exception ex) { }
					try {
						// ss is closed when the receiver exits, so every locateStarters call binds
						// a new server socket.
						if (ss != null)
							ss.close();
					} catch (Exception ex) { }
				}
			}
		};

		// Sends the request once per UDP port, then closes the multicast socket. Each run creates
		// a new one.
		Runnable reqTransmitter = new Runnable() {
			public void run() {
				try {
					RequestLocate request = 
						new RequestLocate(InetAddress.getLocalHost().getHostName(),
						serverPort, getAppMode());
					request.construct();
					
					for (int i = 0; i < udpPorts.length; i++) {
						udpPort = udpPorts[i];
						DatagramPacket dp = new DatagramPacket(request.getBytes(),
							request.getBytes().length, group, udpPort);
						ms.send(dp);
					}
				} catch (IOException ioe) {
					StarterLog.log(ioe);
				} catch (RequestConstructionException rce) {
					StarterLog.log(rce);
				} finally {
					if (ms != null) {
						try {
							ms.leaveGroup(group);
						} catch (IOException ioe) { }
						ms.close();
					}
				}
			}
		};

		Thread tReq = new Thread(reqTransmitter);
		tRes = new Thread(resReceiver);

		// Cleared before the receiver starts, so the list holds only starters found in this run.
		starters.removeAllElements();
		
		tRes.start();
		tReq.start();

		// Wait up to timeoutMs for tRes to finish, then stop it
		try {
			// The receiver ends only on interrupt or an I/O error, so the caller normally blocks
			// for the whole timeout. After the interrupt, the receiver stops at its next check, up
			// to about 300 ms later.
			tRes.join(timeoutMs);
		} catch (InterruptedException e) {
		} finally {
			tRes.interrupt();
		}
	}
}

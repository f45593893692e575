package webtool.socket;

import com.ellelia.app.App;
import com.ellelia.app.DefaultNamedObjectReference;
import com.ellelia.app.FeatureListener;
import com.ellelia.file.ClassDescriptor;
import com.ellelia.gui.Console;
import com.ellelia.gui.ModalDialog;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.gui.TextResultStream;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.gui.ToolControlListener;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.OutputProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ComboIterator;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectReference;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializedOutputStream;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolConstants;
import webtool.gui.StatusIndicator;
import webtool.stream.BatchContextUser;
import webtool.stream.OutputStreamManager;
import webtool.stream.ResetNeeder;

/**
 * A utility class for logging on a socket.
 */
public class SocketLogger implements StatusIndicator, ResultWindowUser,
		OutputProvider, FeatureListener, RelocatableBranch {

	private static final String STR_LOGGER =
			WebtoolConstants.get("logger");

	private static final String STR_SOCKET_LOGGER =
			WebtoolConstants.get("socket.logger");
	
	private static final String STR_OK =
			WebtoolConstants.get("ok");
	private static final String STR_CANCEL =
			WebtoolConstants.get("cancel");
	private static final String STR_START =
			WebtoolConstants.get("start");
	private static final String STR_STOP =
			WebtoolConstants.get("stop");
	private static final String STR_REMOVE =
			WebtoolConstants.get("remove");
	private static final String STR_CONFIGURE =
			WebtoolConstants.get("configure");
	private static final String STR_ACCEPTED =
			WebtoolConstants.get("accepted");

	private static final String STR_LOGGING_COMPLETE =
			WebtoolConstants.get("logging.complete");
	private static final String STR_PLEASE_SPECIFY_INTEGER =
			WebtoolConstants.get("please.specify.an.integer");

	private static final String NL_ON = "ON ";
	private static final String NL_OFF = "OFF";
	private static final String NL_SOUTH = "South";
	private static final String NL_USAGE_SOCKET_LOGGER_PORT = "Usage:  SocketLogger port";

	/* INDEFINITELY is negative because
	 * zero means "don't receive anything" and one means
	 * "receive exactly one message".
	 */
	public static int INDEFINITELY          = -1;

	private Vector<OutputStream> outputStreams;

	private final List<OutputStream> ltDisabledStreams =
			new Vector<OutputStream>();

	private static int created		= 0;
	private boolean verbose;
	private JLabel indicator		= null;
	private int port;
	private Thread loggingThread	= null;
	private TextResultWindow textWindow = null;
	private String name;
	private String outputName;

	private List<ActionListener> loggerRemovalListeners;
	/**
	 * We use this to notify GUI that a bind exception has occurred.
	 */
	private List<ActionListener> socketErrorActionListeners;

	/**
	 * Serialization version written by writeExternal.
	 */
	private static final int version = 2;

	/*
	 * True if there's unseen problems
	 */
	private boolean hasErrorMessages = false;

	private Vector<DefaultNamedObjectReference> outputReferences;

	private transient Branch parentBranch;

	// /////////////////////////////////////////////////////////
	// Basic Methods
	// /////////////////////////////////////////////////////////
	public SocketLogger() {
		this(STR_LOGGER);
	}

	public SocketLogger(String name) {
		this(name, 5000, false);
	}

	public SocketLogger(String name,
			int port, boolean verbose) {
		this.name = name;
		this.port = port;
		this.verbose = verbose;
		loggerRemovalListeners = new Vector<ActionListener>();
		outputStreams = new Vector<OutputStream>();
		socketErrorActionListeners = new Vector<ActionListener>();
		outputReferences = new Vector<DefaultNamedObjectReference>();
		//add to the feature listener
		App.addAppFeatureListener(this);
	}

	@Override
	public Branch getParentBranch() {
		return parentBranch;
	}

	@Override
	public void setParentBranch(final Branch parent) {
		this.parentBranch = parent;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof SocketLogger == false) {
			return false;
		}
		final SocketLogger other = (SocketLogger) obj;
		// Two loggers are equal when their name, port and verbose flag match, as hashCode uses the
		// name and port.
		if (port == other.port && this.verbose == other.verbose && getName().equals(other.getName())) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return getName().hashCode() ^ port;
	}


	// /////////////////////////////////////////////////////////
	// Output Stream accessors and mutators
	// /////////////////////////////////////////////////////////

	/**
	 * Adds a new output to the list of current outputs.
	 * @param output The new output.
	 * @see #removeOutputStream
	 * @see #createOutput
	 */
	public void addOutputStream(OutputStream output) {
		if (output != null) {
			if (!outputStreams.contains(output)) {
				outputStreams.add(output);
			}
		}
	}

	/**
	 * Adds an output stream at a given position.
	 */
	public void addOutputStream(OutputStream output, int position) {
		if (output != null) {
			if (!outputStreams.contains(output)) {
				// Duplicates are dropped silently. A position larger than the current size makes
				// insertElementAt throw.
				outputStreams.insertElementAt(output, position);
			}
		}
	}

	/**
	 * Removes an output stream from the list of current outputs.
	 * @param output The stream.
	 * @see #addOutputStream
	 * @see #removeOutput
	 */
	public void removeOutputStream(OutputStream output) {
		outputStreams.remove(output);
	}

	public void addOutput(final RelocatableBranch output) {
		if (output instanceof OutputStream) {
			addOutputStream((OutputStream) output);
		} else if (output instanceof DefaultNamedObjectReference) {
			addOutputReference((DefaultNamedObjectReference) output);
		}
	}

	public void addOutput(final RelocatableBranch output, final int index) {
		if (output instanceof OutputStream) {
			addOutputStream((OutputStream) output, index);
		} else if (output instanceof DefaultNamedObjectReference) {
			addOutputReference((DefaultNamedObjectReference) output, index);
		}
	}

	private void addOutputReference(final DefaultNamedObjectReference outputRef) {
		if (outputRef != null) {
			if (!outputReferences.contains(outputRef)) {
				outputReferences.add(outputRef);
			}
		}
	}

	private void addOutputReference(
			final DefaultNamedObjectReference outputRef,
			final int index) {
		if (outputRef != null) {
			if (!outputReferences.contains(outputRef)) {
				outputReferences.insertElementAt(outputRef, index);
			}
		}
	}

	private void removeOutputReference(final DefaultNamedObjectReference outputRef) {
		outputReferences.remove(outputRef);
	}

	public boolean isValidOutput(Object o) {
		return (o instanceof OutputStream);
	}

	public RelocatableBranch createOutput(Object o) {
		Object b = null;

		if (o instanceof SerializedOutputStream) {
			b = (SerializedOutputStream) o;
		} else if (o instanceof NamedObjectReference) {
			final NamedObjectReference ref = (NamedObjectReference) o;
			// A reference is rebuilt by recreating the object it points to and wrapping the result
			// in a new reference.
			final NamedObject namedObject = (NamedObject) createOutput(ref.getNamedObject());
			b = new DefaultNamedObjectReference(namedObject);
		} else {
			try {
				// Any other value is looked up by its string form, under this logger's name. On
				// failure the user is told, the exception is logged, and null is returned.
				b = OutputStreamManager.getOutputStream(o.toString(), name);
			} catch (IOException ioe) {
				AppLogger.showMessage(WebtoolConstants.get("unable.to.add.compound3", o));
				AppLogger.logException(ioe);
			}
		}
		return (RelocatableBranch) b;
	}

	public void removeOutput(final RelocatableBranch b) {
		if (b instanceof OutputStream) {
			removeOutputStream((OutputStream) b);
		} else if (b instanceof DefaultNamedObjectReference) {
			removeOutputReference((DefaultNamedObjectReference) b);
		} else {
			// For anything else, the first stream whose toString, or the first reference whose
			// name, equals the argument's string is removed. Only one entry is removed per call.
			final String s = b.toString();
			for (Iterator<OutputStream> it = outputStreams.iterator(); it.hasNext();) {
				final OutputStream stream = it.next();
				if (stream.toString().equals(s)) {
					it.remove();
					return;
				}
			}
			for (Iterator<DefaultNamedObjectReference> it = outputReferences.iterator(); it
			.hasNext();) {
				final DefaultNamedObjectReference ref = it.next();
				if (ref.getName().equals(s)) {
					it.remove();
					return;
				}
			}
			AppLogger.showMessage(WebtoolConstants.get("unable.to.remove.compound", b));
		}
	}

	public void removeOutputs() {
		outputStreams.clear();
		outputReferences.clear();
	}

	public Iterator<?> getOutputs() {
		return new ComboIterator(
				new Iterator[] {
						outputStreams.iterator(),
						outputReferences.iterator()
		});
	}

	/**
	 * Something whent wrong with socket, notify subscribers
	 */
	private void fireSocketErrorEvents() {
		for (ActionListener l : socketErrorActionListeners) {
			l.actionPerformed(null);
		}
	}

	/**
	 * Adds  listener for notification if something went wrong during socket
	 * communication
	 *
	 * @param l
	 *            listener to be added
	 */
	public void addSocketErrorListener(final ActionListener l) {
		socketErrorActionListeners.add(l);
	}

	public boolean hasOutputs() {
		return getOutputs().hasNext();
	}

	/**
	 * Returns the name of the output.
	 */
	public String getOutputName() {
		return outputName;
	}

	/**
	 * Gets all possible outputs.
	 *
	 * @param currentOutputs Vector of the currently registered outputs.
	 * @return Iterator to obtain possible outputs
	 */
	public Iterator<?> getPossibleOutputs(final Vector<?> currentOutputs) {
		final Vector<ClassDescriptor> filteredOutputs = new Vector<ClassDescriptor>();

		final Iterator<ClassDescriptor> totalPossible = OutputStreamManager.getPossibleOutputs();

		while (totalPossible.hasNext()) {
			final ClassDescriptor possibleOutput = totalPossible.next();

			// check to make sure this output does not already
			// exist in our current list
			String pName = possibleOutput.toString();
			if (!allowDuplicates(pName)) {
				if (currentOutputs != null) {
					for (Object obj : currentOutputs) {
						String t = obj.toString();
						// A candidate is dropped when any current output's string ends with its
						// name. Names accepted by allowDuplicates are never dropped. With a null
						// list, every candidate is returned.
						if (t.endsWith(pName)) {
							// we already have this one, no need to add it
							// it to the filteredOutputs list
							pName = null;
							break;
						}
					}
				} else {
					AppLogger.firewall("currentoutputs should not be null!");
				}
			}
			if (pName != null) {
				filteredOutputs.add(possibleOutput);
			}
		}
		return filteredOutputs.iterator();
	}

	protected boolean allowDuplicates(final String name) {
		if (name.startsWith("Packetize by ")) {
			return true;
		}
		return false;
	}

	/**
	 * Updates the text of the indicator label to whatever's appropriate
	 * for the current state of the logger.
	 */
	protected final void updateIndicator() {
		if (indicator != null) {
			indicator.setText(name + ": " + (isLogging() ? NL_ON : NL_OFF));
		}
	}

	public Object getResultWindowID() {
		return this;
	}

	public ResultWindow createResultWindow(final Console console) {
		return getTextWindow(console);
	}

	public TextResultWindow getTextWindow(final Console console) {
		// The window is created once per logger and then registered again with the given console
		// on every call.
		if (textWindow == null) {
			textWindow = new TextResultWindow(name);
		}
		console.updateResultWindowManager(this, textWindow);
		return textWindow;
	}

	/**
	 * Method to turn on or off.
	 */
	protected final synchronized void toggleState() {
		if (isLogging()) {
			stop();
		} else {
			start();
		}
	}

	/**
	 * Method to configure this socketlogger.
	 */
	protected void configure() {
		new ConfigDialog();
	}

	private class ConfigDialog extends ModalDialog implements ToolControlListener {
		private JButton ok;

		ConfigDialog() {
			super(STR_SOCKET_LOGGER);
			final Container	pane = getContentPane();

			// configure the receiver panel.
			final ReceiverPanel receiverPanel = ReceiverPanel.createPanel(SocketLogger.this, false, this);
			pane.add(receiverPanel);

			// ok button and attendant action listener
			ok = new JButton(STR_OK);
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					receiverPanel.apply();
					dispose();
				}
			});

			// cancel button and attendant action listener
			final JButton cancel = new JButton(STR_CANCEL);
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					dispose();
				}
			});

			// add the buttons on the bottom panel
			final JPanel bottomPanel = new JPanel();
			bottomPanel.add(ok);
			bottomPanel.add(cancel);
			pane.add(NL_SOUTH, bottomPanel);

			doit();
		}

		public void isValid(final boolean isValid) {
			ok.setEnabled(isValid);
		}
	}

	public void remove() {
		for (ActionListener l : loggerRemovalListeners) {
			l.actionPerformed(null);
		}
	}

	public void addLoggerRemovalListener(final ActionListener l) {
		loggerRemovalListeners.add(l);
	}

	public void removeLoggerRemovalListener(final ActionListener l) {
		loggerRemovalListeners.remove(l);
	}

	public String getName() {
		return name;
	}

	/*
	 * Returns an unmodifiable enumeration of output streams
	 */
	protected Enumeration<?> getOutputStreams() {
		return new Enumeration<Object>() {
			{
				// This initializer runs when the anonymous object is built, so each enumeration
				// walks copies of the streams first, then the references, as they stand at that
				// moment; outputs added or removed meanwhile do not disturb it.
				outputs = new ComboIterator(new Iterator[] {
						new Vector<OutputStream>(outputStreams).iterator(),
						new Vector<DefaultNamedObjectReference>(outputReferences).iterator()});
			}

			public boolean hasMoreElements() {
				return outputs.hasNext();
			}
			public Object nextElement() {
				Object next = outputs.next();
				// Named references are resolved, so callers receive the referenced object itself
				// rather than the reference.
				if (next instanceof NamedObjectReference) {
					next = ((NamedObjectReference) next).getNamedObject();
				}
				return next;
			}

			private Iterator<?> outputs;
		};

	}

	public void setName(final String newName) {
		// Outputs whose name equals the logger's old name are renamed along with it. Other outputs
		// keep their names.
		for (final Object obj : outputStreams) {
			if (obj instanceof NamedObject) {
				final String objName = ((NamedObject) obj).getName();
				if (objName.compareTo(name) == 0) {
					((NamedObject) obj).setName(newName);
				}
			}
		}
		this.name = newName;
	}

	/**
	 * @return the port this logger listens on
	 */
	public final int getPort() {
		return port;
	}

	/**
	 * Sets the port.
	 */
	public final void setPort(final int port) {
		this.port = port;
	}

	/**
	 * Creates a default socket logger.
	 */
	public static SocketLogger createSocketLogger() {
		// Pre-increment, so the first default logger is numbered 1.
		return new SocketLogger(WebtoolConstants.get("logger.compound", Integer.toString(++created)));
	}

	/**
	 * Returns verbosity flag.
	 */
	public boolean isVerbose() {
		return verbose;
	}

	/**
	 * Sets verbosity flag.
	 */
	public void setVerbose(final boolean verbose) {
		this.verbose = verbose;
	}

	// /////////////////////////////////////////////////////////
	// Methods from StatusIndicator
	// /////////////////////////////////////////////////////////

	/** Always returns true; the label can always provide feedback. */
	public boolean isVisible() {
		return true;
	}

	public Component getLabel() {
		// note that the label is only created if necessary
		if (indicator == null) {
			indicator = new JLabel();
			updateIndicator();
			indicator.addMouseListener(new MouseAdapter() {
				public void mouseClicked(final MouseEvent event) {
					// A single click does nothing, so logging is not toggled by accident.
					if (event.getClickCount() > 1) { // some people dbl-click
						toggleState();
					}
				}

				// The popup is checked on both press and release because platforms differ on which
				// event is the popup trigger.
				public void mousePressed(final MouseEvent event) {
					doPopup(event);
				}

				public void mouseReleased(final MouseEvent event) {
					doPopup(event);
				}

				public void doPopup(final MouseEvent event) {
					if (event.isPopupTrigger()) {
						final JPopupMenu menu = new JPopupMenu();
						JMenuItem item = new JMenuItem(STR_START);
						if (isLogging()) {
							item.setText(STR_STOP);
						}
						item.addActionListener(new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								toggleState();
							}
						});
						menu.add(item);

						item = new JMenuItem(STR_REMOVE);
						item.addActionListener(new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								remove();
							}
						});
						menu.add(item);

						item = new JMenuItem(STR_CONFIGURE);
						item.addActionListener(new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								configure();
							}
						});
						menu.add(item);

						PopupUtil.show(menu, indicator, event.getX(), event.getY());
					}
				}
			});
		}
		return indicator;
	}

	// /////////////////////////////////////////////////////////
	// Methods from FeatureListener
	// /////////////////////////////////////////////////////////
	public void addedFeature(final Object feature) {
		//check if it's the console
		//if the console is newly defined, we can
		//present the bind exception now
		if ((feature instanceof Console) && hasErrorMessages)
		{
			displayBindExceptionDialog();
		}
	} // end addedFeature()

	public void removedFeature(final Object feature) {
	} // end removedFeature()
	private void displayBindExceptionDialog() {
		final Console console = App.getApp().getConsole();
		// Without a console nothing is shown and hasErrorMessages stays set, so the warning is
		// deferred rather than lost.
		if(console != null)
		{
			JOptionPane.showMessageDialog(
					console,
					WebtoolConstants.get("port.of.this.compound", Integer.toString(port)),
					App.getApp().getName(),
					JOptionPane.WARNING_MESSAGE);
			//turn off warning messages now.
			hasErrorMessages = false;
		}
	}
	// /////////////////////////////////////////////////////////
	// Socket logging
	// /////////////////////////////////////////////////////////
	public synchronized boolean isLogging() {
		return (loggingThread != null);
	}

	/**
	 * Copies everything read from the socket to all outputs.
	 */
	public void logOutput(final Socket s) throws InterruptedException, IOException {
		BufferedInputStream bsocket = null;
		try {
			final InputStream iStream =  s.getInputStream();
			//when the socket is closed, a null exception is thrown for
			//many log commands.
			if (iStream != null) {
				bsocket = new BufferedInputStream(iStream);
				hasErrorMessages = false; //turn off warnings after successful connection
			} else {
				// BindException is an IOException, not a NullPointerException, so the catch below
				// does not see it; the caller gets it.
				throw new BindException();
			}
		}
		//catch and notify about connection problems
		catch (final NullPointerException npe) {
			hasErrorMessages = true;
			displayBindExceptionDialog();
			fireSocketErrorEvents();
		}
		if (bsocket != null) {
			// first, reset any software (such as our packetizer)
			// which needs it
			resetStreams();
			try {
				while (true) {
					int b =  -1;
					try {
						// Read one byte at a time; the BufferedInputStream keeps this from being
						// one system call per byte.
						b = bsocket.read();
					} catch (final SocketException e) {
						// b is still -1, so break out to keep EOF processing
						// the same for all sockets.
					}
					if (b == -1) {
						break;
					}
					// The outputs are fetched again for each byte, so outputs added or removed
					// while logging take effect from the next byte. Every output, including the
					// object behind a named reference, must be an OutputStream, or the cast fails.
					final Enumeration<?> oss = getOutputStreams();
					while (oss.hasMoreElements()) {
						final OutputStream os = (OutputStream) oss.nextElement();
						os.write(b);
					}
				}
			} finally {
				// First, flush all streams, even if there's an exception.
				// This will promise us that data is written to disk, even if
				// the socket stopped in an ungraceful fashion
				final Enumeration<?> oss = getOutputStreams();
				while (oss.hasMoreElements()) {
					final OutputStream os = (OutputStream) oss.nextElement();
					os.flush();
				}
			}
		}
	}

	public synchronized void start(final Transmitter transmitter,final  Socket socket) {
		// Any running logging thread is interrupted first, so one logger drives at most one
		// logging thread. The old thread is not waited for.
		this.stop();
		loggingThread = new Thread() {
			public void run() {
				// Logs the single socket given. The connection is closed only when logOutput
				// returns normally.
				try {
					logOutput(socket);
					transmitter.closeConnection(socket);
				} catch (final InterruptedException e) {
					// break because we're done
				} catch (final IOException e) {
					AppLogger.logException(e);
				}
			}
		};
		loggingThread.start();
	}
	/**
	 * Sets the batch context for all batch-context-user outputs contained by this socket logger.
	 *
	 * @param bc the batch context to give all batch-context-user outputs
	 */
	public void prepareForMessaging(final BatchContext bc) {
		for (final OutputStream stream : outputStreams) {
			if (stream instanceof BatchContextUser) {
				((BatchContextUser) stream).setBatchContext(bc);
			}
		}
	}

	/**
	 * Prepares this socket logger for load testing by removing
	 * all text result stream outputs.
	 * <p>
	 * The removed streams are saved so that they can be reenabled
	 * afterward using {@link #restoreAfterLoadTesting()}.
	 */
	public void prepareForLoadTesting() {
		for (final Iterator iter = outputStreams.iterator(); iter.hasNext(); ) {
			final OutputStream os = (OutputStream) iter.next();
			if ((Object) os instanceof TextResultStream) {
				// The removed streams are kept so restoreAfterLoadTesting can re-add them. They
				// come back at the end of the list, so their order may differ from before.
				iter.remove();
				ltDisabledStreams.add(os);
			}
		}
	}

	/**
	 * Restores outputs disabled at {@link #prepareForLoadTesting()}
	 * time.
	 */
	public void restoreAfterLoadTesting() {
		for (final Iterator<OutputStream> iter = ltDisabledStreams.iterator(); iter.hasNext(); ) {
			outputStreams.add(iter.next());
		}
		ltDisabledStreams.clear();
	}

	public synchronized void start() {
		start(null);
	}

	public synchronized void start(final Transmitter transmitter) {
		start(transmitter, INDEFINITELY);
	}

	/**
	 * Listens on the port and logs each accepted connection,
	 * up to the given number of times.
	 */
	public synchronized void start(final Transmitter transmitter, final int times ) {
		// Any running logging thread is interrupted first, so one logger drives at most one
		// logging thread. The old thread is not waited for.
		this.stop();
		loggingThread = new Thread() {
			@Override
			public void run() {
				ServerSocket temp = null;
				try {
					temp = new ServerSocket(port);
					// time out accept() regularly so that an interruption is noticed
					temp.setSoTimeout(500);
					// The loop runs times iterations, or forever when times is INDEFINITELY (-1);
					// a times of 0 opens the port and ends without accepting anything.
					accepting: for (int i = 0; (i < times )||( times == INDEFINITELY); i++) {
						if (verbose) {
							System.out.print(WebtoolConstants.get("accepting.transmission.on.compound",
									Integer.toString(i + 1),
									Integer.toString(port)));
						}

						Socket s = null;
						try {
							while (s == null) {
								try {
									s = temp.accept();

									if (transmitter != null) {
										transmitter.setSocket(s);
									}
								} catch (final InterruptedIOException interruption) {
									// The accept timeout also lands here. Without an interrupt the
									// inner loop simply retries accept(); with one, interrupted()
									// clears the flag and the labeled break leaves both loops, so
									// the finally block closes the server socket.
									if (interrupted()) {
										break accepting;
									}
								}
							}
						} catch (final IOException ioe) {
							// This path closes a socket that was already accepted when setSocket
							// failed, then rethrows. The rethrown exception goes to the handlers
							// of the outer try, which end the whole accept loop.
							if (s != null) {
								s.close();
							}
							throw ioe;
						}
						if (verbose) {
							System.out.println(STR_ACCEPTED);
						}
						try {
							// Any SocketException from one connection ends only that connection,
							// and the loop goes back to accept the next. BindException is a
							// SocketException too, so a BindException thrown by logOutput is also
							// swallowed here.
							logOutput(s); // catch and ignore socket exception
						} catch (final SocketException se) {
						} finally {
							// The accepted socket is closed and detached from the transmitter
							// after every connection, whether logOutput returned or threw.
							s.close();
							if (transmitter != null) {
								transmitter.setSocket(null);
							}
						}
					}
					// Reached only when the loop finishes, either because times is used up or
					// because of an interrupt.
					hasErrorMessages = false; //turn off warnings after successful connection
				}
				//catch and notify about connection problems
				catch (final BindException be) {
					hasErrorMessages = true; //add a "this port problem" to growing list of warnings
					//let the user know
					displayBindExceptionDialog();
					fireSocketErrorEvents();
				} catch (final IOException ioe) {
					AppLogger.logException(ioe);
				} catch (final InterruptedException ie) {
					// just stop
				} finally {
					try {
						if (temp != null) {
							temp.close();
						}
					if (verbose) {
                        System.out.println("\n" + STR_LOGGING_COMPLETE);
					}
					} catch (final IOException ioe) {
						AppLogger.logException(ioe);
					}
					// When the loop ends by itself, this clears loggingThread and refreshes the
					// indicator, so isLogging reports false. A thread that a restart replaced leaves
					// the new thread and the connection alone.
					synchronized (SocketLogger.this) {
						if (loggingThread == null || loggingThread == this) {
							SocketLogger.this.stop();
							if (transmitter != null) {
								transmitter.closeConnectionAndUpdate();
							}
						}
					}
				}
			}
		};
		loggingThread.start();
		updateIndicator();
	}

	public synchronized void stop() {
		if (loggingThread != null) {
			// Interrupting alone ends a thread blocked in accept within one timeout period.
			// loggingThread is cleared at once, so isLogging turns false before the thread has
			// finished.
			loggingThread.interrupt();
			loggingThread = null;

			updateIndicator();
		}
	}

	private void resetStreams() {
		final Enumeration oss = getOutputStreams();
		while (oss.hasMoreElements()) {
			final Object obj = oss.nextElement();
			if (obj instanceof ResetNeeder) {
				((ResetNeeder) obj).reset();
			}
		}
	}

	// /////////////////////////////////////////////////////////
	// Standalone version
	// /////////////////////////////////////////////////////////
	/*
	 * SocketLoggers can be used independent of the GUI interface.
	 * You can easily capture what is sent to a socket with this.
	 */
	public static void main(final String[] av) {
		App.loggingExceptions = true;

		if (av.length < 1) {
			System.out.println(NL_USAGE_SOCKET_LOGGER_PORT);
			// Both the usage error and a bad port exit with status 0.
			System.exit(0);
		}

		int port = 0;
		try {
			port = Integer.parseInt(av[0]);
		} catch (final NumberFormatException nfe) {
			System.out.println(STR_PLEASE_SPECIFY_INTEGER);
			System.exit(0);
		}

		final SocketLogger logger =
				new SocketLogger(STR_SOCKET_LOGGER, port, true);
		logger.addOutputStream(System.out);
		// The logging thread is not a daemon thread, so the JVM stays alive after main returns.
		logger.start();
	}

	// /////////////////////////////////////////////////////////
	// Serialization
	// /////////////////////////////////////////////////////////
	public static SocketLogger readFrom(final SerializationInput in, final Branch parent)
	throws IOException, ClassNotFoundException {
		in.startClass();

		final int streamVersion = in.readIntVersion();
		// Only the outer format 1 is accepted; the field layout is versioned separately inside
		// readExternal.
		if (streamVersion != 1) {
			throw new UnsupportedVersion(streamVersion);
		}

		final String name = in.readClassName();
		SocketLogger logger = null;
		try {
			final Class<?> c = Class.forName(name);
			// The stored class must be SocketLogger or a subclass with an accessible no-argument
			// constructor. That constructor also registers the new logger as an application
			// feature listener. An unknown class name surfaces as ClassNotFoundException.
			logger = (SocketLogger)c.newInstance();
			logger.setParentBranch(parent);
		} catch (final InstantiationException ie) {
			AppLogger.logException(ie);
			throw new IOException(ie.getMessage());
		} catch (final IllegalAccessException iae) {
			AppLogger.logException(iae);
			throw new IOException(iae.getMessage());
		}
		logger.readExternal(in);

		in.endClass();
		return logger;
	}

	public void writeOn(final SerializationOutput out) throws IOException {
		out.startClass(this);

		// who knows, we might add things later
		out.writeIntVersion(1);

		// write the class name so we can fully qualify classes
		out.writeClassName();

		// add data
		writeExternal(out);
		out.endClass();
	}

	protected void readExternal(final SerializationInput in)
	throws IOException, ClassNotFoundException {
		// Outputs are cleared first, so reading into an existing instance replaces its outputs
		// instead of appending to them.
		removeOutputs();
		final int version = in.readIntVersion();
		// Version 1 data has no output references. Version 2 adds them in front of the common
		// fields, and everything after the switch is read in the order writeExternal writes it.
		switch (version) {
		case 1:
			break;
		case 2: {
			final int size = in.readInt("outputReferencesSize");
			for (int i = 0; i < size; i++) {
				outputReferences.add(DefaultNamedObjectReference.readFrom(in, this));
			}
			break;
		}
		default:
			throw new IOException(WebtoolConstants.get("bad.version.compound",
					Integer.toString(version)));
		}

		// created is static, so loading any logger resets the counter shared by all loggers, and
		// createSocketLogger continues numbering from the loaded value.
		created = in.readInt("created");
		port = in.readInt("port");
		outputName = in.readString("outputName");
		name = in.readString("name");
		verbose = in.readBoolean("verbose");

		final int size = in.readInt("outputStreamsSize");
		// A size of -1 marks a stream list that was null when written; no streams are read.
		if (size != -1) {
			for (int i = 0; i < size; i++) {
				final SerializedOutputStream stream = SerializedOutputStream.readFrom(in, this);
				((Vector) outputStreams).add(stream);
			}
		}
	}

	protected void writeExternal(final SerializationOutput out)
	throws IOException {
		// This inner version (2) is separate from the outer version (1) that writeOn writes;
		// readExternal accepts either 1 or 2.
		out.writeIntVersion(version);

		out.writeInt(outputReferences.size(), "outputReferencesSize");
		for (final DefaultNamedObjectReference outputRef : outputReferences) {
			outputRef.writeOn(out);
		}

		out.writeInt(created, "created");
		out.writeInt(port, "port");
		out.writeString(outputName, "outputName");
		out.writeString(name, "name");
		out.writeBoolean(verbose, "verbose");
		if (outputStreams != null) {
			out.writeInt(outputStreams.size(), "outputStreamsSize");
			for (final OutputStream os : outputStreams) {
				// Every output stream must be a SerializedOutputStream here, or the cast throws
				// ClassCastException and the write stops partway.
				final SerializedOutputStream sos = (SerializedOutputStream) (Object) os;
				sos.writeOn(out);
			}
		} else {
			out.writeInt(-1, "outputStreamsSize");
		}
	}
}

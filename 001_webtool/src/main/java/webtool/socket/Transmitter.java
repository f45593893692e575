package webtool.socket;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.ControlDialog;
import com.ellelia.gui.SpecificPopupMenuProvider;
import com.ellelia.gui.TextResultStream;
import com.ellelia.gui.ToolControl;
import com.ellelia.net.InetAddressProvider;
import com.ellelia.reporting.Test;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.OutputProviderUtil;
import com.ellelia.tool.PrepareContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializedOutputStream;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import webtool.app.WebtoolConstants;
import webtool.errview.MiscError;
import webtool.tool.BatchContextUtil;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;

/**
 * This tool is used to transmit a message to a host and optionally receive
 * responses.
 * 
 */
public class Transmitter extends WebTool implements NamedOutputProvider, SpecificPopupMenuProvider {
  // //////////
  //
  // Strings for NLS:
  //
  // //////////

  private static final String STR_CLOSE_CONNECTION = WebtoolConstants.get("close.connection");
  private static final String STR_START_LISTENING = WebtoolConstants.get("start.listening");
  private static final String STR_SINGLE_SESSION = WebtoolConstants.get("single.session");
  private static final String STR_SEQUENTIAL_SESSIONS = WebtoolConstants.get("sequential.sessions");
  private static final String STR_STOP_LISTENING = WebtoolConstants.get("stop.listening");
  private static final String STR_INVALID_NUMBER_ARGUMENTS = WebtoolConstants.get("invalid.number.of.arguments");
  private static final String STR_HELLO_FROM_OTHER = WebtoolConstants.get("hello.from.the.other");

  // //////////
  //
  // Non-NLS strings:
  //
  // //////////

  private static final String NL_TRANSMIT = "transmit";
  private static final String NL_TRANSMIT2 = "Transmit";

  // Special strings:
  private static final String NL_LOCALHOST = "localhost"; //$NON-NLS-1$
  // startup argument constants:
  private static final String NL_S = "-s";
  private static final String NL_SR1 = "-sr1";
  private static final String NL_SR2 = "-sr2";
  private static final String NL_RC = "-rc";
  private static final String NL_RO = "-ro";
  // usage strings:
  private static final String NL_USAGE_TEST_TRANSMITTER = "Usage: Test Transmitter in mode: "; //$NON-NLS-1$
  private static final String NL_CLIENT_SEND_MODE = "\"Client send\"                                         mode: -s   [host] port"; //$NON-NLS-1$
  private static final String NL_CLIENT_SEND_RECEIVE = "\"Client send-receive, peer dosn't close connection \"  mode: -sr1 [host] port"; //$NON-NLS-1$
  private static final String NL_CLIENT_SEND_RECEIVE2 = "\"Client send-receive, peer closes connection\"         mode: -sr2 [host] port"; //$NON-NLS-1$
  private static final String NL_SERVER_RECEIVE_AND = "\"Server receive and close\"                            mode: -rc  [host] port"; //$NON-NLS-1$
  private static final String NL_SERVER_RECEIVE_AND2 = "\"Server receive and keep open\"                        mode: -ro  [host] port"; //$NON-NLS-1$

  public static final String DEFAULT_ICON = NL_TRANSMIT;

  private static final String NL_PORT = "port";
  private static final String NL_HOST = "host";
  private static final String NL_EXPECT_RESPONSE = "expectResponse";

  private String host;
  private int port;

  private SocketLogger receiver;
  private boolean expectResponse;
  private boolean startListening = false;
  private OutputStream output;
  private Socket socket;

  /**
   * Serialization version of this tool.
   */
  private static final int version = 3;

  // //////////
  //
  // Constructors:
  //
  // //////////

  /**
   * Used for construction via class loading.
   */
  public Transmitter() {
    this(NL_TRANSMIT2);
  }

  /**
   * Constructs a new Transmitter object, assigning it the name, <CODE>
   * name</CODE>. The host is left unset and the port defaults to 5000. Other
   * arguments for this tool should be set after its construction.
   * 
   * @param name
   *            the name for this tool.
   */
  public Transmitter(String name) {
    this(name, null, 5000);
  }
  
  /**
   * Constructs a new Transmitter object, assigning it the given name, host, and
   * port.
   * 
   * @param name
   *            the name of this tool.
   * @param host
   *            the host to transmit messages to.
   * @param port
   *            the port to which messages will be transmitted.
   */
  public Transmitter(String name, String host, int port) {
    super(name, NL_TRANSMIT);
    // Initialize data members.
    this.host = host;
    this.port = port;
    // The receiver starts with the same name and port as this tool.
    receiver = new SocketLogger(name, port, false);
    receiver.setParentBranch(this);
    // By default a response is expected, so the connection stays open after sending.
    expectResponse = true; //default
    output = null;
    registerSocketErrorListener();
    OutputProviderUtil.attach(this, new TextResultStream(name));
  }

  /**
   * Prepares this Transmitter for execution. Will show Transmitter control
   * panel if host is not set.
   * 
   * @param context
   *            the Context in which this Transmitter will be executed.
   * @return <CODE>true</CODE> if this Transmitter is prepared to execute.
   * @exception InterruptedException
   *                thrown if application interrupts.
   */
  public boolean prepare(PrepareContext context) throws InterruptedException {
    if (super.prepare(context)) {
      // prompt only if app console is visible
      if (host == null || host.length() == 0) {
        // Without the app console there is no way to prompt, so a tool with no host falls through
        // and is not prepared.
        if (App.showAppConsole()) {
          // Each hasHost check also marks the tool valid or invalid, so the dialog's answer drives
          // the tool's validity.
          TransmitterPanel control = new TransmitterPanel(this) {
            protected boolean hasHost() {
              boolean result = super.hasHost();
              setToolValid(result);
              return result;
            }
          };
          ControlDialog dlg = control.getControlDialog(App.getAppConsole());
          dlg.showDialog(null);
          // This blocks until the dialog is dismissed. An interrupt during the sleep escapes as
          // InterruptedException.
          while (dlg.isVisible()) {
            Thread.sleep(100);
          }
          // Preparation succeeds only if the dialog left a non-empty host.
          if (host != null && host.length() > 0) {
            return true;
          } else {
            return false;
          }
        }
      } else {
        return true;
      }
    }
    return false;
  }

  // //////////
  //
  // Equality methods:
  //
  // //////////

  /**
   * Compares this tool with other Transmitter for equality.
   * 
   * @param obj
   *            the object to be compared.
   * @return <CODE>true</CODE> if objects are equal, <CODE>false</CODE>
   *         otherwise.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof Transmitter)) {
			return false;
		}
    Transmitter other = (Transmitter) obj;

    // The listening state is left out of equality. hashCode uses only host and port, which equal
    // tools always share.
    if (Util.equals(host, other.host) && port == other.port && receiver.equals(other.receiver) && expectResponse == other.expectResponse
        && toolEquals(obj)) {
			return true;
		} else {
			return false;
		}
  }

  /**
   * Returns the hashcode this object to used in hash tables.
   * 
   * @return the hashcode of this Transmitter.
   */
  public int hashCode() {
    // A null host hashes to the port alone. For example, port 5000 gives 5000.
    return host == null ? port : host.hashCode() ^ port;
  }

  /**
   * Adds the given output to the receiver's list of outputs. This method
   * overrides addOutput in WebTool as this tool needs to add output to the
   * receiver, instead of the Transmitter. All or extended methods that are
   * provided by the WebTool will use this method. This method is not intended
   * to be used by the GUI.
   * 
   * @param output
   *            the output to add.
   */
  public void addOutput(RelocatableBranch output) {
    receiver.addOutput(output);
  }
  
  /**
   * Adds the given output to the receiver's list of outputs at the given
   * index. This method is not intended to be used by the GUI.
   * 
   * @param output
   *            the output to add.
   * @param index
   *            the position at which to add the output.
   */
  public void addOutput(RelocatableBranch output, int index) {
    receiver.addOutput(output, index);
  }

  /**
   * Creates a log output object for the given parameter, <CODE>output</CODE>.
   * The object is created by the receiver.
   */
  public RelocatableBranch createOutput(Object output) {
    return receiver.createOutput(output);
  }

  /**
   * Determines whether or not the given <CODE>object</CODE> is a valid output
   * for this tool to use. The object type compatible with this tool is the
   * <CODE>SerializedOutputStream</CODE>.
   */
  public boolean isValidOutput(Object out) {
    return out instanceof SerializedOutputStream;
  }

  /**
   * A socket error in the receiver clears the listening flag, so the stopped state is what gets
   * saved and shown in the menu.
   */
  private void registerSocketErrorListener() {
    receiver.addSocketErrorListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        startListening = false;
      }
    });
  }

  /**
   * Removes the given output from the receiver's list of outputs. This method
   * overrides removeOutput in WebTool as this tool needs to remove output from
   * the receiver, instead of the Transmitter. All or extended methods that are
   * provided by the WebTool will use this method. This method is not intended
   * to be used by the GUI.
   * 
   * @param output
   *            the output to remove.
   */
  public void removeOutput(RelocatableBranch output) {
    receiver.removeOutput(output);
  }

  /**
   * Removes all outputs from this tool. This method overrides removeOutputs in
   * WebTool as this tool needs remove outputs from the receiver, instead of the
   * Transmitter. All or extended methods that are provided by the WebTool will
   * use this method. This method is not intended to be used by the GUI.
   */
  public void removeOutputs() {
    receiver.removeOutputs();
  }

  /**
   * Returns an Iterator of all of the outputs associated with this tool.
   * 
   * @return an Iterator of all outputs associated with this tool.
   */
  final public Iterator<?> getOutputs() {
    return receiver.getOutputs();
  }

  /**
   * Returns an iterator of the possible outputs that this tool can use.
   * 
   * @param currentOutputs
   *            the current outputs in the graph that may be potential outputs.
   * @return an Iterator of the given outputs that are possible outputs in the
   *         graph.
   */
  final public Iterator<?> getPossibleOutputs(Vector<?> currentOutputs) {
    return receiver.getPossibleOutputs(currentOutputs);
  }

  /**
   * Determines whether or not this tool is ready for execution and can be used.
   * 
   * @return <CODE>true</CODE> if this tool is ready, <CODE>false</CODE>
   *         otherwise.
   */
  public boolean isReadyToTransmit() {
    // The && binds tighter than ||. This reads as: not ready when the receiver is logging with no
    // open output, or when the host is set but empty. A null host still passes, because prepare
    // prompts for it and createSocket falls back to the local host.
    if (receiver.isLogging() && output == null || host != null && host.length() == 0) {
      return false;
    }
    return true;
  }

  /**
   * Determines whether this tool is ready to be executed and if the given
   * <CODE>BatchUsable</CODE> is accepted as input to this tool.
   * 
   * @param input
   *            the BatchUsable to be verified.
   * @return <CODE>true</CODE> if this tool is ready to execute and the given
   *         BatchUsable is acceptable, <CODE>false</CODE> otherwise.
   */
  public boolean accepts(BatchUsable input) {
    if (super.accepts(input) && isReadyToTransmit()) {
      return true;
    }
    return false;
  }

  /**
   * Determines whether this tool is ready to be executed and if the given
   * <CODE>ToolUsable</CODE> is accepted as input to this tool.
   * 
   * @param input
   *            the ToolUsable to be verified.
   * @return <CODE>true</CODE> if this tool is ready to execute and the given
   *         ToolUsable is acceptable, <CODE>false</CODE> otherwise.
   */
  public boolean accepts(ToolUsable input) {
    if (super.accepts(input) && isReadyToTransmit()) {
      return true;
    }
    return false;
  }

  /**
   * Closes the current connection, if any and not directly a user action. This
   * method is used internal.
   */
  public void closeConnection() {
    // The buffered output is closed before the socket so that pending bytes are flushed first. The
    // receiver is stopped before the socket is closed under it.
    if (output != null) {
      try {
        output.close();
      } catch (IOException e) {
        AppLogger.logException(e);
      }
      output = null;
    }
    if (receiver != null) {
      receiver.stop();
    }
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) {
        AppLogger.logException(e);
      }
    }
  }

  /**
   * Calls closeConnection only while <CODE>s</CODE> is still the current socket, so the receiver
   * of an earlier socket does not close the one a later apply set.
   */
  final synchronized void closeConnection(Socket s) {
    if (socket == s) {
      closeConnection();
    }
  }

  /**
   * Returns the host for this Transmitter.
   * 
   * @return the host to transmit messages to.
   */
  public final String getHost() {
    return host;
  }

  /**
   * Returns the port for this Transmitter.
   * 
   * @return the port to use.
   */
  public final int getPort() {
    return port;
  }

  /**
   * Returns the SocketLogger receiver for this Transmitter.
   * 
   * @return the SocketLogger used to receive messages from host.
   */
  public final SocketLogger getReceiver() {
    return receiver;
  }

  /**
   * Determines whether or not this Transmitter will also receive data.
   * 
   * @return <CODE>true</CODE> if this Transmitter will receive data,
   *         <CODE>false</CODE> otherwise.
   */
  public boolean isReceive() {
    return receiver.hasOutputs();
  }

  public void expectResponse(boolean expectResponse) {
    this.expectResponse = expectResponse;
  }

  public boolean expectResponse() {
    return expectResponse;
  }

  /**
   * Returns <code>true</code> if there exists a socket connection.
   * 
   * @return a boolean value.
   */
  public final boolean isConnectionOpen() {
    // An open connection is judged only by the output stream, which setSocket and closeConnection
    // keep in step.
    if (output != null) {
      return true;
    }
    return false;
  }

  /**
   * Sets the host for this Transmitter.
   * 
   * @param h
   *            the host to transmit messages to.
   */
  public final void setHost(String h) {
    host = h;
  }

  /**
   * Sets the port for this Transmitter.
   * 
   * @param p
   *            the port to use to transmit messages to the host.
   */
  public final void setPort(int p) {
    // The receiver listens on the same port, so the two must change together.
    port = p;
    receiver.setPort(p);
  }

  /**
   * Sets the current socket to <CODE>newSocket</CODE> and opens a buffered
   * output stream on it. If <CODE>newSocket</CODE> is <CODE>null</CODE>, the
   * current socket and output are set to <CODE>null</CODE>.
   * 
   * @param newSocket
   *            the new socket to set.
   */
  final protected void setSocket(Socket newSocket) throws IOException {
    if (newSocket != null) {
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
          AppLogger.logException(e);
        }
      }
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e) {
          AppLogger.logException(e);
        }
      }
      socket = newSocket;
      output = new BufferedOutputStream(newSocket.getOutputStream());
    } else {
      socket = null;
      output = null;
    }
  }

  /**
   * Is a success indicator. Returns <CODE>true</CODE>.
   * 
   * @return <CODE>true</CODE>.
   */
  public boolean isSuccessIndicator() {
    return true;
  }

  protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent)
      throws InterruptedException {
    return new ErrorOutputBatchContext(isRecursive, context, test, parent, null, this);
  }

  public boolean endBatch(BatchContext b, Context context, boolean toolResult) throws InterruptedException {
    return BatchContextUtil.endErrorOutputBatchContext((ErrorOutputBatchContext) b, context, toolResult);
  }
  
  private Socket createSocket(InetAddressProvider iaProv) throws UnknownHostException, IOException {
    InetAddress address = null;
    // A null, empty or all-whitespace host connects to the local host.
    if (host != null && host.trim().length() > 0) {
      address = InetAddress.getByName(host);
    } else {
      address = InetAddress.getLocalHost();
    }

    Socket created = null;
    if (iaProv != null) {
      // Binding to the provider's local address with port 0 lets the system choose a free local
      // port.
      created = new Socket(address, port, iaProv.getInetAddress(), 0);
    } else {
      created = new Socket(address, port);
    }
    
    return created;
  }
  
  public synchronized boolean doApply(ToolUsable usable, BatchContext batchContext, Context context) throws InterruptedException {
    boolean status = false;
    String message = null;

    try {
      InetAddressProvider iaProv = null;
      // The provider is optional. With none in the batch context, the system picks the local
      // address.
      if (batchContext.get(InetAddressProvider.CONTEXT_KEY) != null) {
        iaProv = (InetAddressProvider) batchContext.get(InetAddressProvider.CONTEXT_KEY);
      }
      // This local shadows the socket field. setSocket stores it in the field so that
      // closeConnection can close it later.
      Socket socket = createSocket(iaProv);
      setSocket(socket);
      OutputStream out = output;

      receiver.prepareForMessaging(batchContext);
      // The receiver reads from the same socket only when it has outputs and a response is
      // expected. Otherwise nothing consumes the peer's replies.
      if (isReceive() && expectResponse) {
        receiver.start(this, socket);
      }
      BufferedInputStream input = null;
      try {
        input = new BufferedInputStream(getInputStream(usable, batchContext));
        FileUtil.copy(input, out, false);
      } finally {
        if (input != null) {
          FileUtil.close(input);
        }
      }
      // The output is buffered, so without this flush the copied bytes may never reach the peer
      // before a response is awaited.
      out.flush();
      status = true;
    } catch (UnknownHostException e) {
      message = WebtoolConstants.get("unable.to.transmit.compound", host, Integer.toString(port), e.getMessage());
      status = false;
    } catch (IOException e) {
      message = WebtoolConstants.get("unable.to.transmit.compound", host, Integer.toString(port), e.getMessage());
      status = false;
    } finally {
      // When no response is expected, the connection is torn down here even if sending failed.
      // When a response is expected, the socket stays open for the receiver until closeConnection
      // is called.
      if (!expectResponse) {
        closeConnection();
      }
    }
    if (message != null) {
      ErrorOutputBatchContext eobc = (ErrorOutputBatchContext) batchContext;
      eobc.report(MiscError.create(this, 0, message, "", "")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return status;
  }

  //////////
  //
  // GUI Methods:
  //
  //////////

  /**
   * Calls closeConnection and marks this tool as no longer listening.
   */
  public void closeConnectionAndUpdate() {
    closeConnection();
    startListening = false;
  }

  /**
   * Adds menu items to the JPopupMenu or JMenu, <CODE>menu</CODE>, for
   * specific GUI actions. This Transmitter adds a 'Close Connection' item, a
   * 'Start Listening' submenu for single or sequential sessions, and a
   * 'Stop Listening' item.
   * 
   * @param menu
   *            the JPopupMenu to add specific menu items to.
   */
  public void addSpecificPopupMenuItems(MenuElement menu) {
    JMenuItem item = new JMenuItem(STR_CLOSE_CONNECTION);
    item.setEnabled(isConnectionOpen());
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        closeConnectionAndUpdate();
      }
    });
    SwingUtil.add(menu, item);
    
    JMenu subMenu = new JMenu(STR_START_LISTENING);
    // Listening can start only when outputs exist, no transmit connection is open, and the
    // receiver is not already logging. Stop Listening below requires the opposite logging state.
    subMenu.setEnabled(isReceive() && !isConnectionOpen() && !receiver.isLogging());
    item = subMenu.add(STR_SINGLE_SESSION);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        startListening = true;
        // The Single Session item uses the two-argument start with 1, and the Sequential Sessions
        // item uses the one-argument form.
        receiver.start(Transmitter.this, 1);
      }
    });
    item = subMenu.add(STR_SEQUENTIAL_SESSIONS);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        startListening = true;
        receiver.start(Transmitter.this);
      }
    });
    SwingUtil.add(menu, subMenu);
    
    item = new JMenuItem(STR_STOP_LISTENING);
    item.setEnabled(isReceive() && !isConnectionOpen() && receiver.isLogging());
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        startListening = false;
        receiver.stop();
      }
    });
    SwingUtil.add(menu, item);
  }

  public void setName(String newName) {
    // The receiver carries the tool's name as well and is renamed with it.
    super.setName(newName);
    receiver.setName(newName);
  }

  /**
   * Returns the default control for this Transmitter. Returns a new
   * TransmitterPanel.
   * 
   * @return a TransmitterPanel as the control.
   */
  public ToolControl getNewControl() {
    return new TransmitterPanel(this);
  }

  // //////////
  //
  // Load testing methods
  //
  // //////////

  public void prepareForLoadTesting() {
    receiver.prepareForLoadTesting();
  }

  public void restoreAfterLoadTesting() {
    receiver.restoreAfterLoadTesting();
  }

  // //////////
  //
  // Serializeable Methods:
  //
  // //////////

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    int version = in.readIntVersion();
    // Versions 3 and 2 fall through into case 1, so every known version reads the same fields in
    // the same order that writeExternal writes them. An unrecognised version reads nothing past
    // the superclass data and leaves the defaults from the constructor in place.
    switch (version) {
    case 3:
    case 2:
      expectResponse = in.readBoolean(NL_EXPECT_RESPONSE);
    case 1:
      startListening = in.readBoolean("startListening"); //$NON-NLS-1$
      host = in.readString(NL_HOST);
      port = in.readInt(NL_PORT);
      // This replaces the receiver made in the constructor. The error listener registered there
      // stays on the discarded instance, so the next line must register it again.
      receiver = SocketLogger.readFrom(in, this);
      registerSocketErrorListener();
      // A tool saved while listening resumes listening as soon as it is loaded. Only
      // sequential-session listening is restarted here, whichever mode was active when it was
      // saved.
      if (startListening) {
        receiver.start(this);
      }
      if (version == 1) {
				// Version 1 stored this flag after the receiver. It is read only to move past it,
				// and its value is dropped.
				in.readBoolean("maintainConnection");
			}
      // Versions 1 and 2 get the transmit icon set explicitly on load.
      if (version < 3) {
        setIconName(NL_TRANSMIT);
      }
      break;
    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    out.startBufferingWrites();
    super.writeExternal(out);
    out.stopBufferingWrites();
    // The field order below must match the read order in readExternal, and a new version number
    // needs its own case there. Nothing reads version 1's maintainConnection field back, because
    // it is no longer written.
    out.writeIntVersion(version);
    out.writeBoolean(expectResponse, NL_EXPECT_RESPONSE);
    out.writeBoolean(startListening, "startListening"); //$NON-NLS-1$
    out.writeString(host, NL_HOST);
    out.writeInt(port, NL_PORT);
    receiver.writeOn(out);
  }

  //////////
  //
  // Main Method/Other:
  //
  //////////

  /**
   * The main method, used for testing this Transmitter.
   * 
   * @param args
   *            the arguments for this test case.
   */
  public static void main(String[] args) {
    // The valid forms are "mode port" and "mode host port". With two arguments the host is
    // localhost.
    if (args.length >= 2 && args.length <= 3) {
      int port = 0, 
          portInd = 0;
      String host = null;
      if (args.length == 3) {
        host = args[1];
        portInd = 2;
      } else {
        host = NL_LOCALHOST;
        portInd = 1;
      }
      try {
        port = Integer.parseInt(args[portInd]);
        // An out-of-range port throws here so that it shares the invalid-number message and the
        // usage output. The accepted range is 1 to 65535.
        if (port <= 0 || port > 65535)
          throw new NumberFormatException();
      } catch (NumberFormatException e) {
        System.out.println(WebtoolConstants.get("invalid.port.number.compound", args[portInd]));
        printUsage();
        return;
      }

      ServerSocket ss = null;
      Socket conn = null;
      try {
        // The mode names describe the Transmitter's role, and this process plays the other end.
        // The client modes open a server socket here and ignore the host argument.
        if (args[0].equals(NL_S)) {
          // mode: client send:
          ss = new ServerSocket(port);
          conn = ss.accept();
          receive(conn);
          // The finally block closes conn again. Closing a socket that is already closed has no
          // effect.
          conn.close();
        } else if (args[0].equals(NL_SR1)) {
          // mode: client send-receive, peer doesn't close connection:
          ss = new ServerSocket(port);
          conn = ss.accept();
          receive(conn);
          send(conn);
          conn.close();
        } else if (args[0].equals(NL_SR2)) {
          // mode: client send-receive, peer closes connection:
          ss = new ServerSocket(port);
          conn = ss.accept();
          receive(conn);
          send(conn);

          // keep the process alive indefinitely
          Object wait = new Object();
          synchronized (wait) {
            while (true) {
              try {
                wait.wait(1000);
              } catch (Exception e) {
                // nothing
              }
            }
          }
        } else if (args[0].equals(NL_RC)) {
          // mode: server receive and close:
          conn = new Socket(host, port);
          send(conn);
          conn.close();
        } else if (args[0].equals(NL_RO)) {
          // mode: server receive and keep open:
          conn = new Socket(host, port);
          send(conn);

          // keep the process alive indefinitely
          Object wait = new Object();
          synchronized (wait) {
            while (true) {
              try {
                wait.wait(1000);
              } catch (Exception e) {
                // nothing
              }
            }
          }
        } else {
          System.out.println(WebtoolConstants.get("invalid.option.compound", args[0]));
          printUsage();
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (conn != null) {
          try {
            conn.close();
          } catch (IOException e1) {
            e1.printStackTrace();
          }
        }
        if (ss != null) {
          try {
            ss.close();
          } catch (IOException e1) {
            e1.printStackTrace();
          }
        }
      }
    } else {
      System.out.println(STR_INVALID_NUMBER_ARGUMENTS);
      printUsage();
    }
  }

  private static void receive(Socket conn) throws IOException {
    BufferedReader in = null;
    try {
      in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      // Only one line is read, and it blocks until a newline or the end of the stream. If the peer
      // closes without sending, null is printed.
      String line = in.readLine();
      System.out.println(line);
    } finally {
      if (in != null) {
        conn.shutdownInput();
      }
    }
  }

  private static void send(Socket conn) throws IOException {
    String toSend = STR_HELLO_FROM_OTHER;
    PrintWriter out = null;
    try {
      // The platform default charset encodes the greeting, and println adds the platform line
      // separator.
      out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream()));
      out.println(toSend);
      System.out.println(toSend);
      out.flush();
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

  private static void printUsage() {
    System.out.println(NL_USAGE_TEST_TRANSMITTER);
    System.out.println(NL_CLIENT_SEND_MODE);
    System.out.println(NL_CLIENT_SEND_RECEIVE);
    System.out.println(NL_CLIENT_SEND_RECEIVE2);
    System.out.println(NL_SERVER_RECEIVE_AND);
    System.out.println(NL_SERVER_RECEIVE_AND2);
  }
  
  /** 
   * This tool has no error outputs.
   */
  public int hasErrorOutput() {
    // Zero is returned because this tool has no error outputs.
    return 0;
  }
	
  /** 
   * This tool has no non-error outputs.
   */
  public boolean hasNonErrorOutput() {
    return false;
  }  

  public void writeConfigurationAttributes(Writer out, WriteContext wc) throws IOException {
    // Only port, host and expectResponse are written here. The listening state and receiver
    // settings are persisted only through writeExternal.
    out.write(XMLUtil.getAttribute(NL_PORT, port));
    out.write(XMLUtil.getAttribute(NL_HOST, host));
    out.write(XMLUtil.getAttribute(NL_EXPECT_RESPONSE, expectResponse));
  }

  public void setStartListening(boolean value) {
    startListening = value;
  }

  public String getOutputProviderName() {
    return NL_TRANSMIT2;
  }
}

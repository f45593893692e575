/*
 * Carries the results of a load-testing run from a slave process as a message. On the sending
 * side, writeExternal waits for the plug-in's pending slave run. It then writes the slave report,
 * the errors from each slave tool's result window and the plug-in's own errors into a memory
 * buffer, clearing those plug-in fields as it goes. The buffer is sent as one length-prefixed
 * block. readExternal reverses this: it rebuilds the report and replays each error into the
 * matching local tool's view through an ErrorHandler. The object is also the ErrorContextLoader
 * that supplies the string cache reader used while errors are decoded.
 */
package webtool.monkey;

import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheReader;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.PSByteArrayOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.message.WebtoolMessage;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorView;
import webtool.project.WebProject;
import webtool.site.WebItem;
import webtool.site.WebSite;
import webtool.tool.WebTool;

public class MonkeyTransfer extends WebtoolMessage implements ErrorContextLoader {
  public String toString() {
    return NL_LOAD_TESTING_RESULTS;
  }

  /**
   * Writes one tool record: a true flag, the name, the count, then each error. Outputs that are
   * not an ErrorView, or that are empty, write nothing. The view is cleared once it has been sent.
   * The shared writer field must already be set.
   */
  private void writeErrorOutput(SerializationOutput out, String name, ErrorOutput output) throws IOException {
    if (output instanceof ErrorView) {
      ErrorView view = (ErrorView) output;
      if (view.size() == 0) return;
      out.writeBoolean(true, "hasMoreTools");
      FileUtil.writeUTF(out, name, "name");
      out.writeInt(view.size(), "viewSize");
      Iterator it = ((ErrorView) output).getErrors();
      while (it.hasNext()) {
        ErrorContext error = (ErrorContext) it.next();
        error.writeOn(out, writer);
      }
      view.clear();
    }
  }

  protected void writeExternal(SerializationOutput _out) throws IOException {
    // Everything goes to a buffer first so the outer stream receives a single sized block, which
    // readExternal reads back as exactly that many bytes.
    PSByteArrayOutputStream outputBuffer = new PSByteArrayOutputStream();
    SerializationOutput out = new ObjectSerializationOutputStream(outputBuffer);

    MonkeyPlugIn plug = MonkeyPlugIn.getPlugIn();
    int timeout = 0;
    // Polls once a second while slavePending is set and gives up after 15 tries. If the report is
    // still null then, the write fails with an IOException.
    while (plug.slavePending && timeout < 15) {
      ThreadUtil.sleep(1000);
      timeout++;
    }
    if (plug.slaveReport == null) {
      throw new IOException(STR_CANNOT_FIND_MONKEY_REPORT);
    }

    plug.slaveReport.writeOn(out);
    // The report and tool list are cleared once written, so a later transfer does not send them
    // again.
    plug.slaveReport = null;
    // One string cache writer is shared by every error in this message and is dropped after the
    // last tool record.
    writer = new StrCacheWriter();
    if (plug.slaveTools != null) {
      Enumeration enumr = plug.slaveTools.elements();
      while (enumr.hasMoreElements()) {
        WebTool tool = (WebTool) enumr.nextElement();
        ResultWindow win = tool.getResultWindow();
        if (win instanceof ErrorOutput) {
          // The tool's class name is the key readExternal uses to find the tool again through
          // Class.forName.
          writeErrorOutput(out, tool.getClass().getName(), (ErrorOutput) win);
        }
      }
      plug.slaveTools = null;
    }
    ResultWindowManager manager = (ResultWindowManager) AppFeatureProvider.getAppFeature(ResultWindowManager.class);
    if (manager != null) {
      // Empties the result window manager's collection once the slave results have been captured.
      Iterator it = manager.iterator();
      while (it.hasNext()) {
        it.next();
        it.remove();
      }
    }

    if (plug.slaveMonkeyErrors != null) {
      try {
        // The plug-in's own errors use a fixed name that readExternal matches. The finally block
        // clears the field even if writing fails.
        writeErrorOutput(out, "webtool.monkey.MonkeyPlugIn", plug.slaveMonkeyErrors);
      } finally {
        plug.slaveMonkeyErrors = null;
      }

     }
    writer = null;

    // A false flag ends the list of tool records.
    out.writeBoolean(false, "hasMoreTools");

    WebtoolApp wapp = WebtoolApp.getWebtoolApp();
    WebProject project = wapp.getProject();

    Iterator it = project.getHTTPSites();
    while (it.hasNext()) {
      WebSite site = (WebSite) it.next();
      Enumeration enumr = site.allElements();
      while (enumr.hasMoreElements()) {
        WebItem item = (WebItem) enumr.nextElement();
        if (item.getData("monkeyadded") == null) continue; // Do we have something we should put here?
      }
    }
    // The file section always ends here with no entries, so the reader's hasMoreFiles loop exits
    // at once.
    out.writeBoolean(false, "hasMoreFiles");
    out.flush();
    _out.writeInt(outputBuffer.size(), "outputSize");
    outputBuffer.writeOn(_out, "output");
  }

  protected void readExternal(SerializationInput _in) throws IOException {
    int outputSize = _in.readInt("outputSize");
    // A negative size is rejected before the byte array is allocated.
    if (outputSize < 0) {
      throw new IOException();
    }
    byte[] data = new byte[outputSize];
    _in.readFully(data, "output");
    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    SerializationInput in = new ObjectSerializationInputStream(bis);
    try {
      WebtoolApp wapp = WebtoolApp.getWebtoolApp();
      report = MonkeyReport.readFrom(in, null);
      while (in.readBoolean("hasMoreTools")) {
        String name = FileUtil.readUTF(in, "name");
        ErrorOutput view = null;
        // Errors under the plug-in's name are routed to a handler over the local plug-in's
        // slaveMonkeyErrors.
        if (name.equals("webtool.monkey.MonkeyPlugIn")) {
          MonkeyPlugIn plug = MonkeyPlugIn.getPlugIn();
          view = new ErrorHandler(null, null, plug.slaveMonkeyErrors);
        } else {
          try {
            // Other names are mapped to a class and then to the running tool. If neither is found,
            // view stays null, and the errors below are still read and discarded so the stream
            // stays aligned.
            Class aClass = Class.forName(name);
            WebTool tool = (WebTool) wapp.lookupTool(aClass);
            if (tool != null) {
              ResultWindow win = tool.getResultWindow();
              if (win instanceof ErrorOutput) {
                view = (ErrorOutput) win;
              }
              if (view instanceof ErrorView) {
                // A result window that is an ErrorView is added to the report under the tool's
                // name, then wrapped in an ErrorHandler that receives the errors.
                report.addErrorReport(new ErrorReport(tool.getName(), (ErrorView) view));
                view = new ErrorHandler(tool, null, (ErrorView) view);
              }
            }
          } catch (ClassNotFoundException e) {
            // Could not find the tool
            AppLogger.logException(e);
          }
        }
        int size = in.readInt("viewSize");
        while (size > 0) {
          // Each error is decoded with this object as its loader, so cached strings come from the
          // lazily created reader.
          ErrorContext error = ErrorContext.readFrom(this, in);
          if (view != null) view.report(error);
          size--;
        }
      }
      // The loop consumes flags until one is false; the records carry no other data.
      while (in.readBoolean("hasMoreFiles")) {

      }
    } catch (ClassNotFoundException e) {
        // A ClassNotFoundException while decoding is logged and rethrown as a bare IOException.
        AppLogger.logException(e);
        throw new IOException();
    }
  }

  StrCacheWriter writer = null;

  StrCacheReader reader = null;

  public String readUTF(SerializationInput in) throws IOException {
    return getStrCacheReader().read(in);
  }
  /**
   * The reader is created on first use and kept for the whole message, so cached strings resolve
   * across all errors.
   */
  public StrCacheReader getStrCacheReader() {
    if (reader == null) reader = new StrCacheReader();
    return reader;
  }

   MonkeyReport report = null;

  private static final String STR_CANNOT_FIND_MONKEY_REPORT = WebtoolConstants.get("cannot.find.monkeyreport");
  private static final String NL_LOAD_TESTING_RESULTS = "load testing results"; // MSG: Name of load testing results message
  private static final String NL_WEBTOOL_MONKEY_MONKEY_PLUG_IN = "webtool.monkey.MonkeyPlugIn"; // MSG: Class name of Monkey plug in
}

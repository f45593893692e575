/*
 * Buffers bytes written to it and hands the text to a text result window of the application's
 * console, looked up with the stream itself as window ID. Writes trigger a flush when they contain
 * a newline, and flush empties the buffer first, so text written without a console is lost. The
 * name is saved and restored by the serialization methods, while the buffer is rebuilt after
 * reading.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import webtool.stream.UpstreamNameHoldingSerializedOutputStream;

/**
 * An output stream that shows what is written to it in a TextResultWindow of the console,
 * named after the stream. Without a console the text is dropped. Text is passed on line by
 * line, and on flush.
 */
public class TextResultStream extends UpstreamNameHoldingSerializedOutputStream implements ResultWindowUser {
  private static final int VERSION = 1;

  private String name;
  private transient ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  public TextResultStream() {
    this("");
  }

  public TextResultStream(String name) {
    this.name = name;
    setUpstreamOutputName(name);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getStreamTypeName() {
    return GuiConstants.get("output.window");
  }

  public Object getResultWindowID() {
    return this;
  }

  public ResultWindow createResultWindow(Console console) {
    return new TextResultWindow(name);
  }

  public synchronized void write(int b) throws IOException {
    buffer.write(b);
    if (b == '\n') {
      flush();
    }
  }

  public synchronized void write(byte[] b, int off, int len) throws IOException {
    buffer.write(b, off, len);
    // One flush covers the whole chunk, including any text after its last newline, since flush
    // sends the entire buffer.
    for (int i = off; i < off + len; i++) {
      if (b[i] == '\n') {
        flush();
        break;
      }
    }
  }

  /** Passes the text written so far on to the window. */
  public synchronized void flush() throws IOException {
    if (buffer.size() == 0) {
      return;
    }
    String text = buffer.toString();
    // The buffer is cleared before the console check, so with no console or no text window the
    // text is dropped rather than kept.
    buffer.reset();
    App app = App.getApp();
    Console console = (app == null) ? null : app.getConsole();
    if (console == null) {
      return;
    }
    ResultWindow win = console.getResultWindow(this, true);
    if (win instanceof TextResultWindow) {
      ((TextResultWindow)win).append(text);
      console.makeVisible(this, win);
    }
  }

  public void close() throws IOException {
    flush();
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
    out.writeUTF(name, "name");
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    name = in.readUTF("name");
    // The buffer is transient, so a read-in stream needs a fresh one before it is written to
    // again.
    buffer = new ByteArrayOutputStream();
  }
}

package com.ellelia.util;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Base of the readers that split text into words or tokens. It reads characters one at a
 * time with {@link #nextChar()}, lets the subclass push characters back with
 * {@link #pushChar(int)}, and keeps track of where it is: {@link #curr} (characters read),
 * {@link #line} (from 1) and {@link #currLineOffset} (the offset where the line starts). A line
 * ends with "\n", "\r\n" or a lone "\r".
 */
public abstract class SimpleReader {

  private static final int NONE = -2;

  /** Where messages about the text go; may be <code>null</code>. */
  protected MessageStrategy ms;
  /** The name of the text being read (a file or URL), for messages. */
  protected String fileName;
  /** A buffer for the subclass to collect the current word or token in. */
  protected StringBuffer sb = new StringBuffer();
  /** The number of characters read so far (the offset of the next character). */
  protected int curr = 0;
  /** The current line, counted from 1. */
  protected int line = 1;
  /** The offset where the current line starts. */
  protected int currLineOffset = 0;

  private Reader _reader;
  private int _peeked = NONE;
  private final Deque<Integer> _pushed = new ArrayDeque<Integer>();
  private final Deque<Integer> _lineOffsets = new ArrayDeque<Integer>();

  /**
   * @param ms where messages about the text go; may be <code>null</code>
   */
  protected SimpleReader(MessageStrategy ms) {
    this.ms = ms;
  }

  /**
   * @return the current line, counted from 1
   */
  public int getLine() {
    return line;
  }

  /**
   * Starts reading a new text from the beginning.
   * @param name the name of the text, for messages
   */
  protected void setup(Reader reader, String name) {
    _reader = reader;
    fileName = name;
    sb.setLength(0);
    curr = 0;
    line = 1;
    currLineOffset = 0;
    _peeked = NONE;
    _pushed.clear();
    _lineOffsets.clear();
  }

  /**
   * @return the next character, or -1 at the end of the text
   */
  protected int nextChar() throws IOException {
    int c = _pushed.isEmpty() ? readRaw() : _pushed.pop().intValue();
    if (c < 0) {
      return -1;
    }
    curr++;
    if (c == '\n' || (c == '\r' && peek() != '\n')) {
      _lineOffsets.push(Integer.valueOf(currLineOffset));
      line++;
      currLineOffset = curr;
    }
    return c;
  }

  /**
   * Pushes back the character last read by {@link #nextChar()}, so that it is read again;
   * -1 (the end of the text) is ignored.
   */
  protected void pushChar(int c) {
    if (c < 0) {
      return;
    }
    if (currLineOffset == curr && !_lineOffsets.isEmpty()) {
      line--;
      currLineOffset = _lineOffsets.pop().intValue();
    }
    curr--;
    _pushed.push(Integer.valueOf(c));
  }

  private int peek() throws IOException {
    if (!_pushed.isEmpty()) {
      return _pushed.peek().intValue();
    }
    if (_peeked == NONE) {
      _peeked = _reader == null ? -1 : _reader.read();
    }
    return _peeked;
  }

  private int readRaw() throws IOException {
    if (_peeked != NONE) {
      int c = _peeked;
      _peeked = NONE;
      return c;
    }
    return _reader == null ? -1 : _reader.read();
  }
}

package com.ellelia.textparser.simple;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.ellelia.textparser.ActualLineNode;
import com.ellelia.textparser.LineNode;
import com.ellelia.textparser.ParsedText;
import com.ellelia.textparser.TextNode;
import com.ellelia.textparser.TextParserException;

/**
 * Parses a text into a chain of {@link TextNode}s with the tokens of a {@link TextTokenizer}.
 * Nodes created by a {@link StartToken} enclose the nodes that follow, up to one of its
 * {@link EndToken}s: those become the body of the enclosing node. An enclosure still open at the
 * end of the text ends there.
 */
public class SimpleTextParser {

  private final TextTokenizer _tokenizer;
  private boolean _lineTokens = true;
  private boolean _lineBreaks = true;
  private final List<ActualLineNode> _lines = new ArrayList<ActualLineNode>();

  public SimpleTextParser(TextTokenizer tokenizer) {
    _tokenizer = tokenizer;
  }

  /**
   * Sets whether the {@link EndOfLine} nodes are kept among the parsed nodes.
   */
  public void setLineTokens(boolean lineTokens) {
    _lineTokens = lineTokens;
  }

  /**
   * Sets whether the tokenizer reports line breaks.
   */
  public void setLineBreaks(boolean lineBreaks) {
    _lineBreaks = lineBreaks;
  }

  /**
   * @return the line <code>n</code> (from 1) of the text being parsed; lines up to it are
   * created as needed and chained
   */
  public LineNode getLine(int n) {
    int line = Math.max(n, 1);
    while (_lines.size() < line) {
      ActualLineNode next = new ActualLineNode(_lines.size() + 1);
      if (!_lines.isEmpty()) {
        _lines.get(_lines.size() - 1).setNext(next);
      }
      _lines.add(next);
    }
    return _lines.get(line - 1);
  }

  /**
   * Parses a file.
   * @param encoding the character encoding of the file, or <code>null</code> for the default
   */
  public ParsedText parse(File file, String encoding) throws IOException, TextParserException {
    Reader r = encoding == null ? new InputStreamReader(new FileInputStream(file))
        : new InputStreamReader(new FileInputStream(file), encoding);
    try {
      return parse(r, file.getPath());
    } finally {
      r.close();
    }
  }

  /**
   * Parses the text read from <code>r</code>.
   * @param name the name of the text, for messages
   */
  public ParsedText parse(Reader r, String name) throws IOException, TextParserException {
    _lines.clear();
    _tokenizer.lineBreaks(_lineBreaks);
    _tokenizer.initialize(r, name);
    State state = new State();
    Frame root = new Frame(null);
    Deque<Frame> open = new ArrayDeque<Frame>();
    TextNode node;
    while ((node = _tokenizer.nextToken(state)) != null) {
      Frame top = open.isEmpty() ? root : open.peek();
      if (node instanceof EndOfLine) {
        if (_lineTokens) {
          top.append(node);
        }
        continue;
      }
      if (top.enclosure != null) {
        EndToken end = top.enclosure.getStartToken().findEndToken(node.toString());
        if (end != null) {
          open.pop();
          top.enclosure.setBody(top.head);
          if (!end.isDiscard()) {
            (open.isEmpty() ? root : open.peek()).append(node);
          }
          continue;
        }
      }
      top.append(node);
      if (node.getStartLine() instanceof ActualLineNode) {
        ((ActualLineNode) node.getStartLine()).add(node);
      }
      if (node instanceof StartToken.Enclosure) {
        open.push(new Frame((StartToken.Enclosure) node));
      }
    }
    while (!open.isEmpty()) {
      Frame f = open.pop();
      f.enclosure.setBody(f.head);
    }
    return new ParsedText(name, root.head, _lines.isEmpty() ? null : _lines.get(0));
  }

  /**
   * The chain of nodes being built at one level of enclosure.
   */
  private static final class Frame {

    final StartToken.Enclosure enclosure;
    TextNode head;
    TextNode tail;

    Frame(StartToken.Enclosure enclosure) {
      this.enclosure = enclosure;
    }

    void append(TextNode node) {
      if (head == null) {
        head = node;
      } else {
        tail.setNext(node);
      }
      tail = node;
      node.setParent(enclosure);
    }
  }
}

package com.ellelia.textparser;

/**
 * The result of parsing a text: the chain of its top-level nodes and its lines.
 */
public class ParsedText {

  private final String _name;
  private final TextNode _nodes;
  private final LineNode _lines;

  /**
   * @param name the name of the text (a file name or URL)
   * @param nodes the first top-level node, or <code>null</code> for an empty text
   * @param lines the first line, or <code>null</code>
   */
  public ParsedText(String name, TextNode nodes, LineNode lines) {
    _name = name;
    _nodes = nodes;
    _lines = lines;
  }

  public String getName() {
    return _name;
  }

  /**
   * @return the first top-level node; the others follow through {@link TextNode#getNext()}
   */
  public TextNode getNodes() {
    return _nodes;
  }

  /**
   * @return the first line; the others follow through {@link LineNode#getNext()}
   */
  public LineNode getLines() {
    return _lines;
  }
}

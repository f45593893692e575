/*
 * Wraps an ActualLineNode so that a walk along the linked lines stops at a given last line,
 * carrying begin and end TextNodes that mark the range; element enumeration comes straight from
 * the wrapped line.
 */
package com.ellelia.textparser;

import java.util.Enumeration;

/* LineNode implementation for LineNodes
 * copied from other lists
 * and limited to a range with begin
 * and end markers.
 */
public class LimitedLineNode implements LineNode
{
  ActualLineNode line;
  TextNode begin;
  TextNode end;
  LineNode last;

  public LimitedLineNode (ActualLineNode l, LineNode ln, TextNode b, TextNode e)
  {
    line = l;
    last = ln;
    begin = b;
    end = e;
  }

  public int getLine ()
  {
    return line.getLine ();
  }

  public LineNode getLineNode ()
  {
    return line;
  }

  public LineNode getNext ()
  {
    LineNode node;

    // Stops at the last line even when more lines follow it.
    if (line == last) {
      return null;
    }

    node = line.getNext ();
    if (node == null) {
      return null;
    }

    // Each step builds a new wrapper that shares the same last, begin and end.
    return new LimitedLineNode ((ActualLineNode) node, last, begin, end);
  }

  public Enumeration elements ()
  {
    return line.elements ();
  }

  public TextNode getBegin ()
  {
    return begin;
  }

  public TextNode getEnd()
  {
    return end;
  }
}

/*
 * Stores one source line's number, the TextNodes added to it in order, and a link to the following
 * LineNode, so that lines form a singly linked list walked with getNext.
 */
package com.ellelia.textparser;

import java.util.Enumeration;
import java.util.Vector;

/* LineNode implementation that corresponds to a line in the
 * original text.
 */
public class ActualLineNode implements LineNode
{
  int line;
  Vector nodes;
  LineNode next;

  public ActualLineNode (int l)
  {
    line = l;
    nodes = new Vector ();
    next = null;
  }

  public int getLine ()
  {
    return line;
  }

  public void setNext (LineNode n)
  {
    next = n;
  }

  public LineNode getNext ()
  {
    return next;
  }

  public void add (TextNode node)
  {
    nodes.add (node);
  }

  public Enumeration elements ()
  {
    return nodes.elements ();
  }

  public String toString ()
  {
    return Integer.toString (line);
  }
}

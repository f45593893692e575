/*
 * Holds a piece of parsed text with its value, an integer type and the start and end line and
 * column it spans, linked to sibling nodes through next and to an enclosing node through parent.
 * Siblings form a singly linked list that chainon extends and setParents walks to give every node
 * the same parent.
 */
package com.ellelia.textparser;

import com.ellelia.util.LineProvider;

/* Node that can be added to a parse tree.
 * Useful for tracking things that are found
 * in a document and which should not be
 * processed otherwise.
 */

public class TextNode implements LineProvider
{
  protected LineNode startLine;
  protected LineNode endLine;
  protected int startColumn;
  protected int endColumn;
  protected int type;
  protected String value;
  protected TextNode parent = null;
  protected TextNode next = null;

  protected TextNode (TextNode node)
  {
    copy (node);
  }

  public TextNode (StringBuffer b, int t)
  {
    this (b.toString (), t);
  }

  public TextNode (String v, int t)
  {
    value = v;
    type = t;
  }

  public int getLine ()
  {
    if (startLine == null) {
      return 0;
    }
    else {
      return startLine.getLine ();
    }
  }

  public LineNode getStartLine ()
  {
    return startLine;
  }

  public int getStartColumn ()
  {
    return startColumn;
  }

  public LineNode getEndLine ()
  {
    return endLine;
  }

  public int getEndColumn ()
  {
    return endColumn;
  }

  public TextNode getParent ()
  {
    return parent;
  }

  public String toString ()
  {
    return (value);
  }

  public void setOffsets (LineNode sl, int so, LineNode el, int eo)
  {
    startLine = sl;
    startColumn = so;
    endLine = el;
    endColumn = eo;
  }

  public void setOffsets (TextNode orig)
  {
    // A null source leaves the current offsets unchanged.
    if(orig != null){
      startLine = orig.startLine;
      startColumn = orig.startColumn;
      endLine = orig.endLine;
      endColumn = orig.endColumn;
    }
  }

  public void setNext (TextNode n)
  {
    next = n;
  }

  public TextNode getNext ()
  {
    return next;
  }

  public int getType ()
  {
    return type;
  }

  public void setType (int t)
  {
    type = t;
  }

  public final void setParent (TextNode up)
  {
    parent = up;
  }

  public Object clone ()
  {
    // The copy shares the original's line nodes, value, parent and next link.
    return new TextNode (this);
  }

  protected void copy (TextNode n)
  {
    // A null source resets every field, with -1 for both columns and the type.
    if (n == null) {
      startLine = null;
      endLine = null;
      startColumn = -1;
      endColumn = -1;
      type = -1;
      value = null;
      parent = null;
      next = null;
    }
    else {
      startLine = n.startLine;
      endLine = n.endLine;
      startColumn = n.startColumn;
      endColumn = n.endColumn;
      type = n.type;
      value = n.value;
      parent = n.parent;
      next = n.next;
    }
  }

  public void chainon (TextNode t)
  {
    TextNode n;

    // The empty loop body walks to the last node of the chain; for a→b, chainon(c) sets b.next to
    // c, giving a→b→c.
    for (n = this; n.next != null; n = n.next);
    n.next = t;
  }

  public static void setParents (TextNode node, TextNode parent)
  {
    while (node != null) {
      node.setParent (parent);
      node = node.getNext ();
    }
  }
}

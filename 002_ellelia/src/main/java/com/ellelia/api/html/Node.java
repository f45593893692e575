package com.ellelia.api.html;

/**
 * A node of an HTML document, as rules see it.
 */
public interface Node
{
  /** The line of the document where the node starts. */
  int getLine();

  /** The text of the node. */
  String getBody();
}

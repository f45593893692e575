package com.ellelia.api.tool;

import org.w3c.dom.Document;

/**
 * XML input of a custom tool, as a DOM document.
 */
public interface IDomInput extends IToolInput
{
  /** The document. */
  Document getDOM();

  /** The MIME type of the document. */
  String getMimeType();
}

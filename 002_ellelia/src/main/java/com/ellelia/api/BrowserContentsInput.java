package com.ellelia.api;

import org.w3c.dom.Document;

/**
 * The contents of the browser windows (and their frames) at a point of a browser test.
 */
public interface BrowserContentsInput
{
  /** The document of the main window. */
  Document getDocument() throws UserMethodException;

  /** The document of the named window. */
  Document getDocument(String windowName) throws UserMethodException;

  /** The document of the named frame of the named window. */
  Document getDocument(String windowName, String frameName) throws UserMethodException;

  /** The HTML of the main window. */
  String getHTML() throws UserMethodException;

  /** The HTML of the named window. */
  String getHTML(String windowName) throws UserMethodException;

  /** The HTML of the named frame of the named window. */
  String getHTML(String windowName, String frameName) throws UserMethodException;
}

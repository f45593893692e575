package com.ellelia.xml.xpath;

/**
 * XPath provider that can open an XPath expression editor dialog.
 * 
 */
public interface IXPathDialogProvider extends IXPathProvider
{
  /**
   * Open the XPath expression editor.
   */
  void open();
}

package com.ellelia.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * SearchResultFormatter: search hits are highlighted in the listed values.
 */
public class SearchResultFormatterTest {

  @Test(timeout = 5000)
  public void keyFoundInTheClosingTagIsHighlightedOnce() {
    SearchResultFormatter formatter = new SearchResultFormatter("test");
    formatter.foundMatch("page", new SearchField("title") {
      public String getValue() {
        return "a>b";
      }
      public void setValue(String value) {
      }
    }, ">");
    String html = formatter.getDetails();
    assertTrue(html, html.contains("a<font bgcolor=\"yellow\">></font>b"));
  }
}

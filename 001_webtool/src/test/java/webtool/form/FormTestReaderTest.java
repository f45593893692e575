package webtool.form;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Importing form tests from XML: the text of a Textarea element reaches the reader in chunks, and
 * every chunk, including one that ends exactly at the end of the parser's buffer, is kept.
 */
public class FormTestReaderTest {

  @Test
  public void textareaChunkEndingAtBufferEndIsKept() {
    FormTestReader reader = new FormTestReader(null, null, null, null);
    reader.textarea = new TextArea();
    reader.text = new StringBuffer();
    char[] buffer = "xxhello".toCharArray();
    reader.characters(buffer, 0, 2);
    reader.characters(buffer, 2, 5);
    assertEquals("xxhello", reader.text.toString());
  }
}

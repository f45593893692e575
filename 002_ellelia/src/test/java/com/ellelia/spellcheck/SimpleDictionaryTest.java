package com.ellelia.spellcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Spell checking: a word list on disk, text split into words, misspelt words found and
 * corrections offered.
 */
public class SimpleDictionaryTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private SimpleDictionary dictionary() throws Exception {
    File words = folder.newFile("global.dict");
    Files.write(words.toPath(), "hello\nof\nthe\nweb\nworld\n".getBytes(StandardCharsets.US_ASCII));
    SimpleDictionary dictionary = new SimpleDictionary();
    dictionary.setDictionary(words.getAbsolutePath());
    return dictionary;
  }

  @Test
  public void findsTheMisspeltWordAndItsLine() throws Exception {
    final SpellCheck checker = new SpellCheck(dictionary());
    final List<String> unknown = new ArrayList<String>();
    new WordParser() {
      @Override
      protected void useWord(StringBuffer word) {
        if (!checker.checkWord(word)) {
          unknown.add(word + "@" + lineno);
        }
      }
    }.check(new StringReader("Hello world,\nthe wrold of the Web.\n"));
    assertEquals("[wrold@2]", unknown.toString());
  }

  @Test
  public void offersSwappedMissingDoubledAndSplitCorrections() throws Exception {
    SimpleDictionary dictionary = dictionary();
    assertTrue(dictionary.getAlternatives("wrold").contains("world"));
    assertTrue(dictionary.getAlternatives("wold").contains("world"));
    assertTrue(dictionary.getAlternatives("helllo").contains("hello"));
    assertTrue(dictionary.getAlternatives("ofthe").contains("of the"));
    assertTrue(dictionary.getAlternatives("Ello").contains("Hello"));
  }
}

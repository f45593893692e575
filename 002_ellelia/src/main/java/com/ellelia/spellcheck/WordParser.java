package com.ellelia.spellcheck;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Splits text into words (letters, with apostrophes inside a word) and hands
 * each word to {@link #useWord(StringBuffer)}, keeping the line number.
 */
public abstract class WordParser {

  /** The number (from 1) of the line being read. */
  protected int lineno = 1;

  /**
   * Called for each word found.
   */
  protected abstract void useWord(StringBuffer word);

  /**
   * Reads the named file and hands on its words.
   */
  public void checkFile(String filename) throws IOException {
    Reader reader = new BufferedReader(new FileReader(filename));
    try {
      check(reader);
    } finally {
      reader.close();
    }
  }

  /**
   * Reads the text and hands on its words.
   */
  public void check(Reader reader) throws IOException {
    lineno = 1;
    StringBuffer word = new StringBuffer();
    int c;
    while ((c = reader.read()) != -1) {
      char ch = (char) c;
      if (Character.isLetter(ch) || (ch == '\'' && word.length() > 0)) {
        word.append(ch);
        continue;
      }
      flush(word);
      if (ch == '\n') {
        lineno++;
      }
    }
    flush(word);
  }

  private void flush(StringBuffer word) {
    // A trailing apostrophe is not part of the word.
    while (word.length() > 0 && word.charAt(word.length() - 1) == '\'') {
      word.setLength(word.length() - 1);
    }
    if (word.length() > 0) {
      useWord(new StringBuffer(word));
      word.setLength(0);
    }
  }
}

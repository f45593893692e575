/*
 * Turns a fixed-length character stream into content-handler events, driven by a tree of section
 * and field definitions. parse checks the definition tree, wraps the Reader in a lookahead buffer
 * and hands control to a worker for the top-level section. Each nested section gets its own worker
 * that shares the same buffer and handler, so all workers consume one input in order. A worker
 * asks its section's record owner, through a peek that consumes nothing, whether another record
 * follows, then reads that record's components and separator. Characters left over after the
 * top-level section are an error, and the Reader is closed in a finally block once events start.
 */
package com.ellelia.xml.convert.fixedlen;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Transforms a fixed-length message into a stream of parser events.
 */
final class FixedLengthParser
{
  void parse(
    final SectionDefinition sectionDef,
    final Reader input,
    final FixedLengthContentHandler contentHandler)
    throws IOException, ParseException, FixedLengthException
  {
    // Runs before the buffer exists and before any handler event, so a definition with an empty
    // section fails without touching the input.
    verifySectionDefinitionHasContent(sectionDef);

    final ReaderBuffer readerBuffer = createReaderBuffer(sectionDef, input);
    try
    {
      contentHandler.startDocument();
      final SectionParserWorker worker = new SectionParserWorker(
        sectionDef, readerBuffer, contentHandler);
      worker.parse();
      final int endPosition = readerBuffer.getInputPosition();
      // The top-level owner stopped claiming records while characters remain; the error offset is
      // the count of characters consumed so far.
      if (readerBuffer.moreInputExists())
      {
        throw new ParseException(FixedLenConstants.get(
          "fixed.length.parse.error.unparsed.input.remains"), endPosition);
      }
      contentHandler.endDocument();
    }
    finally
    {
      try
      {
        readerBuffer.close();
      }
      catch (IOException e)
      {
        // A failed close is only logged, so it cannot replace an exception already thrown from the
        // try block.
        Logger.getLogger().debug(e);
      }
    }
  }

  /**
   * Parses every record of one section, calling the handler in document order and recursing for
   * nested sections.
   */
  private static final class SectionParserWorker
  {
    private final SectionDefinition _sectionDef;
    private final ReaderBuffer _readerBuffer;
    private final RecordOwner _recordOwner;
    private final FixedLengthContentHandler _contentHandler;

    SectionParserWorker(
      final SectionDefinition sectionDef,
      final ReaderBuffer readerBuffer,
      final FixedLengthContentHandler contentHandler)
    {
      _sectionDef = sectionDef;
      _readerBuffer = readerBuffer;
      // Each worker builds a new owner, so every occurrence of a nested section starts with an
      // owner of its own.
      _recordOwner = _sectionDef.getRecordOwnerFactory().newRecordOwner();
      _contentHandler = contentHandler;
    }

    void parse() throws IOException, ParseException, FixedLengthException
    {
      // Checked on entry to every section, nested ones included; isInterrupted leaves the thread's
      // interrupt flag set.
      if (Thread.currentThread().isInterrupted())
      {
        throw new FixedLengthException("Interrupted.");
      }

      _contentHandler.startSection(_sectionDef);
      // A fresh ParserState is passed on each pass; through it the owner can look ahead without
      // consuming characters.
      while (_recordOwner.ownsNextRecord(new ParserState()))
      {
        // The loop also ends when input runs out before a record or where a separator should
        // start.
        if (!readRecord() || !readRecordSeparator())
        {
          break;
        }
      }
      _contentHandler.endSection();
    }

    private boolean readRecord() throws IOException, ParseException, FixedLengthException
    {
      if (!_readerBuffer.moreInputExists())
      {
        return false;
      }

      _contentHandler.startRecord();
      for (final ComponentDefinition def : _sectionDef.getDefinitions())
      {
        readComponent(def);
      }
      _contentHandler.endRecord();
      return true;
    }

    /**
     * Returns true when the separator matched or the section has none, and false only at end of
     * input.
     */
    private boolean readRecordSeparator() throws IOException, ParseException
    {
      final int startPosition = _readerBuffer.getInputPosition();
      final int separatorLength = _sectionDef.getRecordSeparator().length();
      if (separatorLength == 0)
      {
        return true;
      }

      final String recordSeparator = _readerBuffer.read(separatorLength);
      // With separator "\r\n" and only "\r" left, read returns "\r"; that is not empty, so it
      // reaches the mismatch error rather than ending the section.
      if (recordSeparator == null || recordSeparator.length() == 0)
      {
        return false;
      }
      else if (!_sectionDef.getRecordSeparator().equals(recordSeparator))
      {
        throw new ParseException(FixedLenConstants.get(
          "fixed.length.parse.error.unexpected.record.separator", recordSeparator), startPosition);
      }
      else
      {
        return true;
      }
    }

    private void readComponent(final ComponentDefinition def)
      throws IOException, ParseException, FixedLengthException
    {
      if (def instanceof FieldDefinition)
      {
        readField((FieldDefinition)def);
      }
      else if (def instanceof SectionDefinition)
      {
        final SectionDefinition sectionDef = (SectionDefinition)def;
        final SectionParserWorker worker = new SectionParserWorker(
          sectionDef, _readerBuffer, _contentHandler);
        worker.parse();
      }
      else
      {
        throw new IllegalArgumentException(
          "Unknown component definition type " + def.getClass().getName());
      }
    }

    private void readField(final FieldDefinition fieldDef)
      throws IOException, ParseException, FixedLengthException
    {
      final int startPosition = _readerBuffer.getInputPosition();
      final String lexeme = _readerBuffer.read(fieldDef.getLength());
      // The offset points where input ran out: a 5-character field at position 10 with 3
      // characters left reports 13.
      if (lexeme == null || lexeme.length() < fieldDef.getLength())
      {
        throw new ParseException(FixedLenConstants.get(
          "fixed.length.parse.error.unexpected.end.of.input", fieldDef.getName()),
            startPosition + (lexeme == null ? 0 : lexeme.length()));
      }

      final String value = formatValue(fieldDef, lexeme, startPosition);
      _contentHandler.processField(fieldDef, value);
    }

    private static String formatValue(
      final FieldDefinition fieldDef,
      final String lexeme,
      final int startPosition)
      throws ParseException
    {
      // Padding is stripped according to the field's alignment, but the type converter gets both
      // the raw lexeme and the stripped value.
      String value = fieldDef.getAlignment().removePadding(lexeme, fieldDef.getPadding());
      try
      {
        value = fieldDef.getType().convertFromFixed(lexeme, value);
      }
      catch (NumberFormatException e)
      {
        // Number errors are reported at the field's first character, not where the bad digit sits.
        throw new ParseException(FixedLenConstants.get(
          "fixed.length.parse.error.unparseable.number",
          fieldDef.getName(),
          fieldDef.getType().toDisplayString(),
          lexeme), startPosition);
      }
      return value;
    }

    /**
     * An inner class, so it reads the enclosing worker's handler and buffer directly.
     */
    private final class ParserState implements FixedLengthContentState
    {
      @Override
      public FixedLengthContentHandler getContentHandler()
      {
        return _contentHandler;
      }

      @Override
      public String peek(final int charCount) throws IOException
      {
        return _readerBuffer.peek(charCount);
      }
    }
  }

  /**
   * Holds lookahead: characters from 0 up to the buffer's position are read from the Reader but
   * not yet consumed, and the limit is left at capacity between calls.
   */
  private static final class ReaderBuffer
  {
    private final Reader _input;
    private final CharBuffer _buffer;
    private int _readCharCount;

    ReaderBuffer(final Reader input, final int bufferCapacity)
    {
      _input = input;
      _buffer = CharBuffer.allocate(bufferCapacity);
      _readCharCount = 0;
    }

    boolean moreInputExists() throws IOException
    {
      // May block on the Reader until one character arrives or input ends.
      if (peek(1).length() > 0)
      {
        return true;
      }
      return false;
    }

    String read(final int length) throws IOException
    {
      final String result = peek(length);
      // Example: with "ABCDEFG" buffered, read(3) gets "ABC", compact shifts "DEFG" to the front,
      // the position is set to 4 and the consumed count grows by 3.
      final int pos = _buffer.position();
      _buffer.position(result.length());
      _buffer.compact();
      _buffer.position(pos - result.length());
      _readCharCount += result.length();
      return result;
    }

    String peek(final int length) throws IOException
    {
      int pos = _buffer.position();
      final int lim = _buffer.limit();
      // A request longer than the capacity is cut to the capacity, which is why createReaderBuffer
      // sizes the buffer from the longest field.
      final int realLength = Math.min(length, _buffer.capacity());
      _buffer.limit(realLength);
      String result = "";
      // The requested characters are already buffered; limit and position are set for the copy,
      // then restored so nothing is consumed.
      if (realLength <= pos)
      {
        _buffer.position(realLength);
        result = _buffer.flip().toString();
        _buffer.limit(lim);
        _buffer.position(pos);
      }
      else
      {
        // Reads fill at most up to the requested length. A Reader may deliver fewer characters
        // per call, so reading repeats until the length is buffered or input ends; only then can
        // the result be shorter than asked.
        while (_buffer.hasRemaining() && _input.read(_buffer) > 0)
        {
          // Keeps reading until the requested length is buffered.
        }
        pos = _buffer.position();
        result = _buffer.flip().toString();
        // The limit is put back no lower than the filled length, keeping the buffered characters
        // inside the limit.
        _buffer.limit(Math.max(lim, pos));
        _buffer.position(pos);
      }

      return result;
    }

    int getInputPosition()
    {
      // Counts only consumed characters; peeked ones are excluded, and this count is the offset in
      // every ParseException.
      return _readCharCount;
    }

    void close() throws IOException
    {
      _input.close();
    }
  }

  private static void verifySectionDefinitionHasContent(final SectionDefinition section)
    throws FixedLengthException
  {
    // A separator alone counts as content; without fields, sections or separator a record would
    // consume no characters and the record loop could repeat without advancing.
    boolean hasContent = section.getRecordSeparator().length() > 0;
    for (final ComponentDefinition def : section.getDefinitions())
    {
      if (def instanceof FieldDefinition)
      {
        hasContent = true;
      }
      else if (def instanceof SectionDefinition)
      {
        // A nested section must itself have content, and it also counts as content for its parent.
        verifySectionDefinitionHasContent((SectionDefinition)def);
        hasContent = true;
      }
      else
      {
        throw new IllegalArgumentException(
          "Unknown component definition type " + def.getClass().getName());
      }
    }

    if (!hasContent)
    {
      throw new FixedLengthException("Section "
        + section.getName() + " does not define any content");
    }
  }

  private static ReaderBuffer createReaderBuffer(
    final SectionDefinition sectionDef,
    final Reader input)
  {
    final Collection<FieldDefinition> fieldDefs = new ArrayList<FieldDefinition>();
    collectFieldDefinitions(sectionDef, fieldDefs);

    final Comparator<FieldDefinition> lengthComparator =
      new Comparator<FieldDefinition>()
      {
        @Override
        public int compare(final FieldDefinition o1, final FieldDefinition o2)
        {
          return o1.getLength() - o2.getLength();
        }
      };

    int length = 0;
    if (!fieldDefs.isEmpty())
    {
      final FieldDefinition longestFieldDef = Collections.max(fieldDefs, lengthComparator);
      length = longestFieldDef.getLength();
      // Only the top-level separator is compared here; nested separators are not considered.
      if (sectionDef.getRecordSeparator().length() > length)
      {
        length = sectionDef.getRecordSeparator().length();
      }
    }

    // Example: longest field 40 and separator length 2 give capacity 1064; with no fields at all
    // the capacity is 1024.
    final int capacity = length + 1024;
    return new ReaderBuffer(input, capacity);
  }

  /**
   * Adds fields depth-first in definition order, including those inside nested sections; unknown
   * component types throw.
   */
  private static void collectFieldDefinitions(
    final SectionDefinition sectionDef,
    final Collection<FieldDefinition> fieldDefs)
  {
    for (final ComponentDefinition def : sectionDef.getDefinitions())
    {
      if (def instanceof FieldDefinition)
      {
        fieldDefs.add((FieldDefinition)def);
      }
      else if (def instanceof SectionDefinition)
      {
        collectFieldDefinitions((SectionDefinition)def, fieldDefs);
      }
      else
      {
        throw new IllegalArgumentException(
          "Unknown component definition type " + def.getClass().getName());
      }
    }
  }
}

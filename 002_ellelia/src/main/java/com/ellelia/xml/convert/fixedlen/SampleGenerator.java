/*
 * Drives sample output for a section definition tree by emitting content events to a
 * FixedLengthContentHandler, with field values supplied by a ValueGenerator. generate wraps the
 * run in document events. A SectionWorker for the top section then emits section and record
 * events, recursing into nested sections. Each section's RecordOwner decides how many records it
 * gets.
 */
package com.ellelia.xml.convert.fixedlen;

import java.io.IOException;

/**
 * Generates sample data.
 */
final class SampleGenerator {

  void generate(
      SectionDefinition docDef, 
      FixedLengthContentHandler contentHandler, 
      ValueGenerator valueGenerator) throws FixedLengthException {
    contentHandler.startDocument();
    new SectionWorker(docDef, contentHandler, valueGenerator).generate();
    contentHandler.endDocument();
  }

  private static final class SectionWorker {

    private final SectionDefinition _sectionDef;
    private final FixedLengthContentHandler _contentHandler;
    private final ValueGenerator _valueGenerator;

    SectionWorker(
        SectionDefinition sectionDef,
        FixedLengthContentHandler contentHandler,
        ValueGenerator valueGenerator) {
      _sectionDef = sectionDef;
      _contentHandler = contentHandler;
      _valueGenerator = valueGenerator;
    }
    
    void generate() throws FixedLengthException {
      // Each run of generate asks for a new owner, so a nested section's owner starts afresh every
      // time its parent emits a record.
      RecordOwner recordOwner = _sectionDef.getRecordOwnerFactory().newSampleGeneratorRecordOwner();
      
      _contentHandler.startSection(_sectionDef);
      // Each check gets a new ContentState that exposes the shared handler but has no input, so an
      // owner that peeks gets an IOException.
      while (recordOwner.ownsNextRecord(new ContentState())) {
        generateRecord();
      }
      _contentHandler.endSection();

    }

    private void generateRecord() throws FixedLengthException {
      _contentHandler.startRecord();
      for (ComponentDefinition def : _sectionDef.getDefinitions()) {
        if (def instanceof FieldDefinition) {
          generateField((FieldDefinition) def);
        }
        else if (def instanceof SectionDefinition) {
          // A nested section is emitted whole inside the current record, between its startRecord
          // and endRecord events.
          new SectionWorker((SectionDefinition) def, _contentHandler, _valueGenerator).generate();
        }
        else {
          throw new IllegalArgumentException(
              new StringBuilder("Unknown component definition type ").append(def.getClass().getName())
              .toString());
        }
      }
      _contentHandler.endRecord();
    }

    private void generateField(FieldDefinition fieldDef) throws FixedLengthException {
      String value = _valueGenerator.generateValue(fieldDef);
      _contentHandler.processField(fieldDef, value);
    }
    
    private final class ContentState implements FixedLengthContentState {

      @Override
      public FixedLengthContentHandler getContentHandler() {
        return _contentHandler;
      }

      @Override
      public String peek(int charCount) throws IOException {
        // No input text exists while generating, so peeking cannot return characters.
        throw new IOException("Generating sample: there is no input to peek at.");
      }
      
    }

  }

}

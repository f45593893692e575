package com.ellelia.xml.convert.fixedlen;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedList;

/**
 * Writes each field padded to its length and appends the current section's separator after every
 * record. Section boundaries write nothing.
 */
final class FixedLengthBuilder implements FixedLengthContentHandler {
    private Writer _writer;

    /**
     * A Stack containing the SectionDefinition objects for the current section and all parent sections. SectionDefinition
     * objects are added to the stack in startSection and removed in endSection.
     */
    private final LinkedList<SectionDefinition> _defStack = new LinkedList<SectionDefinition>();

    FixedLengthBuilder() {
        // Does nothing
    }

    /**
     * Get the fixed length content built by this FixedLengthContentHandler. This should only be called after
     * {@link #endDocument()}.
     *
     * @return the fixed length content, or an empty string if no document was started
     */
    String getFixedLength() {
        // Returns an empty string if startDocument was never called.
        return _writer != null ? _writer.toString() : ""; //$NON-NLS-1$
    }

    @Override
    public void startDocument() {
        // Each startDocument starts a new writer and drops any earlier output.
        _writer = new StringWriter();
    }

    @Override
    public void endDocument() throws FixedLengthException {
        try {
            _writer.flush();
        } catch (IOException e) {
            throw new FixedLengthException(e);
        }
    }

    @Override
    public void startSection(SectionDefinition def) {
        _defStack.addFirst(def);
    }

    @Override
    public void endSection() {
        _defStack.removeFirst();
    }

    @Override
    public void startRecord() {
        // Intentionally left blank
    }

    @Override
    public void endRecord() throws FixedLengthException {
        try {
            // The separator comes from the innermost open section, so nested sections end their
            // records with their own separators. Outside any section peek returns null and this
            // fails.
            _writer.append(_defStack.peek().getRecordSeparator());
        } catch (IOException e) {
            throw new FixedLengthException(e);
        }
    }

    @Override
    public void processField(FieldDefinition fieldDef, String value) throws FixedLengthException {
        try {
            writeField(fieldDef, value);
        } catch (IOException e) {
            throw new FixedLengthException(e);
        }
    }

    /**
     * Align the input value per the rules for the input field and write it to the {@link #_writer}.
     *
     * @param fieldDef
     *            to determine how the input value should be converted
     * @param value
     *            to align and write to {@link #_writer}
     * @throws IOException
     */
    private void writeField(FieldDefinition fieldDef, String value) throws IOException {
        // The field's ValueType does the conversion, using the field's alignment, padding and
        // length.
        String formattedValue = fieldDef.getType().convertToFixed(value, fieldDef.getAlignment(), fieldDef.getPadding(),
                fieldDef.getLength());
        _writer.append(formattedValue);
    }
}

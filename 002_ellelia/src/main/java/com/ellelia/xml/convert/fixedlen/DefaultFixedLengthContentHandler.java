package com.ellelia.xml.convert.fixedlen;

/**
 * A {@link FixedLengthContentHandler} that does nothing.
 */
final class DefaultFixedLengthContentHandler implements FixedLengthContentHandler {

    /**
     * {@inheritDoc}
     * <p>
     * The implementation of this method provided by the DefaultFixedLengthContentHandler is a no-op.
     */
    @Override
    public void startDocument() throws FixedLengthException {
        // Does nothing
    }

    /**
     * {@inheritDoc}
     * <p>
     * The implementation of this method provided by the DefaultFixedLengthContentHandler is a no-op.
     */
    @Override
    public void endDocument() throws FixedLengthException {
        // Does nothing
    }

    /**
     * {@inheritDoc}
     * <p>
     * The implementation of this method provided by the DefaultFixedLengthContentHandler is a no-op.
     */
    @Override
    public void startSection(SectionDefinition def) throws FixedLengthException {
        // Does nothing
    }

    /**
     * {@inheritDoc}
     * <p>
     * The implementation of this method provided by the DefaultFixedLengthContentHandler is a no-op.
     */
    @Override
    public void endSection() throws FixedLengthException {
        // Does nothing
    }

    /**
     * {@inheritDoc}
     * <p>
     * The implementation of this method provided by the DefaultFixedLengthContentHandler is a no-op.
     */
    @Override
    public void startRecord() throws FixedLengthException {
        // Does nothing
    }

    /**
     * {@inheritDoc}
     * <p>
     * The implementation of this method provided by the DefaultFixedLengthContentHandler is a no-op.
     */
    @Override
    public void endRecord() throws FixedLengthException {
        // Does nothing
    }

    /**
     * {@inheritDoc}
     * <p>
     * The implementation of this method provided by the DefaultFixedLengthContentHandler is a no-op.
     */
    @Override
    public void processField(FieldDefinition fieldDef, String value) throws FixedLengthException {
        // Does nothing
    }
}

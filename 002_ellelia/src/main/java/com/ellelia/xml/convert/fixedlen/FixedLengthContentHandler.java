package com.ellelia.xml.convert.fixedlen;

/**
 * A listener for parsing fixed length content. The methods in this interface are called to begin and end the sections,
 * records, and fields contained in the content.
 * <p>
 * This is modeled after the SAX <code>ContentHandler</code>.
 */
interface FixedLengthContentHandler {

    /**
     * Called once at the beginning of parsing fixed length data.
     *
     * @throws FixedLengthException
     *             if a problem occurs
     */
    void startDocument() throws FixedLengthException;

    /**
     * Called once at the end of parsing fixed length data.
     *
     * @throws FixedLengthException
     *             if a problem occurs
     */
    void endDocument() throws FixedLengthException;

    /**
     * Called at the start of each section in the document.
     *
     * @param def
     *            definition that matches the section being processed
     * @throws FixedLengthException
     *             if a problem occurs
     */
    void startSection(SectionDefinition def) throws FixedLengthException;

    /**
     * Called at the end of each section in the document.
     *
     * @throws FixedLengthException
     *             if a problem occurs
     */
    void endSection() throws FixedLengthException;

    /**
     * Called at the start of each record in the section.
     *
     * @throws FixedLengthException
     */
    void startRecord() throws FixedLengthException;

    /**
     * Called at the end of each record in the section.
     *
     * @throws FixedLengthException
     */
    void endRecord() throws FixedLengthException;

    /**
     * Report a field has been encountered in the document.
     *
     * @param fieldDef
     *            definition that matches the field being processed
     * @param value
     *            of the field in the data
     * @throws FixedLengthException
     *             if a problem occurs
     */
    void processField(FieldDefinition fieldDef, String value) throws FixedLengthException;
}

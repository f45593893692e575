package com.ellelia.xml.convert.fixedlen;

import java.io.IOException;

/**
 * Interface describing the state of the content that is being processed by a <code>FixedLengthContentHandler</code>.
 */
interface FixedLengthContentState {

    /**
     * Get the <code>FixedLengthContentHandler</code> associated with this state.
     *
     * @return FixedLengthContentHandler compatible with this state
     */
    FixedLengthContentHandler getContentHandler();

    /**
     * Get the following amount of content that is linked to the current state. This may return less than the specified
     * amount if the remaining length of the content is less than the specified number of characters.
     *
     * @param chars
     * @return the next characters of the content
     * @throws IOException
     */
    String peek(int chars) throws IOException;
}

/*
 * Contract for a step that applies an XML security operation, reports whether more work remains,
 * and exposes its result.
 */
package webtool.xml.security;

import webtool.tool.ErrorOutputBatchContext;

public interface XMLSecurityPerformer {

    void perform(ErrorOutputBatchContext bc) throws XMLSecurityPerformerException;

    boolean hasNext();

    Object getResult();

}

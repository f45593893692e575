/*
 * Keeps one payload object under a fixed key in the top batch context's locals, so every context
 * sharing that top context writes and reads the same slot.
 */
package webtool.tool;

import com.ellelia.tool.BatchContext;

public final class TransformedPayloadUtil {

    private final static String PAYLOAD_KEY = "TransformedXML";

    private TransformedPayloadUtil() {
    }

    public static void setTransformedPayload(BatchContext bc, Object payload) {
        bc.getTopBatchContext().putLocal(PAYLOAD_KEY, payload);
    }

    public static Object getTransformedPayload(BatchContext bc) {
        return bc.getTopBatchContext().getLocal(PAYLOAD_KEY);
    }
}

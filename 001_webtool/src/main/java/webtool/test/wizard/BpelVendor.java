/*
 * Fixed set of BPEL engine vendors, each with a display title. The private constructor limits
 * instances to the three constants, so they can be compared by identity. toString returns the
 * title, and the panel uses these titles as both drop-down entries and card names.
 */
package webtool.test.wizard;

/**
 * Vendors of BPEL process parsers.
 */
public class BpelVendor {

    private static final String NL_BPEL_MAESTRO =
            "BPEL Maestro";
    private static final String NL_ACTIVE_BPEL =
            "Active BPEL";
    private static final String NL_GENERIC_BPEL =
            "Generic BPEL";

    private String title;

    private BpelVendor(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String toString() {
        return title;
    }

    /**
     * BPEL Maestro
     */
    public static final BpelVendor BPEL_MAESTRO =
            new BpelVendor(NL_BPEL_MAESTRO);

    /**
     * ActiveBPEL
     */
    public static final BpelVendor ACTIVE_BPEL =
            new BpelVendor(NL_ACTIVE_BPEL);

    /**
     * Generic BPEL
     */
    public static final BpelVendor GENERIC_BPEL =
            new BpelVendor(NL_GENERIC_BPEL);

}

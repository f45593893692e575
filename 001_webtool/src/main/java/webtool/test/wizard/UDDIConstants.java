/*
 * Integer codes for UDDI entity types, search modes and sort orders, plus the default cap on the
 * number of results.
 */
package webtool.test.wizard;

/**
 * Constants for UDDI.
 */
public interface UDDIConstants {

    public static final int TYPE_BUSINESS       = 0;
    public static final int TYPE_SERVICE        = 1;
    public static final int TYPE_BINDING_TEMPLATE = 2;
    public static final int TYPE_TMODEL         = 3;
    public static final int TYPE_XML            = 4;

    public static final int MODE_NAME           = 0;
    public static final int MODE_KEY            = 1;
    public static final int MODE_XML            = 2;

    /**
     * The sort codes double as indexes into sortTypes; for example, SORT_BY_DATE_ASC (2) selects
     * "Date - ascending". The options panel depends on this match.
     */
    public static final int SORT_BY_NAME_ASC    = 0;
    public static final int SORT_BY_NAME_DESC   = 1;
    public static final int SORT_BY_DATE_ASC    = 2;
    public static final int SORT_BY_DATE_DESC   = 3;

    public static final int DEFAULT_MAX_RESULTS = 50;
    public static final String sortTypes[] = {
		"Name - ascending",
		"Name - descending",
		"Date - ascending",
		"Date - descending"
	};
}

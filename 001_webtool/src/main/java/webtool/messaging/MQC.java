package webtool.messaging;

/*
Constants used with IBM MQ.
 */

public interface MQC {

    /**
     * Put-message options are single-bit flags meant to be OR-ed together into one options word,
     * for example MQPMO_SYNCPOINT | MQPMO_FAIL_IF_QUIESCING gives 0x00002002.
     */
    public static final int MQPMO_SYNCPOINT = 0x00000002;
    public static final int MQPMO_NO_SYNCPOINT = 0x00000004;
    public static final int MQPMO_NO_CONTEXT = 0x00004000;
    public static final int MQPMO_DEFAULT_CONTEXT = 0x00000020;
    public static final int MQPMO_SET_IDENTITY_CONTEXT = 0x00000400;
    public static final int MQPMO_SET_ALL_CONTEXT = 0x00000800;
    public static final int MQPMO_FAIL_IF_QUIESCING = 0x00002000;
    public static final int MQPMO_NEW_MSG_ID = 0x00000040;
    public static final int MQPMO_NEW_CORREL_ID = 0x00000080;
    public static final int MQPMO_LOGICAL_ORDER = 0x00008000;
    public static final int MQPMO_ALTERNATE_USER_AUTHORITY = 0x00001000;
    public static final int MQPMO_RESOLVE_LOCAL_Q = 0x00040000;

    /**
     * Each _WITH_DATA and _WITH_FULL_DATA value contains the bits of the plainer variant, for
     * example 0x03000000 = 0x01000000 | 0x02000000. A test like (opts & MQRO_EXCEPTION) != 0 is
     * therefore true for all three variants. To tell them apart, compare (opts &
     * MQRO_EXCEPTION_WITH_FULL_DATA) with each value.
     */
    public static final int MQRO_EXCEPTION = 0x01000000;
    public static final int MQRO_EXCEPTION_WITH_DATA = 0x03000000;
    public static final int MQRO_EXCEPTION_WITH_FULL_DATA = 0x07000000;
    public static final int MQRO_EXPIRATION = 0x00200000;
    public static final int MQRO_EXPIRATION_WITH_DATA = 0x00600000;
    public static final int MQRO_EXPIRATION_WITH_FULL_DATA = 0x00E00000;
    public static final int MQRO_COA = 0x00000100;
    public static final int MQRO_COA_WITH_DATA = 0x00000300;
    public static final int MQRO_COA_WITH_FULL_DATA = 0x00000700;
    public static final int MQRO_COD = 0x00000800;
    public static final int MQRO_COD_WITH_DATA = 0x00001800;
    public static final int MQRO_COD_WITH_FULL_DATA = 0x00003800;
    /**
     * This value and the other zero-valued report options are defaults. OR-ing them in changes
     * nothing, and (opts & value) is always 0, so they are only detectable as the absence of the
     * matching non-zero option.
     */
    public static final int MQRO_NEW_MSG_ID = 0x00000000;
    public static final int MQRO_PASS_MSG_ID = 0x00000080;
    public static final int MQRO_COPY_MSG_ID_TO_CORREL_ID = 0x00000000;
    public static final int MQRO_PASS_CORREL_ID = 0x00000040;
    public static final int MQRO_DEAD_LETTER_Q = 0x00000000;
    public static final int MQRO_DISCARD_MSG = 0x08000000;
    public static final int MQRO_PASS_DISCARD_AND_EXPIRY = 0x00004000;

    /**
     * Open options are bit flags combined with OR into the MQOPEN options word.
     */
    public static final int MQOO_OUTPUT = 0x00000010;

    public static final int MQOO_PASS_IDENTITY_CONTEXT = 0x00000100;

    public static final int MQOO_PASS_ALL_CONTEXT = 0x00000200;

    public static final int MQOO_SET_IDENTITY_CONTEXT = 0x00000400;

    public static final int MQOO_SET_ALL_CONTEXT = 0x00000800;

    public static final int MQOO_ALTERNATE_USER_AUTHORITY = 0x00001000;

    /*
     * This option may be used to force the MQOPEN call to fail if the queue manager is quiescing.
     */
    public static final int MQOO_FAIL_IF_QUIESCING = 0x00002000;

    /*
     * NOTE: The following options may be specified with MQGET.
     */
    /*
     * Wait for a suitable message to arrive.
     */
    public static final int MQGMO_WAIT = 0x00000001;

    /*
     * Do not wait for a suitable message to arrive. Return immediately if no suitable message is available.
     */
    public static final int MQGMO_NO_WAIT = 0x00000000;

    /*
     * The request is to operate within the normal unit-of-work protocols.
     */
    public static final int MQGMO_SYNCPOINT = 0x00000002;

    /*
     * The request is to operate outside any unit of work.
     */
    public static final int MQGMO_NO_SYNCPOINT = 0x00000004;

    /*
     * Browse for the first available suitable message, rather than retrieving the message.
     */
    public static final int MQGMO_BROWSE_FIRST = 0x00000010;

    /*
     * Browse for the next available suitable message, rather than retrieving the message.
     */
    public static final int MQGMO_BROWSE_NEXT = 0x00000020;

    /*
     * Read the message located using the browse cursor, without moving the cursor.
     */
    public static final int MQGMO_BROWSE_MSG_UNDER_CURSOR = 0x00000800;

    /*
     * Get the message located using the browse cursor.
     */
    public static final int MQGMO_MSG_UNDER_CURSOR = 0x00000100;

    /*
     * Lock the message that is retrieved so that it can only be retrieved by this handle.
     */
    public static final int MQGMO_LOCK = 0x00000200;

    /*
     * Unlock the message that was previously locked by a call to MQGET with MQGMO-LOCK.
     */
    public static final int MQGMO_UNLOCK = 0x00000400;

    /*
     * Accept a truncated message. Any truncated message has its data part truncated to fit within the data buffer
     * provided.
     */
    public static final int MQGMO_ACCEPT_TRUNCATED_MSG = 0x00000040;

    /*
     * Force the MQGET call to fail if the queue manager is quiescing.
     */
    public static final int MQGMO_FAIL_IF_QUIESCING = 0x00002000;

    /*
     * Request conversion of the message data to the character set and encoding specified by the CodedCharSetId and
     * Encoding fields in the MsgDesc structure.
     */
    public static final int MQGMO_CONVERT = 0x00004000;

    /*
     * MATCHOPTIONS ------------ These are the values that the MQGMO MatchOptions can take, and define which fields in
     * the MQMD are used to select a suitable message to be returned from the queue.
     */
    /*
     * Return the message whose correlation identifier matches that specified in the CorrelId field of MQMD.
     */
    public static final int MQMO_MATCH_CORREL_ID = 0x00000002;

    /*
     * Return the message whose group identifier matches that specified in the GroupId field of MQMD.
     */
    public static final int MQMO_MATCH_GROUP_ID = 0x00000004;

    /*
     * Return the message whose message identifier matches that specified in the MsgId field of MQMD.
     */
    public static final int MQMO_MATCH_MSG_ID = 0x00000001;

    /*
     * Return the message whose message sequence number matches that specified in the MsgSeqNumber field of MQMD.
     */
    public static final int MQMO_MATCH_MSG_SEQ_NUMBER = 0x00000008;

    /*
     * No match is required.
     */
    public static final int MQMO_NONE = 0x00000000;

    /**
     * Per IBM MQ, only one of the MQOO_INPUT_* options may be given on one open. MQOO_BROWSE can
     * be added alongside it.
     */
    public static final int MQOO_BROWSE = 0x00000008;
    public static final int MQOO_INPUT_AS_Q_DEF = 0x00000001;
    public static final int MQOO_INPUT_SHARED = 0x00000002;
    public static final int MQOO_INPUT_EXCLUSIVE = 0x00000004;

    // Connection binding options
    public static final int MQCNO_NONE = 0x00000000;
    /**
     * MQCNO_STANDARD_BINDING equals MQCNO_NONE (0), so choosing it is the same as setting no
     * binding option.
     */
    public static final int MQCNO_FASTPATH_BINDING = 0x00000001;
    public static final int MQCNO_STANDARD_BINDING = 0x00000000;
    public static final int MQCNO_SHARED_BINDING = 0x00000100;
    public static final int MQCNO_ISOLATED_BINDING = 0x00000200;

    /**
     * Wait interval meaning no time limit. It only has effect together with MQGMO_WAIT.
     */
    public static final int MQWI_UNLIMITED = -1;

    /**
     * All-zero arrays of 24 bytes, the length of the MsgId and CorrelId fields in the message
     * descriptor.
     */
    public static final byte[] MQCI_NONE = new byte[24]; // Null Correlation ID
    public static final byte[] MQMI_NONE = new byte[24]; // null Message ID

    /**
     * Message types are plain values of the MsgType field, not flags. Compare them with == rather
     * than masking.
     */
    public static final int MQMT_REQUEST = 1;
    public static final int MQMT_REPLY = 2;
    public static final int MQMT_DATAGRAM = 8;
    public static final int MQMT_REPORT = 4;

    /**
     * Format names are exactly 8 characters, padded with trailing blanks, and must be compared
     * with the padding kept. Trimming would turn MQFMT_NONE into an empty string. MQFMT_RF_HEADER
     * and MQFMT_RF_HEADER_1 hold the same text, so a lookup from text to constant cannot tell them
     * apart.
     */
    public static final String MQFMT_NONE = "        ";
    public static final String MQFMT_ADMIN = "MQADMIN ";
    public static final String MQFMT_CHANNEL_COMPLETED = "MQCHCOM ";
    public static final String MQFMT_CICS = "MQCICS  ";
    public static final String MQFMT_COMMAND_1 = "MQCMD1  ";
    public static final String MQFMT_COMMAND_2 = "MQCMD2  ";
    public static final String MQFMT_DEAD_LETTER_HEADER = "MQDEAD  ";
    public static final String MQFMT_DIST_HEADER = "MQHDIST ";
    public static final String MQFMT_EVENT = "MQEVENT ";
    public static final String MQFMT_IMS = "MQIMS   ";
    public static final String MQFMT_IMS_VAR_STRING = "MQIMSVS ";
    public static final String MQFMT_MD_EXTENSION = "MQHMDE  ";
    public static final String MQFMT_PCF = "MQPCF   ";
    public static final String MQFMT_REF_MSG_HEADER = "MQHREF  ";
    public static final String MQFMT_RF_HEADER = "MQHRF   ";
    public static final String MQFMT_RF_HEADER_1 = "MQHRF   ";
    public static final String MQFMT_RF_HEADER_2 = "MQHRF2  ";
    public static final String MQFMT_STRING = "MQSTR   ";
    public static final String MQFMT_TRIGGER = "MQTRIG  ";
    public static final String MQFMT_WORK_INFO_HEADER = "MQHWIH  ";
    public static final String MQFMT_XMIT_Q_HEADER = "MQXMIT  ";

}

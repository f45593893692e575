/*
 * Holds the header names and numeric command codes shared with the browser side.
 * CommunicatorBrowserController builds commands such as CMD_NEW_BROWSER and
 * CMD_GET_WINDOW_CONTENTS from these codes.
 */
package webtool.browsercontroller.communicator;

public class CommunicatorConstants {

  // Headers used to communicate with the browser
  public static final String COMMAND_TYPE_HEADER_NAME = "CommandType";
  public static final String ERROR_MESSAGE_HEADER_NAME = "ErrorMessage";
  public static final String EVENT_TYPE_HEADER_NAME = "EventType";
  public static final String EXTRACTION_FAILED_HEADER_NAME = "extractionFailed";
  public static final String ID_HEADER_NAME = "Id";
  public static final String MESSAGE_TYPE_NAME = "MessageType";
  public static final String ROOT_XML_ELEMENT_NAME = "xml";
  public static final String URL_HEADER_NAME = "url";

  // Communication commands
  public static final int CMD_NAVIGATE_URL = 0;
  /**
   * closeSpecific sends this with an empty payload. An IOException on that send leads to
   * cleanupAfterClose before the communicator is closed.
   */
  public static final int CMD_CLOSE_BROWSER = 1;
  public static final int CMD_PERFORM_USER_ACTION = 2;
  public static final int CMD_DO_VALIDATION = 3;
  public static final int CMD_GET_WINDOW_CONTENTS = 4;
  public static final int CMD_SET_IS_RECORDING = 5;
  public static final int CMD_CLOSE_WINDOW = 6;
  public static final int CMD_NEW_BROWSER = 7;
  /**
   * Sent once the browser is ready after launch, with the HTML content fetch mode preference as a
   * decimal string payload.
   */
  public static final int CMD_SET_HTML_FETCH_MODE = 8;
  public static final int CMD_GET_ELEMENT_HAS_STATE = 9;
  public static final int CMD_GET_SCRIPT_DIALOG_PRESENT = 10;

}

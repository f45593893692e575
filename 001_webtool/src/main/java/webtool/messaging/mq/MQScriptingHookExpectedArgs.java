package webtool.messaging.mq;

import com.ellelia.scripting.ExpectedArgs;

import webtool.messaging.MessagingConstants;

/**
 * Lists the argument numbers the scripting hook for the MQ transport supports.
 */
public
class MQScriptingHookExpectedArgs extends ExpectedArgs {
  /**
   * Lazily creates a single shared instance; the constructor is private.
   */
  public static ExpectedArgs getInstance() {
    if ( _instance == null ) {
      _instance = new MQScriptingHookExpectedArgs();
    }

    return _instance;
  }

//#########################
//  ivars and private methods
//#########################
  private static ExpectedArgs _instance;

  private MQScriptingHookExpectedArgs() {
    // Declares 0 and 1 as the supported argument numbers.
    super( new int[] { 0, 1 } );
  }

  public String getDetails() {
    return MessagingConstants.get( "mq.scripting.hook.expected.args" );
  }
}

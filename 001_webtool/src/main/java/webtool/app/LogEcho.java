/*
 * Forwards text to AppLogger.showMessage; send and receive wrap the message's toString in the
 * localized templates from WebtoolConstants, while message passes text through unchanged.
 */
package webtool.app;

import com.ellelia.util.AppLogger;

import webtool.app.message.WebtoolMessage;

/**
 * Echoes sent and received messages to the logger.
 */
class LogEcho
{
   public void send( WebtoolMessage msg )
   {
      Object msgArgs[] = { msg.toString() };
      AppLogger.showMessage(  WebtoolConstants.get( "send.compound", msgArgs ) ); //$NON-NLS-1$
   }
   
   public void receive( WebtoolMessage msg )
   {
      Object msgArgs[] = { msg.toString() };
      AppLogger.showMessage(  WebtoolConstants.get( "receive.compound", msgArgs ) ); //$NON-NLS-1$
   }
   
   public void message( String msg )
   {
      AppLogger.showMessage( msg );
   }

}

package com.ellelia.mail;

import com.ellelia.net.SocketUtil;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.mail.internet.AddressException;

/**
 * Checks an e-mail address by talking SMTP to the recipient domain's mail server. No message is
 * ever sent: the session stops after VRFY or RCPT TO and then sends QUIT. A null result means the
 * address is valid, and so does any doubtful answer unless strict mode is on.
 */
public class AddressVerifier
{
   private static final int DEFAULT_SMTP_PORT = 25;
   /**
    * 1000 * 60 * 5 = 300000 ms, which is five minutes.
    */
   private static final int DEFAULT_TIMEOUT = 1000 * 60 * 5;
   private static final String NL_HELO = "HELO";
   private static final String NL_COLON = ":";
   private static final String NL_MAIL_FROM = "MAIL FROM";
   private static final String NL_LT = "<";
   private static final String NL_EHLO = "EHLO";
   private static final String NL_VRFY = "VRFY";
   private static final String NL_QUIT = "QUIT";
   private static final String NL_RCPT_TO = "RCPT TO";
   private static final String NL_GT = ">";
   private static final String NL_UNKNOWN_HOST = "UNKNOWN HOST";
   private static final String NL_NO_MAILSERVER = "NO MAILSERVER";
   private static final String NL_INVALID_ADDRESS = "INVALID ADDRESS";
   private static final String NL_UNAVAILABLE = "UNAVAILABLE";
   private static final String NL_SEND = "SEND";
   private static final String NL_RECV = "RECV";
   private static final String NL_TO_VERIFY = " to verify ";
   private static final String NL_USER_UNKNOWN = "USER UNKNOWN";
   private static final String NL_INVALID_USER = "INVALID USER";
   private static final String NL_SPACE = " ";
   private static final String NL_ok = "ok";
   private static final String NL_INFO_AT_PARASOFT_DOT_COM = "info@company.example";
   private static final String NL_UNKNOWN_RESPONSE = "UNKNOWN RESPONSE";
   private static final String NL_CONNECTING_TO = "Connecting to ";
   private static final String NL_BADCOMMAND  = "BADCOMMAND";
   private static final String NL_MINUS_V = "-v";
   private static final String NL_MINUS_G = "-g";
   private static final String NL_USAGE = "Usage: java AddressVerifier [-v] [-g] user@domain";
   private static final String NL_EXPN = "EXPN";

   private boolean debug = false;
   private boolean verbose = false;
   /**
    * Defaults to 25. setMAIL_PORT changes it for later checkAddress calls.
    */
   private int MAIL_PORT = DEFAULT_SMTP_PORT;
   private String fromAddress = null;
   private int timeout = DEFAULT_TIMEOUT;
   /**
    * False is lazy mode: unexpected replies and bad-command replies come back as null, which means
    * valid.
    */
   private boolean strict = false;

   /**
    * Creates new instance of <code>AddressVerifier</code> class.
    *
    * @param from Email address used to send data to SMTP server
    */
   public AddressVerifier(String from)
   {
      fromAddress = from;
   }

   /**
    * Set a timeout for a socket connection to takes place in miliseconds.
    *
    * @param timeout - Timeout in miliseconds.
    */
   public void setTimeout(int timeout)
   {
      this.timeout = timeout;
   }

   /**
    * Sets strict mode of email address validation.
    * In strict mode unexpected responses and bad commands are reported.
    * In lazy mode they are treated as a valid recipient.
    *
    * @param strict New strict mode value
    */
   public void setStrict(boolean strict)
   {
      this.strict = strict;
   }

   /**
    * Checks if given email address is valid
    * @param email E-mail address to be verified
    * @return TRUE if specified email address is valid, false otherwise.
    */
   public boolean isValid(String email)
   {
      // Every non-null code gives false, including UNAVAILABLE and UNKNOWN RESPONSE.
      if(checkAddress(email) == null)
         return true;
      else
         return false;
   }

   /**
    * Checks email address for validity.
    *
    * @param email E-mail address to be verified
    * @return NULL if specified email address is valid, otherwise one
    * of UNKNOWN HOST, NO MAILSERVER, INVALID ADDRESS, UNAVAILABLE,
    * USER UNKNOWN, INVALID USER, UNKNOWN RESPONSE, BADCOMMAND
    */
   public String checkAddress(String email)
   {
      Socket client = null;
      PrintStream out = null;
      InputStream in = null;

      // A null address is rejected before MailAddress is built or any connection is made.
      if(email == null)
         return NL_INVALID_ADDRESS;

      try
      {
         // Get information about recipient from the email address
         MailAddress address = new MailAddress(email);

         String response;

         // Get local host from fromAddress (the part after '@')
         // and use either it or address of this machine
         // as EHLO/HELO command parameter
         String myHost = null;
         if(fromAddress != null)
         {
            int x = fromAddress.indexOf('@');
            if(x >= 0)
            {
               myHost = fromAddress.substring(x + 1);
               // "a@" or "a@  " leaves a blank domain, so the local host name is used instead.
               if(myHost.trim().length() == 0)
                  myHost = null;
            }
         }

         if(myHost == null)
         {
            try
            {
               // Use the host name of this machine
               // -----------------------------------------------------------
               InetAddress myAddress = InetAddress.getLocalHost();
               myHost = myAddress.getHostName();
            }
            catch(UnknownHostException uhe)
            {
               AppLogger.logException(uhe);
               // If the local host name cannot be found, the check stops here and reports the
               // address as valid.
               return null;
            }
         }

         // Retrieve MX  server address in DNS
         // -----------------------------------------------------------
         String primary = address.getMXPrimary();

         // With no primary server found, the connection goes straight to the domain part of the
         // address.
         if(primary == null) // MX is not in DNS
         {
            primary = address.getHostname();
         }

         if(debug)
            System.out.println(NL_CONNECTING_TO + primary + NL_TO_VERIFY + email);

         // Get connected to 'primary'
         client = new Socket(primary, MAIL_PORT);

         // The timeout is handed to SocketUtil. Commands go out through its PrintStream, while
         // replies are read from the socket's own input stream.
         SocketUtil s = new SocketUtil(client, timeout);
         out = s.getPrintStream();
         in = client.getInputStream();

         // Receive 220 response (server ready)
         response = receive(in);
         // The first reply must be the 220 greeting. A 421 means the service is unavailable, and
         // anything else is unexpected.
         if(!response.startsWith("220"))
         {
            // Service not available
            // -------------------------------------------------------------------------
            if(response.startsWith("421"))
               return NL_UNAVAILABLE;

            // Other responses - simulate success in lazy mode
            // -------------------------------------------------------------------------
            AppLogger.firewall("Unexpected response: " + response);
            // Lazy mode reports an unexpected greeting as valid.
            return strict ? NL_UNKNOWN_RESPONSE : null;
         }

         // Send EHLO/HELO command
         // ------------------------------------------------------------------
         send(out, NL_EHLO + NL_SPACE + myHost);

         // Receive 220/250 response (established connection)
         response = receive(in);
         // Set only when EHLO gets a 500. The same connection is then used to try HELO.
         boolean tryAgain = false;
         if(!response.startsWith("220") && !response.startsWith("250"))
         {
            // Service not available
            // ---------------------------------------------------------------
            if(response.startsWith("421"))
               return NL_UNAVAILABLE;

            // A 500 to EHLO means retry with HELO. 501 and 504 are bad commands.
            if(response.startsWith("500"))
               tryAgain = true;
            else if(response.startsWith("501") || response.startsWith("504"))
            {
               AppLogger.firewall("Bad command: " + response);
               return strict ? NL_BADCOMMAND : null;
            }
            else
            {
               // Other responses - simulate success in lazy mode
               // -----------------------------------------------------------------
               AppLogger.firewall("Unexpected response: " + response);
               return strict ? NL_UNKNOWN_RESPONSE : null;
            }
         }

         // There is at most one retry. After HELO, a 500 counts as a bad command and is not
         // retried.
         if(tryAgain)
         {
            // '500' may be returned to EHLO, try HELO command
            // -----------------------------------------------------------------
            send(out, NL_HELO + NL_SPACE + myHost);

            // Receive 220/250 response (established connection)
            response = receive(in);
            if(!response.startsWith("220") && !response.startsWith("250"))
            {
               // Service not available
               // ---------------------------------------------------------------
               if(response.startsWith("421"))
                  return NL_UNAVAILABLE;

               if(response.startsWith("500") || response.startsWith("501") || response.startsWith("504"))
               {
                  AppLogger.firewall("Bad command: " + response);
                  return strict ? NL_BADCOMMAND : null;
               }
               else
               {
                  // Other responses - simulate success in lazy mode
                  // ---------------------------------------------------------------
                  AppLogger.firewall("Unexpected response: " + response);
                  return strict ? NL_UNKNOWN_RESPONSE : null;
               }
            }
         }

         // Set originating e-mail address
         // ---------------------------------------------------------------

         if(fromAddress != null)
         {
            send(out, NL_MAIL_FROM + NL_COLON + NL_SPACE + NL_LT + fromAddress + NL_GT);

            // Receive response
            response = receive(in);
         }
         else
         {
            // if fromAddress is null it will be treated as unimplemented command
            response = "501";
         }

         // Try sending VRFY command
         if(response.startsWith("501"))
         {
            // Only a 501 to MAIL FROM, or a null sender, switches to VRFY. Any other reply, even
            // an error, goes on to RCPT TO.
            send(out, NL_VRFY + " " + email);
         }
         else
         {
            // Otherwise verify the recipient with RCPT TO
            send(out, NL_RCPT_TO + NL_COLON + NL_LT + email + NL_GT);
         }

         // Receive positive or negative ack
         response = receive(in);

         // End the session
         // --------------------------------------------------------------------
         send(out, NL_QUIT);

         // The reply to QUIT is never read. The result comes only from the reply to VRFY or RCPT
         // TO.
         if(response.startsWith("250"))
         {
            // e-mail verified
            // ---------------------------------------------------------------
            return null;
         }
         else if(response.startsWith("500") || response.startsWith("503") || response.startsWith("502"))
         {
            // VRFY/RCPT TO command not implemented
            // or bad sequence
            // ---------------------------------------------------------------
            AppLogger.firewall("Bad response: " + response);
            // In lazy mode, an unimplemented command or a bad sequence counts as valid.
            return strict ? NL_BADCOMMAND : null;
         }
         else if(response.startsWith("550"))
         {
            // Unknown user
            // ---------------------------------------------------------------
            return NL_USER_UNKNOWN;
         }
         else if(response.startsWith("553"))
         {
            // Invalid user
            // ---------------------------------------------------------------
            return NL_INVALID_USER;
         }
         else if(response.startsWith("554"))
         {
            // Transaction failed
            // ---------------------------------------------------------------
            return NL_UNAVAILABLE;
         }
         else
         {
            // Other codes - not verified
            // ---------------------------------------------------------------
            AppLogger.firewall("Bad response: " + response);
            // Codes not listed above, such as other 2xx or 4xx replies, count as valid in lazy
            // mode.
            return strict ? NL_BADCOMMAND : null;
         }
      }
      catch(UnknownHostException uhe)
      {
         // Thrown when the mail server name cannot be resolved.
         return NL_UNKNOWN_HOST;
      }
      catch(ConnectException ce)
      {
         // Thrown when nothing accepts connections on the mail port.
         return NL_NO_MAILSERVER;
      }
      catch(AddressException ae)
      {
         AppLogger.logException(ae);
         // Raised when MailAddress rejects the address syntax.
         return NL_INVALID_ADDRESS;
      }
      catch(InterruptedIOException e)
      {
         // A socket read timeout (SocketTimeoutException) lands here. It is reported as valid,
         // whatever the strict setting.
         return null;
      }
      catch(IOException ie)
      {
         // Other I/O failures are logged and then fall through to the final return null, which
         // means valid.
         AppLogger.logException(ie);
      }
      finally
      {
         try
         {
            // The streams belong to this socket, and each is closed if it was opened, whichever
            // step failed.
            if(client != null) client.close();
            if(out != null) out.close();
            if(in != null) in.close();
         }
         catch(IOException ioe)
         {
            AppLogger.logException(ioe);
         }
      }
      return null;
   }

   // Send string to server
   // -------------------------------------------------
   private void send(PrintStream out, String msg)
   {
      out.println(msg);
      // Verbose output echoes each command after it is written.
      if(verbose) System.out.println("SEND: " + msg);
   }

   // Receive response from server
   // -------------------------------------------------
   private String receive(InputStream in) throws IOException
   {
      // A reply is read with one read call of at most 2048 bytes.
      byte[] response = new byte[2048];
      int numBytes = in.read(response);
      String str = "";
      // End of stream (-1) gives the empty string. It matches no reply code, so callers take their
      // unexpected-response path.
      if(numBytes <= 2048 && numBytes > 0)
         str = new String(response, 0, numBytes);
      else
         AppLogger.firewall("Could not receive response!");
      if(verbose) System.out.print("RECV: " + str);
      return str;
   }

   /**
    * Returns <code>true</code> if debugging mode is enabled.
    * @return <code>true</code> if debugging mode is enabled.
    */
   public boolean getDebug()
   {
      return debug;
   }

   /**
    * Sets debugging mode.
    * @param debug New debugging mode flag
    */
   public void setDebug(boolean debug)
   {
      this.debug = debug;
   }

   /**
    * Returns <code>true</code> if verbose mode is enabled.
    * @return <code>true</code> if verbose mode is enabled.
    */
   public boolean getVerbose()
   {
      return verbose;
   }

   /**
    * Sets verbose mode.
    * @param verbose New verbose mode flag
    */
   public void setVerbose(boolean verbose)
   {
      this.verbose = verbose;
   }

   /**
    * Returns port SMTP number.
    * @return port SMTP number
    */
   public int getMAIL_PORT()
   {
      return MAIL_PORT;
   }

   /**
    * Sets SMTP port number.
    * @param port New SMTP port number
    */
   public void setMAIL_PORT(int port)
   {
      MAIL_PORT = port;
   }

   /**
    * Main module for testing.
    * @param args Parameters used in command line.
    */
   public static void main(String args[]) throws Throwable
   {
      String vresp = "";
      // With no arguments, the usage line is printed and the program exits with -1.
      if(args.length == 0)
      {
         System.out.println();
         System.out.println(NL_USAGE);
         System.exit(-1);
      }

      // Sender address used for verification
      AddressVerifier av = new AddressVerifier(NL_INFO_AT_PARASOFT_DOT_COM);

      // Arguments are handled in order, so "-v" and "-g" only affect the addresses that come after
      // them.
      for(int i = 0; i < args.length; i++)
      {
         if(args[i].equals(NL_MINUS_V))
            av.setVerbose(true);
         else if(args[i].equals(NL_MINUS_G))
            av.setDebug(true);
         else
         {
            // Non-optional argument found
            vresp = av.checkAddress(args[i]);

            // Null means the address is valid
            // -----------------------------------------------------------------
            if(vresp == null)
               vresp = NL_ok;
            // Prints "address: ok" for a valid address, or else "address: " followed by the
            // failure code.
            System.out.println(args[i] + NL_COLON + NL_SPACE + vresp);
         }
      }
   }
}

package com.ellelia.mail;

/**
 * A mail exchanger (MX) record of a domain: a mail server host and its priority (lower values
 * are tried first).
 */
public class MX
{
   private final int priority;
   private final String host;

   public MX(int priority, String host)
   {
      this.priority = priority;
      this.host = host;
   }

   public int getPriority()
   {
      return priority;
   }

   public String getHost()
   {
      return host;
   }

   public String toString()
   {
      return priority + " " + host; //$NON-NLS-1$
   }
}

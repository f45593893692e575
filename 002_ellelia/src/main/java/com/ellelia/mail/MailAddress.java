package com.ellelia.mail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * An e-mail address, checked for syntax, with the mail servers (MX records) of its domain as
 * found in DNS.
 */
public class MailAddress
{
   private static final String NL_MX = "MX"; //$NON-NLS-1$
   private static final String NL_DNS_FACTORY = "com.sun.jndi.dns.DnsContextFactory"; //$NON-NLS-1$

   private final String address;
   private final String hostname;
   private List<MX> mxRecords;

   /**
    * @throws AddressException when <code>email</code> is not a valid address
    */
   public MailAddress(String email) throws AddressException
   {
      InternetAddress internet = new InternetAddress(email, true);
      address = internet.getAddress();
      int at = address.lastIndexOf('@');
      if (at < 0 || at == address.length() - 1)
      {
         throw new AddressException("Missing domain", email); //$NON-NLS-1$
      }
      hostname = address.substring(at + 1);
   }

   public String getAddress()
   {
      return address;
   }

   /**
    * @return the domain part of the address
    */
   public String getHostname()
   {
      return hostname;
   }

   /**
    * The MX records of the domain, by priority (lowest first); empty when DNS has none or
    * cannot be asked.
    */
   public synchronized List<MX> getMXRecords()
   {
      if (mxRecords == null)
      {
         mxRecords = lookupMX(hostname);
      }
      return mxRecords;
   }

   /**
    * @return the host of the MX record with the lowest priority, or null when there is none
    */
   public String getMXPrimary()
   {
      List<MX> records = getMXRecords();
      return records.isEmpty() ? null : records.get(0).getHost();
   }

   private static List<MX> lookupMX(String domain)
   {
      List<MX> records = new ArrayList<MX>();
      try
      {
         Hashtable<String, String> env = new Hashtable<String, String>();
         env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, NL_DNS_FACTORY);
         DirContext ctx = new InitialDirContext(env);
         try
         {
            Attributes attrs = ctx.getAttributes(domain, new String[] {NL_MX});
            Attribute mx = attrs.get(NL_MX);
            if (mx != null)
            {
               NamingEnumeration<?> values = mx.getAll();
               while (values.hasMore())
               {
                  // Example: "10 mail.example.com."
                  String[] parts = values.next().toString().trim().split("\\s+"); //$NON-NLS-1$
                  if (parts.length == 2)
                  {
                     String host = parts[1].endsWith(".") ? parts[1].substring(0, parts[1].length() - 1) : parts[1]; //$NON-NLS-1$
                     try
                     {
                        records.add(new MX(Integer.parseInt(parts[0]), host));
                     }
                     catch (NumberFormatException e)
                     {
                        // a malformed record is skipped
                     }
                  }
               }
            }
         }
         finally
         {
            ctx.close();
         }
      }
      catch (NamingException e)
      {
         // no MX records: the caller connects to the domain itself
      }
      Collections.sort(records, new MXPriorityComparator());
      return records;
   }

   public String toString()
   {
      return address;
   }
}

package webtool.messaging;

import webtool.app.SOAPConstantsInterface;

/**
 * Type-safe enumeration for message protocols.
 */
public enum Protocol
   implements SOAPConstantsInterface
{
   /**
    * Indicates the use of the HTTP 1.0 protocol for a message request and
    * response.
    */
   HTTP10(0, "HTTP 1.0"),

   /**
    * Indicates the use of the HTTP 1.1 protocol for a message request and
    * response.
    */
   HTTP11(1, "HTTP 1.1"),

   /**
    * Indicates the use of the JMS protocol for a message request and
    * response.
    */
   JMS(2, "JMS"),

   /**
    * Indicates the use of the SonicMQ protocol for a message request and
    * response.
    */
   SONICMQ(9, "SonicMQ"),

   /**
    * Indicates the use of the WebSphere MQ protocol for a message request and
    * response.
    */
   WEBSPHEREMQ(3, "WebSphere MQ"),

   /**
    * Indicates the use of the RMI protocol for a message request and
    * response.
    */
   RMI(6, "RMI"),

   /**
    * Indicates the use of the SMTP protocol for a message request and
    * response.
    */
   SMTP(4, "SMTP"),

   /**
    * Indicates the use of the TIBCO protocol for a message request and
    * response.
    */
   TIBCO(5, "TIBCO"),

   /**
    * Indicates the use of the .NET WCF HTTP protocol for a message request and
    * response.
    */
   NETWCFHTTP(8, ".NET WCF HTTP"),

   /**
    * Indicates the use of the .NET WCF TCP protocol for a message request and
    * response.
    */
   NETWCFTCP(7, ".NET WCF TCP"),

   /**
    * Indicates the use of the None for a message request and
    * response.
    */
   NONETRANSPORT(10, "None"),

   /**
    * Indicates the use of the Custom protocol for message request and
    * response.
    */
   CUSTOMTRANSPORT(100, "Custom");

  /**
   * The id associated with the given protocol type.
   */
   private final int _type;

  /**
   * The string id associated with the given protocol type.
   */
   private final String _typeStr;

   /**
    * Private constructor for enumerations.
    * @param type the protocol type as an integer.
    * @param typeStr the protocol type as a string.
    */
   private Protocol(int type, String typeStr)
   {
      // getType ids are persisted and do not follow declaration order, so they must never change
      // or be reused. For example, SONICMQ has ordinal 3 but type 9.
      _type = type;
      _typeStr = typeStr;
   }

   /**
    * Gets the type of protocol.
    *
    * @return the type of protocol.
    */
   public int getType()
   {
      return _type;
   }

   /**
    * Gets the type of protocol.
    *
    * @return the type of protocol as a string.
    */
   public String getTypeAsString()
   {
      return _typeStr;
   }

  /**
   * Converts the integer argument to a Protocol object.
   *
   * @param protocol the protocol identifier.
   * @return the enumerated Protocol value.
   */
   public static Protocol toProtocol( int protocol )
   {
      // An unknown id silently maps to HTTP10 rather than failing. For example, toProtocol(11)
      // returns HTTP10. A new constant must be added here by hand, because this method is not
      // derived from the constructor ids.
      switch ( protocol )
      {
         case 0:
            return HTTP10;
         case 1:
            return HTTP11;
         case 2:
            return JMS;
         case 9:
            return SONICMQ;
         case 3:
            return WEBSPHEREMQ;
         case 6:
            return RMI;
         case 4:
            return SMTP;
         case 5:
            return TIBCO;
         case 8:
            return NETWCFHTTP;
         case 7:
            return NETWCFTCP;
         case 10:
            return NONETRANSPORT;
         case 100:
            return CUSTOMTRANSPORT;
         default:
            return HTTP10;
      }
   }

  /**
   * Converts the String argument to a Protocol object.
   *
   * @param protocol the protocol identifier.
   * @return the enumerated Protocol value.
   */
   public static Protocol toProtocol( String protocol )
   {
      // The match is exact and case-sensitive against the same strings passed to the constructors.
      // A null or unknown string returns HTTP10. A new constant must also be added here.
      if ("HTTP 1.0".equals( protocol ))
      {
         return Protocol.HTTP10;
      }
      else if ("HTTP 1.1".equals( protocol ))
      {
         return Protocol.HTTP11;
      }
      else if ("JMS".equals( protocol ))
      {
         return Protocol.JMS;
      }
      else if ("SonicMQ".equals( protocol ))
      {
         return Protocol.SONICMQ;
      }
      else if ("WebSphere MQ".equals( protocol ))
      {
         return Protocol.WEBSPHEREMQ;
      }
      else if ("RMI".equals( protocol ))
      {
         return Protocol.RMI;
      }
      else if ("SMTP".equals( protocol ))
      {
         return Protocol.SMTP;
      }
      else if ("TIBCO".equals( protocol ))
      {
         return Protocol.TIBCO;
      }
      else if (".NET WCF HTTP".equals( protocol ))
      {
         return Protocol.NETWCFHTTP;
      }
      else if (".NET WCF TCP".equals( protocol ))
      {
         return Protocol.NETWCFTCP;
      }
      else if ("None".equals( protocol ))
      {
         return Protocol.NONETRANSPORT;
      }
      else if ("Custom".equals( protocol ))
      {
         return Protocol.CUSTOMTRANSPORT;
      }
      else
      {
         return Protocol.HTTP10;
      }
   }
   
  /**
   * Returns the constants in this enumeration as a Protocol array.
   *
   * @return the protocol array.
   */
   public static Protocol[] toArray()
   {
      // The array lists the constants in declaration order, and a new array is built on each call.
      // A new constant must be added here as well.
      return new Protocol[] { HTTP10,
                              HTTP11,
                              JMS,
                              SONICMQ,
                              WEBSPHEREMQ,
                              RMI,
                              SMTP,
                              TIBCO,
                              NETWCFHTTP,
                              NETWCFTCP,
                              NONETRANSPORT,
                              CUSTOMTRANSPORT
                            };
   }
   
}

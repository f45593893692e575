package webtool.messaging;

import com.ellelia.util.Branch;

/**
 * JMS over JNDI set up for a SonicMQ broker: the same settings as {@link JNDIProperties}, with the
 * broker's JNDI context factory and default URL filled in.
 */
public class SonicMQJNDIProperties extends JNDIProperties
{
  private static final String NL_SONICMQ_CONTEXT_FACTORY = "com.sonicsw.jndi.mfcontext.MFContextFactory"; //$NON-NLS-1$
  private static final String NL_SONICMQ_DEFAULT_URL = "tcp://localhost:2506"; //$NON-NLS-1$

  public SonicMQJNDIProperties()
  {
    this(null);
  }

  public SonicMQJNDIProperties(Branch parent)
  {
    super(parent);
  }

  protected void setDefaultConnectionProperties()
  {
    connProperties.setJNDIFactoryStr(NL_SONICMQ_CONTEXT_FACTORY);
    connProperties.setProviderURLStr(NL_SONICMQ_DEFAULT_URL);
  }

  public Protocol getProtocol()
  {
    return Protocol.SONICMQ;
  }
}

package webtool.packet;

import com.ellelia.util.AppLogger;
import com.ellelia.util.RelocatableBranch;

import java.util.Iterator;
import java.util.Vector;

/**
 * Knows the kinds of output that can take the packets of a {@link CharPacketizingStream}. Kinds
 * are registered by class; each must be a {@link CharPacketConsumer} and a RelocatableBranch with
 * a public no-argument constructor.
 */
public class CharPacketConsumerManager
{
  private static final Vector<Class<?>> _consumerClasses = new Vector<Class<?>>();

  private CharPacketConsumerManager()
  {
  }

  /**
   * Registers a kind of consumer.
   * @param consumerClass a class implementing CharPacketConsumer and RelocatableBranch
   */
  public static synchronized void register(Class<?> consumerClass)
  {
    if (CharPacketConsumer.class.isAssignableFrom(consumerClass)
        && RelocatableBranch.class.isAssignableFrom(consumerClass)
        && !_consumerClasses.contains(consumerClass)) {
      _consumerClasses.add(consumerClass);
    }
  }

  /**
   * @return the registered consumer classes
   */
  public static synchronized Iterator<Class<?>> getPossibleCharPacketConsumers()
  {
    return new Vector<Class<?>>(_consumerClasses).iterator();
  }

  /**
   * @param output a consumer, or a registered consumer class
   * @return true if a consumer can be had from the given output
   */
  public static synchronized boolean canGetCharPacketConsumer(Object output)
  {
    if (output instanceof CharPacketConsumer && output instanceof RelocatableBranch) {
      return true;
    }
    return output instanceof Class && _consumerClasses.contains(output);
  }

  /**
   * @param output a consumer, or a registered consumer class (a new instance is made of it)
   * @return the consumer, or null if none can be had
   */
  public static RelocatableBranch getCharPacketConsumer(Object output)
  {
    if (output instanceof CharPacketConsumer && output instanceof RelocatableBranch) {
      return (RelocatableBranch)output;
    }
    if (canGetCharPacketConsumer(output)) {
      try {
        return (RelocatableBranch)((Class<?>)output).getDeclaredConstructor().newInstance();
      } catch (Exception e) {
        AppLogger.logException(e);
      }
    }
    return null;
  }
}

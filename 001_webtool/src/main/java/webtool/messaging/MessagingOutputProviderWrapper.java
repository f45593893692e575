package webtool.messaging;

import java.util.Iterator;

/**
 * Implemented by output objects of a messaging tool that keep extra outputs per scope (request,
 * response, ...), which the tool runs after its own outputs.
 */
public interface MessagingOutputProviderWrapper
{
  /**
   * @param index the scope index
   * @return the outputs kept for that scope, or null
   */
  Iterator<?> getOutputs(int index);
}

package webtool.html;

import FESI.Data.ESObject;
import FESI.Interpreter.EvaluationSource;

/**
 * An event handler script of a page (e.g. onclick): run with the object of the element it belongs
 * to as its context. The cause is the event attribute.
 */
public class EventScript extends Script
{
  private final ESObject context;

  private final Object tag;

  /**
   * @param cause the event attribute, e.g. "onclick"
   * @param source where the code comes from
   * @param script the code
   * @param context the object of the element the handler belongs to, may be null
   * @param tag the tag of that element, for messages
   */
  public EventScript(String cause, EvaluationSource source, String script, ESObject context, Object tag)
  {
    super(cause, source, script);
    this.context = context;
    this.tag = tag;
  }

  public ESObject getContext()
  {
    return context;
  }

  public Object getTag()
  {
    return tag;
  }

  public String toString()
  {
    return getCause() + ": " + getScript(); //$NON-NLS-1$
  }
}

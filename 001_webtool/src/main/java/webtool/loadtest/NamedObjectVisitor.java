package webtool.loadtest;

import com.ellelia.util.NamedObject;

/**
 * Visits objects and hands each NamedObject to {@link #visitNamedObject}. Subclasses that need to
 * walk into containers override {@link #visit} and call it for the contained objects.
 */
public abstract class NamedObjectVisitor
{
  /**
   * Visits the given object: a NamedObject is passed to visitNamedObject, anything else is
   * ignored.
   * @param o the object to visit
   */
  public void visit(Object o)
  {
    if (o instanceof NamedObject)
    {
      visitNamedObject((NamedObject)o);
    }
  }

  /**
   * Called for each NamedObject visited.
   * @param namedObject the visited object
   */
  public abstract void visitNamedObject(NamedObject namedObject);
}

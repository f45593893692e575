/*
 * Checks every RelocatableBranch class for a readFrom taking an ObjectInput and a Branch, walking
 * up through its superclasses, and collects the names of classes whose hierarchy declares only
 * readFrom(ObjectInput).
 */
package com.ellelia.tool;

import com.ellelia.file.ClassVisitor;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;

import java.io.ObjectInput;

/**
 * Examines all RelocatableBranch classes for the correct version of readFrom().
 */
class RelocatableBranchClassVisitor extends ClassVisitor
{
  private static final String NL_READ_FROM = "readFrom"; //$NON-NLS-1$

  /**
   * One failing class name per line.
   */
  StringBuffer errors = new StringBuffer();

  public void visit(Class theClass)
  {
    // Counts every visited class, including those that are not branches.
    ++classVisitCounter;
    if (RelocatableBranch.class.isAssignableFrom(theClass))
    {
      Class<?> c = theClass;
      boolean hasBad = false;
      while (c != null)
      {
        try
        {
          c.getDeclaredMethod( NL_READ_FROM, new Class[]
            { ObjectInput.class, Branch.class });
          // A correct declaration at any level ends the check, even if a subclass declared the
          // single-argument form.
          return; // Success
        }
        catch (NoSuchMethodException e)
        {
        }

        try
        {
          c.getDeclaredMethod( NL_READ_FROM, new Class[]
            { ObjectInput.class });
          // Found with wrong argument list
          hasBad = true;
        }
        catch (NoSuchMethodException e)
        {
        }
        c = c.getSuperclass();
      }

      if (hasBad)
      {
        errors.append( theClass.getName() + "\n"); //$NON-NLS-1$
      }
    }
  }
}

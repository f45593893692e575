package webtool.errview;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.file.WriteContext;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.MiscPreferenceProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

/**
 This is a container for error contexts and for writing them to XML.
*/
public class ErrorContainer implements ErrorOutput
{
  /**
   The version of this serialized object.
  */
  private static final byte VERSION = 1;

  /**
   The vector of errors.
  */
  final SortableVector<ErrorContext> errors = new SortableVector<ErrorContext>();

  /**
   The sorter for the vector of errors.
  */
  protected transient ErrorSorter sorter = new ErrorSorter();

  /**
   Create a new ErrorContainer using the default sorting order.
  */
  public ErrorContainer()
  {
  }

  /**
   Sort the errors using the specified ordering described by the sorter.
  */
  public void sort(Sorter<ErrorContext> newSorter)
  {
    errors.sort(newSorter);
  }

  /**
   Remove all errors that the sorter matches with the one specified.
  */
  public boolean remove(ErrorContext error)
  {
    // Matching uses the sorter, not equals, so every element the sorter treats as equal is
    // removed, not just the first. Returns true if at least one was removed.
    int i = errors.indexOf(sorter, error);
    if (i >= 0) {
      do {
        errors.removeElementAt(i);
        i = errors.indexOf(sorter, error);
      } while (i >= 0);
      return true;
    }
    return false;
  }

  /**
   Add a ContextError to this list.
   @return Whether or not the error was added to the container (Could be false if duplicates aren't being recorded and the ErrorContext is a duplicate.)
  */
  public boolean report(ErrorContext error)
  {
    // A null error is ignored without logging. An error with a null message is logged and
    // rejected, so stored errors always have a message when added here.
    if (error != null) {
      if (error.getMessage() != null) {
        // The duplicate check and the insert run under the vector's lock, so another report call
        // cannot add the same error between them.
        synchronized(errors) {
          // Duplicates are found with equals, while remove matches with the sorter.
          boolean contains = errors.contains(error);
          // remove duplicates?  
          // if so, do not report this error.
          if (contains && isRemovingDuplicates()) {
            return false;
          }
          
          // Goes through the sorter instead of appending at the end.
          errors.insert(sorter, error);
          return true;
        }
      } else {
        Logger.getLogger().warnTrace("Attempting to report ErrorContext with null message");
      }
    }
    return false;
  }
  
  /**
   * @return true if the user is set to remove duplicates in the preferences 
   */
  private boolean isRemovingDuplicates() {
    // The preference is read on every report, so a change applies to the next error without
    // rebuilding the container.
    MiscPreferenceProvider miscProvider = AppPreferenceProvider.getMiscPreferenceProvider();
    return !miscProvider.getReportDuplicateErrors();
  }
  
  

  /**
   Return the current list of errors.
  */
  public SortableVector<ErrorContext> getErrors()
  {
    // This is the backing vector itself; changes made through it change this container.
    return errors;
  }

  /**
   Remove all errors from this container.
  */
  public void clear()
  {
    errors.clear();
  }

  /**
   @return Whether or not there are any errors in the container (suppressed errors are counted too).
  */
  public boolean hasErrors()
  {
    // Suppressed errors count here even though writeXML leaves them out.
    if (size() > 0) {
      return true;
    }
    return false;
  }

  /**
   Write XML for all the errors to the given stream, ignoring any errors that have been suppressed.
  */
  public void writeXML(Writer out, WriteContext wc)
         throws IOException
  {
    // Suppressed errors are skipped in XML but are still serialized by writeExternal.
    for (ErrorContext ec : errors) {
      if (!ec.isSuppressed()) {
        ec.writeXML(out, wc);
      }
    }
  }

  public int size() {
    return errors.size();
  }

  /**
   @return An iterator for all the errors in this container.
  */
  public Iterator<ErrorContext> iterator()
  {
    return errors.iterator();
  }

  /**
   Add all errors from the given vector to this container.
  */
  public void addAll(Vector<ErrorContext> errors)
  {
    // A null vector is a no-op. Unlike report, no duplicate or null-message check is made here.
    if (errors != null) {
      for (ErrorContext error : errors) {
        this.errors.insert(sorter, error);
      }
    }
  }

  /**
   Write all the data in a serialized class format.
  */
  public final void writeOn(SerializationOutput out, StrCacheWriter scw)
         throws IOException
  {
    // The write order here (int version, class name, data, end) must stay in step with readFrom,
    // which reads the same items in the same order.
    out.startClass(this);
    out.writeIntVersion(VERSION);
    out.writeClassName();
    writeExternal(out, scw);
    out.endClass();
  }

  /**
   Write data in serialized format.
  */
  protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
            throws IOException
  {
    // This byte version is separate from the int version written by writeOn; readExternal checks
    // it, so subclasses can change their own layout without touching writeOn.
    out.writeByteVersion(VERSION);
    int size = errors.size();
    out.writeInt(size, "errorsSize");
    if (size > 0) {
      for (ErrorContext ec : errors) {
        ErrorView.writeErrorContext(ec, out, scw);
      }
    }
  }

  /**
   Read all the data in a serialized class format and return
   the Object from which it was created.
  */
  public final static ErrorContainer readFrom(SerializationInput in, ErrorContextLoader loader)
         throws IOException, ClassNotFoundException
  {
    in.startClass();
    int tver = in.readIntVersion();
    if (tver != VERSION) {
      throw new UnsupportedVersion(tver);
    }
    String name = in.readClassName();
    ErrorContainer ec;
    try {
      // The class name in the stream picks the subclass to build, so that class needs an
      // accessible no-argument constructor.
      Class<?> whatClass = Class.forName(name);
      ec = (ErrorContainer)whatClass.newInstance();
    }
    catch (IllegalAccessException e1) {
      throw new IOException(name);
    }
    catch (InstantiationException e2) {
      throw new IOException(name);
    }
    ec.readExternal(loader, in);
    in.endClass();
    return ec;
  }

  /**
   * Read data from serialized format.
   */
  protected void readExternal(ErrorContextLoader loader, SerializationInput in)
            throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    // Only version 1 is accepted; anything else, including 0 or negative values, throws
    // UnsupportedVersion.
    if (version <= VERSION && version >= 1) {
      switch (version) {
        case VERSION:
          int numOfErrors = in.readInt("errorsSize");
          for (int i = 0; i < numOfErrors; i++) {
            // Entries that read back as null or with a null message are dropped, so the container
            // may end up with fewer than errorsSize errors. They are appended in stream order.
            ErrorContext error = ErrorContext.readFrom(loader, in);
            // Verify that we will not deal with a corrupt reference.
            if (error != null) {
              if (error.getMessage() != null) {
                errors.add(error);
              }
            }
          }
          break;
        default:
          throw new UnsupportedVersion(version);
      }
    }
    else {
      throw new UnsupportedVersion(version);
    }
  }
  /**
   * Clear the errors and add the provided errors.
   * @param errors The errors to set.
   */
  protected void setErrors(SortableVector<ErrorContext> errors) {
    clear();
    addAll(errors);
  }
  
  public boolean contains(ErrorContext error) {
    boolean ret = false;
    for (Iterator<ErrorContext> it = iterator(); it.hasNext();) {
      if (it.next().equals(error)) {
        ret = true;
        break;
      }
    }
    return ret;
  }

}

package webtool.assertion.expression;

import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.math.BigDecimal;

import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;

/**
 * An abstract superclass for terms in an expression, such as XPath location,
 * numeric value and expressionName.
 */
public abstract class Term{
/**
 * Base version byte. Subclasses write it after their own version through super.writeExternal and
 * read it back through super.readExternal.
 */
private static final int   VERSION          =1;
  /**
  * Returns the term name.
  * @see #setTermName
  * @return the term name.
  */
  public abstract String getTermName();
  /**
  * Sets the term name to the given value.
  * @see #getTermName
  * @param name the new term name.
  */
  public abstract void setTermName (String name);
  /**
  * Returns the displayable term name.
  * @see #getTermName
  * @return the displayable term name.
  */
  public abstract String getDisplayName ();

  /**
  * Evaluates the value of this term against the given node.
  * @param node the node to evaluate against.
  * @return the computed value.
  * @see #getTermName
  * @throws AssertionEvalException when a value cannot be computed
  * @throws DetailedMessageException when a value cannot be computed
  */
   public abstract BigDecimal evaluate(IAssertionNode node)throws AssertionEvalException,DetailedMessageException;

   /**
    * Read a term from the specified stream.
    * @param in the stream to read data from in order to restore the object.
    * @throws IOException if I/O errors occur
    * @return the created object.
    * @throws ClassNotFoundException If the class for an object being restored cannot be found.
    */
   public static Term readFrom(SerializationInput in)
   throws IOException, ClassNotFoundException {
     Term t=null;
     // Reading must mirror writeOn: class marker, class name, the subclass's fields, end marker.
     in.startClass();
     String className=in.readClassName();
     try {
       // Every concrete Term needs a public no-arg constructor. Any failure to load, create or
       // cast the class is reported as an IOException carrying only the message.
       t= (Term)Class.forName(className).newInstance();
     } catch(Exception e) {
       throw new IOException(e.getMessage());
     }
     t.readExternal(in);
     in.endClass();
     return t;
   }

  /**
   * Read the data of this object from the specified stream.
   * @param in the stream to read data from in order to restore the object.
   * @throws IOException if I/O errors occur
   * @throws ClassNotFoundException If the class for an object being restored cannot be found.
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    byte version=in.readByteVersion();
    switch(version){
      // Only base version 1 exists, and it carries no fields.
      case 1:
      break;
      default:
      throw new UnsupportedVersion(version);
    }
  }

   /**
    * Write the data of this object to the specified stream.
    * @param out the stream to save the object's data.
    * @throws IOException if I/O errors occur
    */
   public void writeOn(SerializationOutput out) throws IOException {
     // The class name written here is what readFrom uses to pick the subclass, so this order must
     // match readFrom.
     out.startClass(this);
     out.writeClassName();
     writeExternal(out);
     out.endClass();
   }

   /**
    * Write the data of this object to the specified stream.
    * @param out the stream to save the object's data.
    * @throws IOException if I/O errors occur
    */
   protected void writeExternal(SerializationOutput out) throws IOException {
     out.writeByteVersion(VERSION);
   }
}

/*
 * Provides the common base for checks on message content. Each assertion holds a name and a
 * creation timestamp, and subclasses supply the check itself, its labels and its editing control.
 * readFrom loads the concrete class recorded in the stream, attaches the parent branch and lets
 * readExternal read the fields. writeOn mirrors this by wrapping writeExternal in class markers.
 * Equality and hashing use only the name, so any two assertions with equal names compare equal,
 * whatever their type.
 */
package webtool.assertion;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.assertion.gui.AssertionConfigurationHelper;

/**
 * Assertion is used for checking some content in message is as expected.
 * 
 */
public abstract class Assertion
    implements NamedObject, Searchable, ApplyableConfiguration, RelocatableBranch, ParasoftExternalizable
{
  /**
   * Version written by writeExternal. Version 2 streams store the timestamp before the name, while
   * version 1 streams store only the name.
   */
  private final static int VERSION = 2;

  private String name;
  /**
   * Starts as the creation time in milliseconds as decimal text and is replaced when a version 2
   * stream is read, so getLinkableID stays stable across saving and loading.
   */
  private String timestamp = String.valueOf(System.currentTimeMillis());
  /**
   * Transient, so it is not part of the serialized form and must be set again after reading.
   */
  protected transient AssertionConfigurationHelper configurationHelper;
  /**
   * Transient as well; readFrom restores it from its argument rather than from the stream.
   */
  protected transient Branch parentBranch;

  public AssertionSummary getSummary()
  {
    return new AssertionSummary(this.getName(), this.getElementName(), getDescription());
  }

  @Override
  public final String getName()
  {
    return this.name;
  }
  
  @Override
  public final void setName(String name)
  {
    this.name = name;
  }
  
  public AssertionConfigurationHelper getConfigurationHelper()
  {
    return this.configurationHelper;
  }
  
  public void setConfigurationHelper(AssertionConfigurationHelper configurationHelper)
  {
    this.configurationHelper = configurationHelper;
  }

  @Override
  public Object getKey()
  {
    return this;
  }

  /**
   * @return null.
   */
  @Override
  public Vector<ApplyableConfiguration> getApplyableConfigurations()
  {
    return null;
  }

  @Override
  public String toString()
  {
    return getName();
  }
  
  /**
   * Joins name and timestamp with no separator, so name "Check" and timestamp "1700" give
   * "Check1700", and a null name gives "null1700".
   */
  public String getLinkableID()
  {
    return this.name + this.timestamp;
  }
  
  public boolean isSuccessIndicator() {
    return true;
  }

  @Override
  public Branch getParentBranch()
  {
    return this.parentBranch;
  }

  @Override
  public void setParentBranch(Branch parentBranch)
  {
    this.parentBranch = parentBranch;
  }

  public static Assertion readFrom(SerializationInput in) throws IOException, ClassNotFoundException
  {
    return readFrom( in, null );
  }

  /**
   * Reflection calls the no-argument constructor of the class named in the stream, so each
   * concrete assertion needs one. Any failure here, including a class that is not an Assertion,
   * becomes an IOException carrying only the original message.
   */
  public static Assertion readFrom(SerializationInput in, Branch parentBranch)
      throws IOException, ClassNotFoundException
  {
    final Assertion assertion;
    in.startClass();
    final String className = in.readClassName();

    try
    {
      assertion = (Assertion) Class.forName(className).newInstance();
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }

    // The parent is set before readExternal, so the branch is already in place while the fields
    // are read.
    assertion.setParentBranch(parentBranch);
    assertion.readExternal(in);

    in.endClass();
    return assertion;
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    // Versions above VERSION or below 1 are rejected before any field is read.
    byte version = in.readByteVersion();
    if (version > VERSION || version < 1)
    {
      throw new UnsupportedVersion(version);
    }

    switch (version)
    {
      case 1:
      {
        // nothing by now
        break;
      }
      case 2:
      {
        this.timestamp = in.readUTF("timestamp"); //$NON-NLS-1$
        break;
      }
      default:
      {
        throw new UnsupportedVersion(version);
      }
    }

    // The name comes after the optional timestamp, which matches the write order in writeExternal.
    this.name = in.readUTF("name"); //$NON-NLS-1$
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException
  {
    // This always writes the current version, then the timestamp and then the name, the order
    // readExternal expects for version 2.
    out.writeByteVersion(VERSION);

    out.writeUTF(this.timestamp, "timestamp"); //$NON-NLS-1$
    out.writeUTF(this.name, "name"); //$NON-NLS-1$
  }

  @Override
  public boolean equals(Object obj)
  {
    boolean equal = false;

    if (obj == this)
    {
      equal = true;
    }
    else if (obj instanceof Assertion)
    {
      equal = StringUtil.equals(this.name, ((Assertion) obj).name);
    }

    return equal;
  }

  @Override
  public int hashCode()
  {
    // Matches equals by hashing only the name, with a null name giving 0.
    return this.name == null ? 0 : this.name.hashCode();
  }
  
  abstract public boolean validate(IAssertionNode document, BatchContext context, Vector<String> messages)
      throws DetailedMessageException;

  abstract public String getTypeName();
  
  abstract public String getElementName();

  abstract public String getDescription();

  // ---------------------> used by GUI layer <---------------------------- \\

  /**
   * Creates a GUI control to modify underlying assertion.
   */
  abstract public Component createControl(Branch prjBranch);

  /**
   * Checks if underlying assertion is considered to use specified data sources.
   */
  abstract public boolean isUsingDataSource(Set<String> sources);
  
  /**
   * Returns a new list whose only element is this assertion.
   */
  public List<ParasoftExternalizable> getExternalizables()
  {
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(this);
    return list;
  }
  
  /**
   * XML assertions get the element value, XPath and time unit fields, and other assertions get
   * only the selected element. Both then share the expected value, regular expression, range and
   * difference fields.
   */
  public static List<String> getSearchFieldNames(boolean xmlAssertion) {
    List<String> names = new ArrayList<String>();
    if (xmlAssertion) {
      names.add(IReplaceableConstants.ELEMENT_VALUE);
      names.add(IReplaceableConstants.XPATH);
      names.add(IReplaceableConstants.YEARS);
      names.add(IReplaceableConstants.MONTHS);
      names.add(IReplaceableConstants.DAYS);
      names.add(IReplaceableConstants.HOURS);
      names.add(IReplaceableConstants.MINUTES);
      names.add(IReplaceableConstants.SECONDS);
      names.add(IReplaceableConstants.MILLISECONDS);
    } else {
      names.add(IReplaceableConstants.SELECTED_ELEMENT);
    }
    names.add(IReplaceableConstants.EXPECTED_VALUE);
    names.add(IReplaceableConstants.REGULAR_EXPRESSION);
    // Range
    names.add(IReplaceableConstants.LOWER_BOUND_VALUE);
    names.add(IReplaceableConstants.UPPER_BOUND_VALUE);
    // Difference
    names.add(IReplaceableConstants.BASE_VALUE);
    names.add(IReplaceableConstants.DIFFERENCE_VALUE);
    names.add(IReplaceableConstants.BASE_VALUE);
    return names;
  }
}

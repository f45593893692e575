/*
 * Wraps a single UserMethod as an applyable configuration whose control is a
 * MethodConfigurationControl. The method's parent branch is always set to this configuration.
 * writeExternal writes a byte version, then the superclass state, then the method, and
 * readExternal reads them back in the same order.
 */
package webtool.gui;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.scripting.UserMethod;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Set;

import webtool.app.WebtoolConstants;

public class ApplyableMethodConfiguration extends AbstractApplyableConfiguration {

  private static final int VERSION = 1;

  private static final String STR_ADD_MQ_HOOK = WebtoolConstants.get("add.mq.hook");

  private UserMethod _method;

  /**
   * @deprecated use {@link #ApplyableMethodConfiguration(Branch)}
   */
  @Deprecated
  public ApplyableMethodConfiguration() {
    // This deprecated constructor leaves _method null until setMethod or readExternal assigns it.
    // Until then, getMethod returns null, and writeExternal and isUsingDataSource throw.
    init(STR_ADD_MQ_HOOK);
  }

  public ApplyableMethodConfiguration(Branch parentBranch) {
    super(parentBranch);
    init(STR_ADD_MQ_HOOK);
    // The new method gets this configuration as its parent branch.
    _method = new UserMethod(this);
  }

  public Component createControl(Branch parentBranch) {
    return new MethodConfigurationControl(this, parentBranch);
  }

  public UserMethod getMethod() {
    return _method;
  }

  public void setMethod(UserMethod method) {
    _method = method;
    // Re-parents the given method under this configuration; a null argument throws
    // NullPointerException.
    _method.setParentBranch(this);
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    // The order version, superclass state, method must stay in step with readExternal.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    _method.writeOn(out);
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    switch (version) {
      case 1:
        // Replaces any existing method with the one read, parented to this configuration.
        _method = UserMethod.readFrom(in, this);
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public boolean isUsingDataSource(Set<String> columns) {
    // Returns false when the method is not ready, without consulting the columns.
    if (_method.isReady()) {
      if (_method.isUsingDataSource(columns)) {
        return true;
      }
    }
    return false;
  }
}

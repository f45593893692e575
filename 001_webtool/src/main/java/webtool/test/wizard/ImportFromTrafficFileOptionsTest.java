package webtool.test.wizard;

import com.ellelia.app.AppLicenseValidator;
import com.ellelia.app.DefaultLicenseValidator;
import com.ellelia.test.TestCase;

public class ImportFromTrafficFileOptionsTest extends TestCase
{
  public ImportFromTrafficFileOptionsTest(String name)
  {
    super(name);
  }

  public void testGetTypesNoWireshark()
  {
    // Force the license validator to report Virtualize as enabled, and make
    // sure no Wireshark type is included.
    AppLicenseValidator.setValidator(new DefaultLicenseValidator() {
      @Override
      public boolean isVirtualizeEnabled() {
        return true;
      }
    });

    // A null traffic file is fine here because getTypes does not read it.
    ImportFromTrafficFileOptions options = new ImportFromTrafficFileOptions(true, null, false);
    // Extension parser names are checked too, since getTypes appends them after the built-in
    // types.
    for (String type : options.getTypes()) {
      assertFalse(type.toLowerCase().contains("wireshark"));
    }
  }
}

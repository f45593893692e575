/*
 * Adapts a TabDescriptor into an applyable configuration. Both its name and key are the
 * descriptor's string form, and it reports null for child configurations and externalizables.
 * createControl reflectively builds the described class as a preferences panel, passing the
 * application-wide WebtoolPreferences. It logs and returns an empty JPanel when no panel can be
 * built.
 */
package webtool.gui;

import com.ellelia.app.Lockable;
import com.ellelia.app.Preferences;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import webtool.app.TabDescriptor;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;

public class ApplyableConfigurationDescriptor implements ApplyableConfiguration {

  private static final String NL_PREFERENCES_PANEL_NEEDS_BE = "PreferencesPanel needs to be lockable for Groupware: ";

  private static final String NL_CANNOT_CREATE_PANEL = "Cannot create panel for ";

  protected static final String STR_REFRESH = WebtoolConstants.get("refresh");

  protected static final String STR_SAVE = WebtoolConstants.get("save");

  private TabDescriptor descriptor;

  public ApplyableConfigurationDescriptor(TabDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public String getName() {
    return descriptor.toString();
  }

  @Override
  public Object getKey() {
    return descriptor.toString();
  }

  @Override
  public Vector getApplyableConfigurations() {
    return null;
  }

  public Component createControl(Branch parent) {
    Class cl = descriptor.getDescribedClass();
    // A described class that is not Lockable is only reported through the firewall log;
    // construction still goes ahead.
    if (!Lockable.class.isAssignableFrom(cl)) {
      AppLogger.firewall(NL_PREFERENCES_PANEL_NEEDS_BE + cl.getName());
    }

    // look for a constructor taking WebtoolPreferences, falling back to one taking Preferences
    Class[] parms = { WebtoolPreferences.class};
    
    Constructor c = null;
    try {
      // getDeclaredConstructor also finds non-public constructors; an inaccessible one later fails
      // in newInstance with IllegalAccessException, which is logged.
      c = descriptor.getDescribedClass().getDeclaredConstructor(parms);
    } catch (NoSuchMethodException e) {
      // it's ok, just ignore it
    }
    // Only reached when no WebtoolPreferences constructor exists; if neither lookup succeeds, c
    // stays null and the fallback panel is returned.
    if (c == null) {
      parms = new Class[] { Preferences.class};

      try {
        c = descriptor.getDescribedClass().getDeclaredConstructor(parms);
      } catch (NoSuchMethodException e) {
        // it's ok, just ignore it
      }
    }
    if (c != null) {
      try {
        WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();

        // The same application preferences object is passed whichever of the two constructors was
        // found.
        Object[] args = { prefs };
        // A described class that is not a PreferencesPanel throws an uncaught ClassCastException
        // here.
        return (PreferencesPanel) c.newInstance(args);
      } catch (java.lang.reflect.InvocationTargetException e) {
        AppLogger.logException(e);
      } catch (IllegalAccessException e) {
        AppLogger.logException(e);
      } catch (InstantiationException e) {
        AppLogger.logException(e);
      }
    }
    // Reached when no matching constructor exists or instantiation threw one of the caught
    // exceptions.
    AppLogger.firewall(NL_CANNOT_CREATE_PANEL + descriptor);
    return new JPanel();
  }

  public List<ParasoftExternalizable> getExternalizables() {
    return null;
  }

}

/*
 * Immutable host and port pair for a license server, built only by discover from the
 * autoconfiguration settings provider; toString renders it as host:port.
 */
package webtool.app;

import com.ellelia.util.IntegerUtil;
import com.ellelia.xtest.common.ui.autoconf.IAutoconfigSettingsProviderUI;
import com.ellelia.xtest.preference.api.autoconf.AutoconfServiceUtil;
import com.ellelia.xtest.preference.api.autoconf.IAutoconfigSettingsProvider;

import java.rmi.RemoteException;

public class LicenseServerReference {
   private String hostName;
   private int port;

   private LicenseServerReference(String hostName, int port) {
      this.hostName = hostName;
      this.port = port;
   }

   /**
    * Returns an array of license servers found by autoconfiguration, or an
    * empty array if none could be found.
    * 
    * @return an array of license servers found by autoconfiguration
    */
   public static LicenseServerReference[] discover()
      throws RemoteException {
      IAutoconfigSettingsProvider autoconfSettingsProvider = 
         AutoconfServiceUtil.getAutoconfSettingsProvider();
      // Only a UI-capable provider exposes server info; any other provider, or null, gives an
      // empty array because instanceof is false.
      if (autoconfSettingsProvider instanceof IAutoconfigSettingsProviderUI) {
         IAutoconfigSettingsProviderUI providerUI = 
            (IAutoconfigSettingsProviderUI) autoconfSettingsProvider;
         IAutoconfigSettingsProviderUI.IAutoconfServerInfoProvider info =
            providerUI.getServerInfo();
         String host = info.getServerName();
         // 0 is passed as the default when the port string is turned into an int.
         int port = IntegerUtil.parseIntWithDefault(info.getServerPort(), 0);
         // Autoconfiguration yields at most one server.
         return new LicenseServerReference[] { new LicenseServerReference(host, port) };
      }
      return new LicenseServerReference[0];
   }
   
   public String toString(){
      return getHostName() + ":" + getPort(); //$NON-NLS-1$
   }

   public String getHostName() {
      return hostName;
   }

   public int getPort() {
      return port;
   }
}

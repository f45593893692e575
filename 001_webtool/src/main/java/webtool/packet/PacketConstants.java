/*
 * Looks up localized packet strings and formats them with the given arguments. The bundle is
 * loaded once at class initialization, and localeChanged reloads it for the new default locale.
 */
package webtool.packet;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public class PacketConstants {
	
	private final static String NL_PACKET_CONSTANTS = "webtool.packet.PacketConstants";
	
	private static ResourceBundle bundle = ResourceBundle.getBundle(NL_PACKET_CONSTANTS,Locale.getDefault());
	
	public static final void localeChanged() {
		bundle = ResourceBundle.getBundle(NL_PACKET_CONSTANTS,Locale.getDefault());
	}
	
	public static String get(String key, Object... data) {
		return LocalizationUtil.get(key, data, bundle, NL_PACKET_CONSTANTS);
	}
}

/*
 * Saves and restores the repository preference maps held by the parent provider: writeExternal
 * emits a "repositories" list of id and preferences pairs, and readExternal reads that list back.
 * The two methods must keep the same list name, item fields and order.
 */
package webtool.app;

import com.ellelia.preferences.DefaultRepositoryPreferenceProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Map;

/**
 * Webtool specific implementation of the {@link DefaultRepositoryPreferenceProvider}
 */
public class RepositoryPreferences extends
		DefaultRepositoryPreferenceProvider implements ParasoftExternalizable {

	@Override
	public void readExternal(SerializationInput input) throws IOException,
			ClassNotFoundException {
		// Entries are put into the map from getPreferences(), so an id read here replaces any
		// earlier value for that id.
		Map<String, Map<String, String>> preferences = getPreferences();
		int size = input.startList("repositories");
		for (int i = 0 ; i < size ; i++) {
			input.prepareForListItem();
			String id = input.readUTF("id");
			@SuppressWarnings("unchecked")
			Map<String, String> prefs = (Map<String, String>) input.readObject("preferences");
			preferences.put(id ,prefs);
		}
	}
	
	@Override
	public void writeExternal(SerializationOutput out) throws IOException {
		Map<String, Map<String, String>> preferences = getPreferences();
		int size = preferences.size();
		// The count goes first so readExternal knows how many items to read.
		out.startList("repositories", size);
		for (Map.Entry<String, Map<String, String>> entry : preferences.entrySet()) {
			out.prepareForListItem();
			out.writeUTF(entry.getKey(), "id");
			out.writeObject(entry.getValue(), "preferences");
		}
		out.endList();
	}
}

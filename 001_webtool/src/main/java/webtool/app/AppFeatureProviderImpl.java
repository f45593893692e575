/*
 * Implements FeatureProvider by forwarding each feature call to the static App registry.
 * getFileEncodingProvider builds a new FileEncodingProviderImpl on every call.
 */
package webtool.app;

import com.ellelia.app.App;
import com.ellelia.html.FileEncodingProviderImpl;
import com.ellelia.util.FeatureProvider;
import com.ellelia.util.FileEncodingProvider;

public class AppFeatureProviderImpl implements FeatureProvider {

	public FileEncodingProvider getFileEncodingProvider() {
		return (FileEncodingProvider)new FileEncodingProviderImpl();
	}

	public Object getAppFeature(String type) {
		return App.getAppFeature(type);
	}

	public <T> T getAppFeature(Class<T> type) {
		// The cast is unchecked, so a feature of the wrong type only fails where the caller uses
		// it.
		return (T)App.getAppFeature(type);
	}

	public void addAppFeature(Object feature) {
		App.addAppFeature(feature);
	}
	
	public void removeAppFeature(Object feature) {
		App.removeAppFeature(feature);
	}
}

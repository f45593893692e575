/*
 * Holds the URL, post data, target and window of one navigation as fixed values set once in the
 * constructor; a null URL marks the event as the removal of a window.
 */
package webtool.browsercontroller;

/**
 * Represents a high-level navigation action performed by the user, for recording.
 */
public class NavigationData {
	private String url;
	private String postData;
	private String target;
	private String window;
	
	public NavigationData(String url, String postData, String target, String window) {
		this.url = url;
		this.postData = postData;
		this.target = target;
		this.window = window;
	}
	
	/**
	 * Only a null URL counts here; an empty URL string is still treated as a navigation.
	 */
	public boolean isWindowDeletion() {
		if (url == null) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getURL() {
		return url;
	}
	
	public String getPostData() {
		return postData;
	}
	
	public String getTarget() {
		return target;
	}
	
	public String getWindow() {
		return window;
	}
}

/*
 * Fixed beautify settings that ignore every setter. Traffic and diff report true, editor reports
 * false, and the size is 10. Each size check ignores its argument, so traffic and editor checks
 * return true and the diff check returns false for any size.
 */
package com.ellelia.preferences;

public class DefaultBeautifyPreferenceProvider implements
		BeautifyPreferenceProvider {

	/* (non-Javadoc)
	 * @see com.ellelia.preferences.BeautifyPreferenceProvider#getBeautifyTraffic()
	 */
	public boolean getBeautifyTraffic() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.preferences.BeautifyPreferenceProvider#setBeautifyTraffic(boolean)
	 */
	public void setBeautifyTraffic(boolean bool) {
		
	}
	
	public boolean getBeautifyDiff() {
		return true;
	}
	
	public void setBeautifyDiff(boolean bool) {
		
	}

	/* (non-Javadoc)
	 * @see com.ellelia.preferences.BeautifyPreferenceProvider#getBeautifyEditor()
	 */
	public boolean getBeautifyEditor() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.preferences.BeautifyPreferenceProvider#setBeautifyEditor(boolean)
	 */
	public void setBeautifyEditor(boolean bool) {
		
	}
	
	public int getBeautifySize() {
		// The value is a constant, so setBeautifySize cannot change it.
		return 10;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.preferences.BeautifyPreferenceProvider#setBeautifySize(int)
	 */
	public void setBeautifySize(int size) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.preferences.BeautifyPreferenceProvider#shouldBeautifyTraffic(int)
	 */
	public boolean shouldBeautifyTraffic(int size) {
		// The size is not read, so traffic of any size, zero and negative included, gets true.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.preferences.BeautifyPreferenceProvider#shouldBeautifyEditor(int)
	 */
	public boolean shouldBeautifyEditor(int size) {
		return true;
	}

	public boolean shouldBeautifyDiff(int size) {
		return false;
	}

}

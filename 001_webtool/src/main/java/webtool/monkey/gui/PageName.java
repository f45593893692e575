/*
 * Wraps a page name so list components display it via toString.
 */
package webtool.monkey.gui;

class PageName {

	String name;

	PageName(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

}

package webtool.xml.encryption;

import java.security.Key;

import org.apache.xml.security.encryption.EncryptedData;
import org.w3c.dom.Element;

/**
 * A simple struct containing data on an element that was just encrypted, or 
 * is about to be decrypted.
 */
class EncryptionTarget
{

	EncryptedData data;
	Element element;
	Key key;
	
	/**
	 * Fields are package-visible, so code in this package may read or replace them directly,
	 * bypassing the getters.
	 */
	EncryptionTarget(EncryptedData data, Element element, Key key) {
		this.data = data;
		this.element = element;
		this.key = key;
	}
	
	public EncryptedData getData() { return data; }
	public Element getElement() { return element; }
	public Key getKey() { return key; }
}

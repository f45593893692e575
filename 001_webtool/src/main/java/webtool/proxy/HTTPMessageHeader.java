package webtool.proxy;

import com.ellelia.net.HTTPHeadersUtil;
import com.ellelia.util.KeyValuePair;
import com.ellelia.util.StringUtil;

import java.util.List;
import java.util.Vector;

/**
 * <p>
 * This class represents an HTTP message header.
 * </p>
 */
public class HTTPMessageHeader {
	private List<KeyValuePair<String,String>> keys;
	
	protected HTTPMessageHeader(byte[] header) {
		this.parse(new String(header));
	}
	
	private void parse(String header) {
		this.keys = HTTPHeadersUtil.parse(header);
	}
	
	/*
	 * Gets the keys. If they do not have a value yet, then 
	 * an empty collection is created.
	 */
	private List<KeyValuePair<String,String>> getKeys() {
		if (keys == null) {
			keys = new Vector<KeyValuePair<String,String>>();
		}
		return keys;
	}
		
	/**
	 * <p>
	 * Returns all values of this key.
	 * </p>
	 * 
	 * @return all values of this key.
	 */
	public Vector<String> getValues(String key) {		
		Vector<KeyValuePair<String,String>> pairs = this.getPairs(key);
		Vector<String> values = new Vector<String>();
		for (KeyValuePair<String,String> pair : pairs) {
			values.add(pair.getValue());
		}
		return values;
	}

	/*
	 * Returns a vector of key value pairs whose key value matches the key value 
	 * specified.
	 */
	private Vector<KeyValuePair<String,String>> getPairs(String key) {
		Vector<KeyValuePair<String,String>> pairs = new Vector<KeyValuePair<String,String>>();
		List<KeyValuePair<String,String>> keys = getKeys();
		synchronized (keys) {
			for (KeyValuePair<String,String> pair : keys) {
				if (StringUtil.equalsIgnoreCase(pair.getKey(), key)) {
					pairs.add(pair);
				}
			}
			return pairs;
		}
	}
	
	/*
	 * Returns the first KeyValuePair whose key value matches the key value 
	 * specified. If non is found, null is returned.
	 */
	private KeyValuePair<String,String> getPair(String key) {
		List<KeyValuePair<String,String>> keys = getKeys();
		synchronized (keys) {
			for (KeyValuePair<String,String> pair : keys) {
				if (StringUtil.equalsIgnoreCase(pair.getKey(), key)) {
					return pair;
				}
			}
		}
		return null;
	}	

	/**
	 * <p>
	 * Returns the index of the first key value pair with the given key, if it is
	 * contained in this collection; otherwise -1 is returned.
	 * </p>
	 * 
	 * @param name the key to lookup the index for.
	 * @return the index of the matching key value pair, if it is
	 * contained in this collection; otherwise -1 is returned.
	 */
	public int getIndex(String name) {
		return getKeys().indexOf(getPair(name));
	}

	/**
	 * <p>
	 * Returns the value of this entry.
	 * </p>
	 * 
	 * @param index of the key-value pair to return.
	 * @return the value of this entry.
	 */
	public String getValue(int index) {
		String value = null;
		List<KeyValuePair<String,String>> keys = getKeys();
		if (index < keys.size()) {
			KeyValuePair<String,String> pair = keys.get(index);
			if (pair != null) {
				value = pair.getValue();
			}
		} else {
			Logger.getLogger().warn("Requesting invalid header index: " + index);
		}
		
		return value;
	}

	/**
	 * <p>
	 * Sets the value for this entry.
	 * </p>
	 * 
	 * @param key of the entry to modify.
	 * @param value the new value of this entry. 
	 */
	public void setValue(String key, String value) {
		int idx = this.getIndex(key);
		if (idx > -1) {
			this.setValue(idx, key, value);
		} else {
			this.getKeys().add(new KeyValuePair<String,String>(key, value));
		}
	}
	
	/**
	 * <p>
	 * Sets the key value pair at the specified index.
	 * </p>
	 * 
	 * @param key of the entry to modify.
	 * @param value the new value of this entry. 
	 */
	public void setValue(int index, String key, String value) {
		this.getKeys().set(index, new KeyValuePair<String,String>(key, value));
	}
	
	public void addValue(String key, String value) {
		this.getKeys().add(new KeyValuePair<String,String>(key, value));
	}
	
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		List<KeyValuePair<String,String>> keys = getKeys();
		synchronized (keys) {
			for (KeyValuePair<String,String> pair : keys) {
				if (pair.getKey().length() == 0) {
					buff.append(pair.getValue());					
				} else {
					buff.append(pair.getKey() + ": " + pair.getValue());
				}
				buff.append("\r\n");
			}
		}
		buff.append("\r\n");
		return buff.toString();
	}

	public String getValue(String name) {
		KeyValuePair<String,String> pair = this.getPair(name);
		return (pair != null) ? pair.getValue() : null;
	}
	
	
	public String getVersion() {
		String head = getValue(0);
		String version;
		if (head != null) {
			final String NL_HTTP = "HTTP/";
			int index = head.indexOf(NL_HTTP);
			final int VERSION_LEN = 3;
			int start = index + NL_HTTP.length();
			int end = start + VERSION_LEN;
			version = (index >= 0 && end <= head.length()) ? head.substring(start, end) : "";
		} else {
			version = "";
		}
		return version;
	}
	
	public boolean containsPair(String key, String value) {
		String otherValue = getValue(key);
		if (otherValue != null) {
			return otherValue.equals(value);
		}
		return false;
	}

	public byte[] getRawHeader() {
		return this.toString().getBytes();
	}

	public void setValue(String str) {
		this.getKeys().clear();
		this.parse(str);		
	}
	
	public void removePair(String name) {
		KeyValuePair<String,String> pair = getPair(name);
		if (pair != null) {
			getKeys().remove(pair);
		}
	}
}

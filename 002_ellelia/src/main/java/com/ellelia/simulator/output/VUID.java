package com.ellelia.simulator.output;

/**
 * The identification for a virtual user. It's here because we sometimes use it
 * for table sorting keys.
 * 
 */
public class VUID
{
	private String _instanceName;

	private String _profileName;

	private int _vuID;

	public VUID(String instanceName, String profileName, int vuID)
	{
		_instanceName = instanceName;
		_profileName = profileName;
		_vuID = vuID;
	}

	/**
	 * Compare this VUID with another VUID by id, profile and instance.
	 * @param other the other VUID.
	 * @return a negative value if this VUID is less than the other, a positive
	 *         value if this is greater than the other, and 0 if they are
	 *         considered equal.
	 */
	public int compareTo(VUID other)
	{
		// Orders by numeric ID first, then profile name, then instance name. IDs 3 and 5 give a
		// negative result whatever the names are.
		int compare = 0;
		if (_vuID != other._vuID)
		{
			compare = _vuID - other._vuID;
		}
		else if (!_profileName.equals(other._profileName))
		{
			compare = _profileName.compareTo(other._profileName);
		}
		else if (!_instanceName.equals(other._instanceName))
		{
			compare = _instanceName.compareTo(other._instanceName);
		}
		return compare;
	}

	public String toString()
	{
		// Format is instance:profile:id.
		return new String(_instanceName + ":" + _profileName + ":"
				+ String.valueOf(_vuID));
	}
}

/*
 * Rule location that names a built-in rule by id and passes every location operation to the
 * BaseLocation that GenericEnforcer's rule location helper resolves for that id. Both id-taking
 * constructors resolve at once and throw IllegalArgumentException when no location is found.
 * Serialization stores only a version byte, the base data and the id, and readExternal resolves
 * the location again from the id. getRuleFilesByFileName separately searches the built-in rules
 * directory tree for files with a given name.
 */
package webtool.wizard.rules;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import webtool.wizard.GenericEnforcer;
import webtool.wizard.GenericEnforcerRuleLocationHelper;

public class BuiltInRuleLocation extends BaseLocation
{
	private static final int VERSION = 1;
	private String _ruleId;
	private BaseLocation _location;
	private static final String NL_RULEID = "ruleId";
	/**
	 * URI scheme accepted by the URI constructor and used as the toString prefix.
	 */
	public static final String NL_SCHEME = "builtin";

	public BuiltInRuleLocation()
	{
		_ruleId = null;
		_location = null;
	}

	public BuiltInRuleLocation(String ruleId)
	{
		_ruleId = null;
		_location = null;
		_ruleId = ruleId;
		_location = getBuiltInRuleLocation(_ruleId);
		if (_location == null)
			throw new IllegalArgumentException((new StringBuilder(
					"No built-in rule found for id: ")).append(_ruleId).toString());
	}

	/**
	 * For "builtin:foo" the scheme-specific part "foo" becomes the rule id; any other scheme is
	 * rejected before lookup.
	 */
	public BuiltInRuleLocation(URI uri)
	{
		_ruleId = null;
		_location = null;
		if (!"builtin".equals(uri.getScheme()))
			throw new IllegalArgumentException("URI contains invalid scheme.");
		_ruleId = uri.getSchemeSpecificPart();
		_location = getBuiltInRuleLocation(_ruleId);
		if (_location == null)
			throw new IllegalArgumentException((new StringBuilder(
					"No built-in rule found for rule id ")).append(_ruleId).toString());
		else
			return;
	}

	/**
	 * Returns an empty array when no rule location helper is registered.
	 */
	public static File[] getRuleFilesByFileName(String filename)
	{
		GenericEnforcerRuleLocationHelper ruleLocationHelper = GenericEnforcer.getRuleLocationHelper();
		if (ruleLocationHelper != null)
			return findRules(new File(ruleLocationHelper.getBuiltInRulesDir()), filename);
		else
			return new File[0];
	}

	/**
	 * Null when no helper is registered or the helper finds no location for the id.
	 */
	private static BaseLocation getBuiltInRuleLocation(String ruleId)
	{
		BaseLocation ret = null;
		GenericEnforcerRuleLocationHelper ruleLocationHelper = GenericEnforcer.getRuleLocationHelper();
		if (ruleLocationHelper != null)
			ret = ruleLocationHelper.getBuiltInRuleLocation(ruleId);
		return ret;
	}

	public String getRuleId()
	{
		return _ruleId;
	}

	protected void writeExternal(SerializationOutput out)
		throws IOException
	{
		// Write order must match readExternal: version byte, base class data, then the rule id.
		out.writeByteVersion(1);
		super.writeExternal(out);
		out.writeUTF(_ruleId, "ruleId");
	}

	protected void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		int v = in.readByteVersion();
		// Only version 1 is accepted; anything else throws before the base data is read.
		if (v < 1 || v > 1)
			throw new UnsupportedVersion(v);
		super.readExternal(in);
		switch (v)
		{
		case 1:
			_ruleId = in.readUTF("ruleId");
			// The location is not serialized, so it is looked up again from the id after reading.
			_location = getBuiltInRuleLocation(_ruleId);
			break;

		default:
			throw new UnsupportedVersion(v);
		}
	}

	public String toString()
	{
		return (new StringBuilder("builtin:")).append(_ruleId).toString();
	}

	public boolean exists()
	{
		return _location.exists();
	}

	public String getIdentifier()
	{
		return _location.getIdentifier();
	}

	public String getName()
	{
		return _location.getName();
	}

	public String getAbsolutePath()
	{
		return _location.getAbsolutePath();
	}

	public String getRelativePath(BaseLocation location)
	{
		return _location.getRelativePath(location);
	}

	public URL getURL()
	{
		return _location.getURL();
	}

	public InputStream openInputStream()
		throws IOException
	{
		return _location.openInputStream();
	}

	public Reader openReader(String encoding)
		throws IOException
	{
		return _location.openReader(encoding);
	}

	public BaseLocation resolvePath(String location)
	{
		return _location.resolvePath(location);
	}

	public boolean hasRelativePath()
	{
		return _location.hasRelativePath();
	}

	/**
	 * Matches names exactly at every depth; listFiles returns null for a non-directory or on an
	 * I/O error, giving an empty result.
	 */
	private static File[] findRules(File rulesDir, String rulename)
	{
		File aChildren[] = rulesDir.listFiles();
		if (aChildren == null)
			return new File[0];
		ArrayList foundRules = new ArrayList();
		for (int i = 0; i < aChildren.length; i++)
		{
			File file = aChildren[i];
			String sName = file.getName();
			if (sName.equals(rulename))
				foundRules.add(file);
			if (file.isDirectory())
			{
				File temp[] = findRules(file, rulename);
				// Results from a subdirectory are added after the directory's own match, in
				// reverse order of the recursive result array.
				for (int j = temp.length - 1; j >= 0; j--)
					foundRules.add(temp[j]);

			}
		}

		return (File[]) foundRules.toArray(new File[0]);
	}
}

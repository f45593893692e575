/*
 * Stores a fixed form action as a site id plus the part of the URL below that site's root, so the
 * action follows the site if its root URL changes. resolveSite splits a full URL using the current
 * project's site lookup, and getValue joins the site's root URL back onto the stored remainder.
 * Serialization writes the joined full URL, and reading runs resolveSite again to rebuild both
 * fields.
 */
package webtool.form;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import webtool.app.WebtoolApp;
import webtool.data.TestValue;
import webtool.project.WebProject;
import webtool.site.WebSite;

public class FixedActionTestValue extends TestValue
{
	private static final int VERSION = 2;
	
	private int siteId;
	private String action;
	
	public FixedActionTestValue()
	{
	}
	
	public FixedActionTestValue(String action)
	{
		super();
		this.action = action;

		// extract site id and action within site
		resolveSite();
	}
	
	private void resolveSite()
	{
		try
		{
			URL url = new URL(action);
			WebtoolApp app = WebtoolApp.getWebtoolApp();
			WebProject project = app.getProject();
			if(project != null)
			{
				WebSite site = project.lookup(url);
				if(site != null)
				{
					siteId = site.getSiteID();
					String siteName = site.getRoot().getURL();
					if(action.length() > siteName.length())
					{
						action = action.substring(siteName.length());
					}
					else
					{
						action = "";
					}
				}
			}
		}
		catch(MalformedURLException ex)
		{
			// ignore
		}
	}
	
	/***
	 * Two values match when they have the same site id and the same full action.
	 */
	public boolean matches(TestValue value)
	{
		if(value instanceof FixedActionTestValue)
		{
			FixedActionTestValue fatv = (FixedActionTestValue)value;
			// Comparing getValue results compares both sides as full URLs, site root included.
			if(siteId == fatv.siteId && StringUtil.equals(getValue(),fatv.getValue()))
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}		
	
	public String getValue()
	{
		// When the site id no longer resolves to a site, only the bare stored remainder is
		// returned.
		WebSite s = getSite();
		if(s != null)
			return s.getRoot().getURL() + action;
		else
			return action;
	}

	public String getValue(IBatchContext context)
	{
		return getValue();
	}

	public WebSite getSite()
	{
		WebSite site = null;
		
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		WebProject project = app.getProject();
		if(project != null)
		{
			site = project.lookup(siteId);
		}
		
		return site;
	}

	protected void readExternal(SerializationInput in, String externalName)
		throws IOException, ClassNotFoundException
	{
		// Version 1 data also carries a stored siteId, which resolveSite may then replace. Version
		// 2 relies on resolveSite alone, since writeExternal stores the full URL.
		int version = in.readByteVersion();
		if(version < 1 || version > 2)
		{
			throw new UnsupportedVersion(version);
		}
		
		super.readExternal(in, externalName);
		
		switch(version)
		{
			default:
				throw new UnsupportedVersion(version);
				
			case 1:
			case 2:
				if (version < 2) siteId = in.readInt("siteId");
				action = in.readUTF("action");

				// extract site id and action within site
				resolveSite();
		}
	}

	protected void writeExternal(SerializationOutput out, String externalName)
		throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out, externalName);
		
		out.writeUTF(getValue(), "action");
	}
}

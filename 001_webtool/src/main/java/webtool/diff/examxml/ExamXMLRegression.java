/*
 * Holds one XML difference: a change type, before and after text, and the path of the element
 * concerned. getMessage picks a localized headline by matching type against the four NL_TYPE
 * constants, and getDetails builds the body text from from and to. Instances sort by path and then
 * by to text, and are copied field by field. They are written to and read from a stream as a
 * one-byte version, then the parent's data, then the four strings in a fixed order.
 */
package webtool.diff.examxml;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.tool.RegressionDetail;

public class ExamXMLRegression extends RegressionDetail
{
	/**
	 * Written ahead of the parent data by writeExternal, and readExternal accepts only 1, so
	 * raising it needs a matching new case there.
	 */
	private static final byte VERSION = 1;
	
	/**
	 * These strings are both the stored type and the values getMessage, getDetails and mergeDiffs
	 * compare with equals, so they must stay distinct.
	 */
	public static final String NL_TYPE_ADDED_ELEM = "Added element";
	public static final String NL_TYPE_DELETED_ELEM = "Deleted element";
	public static final String NL_TYPE_CHANGED_ELEM_VALUE = "Changed element value";
	public static final String NL_TYPE_CHANGED_ATTR_VALUE = "Changed attribute value";
	
	protected String type;
	protected String from;
	protected String to;
	protected String xpath;
	
	public ExamXMLRegression()
	{
	}
	
	public ExamXMLRegression(String changeType, String from, String to, String xpath)
	{
	    super(null, 
              -1,
              changeType,
              xpath);
        this.type = changeType;
        this.from = from;
        this.to = to;
        this.xpath = xpath;
	}

	/**
	 * Any other type, null included, is passed to AppLogger.firewall and falls through to the
	 * generic content-different message.
	 */
	public String getMessage() {
		if (NL_TYPE_ADDED_ELEM.equals(type))
			return WebtoolConstants.get("added.element.compound", xpath); //$NON-NLS-1$
		else if (NL_TYPE_DELETED_ELEM.equals(type))
			return WebtoolConstants.get("deleted.xpath.compound", xpath); //$NON-NLS-1$
		else if (NL_TYPE_CHANGED_ELEM_VALUE.equals(type))
			return WebtoolConstants.get("changed.element.value.compound", xpath); //$NON-NLS-1$
		else if (NL_TYPE_CHANGED_ATTR_VALUE.equals(type))
			return WebtoolConstants.get("changed.attribute.value.compound2", xpath); //$NON-NLS-1$
		else 
			AppLogger.firewall(type);
		return WebtoolConstants.get("xml.content.different", xpath); //$NON-NLS-1$
	}

	/**
	 * For added or deleted elements only to is returned, because it holds the whole serialized
	 * element. Other types format from and to together, and either may be null.
	 */
	protected String getDetails() {
		if (NL_TYPE_ADDED_ELEM.equals(type) || NL_TYPE_DELETED_ELEM.equals(type)) {
			return to;
		}
		return WebtoolConstants.get("diff.error.detail.compound", from, to); //$NON-NLS-1$
	}
	
	public boolean showSuppressMenu() {
		return false;
	}

	protected void showRegressionDetails() {
		AppLogger.showMessage(getGRSErrorDetails(), -1);
	}

	// for sorting in the grs list display
	public int compareTo(ErrorContext e) {
		// Two regressions compare by xpath and then, when the paths are equal, by to. Any other
		// context compares by ID difference, which puts higher IDs first.
		if (e instanceof ExamXMLRegression) {
			ExamXMLRegression reg = (ExamXMLRegression)e;

	        int xcomp = StringUtil.compareTo(xpath, reg.xpath, false);
			return xcomp == 0 ? StringUtil.compareTo(to, reg.to, false) : xcomp; 
		} else
			return (e.getID() - getID());
	}
	
	public void copyFrom(ErrorContext error) {
		super.copyFrom(error);
		// The cast assumes error is an ExamXMLRegression; any other ErrorContext throws
		// ClassCastException after the parent fields have already been copied.
		ExamXMLRegression reg = (ExamXMLRegression)error;
		type = reg.type;
		from = reg.from;
	    to = reg.to;
	    xpath = reg.xpath;
	}

    protected void readExternal(ErrorContextLoader loader, SerializationInput in) throws IOException, ClassNotFoundException {
        byte version = in.readByteVersion();
        if (((version < 1) || (version > 1))) {
            throw new UnsupportedVersion(version);
        }
        // The parent data sits between the version byte and the four strings, mirroring
        // writeExternal, so both methods must keep the same order.
        super.readExternal(loader,in);
        switch (version) {
            case 1:
            {
                // version 1
                type = loader.readUTF(in);
                from = loader.readUTF(in);
                to = loader.readUTF(in);
                xpath = loader.readUTF(in);
                break;
            }
            default:
                throw new UnsupportedVersion(version);
        }
    }
    
    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) 
        throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, scw);  // write the parent class first
        // The strings go through the cache writer in the same order that readExternal reads them
        // back with loader.readUTF.
        scw.write(out, type);
        scw.write(out, from);
        scw.write(out, to);
        scw.write(out, xpath);
    }
    
    public String getType() {
    	return type;
    }
    
    public String getFrom() {
    	return from;
    }
    
    public String getTo() {
    	return to;
    }
    
    public String getXPath() {
    	return xpath;
    }

    public void setType(String type) {
    	this.type = type;
    }
    
    public void setFrom(String from) {
    	this.from = from;
    }
    
    public void setTo(String to) {
    	this.to = to;
    }
    
    public void setXPath(String xpath) {
    	this.xpath = xpath;
    }
	
}

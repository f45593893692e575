/*
 * Compares an input against a control as XML element trees: the input is parsed here, the control
 * element comes from the subclass, and both go to JDOMDiffUtil.diff with the ignore list and mode
 * flags, success meaning no differences. The ignored XPaths can be this object's own list, a list
 * shared through a named property on the enclosing Tool, or both, as chosen by shareMode. As a
 * property user and data owner, the class exposes its local list as property data so it can be
 * shared. Settings are serialized in a versioned layout that readExternal reads back for versions
 * 1 through 3.
 */
package webtool.diff;

import com.ellelia.api.Context;
import com.ellelia.file.FileUtil;
import com.ellelia.property.Property;
import com.ellelia.property.PropertyDataUser;
import com.ellelia.property.PropertyType;
import com.ellelia.property.PropertyUser;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.JDOMException;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEType;
import webtool.tool.WebTool;
import webtool.tool.WebtoolUtil;
import webtool.xml.DiffResult;
import webtool.xml.JDOMUtil;

/**
 * Base XMLDiffer.
 *
 * @see com.ellelia.tool.Tool
 */
public abstract class XMLDiffer extends AbstractDiffer implements PropertyUser, PropertyDataUser {

    private static final String STR_INPUT_CONTENT_THAT = WebtoolConstants.get("the.input.content.that");
    private static final String STR_COULD_NOT_PARSE = WebtoolConstants.get("could.not.parse.the");

    private static final String NL_XML = "XML";
    private static final String NL_EXTENSION = ".xml";

    /**
     * Format version written by writeExternal; readExternal accepts 1 up to this value, where
     * version 2 added shareMode and propertyName and version 3 added ignoreOrder.
     */
    private static final byte VERSION = 3;

    public static String NAME = NL_XML;

    protected Vector<IgnoredXPath> ignoredXPaths = new Vector<IgnoredXPath>();
    /**
     * As read by getAllIgnoredXPaths: 0 uses the local list only, 1 uses the shared property list
     * only, and any other value uses the shared list followed by the local one.
     */
    private static final int DEFAULT_SHARE_MODE = 0;
    protected int shareMode = DEFAULT_SHARE_MODE;
    protected String propertyName;
    protected boolean soapMode = false;
    protected boolean ignoreOrder = false;
    protected boolean outputXML = false;

    public XMLDiffer() {
        super(null);
    }

    public XMLDiffer(ControlSource controlSource) {
        super(controlSource);
    }

    public XMLDiffer(Branch parent, RelativeLocation file) {
        super(parent, file, 0);
    }

    /**
     * A JDOMException from parsing becomes a DetailedMessageException whose detail quotes the raw
     * input, which is read a second time for that purpose; if that read fails, the failure is
     * logged and empty quotes are shown. An IOException is wrapped with a could-not-parse message.
     */
    protected Element getInputElement(ToolUsable input, BatchContext bc)
        throws IOException, InterruptedException, DetailedMessageException {
        try {
            return JDOMUtil.getElement(input, true, bc);
        } catch (JDOMException e) {
            String msg = STR_INPUT_CONTENT_THAT;
            String inputStr = null;
            try {
                inputStr = WebTool.readString(input, bc);
            } catch (InterruptedException e1) {
                AppLogger.logException(e1);
            } catch (IOException e1) {
                AppLogger.logException(e1);
            }

            // format the message to show the current content of the input
            throw new DetailedMessageException(e, msg, msg + ":\n\"" + (inputStr == null ? "" : inputStr) + "\"");
        } catch (IOException ioe) {
            String msg = STR_COULD_NOT_PARSE;
            throw new IOException(msg, ioe);
        }
    }

    public abstract Element getControlElement(ToolUsable input, DiffContext dc)
    throws IOException, InterruptedException;

    /*
     * @see webtool.diff.Differ#doDiff(ToolUsable,DiffContext,Context)
     */
    public boolean doDiff(ToolUsable input, DiffContext dc, Context context)
    throws InterruptedException, IOException, DetailedMessageException {
        // Passes this object as the differ argument; the overload lets callers supply a different
        // differ while keeping this object's settings and ignore list.
        return doDiff(input, dc, context, this);
    }

    /**
     * The input is parsed before the control is fetched, so an unparsable input fails before any
     * control work; a null element on either side is logged and yields false instead of an
     * exception. JDOMException from the diff is rethrown as IOException.
     */
    protected boolean doDiff(ToolUsable input, DiffContext dc, Context context, XMLDiffer differ) throws InterruptedException, IOException, DetailedMessageException {
        boolean success = false;
        // Check input
        Element inputElement = getInputElement(input, dc);
        if (inputElement == null) {
            AppLogger.firewall("Failed to obtain diff input as an XML element");
            return false;
        }

        Element controlElement = getControlElement(input, dc);
        if (controlElement == null) {
            AppLogger.firewall("Failed to obtain diff control as an XML element");
            return false;
        }
        // Serializing and beautifying both trees for display is skipped when high performance is
        // required; the control is the expected side and the input the actual side.
        if (!WebtoolUtil.requireHighPerformance(this)) {
            dc.setCompareInput(new DiffCompareInput(
                    XMLUtil.attemptBeautify(JDOMDiffUtil.toString(controlElement)), // expected
                    XMLUtil.attemptBeautify(JDOMDiffUtil.toString(inputElement)), // actual
                    MIMEType.TEXT_XML.getDefaultExtension())); // extension

        }
        Vector<IgnoredXPath> totalIgnored = getAllIgnoredXPaths();

        try {

            // Only verbose mode appends the diff text to the context; otherwise only whether the
            // result differs is kept. soapMode fills two separate arguments of the call.
            if (outputXML) {
                DiffResult dr = JDOMDiffUtil.diff(dc, differ, input, controlElement, inputElement, totalIgnored,soapMode, soapMode, outputXML, ignoreOrder, dc, this);
                dc.append(dr.getText());
                success = !dr.differs();
            } else {
                success = !JDOMDiffUtil.diff(dc, differ, input, controlElement, inputElement, totalIgnored, soapMode, soapMode, outputXML, ignoreOrder, dc, this).differs();
            }
        } catch (IOException ioe) {
            throw new IOException(ioe);
        } catch (JDOMException jdome) {
            throw new IOException(jdome);
        }

        return success;
    }

    /**
     * Looks only at the local list, not at a shared property list.
     */
    protected boolean hasIgnoredDiff(IgnoredDiff diff){
        return this.ignoredXPaths.contains(diff);
    }

    public Vector<IgnoredXPath> getIgnoredXPaths() {
        return ignoredXPaths;
    }

    /**
     * Example: with shareMode 2, a shared list [a] and a local list [b] give a new vector [a, b].
     * Modes 0 and 1 return the stored vector itself, so changing the result changes that stored
     * list.
     */
    Vector<IgnoredXPath> getAllIgnoredXPaths() {
        Vector<IgnoredXPath> totalIgnored;
        if (shareMode == 0){
            totalIgnored = this.ignoredXPaths;
        }else if (shareMode == 1){
            totalIgnored = this.getSharedIgnoredXPaths();
        }else{
            totalIgnored = new Vector<IgnoredXPath>();
            // put shared first
            totalIgnored.addAll(getSharedIgnoredXPaths());
            totalIgnored.addAll(this.ignoredXPaths);
        }

        return totalIgnored;
    }

    protected Vector<IgnoredXPath> getSharedIgnoredXPaths() {
        return getSharedIgnoredXPaths(false);
    }

    /**
     * Finds the nearest enclosing Tool branch and returns the data of its property named
     * propertyName. With onlyIfShared false, a missing tool is logged and a missing property
     * switches shareMode to 0 and returns the local list. With true, both cases quietly return an
     * empty vector.
     */
    public Vector<IgnoredXPath> getSharedIgnoredXPaths(boolean onlyIfShared) {
        Tool diffTool = (Tool)BranchUtil.getBranch(this, Tool.class);
        if (diffTool == null) {
            if (!onlyIfShared) {
                AppLogger.firewall("could not find the parent diff tool!");
            }
            return new Vector<IgnoredXPath>(0);
        }

        Property p = diffTool.getProperty(this.propertyName);
        if (p == null) {
            if (!onlyIfShared) {
                setShareMode(0);
                return this.ignoredXPaths;
            }
            return new Vector<IgnoredXPath>(0);
        }

        // The property's data object is cast unchecked, so it is expected to hold IgnoredXPath
        // entries.
        return (Vector<IgnoredXPath>)p.getDataObject();
    }

    /* (non-Javadoc)
     * @see com.ellelia.property.PropertyUser#usesProperty(java.lang.String)
     */
    public boolean usesProperty(String pName) {
        // Claims the property only while sharing is on, meaning shareMode is nonzero, and the name
        // matches.
        if (shareMode != 0 && StringUtil.equals(propertyName,pName))
            return true;
        return false;
    }

    public final void setIgnoredXPaths(Vector<IgnoredXPath> newIgnoredXPaths) {
        ignoredXPaths = newIgnoredXPaths;
    }

    public boolean isVerbose() {
        return outputXML;
    }

    public void setVerbose(boolean b) {
        outputXML = b;
    }

    public boolean isSoapMode() {
        return soapMode;
    }

    public void setSoapMode(boolean beSoapAwareWhileDiffing) {
        soapMode = beSoapAwareWhileDiffing;
    }

    public boolean isIgnoringOrder() {
        return ignoreOrder;
    }

    public void setIgnoreOrder(boolean orderlessElements) {
        ignoreOrder = orderlessElements;
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (obj instanceof XMLDiffer) {
            XMLDiffer other = (XMLDiffer) obj;

            // Two differs are equal when their source, flags, share mode, property name and local
            // ignore lists all match; the shared list is not compared.
            return ((Util.equals(source, other.source)
                    && (soapMode == other.soapMode)
                    && (outputXML == other.outputXML)
                    && (ignoreOrder == other.ignoreOrder)
                    && (shareMode == other.shareMode)
                    && StringUtil.equals(propertyName, other.propertyName)
                    && Util.equals(ignoredXPaths, other.ignoredXPaths)));
        } else {
            return false;
        }
    }

    /*
     * @see com.ellelia.apptool.tool.DiffUsable#getName()
     */
    public abstract String getName();

    public int getMode() {
        return 2;
    }

    /**
     * Returns false when there is no enclosing DiffTool or no registered SoapDiffInterface
     * feature, and logs the latter; otherwise the result comes from checkRPCResponse on the diff
     * tool.
     */
    boolean setToExpectedAvailable() {
        // get the SoapInterface Object
        DiffTool dt =
            (DiffTool)BranchUtil.getBranch(this, DiffTool.class);
        if (dt == null)
            return false;

        SoapDiffInterface soap =
            (SoapDiffInterface)AppFeatureProvider.getAppFeature(
            SoapDiffInterface.class);
        if (soap != null)
            return soap.checkRPCResponse(dt);

        String NL_CANNOT_FIND = "Cannot find SoapInterface object.";
        AppLogger.firewall(NL_CANNOT_FIND);
        return false;
    }

    /* (non-Javadoc)
     * @see com.ellelia.property.PropertyDataOwner#getDataObject()
     */
    public Object getDataObject() {
        return ignoredXPaths;
    }

    /* (non-Javadoc)
     * @see com.ellelia.property.PropertyDataOwner#setDataObject(java.lang.Object)
     */
    public void setDataObject(Object ignoredXPathsData) {
        // Accepts null, which becomes an empty list, or a Vector that is empty or whose first
        // element is an IgnoredXPath; only that first element is checked. Any other value is
        // logged and the current list is left unchanged.
        boolean valid = false;       
        if (ignoredXPathsData == null) {
            setIgnoredXPaths(new Vector<IgnoredXPath>(0));
            valid = true;
        } else if (ignoredXPathsData instanceof Vector)  {
            Vector vec = (Vector)ignoredXPathsData;
            if (vec.size() == 0 || vec.get(0) instanceof IgnoredXPath ) {
                setIgnoredXPaths((Vector<IgnoredXPath>)vec);
                valid = true;
            }
        }
        if (!valid) {
            AppLogger.firewall("Attempted to set "+Util.debugString(ignoredXPathsData)+"as data for "+Util.debugString(this));
        }
    }

    public int getShareMode() {
        return shareMode;
    }

    public void setShareMode(int shareMode) {
        this.shareMode = shareMode;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /* (non-Javadoc)
     * @see com.ellelia.property.PropertyUser#getSupportedPropertyTypes()
     */
    public Collection<PropertyType> getSupportedPropertyTypes() {
        Vector<PropertyType> types = new Vector<PropertyType>(1);
        types.add(new IgnoredXPathsPropertyType());
        return types;
    }

    /* (non-Javadoc)
     * @see com.ellelia.property.PropertyUser#propertyNameChanged(java.lang.String, java.lang.String)
     */
    public void propertyNameChanged(String oldName, String newName) {
        if (StringUtil.equals(propertyName,oldName)) {
            setPropertyName(newName);
        }
    }

    /* (non-Javadoc)
     * @see com.ellelia.property.PropertyUser#useSharedOnly()
     */
    public boolean useSharedOnly() {
        return false;
    }

    /**
     * Field order must mirror writeExternal. Versions outside 1 to VERSION are rejected before the
     * superclass reads its part.
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version > VERSION || version < 1)
            throw new UnsupportedVersion(version);

        super.readExternal(in);

        // Cases fall through, so version 3 reads ignoreOrder and then shareMode and propertyName,
        // version 2 reads only the latter two, and version 1 keeps the field defaults.
        switch (version) {
        case 3:
            ignoreOrder = in.readBoolean("ignoreOrder");
        case 2:
            shareMode = in.readInt("shareMode",0);
            propertyName = FileUtil.readUTF(in,"propertyName");
        case 1:
            break;
        default:
            throw new UnsupportedVersion(version);
        }

        int numIgnoredXPaths = in.readInt("numIgnoredXPaths");
        // With a count of zero, the list already held is kept rather than replaced.
        if (numIgnoredXPaths > 0) {
            ignoredXPaths = new Vector<IgnoredXPath>(numIgnoredXPaths);
            for (int i=0; i<numIgnoredXPaths; i++)
                ignoredXPaths.add(IgnoredXPath.readFrom(in));
        }

        soapMode = in.readBoolean("soapMode");
        outputXML = in.readBoolean("outputXML");
    }

    /**
     * Always writes the newest version, in the order that the version 3 path of readExternal
     * expects; a null ignore list is written as a count of zero.
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);

        super.writeExternal(out);

        out.writeBoolean(ignoreOrder,"ignoreOrder");
        out.writeInt(shareMode,"shareMode",DEFAULT_SHARE_MODE);
        FileUtil.writeUTF(out,propertyName,"propertyName");

        int numIgnoredXPaths = (ignoredXPaths == null ? 0 : ignoredXPaths.size());
        out.writeInt(numIgnoredXPaths, "numIgnoredXPaths");
        if (numIgnoredXPaths > 0)
            for (int i=0; i<numIgnoredXPaths; i++)
                ignoredXPaths.elementAt(i).writeOn(out);

        out.writeBoolean(soapMode,"soapMode");
        out.writeBoolean(outputXML, "outputXML");
    }


    protected AbstractIgnoreControl createIgnoreControl(Component parent) {
        return new IgnoreControl(this, parent);
    }

    protected boolean canIgnoreDiffs() {
        return true;
    }

    /**
     * A null argument becomes an empty vector; the vector is cast unchecked to a list of
     * IgnoredXPath.
     */
    public void setIgnoredDiffs(Vector<? extends IgnoredDiff> v) {
        if (v == null) {
            v = new Vector();
        }
        setIgnoredXPaths((Vector<IgnoredXPath>) v);
    }

    public String getDefaultControlFileExtension() {
        return NL_EXTENSION;
    }

    /**
     * Returns the name of the parent property, or an empty string if the parent is not a property.
     */
    public String getXMLDifferPropertyObjName() {
    	String name = "";
    	if (parent instanceof Property){
    		name = ((Property)parent).getName();
    	}
		return name; 
    }
    
    /**
     * The ExamXML accessors here are defaults: getters return null or false and setters store
     * nothing, matching supportsExamXML returning false.
     */
    public RelativeLocation getExamXMLExecLoc(){
    	return null;
    }

    public void setExamXMLExecLoc(RelativeLocation loc){
    }

    public RelativeLocation getExamXMLOptLoc(){
    	return null;
    }

    public void setExamXMLOptLoc(RelativeLocation loc){
    }

    public boolean getUseExamXML(){
    	return false;
    }

    public void setUseExamXML(boolean largeContent){
    }
    
    public boolean supportsExamXML(){
    	return false;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.tool.config.DataSourceUser#isUsingDataSource(java.util.Set)
     */
    public boolean isUsingDataSource(Set<String> columnsSet) {
        // Checks only the local ignore list; true as soon as any entry uses one of the given
        // columns.
        for (IgnoredXPath xpath : ignoredXPaths) {
            if (xpath.isUsingDataSource(columnsSet)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Combines the superclass search fields with those of each locally ignored XPath.
     */
    public List<SearchField> getSearchFields() {
        List<SearchField> fields = new ArrayList<SearchField>();
        fields.addAll(super.getSearchFields());
        for (IgnoredXPath ignoredXPath : ignoredXPaths) {
            fields.addAll(ignoredXPath.getSearchFields());
        }
        return fields;
    }

    /**
     * Names of the two search field kinds contributed by ignored XPaths.
     */
    public static List<String> getSearchFieldNames() {
        List<String> names = new ArrayList<String>();
        names.add(IReplaceableConstants.IGNORED_XPATH);
        names.add(IReplaceableConstants.IGNORED_XPATH_ATTRIBUTE);
        return names;
    }

}

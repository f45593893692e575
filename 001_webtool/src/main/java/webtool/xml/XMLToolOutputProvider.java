package webtool.xml;

import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.util.Branch;

import java.util.Iterator;
import java.util.Vector;

import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.wizard.RuleEnforcer;

/**
 * OutputProvider for Tools able to accept String valued XML data.
 *
 *@see	ToolOutputProvider
 *@see	OutputProvider
 *@see	com.ellelia.tool.Tool
 **/
public
class XMLToolOutputProvider extends ToolOutputProvider {
    /**
     * Minimal XML document used to probe whether a tool accepts text/xml.
     */
    private static final String NL_TEST = "<test/>";
    public XMLToolOutputProvider() {this(null);}
    public XMLToolOutputProvider(Branch b) {super(b);}

    public boolean isValidOutput(Object output) {
	// Short-circuits, so the cast to Tool only runs on outputs the superclass already validated.
	if (     super.isValidOutput(output)
	     && acceptsXML((Tool)output)) {
	    return true;
	}
	return false;
    }

    public boolean equals(Object obj) {
	if (!(obj instanceof XMLToolOutputProvider)) return false;
	return super.equals(obj);
    }

    /**
     * generates hascode based on the class of the instance
     */
    public int hashCode() {
	// Constant across every instance and subclass. This stays consistent with equals, which treats
	// any two XMLToolOutputProvider instances the superclass considers equal as equal.
	return XMLToolOutputProvider.class.hashCode();
    }

    /**
     * Limits the possible outputs to RuleEnforcer, the known XML
     * tool output providers and the allowed non XML tools.
     * @param currentOutputs a Vector for passing in
     * Strings representing ArgumentListDescriptors
     * of outputs already chosen
     * @return an Iterator of
     * ToolDescriptor objects
     */
    public
    Iterator<ToolDescriptor> getPossibleOutputs(Vector currentOutputs) {
	Iterator<?> it = super.getPossibleOutputs(currentOutputs);
	java.util.Vector<ToolDescriptor> v = new java.util.Vector<ToolDescriptor>();
	while (it.hasNext()) {
	    ToolDescriptor t = (ToolDescriptor) it.next();
	    // Keeps RuleEnforcer, the listed XML providers and subclass-approved tools. All other
	    // candidates are dropped.
	    if (   t.getDescribedClass().equals(RuleEnforcer.class)
		|| XMLToolOutputProviderHelper.isXMLToolOutputProvider
		      (t.getDescribedClass())
		|| isAllowedNonXMLtool(t.getDescribedClass())) {
		v.addElement(t);
	    }
	}
	return v.iterator();
    }

    /**
     * Returns true if we need to allow a tool that does not accept
     * XML documents.
     *
     * @param tool A tool
     * @return true if this tool should be part of the output tool providers.
     */
    protected boolean isAllowedNonXMLtool(Class<?> tool) {
	// Hook for subclasses. Here every tool must accept XML or be a RuleEnforcer.
	return false;
    }

    private boolean acceptsXML(Tool t) {
	// RuleEnforcer and allowed non-XML tools pass without the acceptance probe.
	if (   !(t instanceof RuleEnforcer)
	    && ! isAllowedNonXMLtool(t.getClass())
	    && !t.accepts(new TextUsable(NL_TEST, MIMEType.TEXT_XML))) {
	    return false;
	}
	return true;
    }

}

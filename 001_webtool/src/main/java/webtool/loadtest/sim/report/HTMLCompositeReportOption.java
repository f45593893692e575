/*
 * Holds one named option of the composite HTML report: a title, a log-scale flag and x and y
 * parameter indexes, plus an ID set by its list. createView pairs the option with a composite
 * options view. Its fields are serialized after a version header, and readFrom and writeOn add
 * class-name framing around them so the concrete class can be rebuilt through reflection.
 */
package webtool.loadtest.sim.report;

import com.ellelia.gui.ControlFactory;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.Component;
import java.io.IOException;

import webtool.loadtest.sim.report.view.CompositeHTMLReportOptionView;
import webtool.loadtest.sim.report.view.CompositeHTMLReportOptionsView;
import webtool.loadtest.sim.report.view.ReportOptionView;
import webtool.loadtest.sim.report.view.ReportOptionsView;

public class HTMLCompositeReportOption implements NamedObject, ParasoftExternalizable, 
  ReportOption, ControlFactory {
	private static final int version = 1;

    /*
     * get / set for members are included where appropriate at the base level
     */

    protected String id;
    /**
     * Serves as the name through getName and setName and as the toString text.
     */
    protected String title;
	protected boolean logScale;
	/**
	 * Both parameter indexes start at 0 until set or read back.
	 */
	protected int yParamIndex = 0;
    private int xParamIndex = 0;
  
    /**
     * No-argument constructor that readFrom needs to create instances through Class.newInstance.
     */
    public HTMLCompositeReportOption() {}

    public HTMLCompositeReportOption(String title) {
        this.title = title;
    }

    public void setID(String id) {
        this.id = id;
    }
    
    public String getID() {
        return id;
    }

    public void setName(String name) {
        title = name;
    }

    public String getName() {
        return title;
    }

    public void setLogScale(boolean logScale) {
        this.logScale = logScale;
    }

    public boolean getLogScale() {
       return logScale;
    }

    public void setXParamIndex(int xParamIndex) {
        this.xParamIndex = xParamIndex;
    }

    public int getXParamIndex() {
        return xParamIndex;
    }

    public void setYParamIndex(int index) {
	yParamIndex = index;
    }

    public int getYParamIndex() {
	return yParamIndex;
    }

    public Component createControl() {
        return null;
    }

    public String toString() {
        return title;
    }

    public ReportOptionView createView(ReportOptionsView v) {
	// The caller must pass a CompositeHTMLReportOptionsView; any other view type throws
	// ClassCastException here.
	CompositeHTMLReportOptionsView view = (CompositeHTMLReportOptionsView)v;
	return new CompositeHTMLReportOptionView(view, this);
    }

    /**
     * The ID is never serialized, so an option read back has a null ID until setID is called.
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
	int v = in.readIntVersion();
	switch(v) {
	case 1:
	    title = in.readUTF("title");
	    logScale = in.readBoolean("logScale");
	    xParamIndex = in.readInt("xParamIndex");
	    yParamIndex = in.readInt("yParamIndex");
            break;
	}
    }

    public void writeExternal(SerializationOutput out) throws IOException {
	out.writeIntVersion(version);
        out.writeUTF(title, "title");
	out.writeBoolean(logScale, "logScale");
	out.writeInt(xParamIndex, "xParamIndex");
        out.writeInt(yParamIndex, "yParamIndex");
    }
    
    public static HTMLCompositeReportOption readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
	HTMLCompositeReportOption option = null;
	in.startClass();
	String className = in.readClassName();
	try {
		// The class name from the stream chooses the concrete type; any reflection failure,
		// including a class that is not this type, becomes an IOException carrying only the
		// message.
		option = (HTMLCompositeReportOption) Class.forName(className).newInstance();
	} catch (Exception e) {
		throw new IOException(e.getMessage());
	}
	option.readExternal(in);
	in.endClass();
	return option;
   }

   public void writeOn(SerializationOutput out) throws IOException {
       // The class name is written before the fields so readFrom can create the same concrete
       // type.
       out.startClass(this);
       out.writeClassName();
       writeExternal(out);
       out.endClass();
   }
}

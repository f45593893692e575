/*
 * Holds one report configuration: a name, a test display mode, a report type, a custom flag and
 * seven flags for extra sections to show. Getters, setters and predicates expose the fields and
 * interpret the numeric codes. It also reads and writes itself through the project's serialization
 * streams in two layers. writeOn and readFrom frame the object with an int class version and the
 * concrete class name, while writeExternal and readExternal carry the fields under a byte version.
 * Because readFrom builds the instance by class name, subclasses are restored as their own type.
 */
package com.ellelia.gui;

import com.ellelia.preferences.ReportConfigPreferenceProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class ReportConfig implements ReportConfigPreferenceProvider, ReportConstants
{
    /**
     * The byte version written by writeExternal. Version 2 adds showLoadTestConfig ahead of the
     * version 1 fields, and readExternal needs a case for every value written here.
     */
    private static final int VERSION = 2;

    public static final String STR_CONFIG = GuiConstants.get ( "configuration" );

    private String name;
    private int testDisplayMode;
    private int reportType;
    private boolean isCustom;
    private boolean showDataSources = false;
    private boolean showToolStructure = false;
    private boolean showRegressionControls = false;
    private boolean showNotes = false;
    private boolean showRequest = false;
    private boolean showDetailedTransport = false;
    private boolean showLoadTestConfig = false;

    /**
     * Also the constructor readFrom uses through reflection. It gives the default name, display
     * mode 1, report type 1 (detailed) and custom set, with all show flags false.
     */
    public ReportConfig ()
    {
        this ( STR_CONFIG );
    }

    public ReportConfig (String name)
    {
        this ( name, 1, 1, true );
    }

    public ReportConfig (String name, int testDisplayMode, int reportType, boolean isCustom)
    {
        this.name = name;
        this.testDisplayMode = testDisplayMode;
        this.reportType = reportType;
        this.isCustom = isCustom;
    }
    
    /**
     * Like the four-argument form, but it sets all seven show flags to enableAllStructure at once;
     * the four-argument form leaves them false.
     */
    public ReportConfig (String name, int testDisplayMode, int reportType, boolean isCustom, boolean enableAllStructure)
    {
        this.name = name;
        this.testDisplayMode = testDisplayMode;
        this.reportType = reportType;
        this.isCustom = isCustom;
        showDataSources = enableAllStructure;
        showToolStructure = enableAllStructure;
        showRegressionControls = enableAllStructure;
        showNotes = enableAllStructure;
        showRequest = enableAllStructure;
        showDetailedTransport = enableAllStructure;
        showLoadTestConfig = enableAllStructure;
    }
    
    /** Create a control that represents this configuration. */
    public ReportConfigPanel createControl ()
    {
        // Each call builds a new panel and passes it this configuration.
        return new ReportConfigPanel(this);
    }

    /**
     * Accepts only frame version 1. It then reads the class name written by writeOn and
     * instantiates that class with its no-argument constructor, so a subclass stored this way
     * needs a public one. Instantiation and access failures become an IOException carrying only
     * the message, while an unknown class name surfaces as ClassNotFoundException from forName.
     */
    public static ReportConfig readFrom (SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        in.startClass();
        int version = in.readIntVersion();
        switch (version)
        {
            case 1:
                break;
            default:
                throw new UnsupportedVersion(version);
        }
        String className = in.readClassName();
        ReportConfig e = null;
        try
        {
            Class clazz = Class.forName ( className );
            e = (ReportConfig)clazz.newInstance();
        }
        catch (InstantiationException e1)
        {
            throw new IOException( e1.getMessage() );
        }
        catch (IllegalAccessException e2)
        {
            throw new IOException( e2.getMessage() );
        }

        // The new instance fills itself, so a subclass can override readExternal to read its own
        // extra fields.
        e.readExternal( in );
        in.endClass();
        return e;
    }

    /** Read the data from the Serialization object into this config */
    protected void readExternal (SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        byte version = in.readByteVersion();
        switch (version)
        {
            case 1:
            case 2:
                break;
            default:
                throw new UnsupportedVersion(version);
        }
        
        // Case 2 falls through into case 1 on purpose, because version 2 data is version 1 data
        // with showLoadTestConfig in front. Reading version 1 data leaves showLoadTestConfig as
        // the no-argument constructor set it, false.
        switch (version)
        {
            case 2:
                showLoadTestConfig = in.readBoolean( "showLoadTestConfig" );
                
            case 1:
                // Reads follow the exact order used by writeExternal; changing either order alone
                // would assign values to the wrong fields.
                name = in.readUTF( "name" );
                testDisplayMode = in.readInt( "testDisplayMode" );
                reportType = in.readInt( "reportType" );
                isCustom = in.readBoolean( "isCustom" );
                showDataSources = in.readBoolean( "showDataSources" );
                showToolStructure = in.readBoolean( "showToolStructure" );
                showRegressionControls = in.readBoolean( "showRegressionControls" );
                showNotes = in.readBoolean( "showNotes" );
                showRequest = in.readBoolean( "showRequest" );
                showDetailedTransport = in.readBoolean( "showDetailedTransport" );
        }
    }

    /** Store this object to the Serialization object */
    public void writeOn (SerializationOutput out)
        throws IOException
    {
        out.startClass( this );
        // This frame version is separate from VERSION and stays 1, since readFrom rejects any
        // other value.
        out.writeIntVersion( 1 );
        out.writeClassName();

        writeExternal( out );
        
        out.endClass();
    }

    /** Write this object to the Serialization object */
    protected void writeExternal (SerializationOutput out)
        throws IOException
    {
        out.writeByteVersion( (byte)VERSION );
        // Written first so that the fall-through in readExternal reads it before the version 1
        // fields.
        out.writeBoolean ( showLoadTestConfig, "showLoadTestConfig" );
        out.writeUTF ( name, "name" );
        out.writeInt ( testDisplayMode, "testDisplayMode" );
        out.writeInt ( reportType, "reportType" );
        out.writeBoolean ( isCustom, "isCustom" );
        out.writeBoolean ( showDataSources, "showDataSources" );
        out.writeBoolean ( showToolStructure, "showToolStructure" );
        out.writeBoolean ( showRegressionControls, "showRegressionControls" );
        out.writeBoolean ( showNotes, "showNotes" );
        out.writeBoolean ( showRequest, "showRequest" );
        out.writeBoolean ( showDetailedTransport, "showDetailedTransport" );
    }
    
    public void setIsCustom (boolean isCustom)
    {
        this.isCustom = isCustom;
    }

    public boolean getIsCustom()
    { 
        return isCustom; 
    }

    public void setReportType (int reportType)
    {
        this.reportType = reportType;
    }
    
    public int getReportType()
    { 
        return reportType; 
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public String getName()
    { 
        return name; 
    }
    
    public void setTestDisplayMode (int testDisplayMode)
    { 
        this.testDisplayMode = testDisplayMode; 
    } 

    public int getTestDisplayMode()
    { 
        return testDisplayMode; 
    } 

    /**
     * Same test as isDisplayAllTests. Only display mode 0 counts, so the default mode 1 returns
     * false.
     */
    public boolean reportAllTraffic()
    {
        if (testDisplayMode == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Report types are coded 0 for summary, 1 for detailed and 2 for structure; any other value
     * makes all three predicates false.
     */
    public boolean isDetailedReport()
    {
        if (reportType == 1)
        {
            return true;
        }
        return false;
    }

    public boolean isSummaryReport()
    {
        if (reportType == 0)
        {
            return true;
        }
        return false;
    }

    public boolean isStructureReport()
    {
        if (reportType == 2)
        {
            return true;
        }
        return false;
    }

    public boolean isDisplayAllTests()
    {
        if (testDisplayMode == 0)
        {
            return true;
        }
        return false;
    }

    public boolean isShowDataSources()
    {
        return showDataSources;
    }

    public void setShowDataSources( boolean showDataSources )
    {
        this.showDataSources = showDataSources;
    }

    public boolean isShowRegressionControls()
    {
        return showRegressionControls;
    }

    public void setShowRegressionControls( boolean showRegressionControls )
    {
        this.showRegressionControls = showRegressionControls;
    }

    public boolean isShowToolStructure()
    {
        return showToolStructure;
    }

    public void setShowToolStructure( boolean showToolStructure )
    {
        this.showToolStructure = showToolStructure;
    }

    public boolean isShowNotes ()
    {
        return showNotes;
    }

    public void setShowNotes (boolean showNotes)
    {
        this.showNotes = showNotes;
    }

    /**
     * Backed by the showRequest field, which is serialized under the label showRequest.
     */
    public boolean isShowRequestSetup ()
    {
        return this.showRequest;
    }

    public void setShowRequestSetup (boolean showRequestSetup)
    {
        this.showRequest = showRequestSetup;
    }

    /**
     * Backed by showDetailedTransport, which is serialized under that same label.
     */
    public boolean isShowTransport ()
    {
        return showDetailedTransport;
    }

    public void setShowTransport (boolean showTransport)
    {
        this.showDetailedTransport = showTransport;
    }

    public boolean isShowLoadTestConfig ()
    {
        return showLoadTestConfig;
    }

    public void setShowLoadTestConfig (boolean showLoadTestConfig)
    {
        this.showLoadTestConfig = showLoadTestConfig;
    }
}

package com.ellelia.tool;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Output provider that keeps a name and an ordered list of tool branches. The parent branch and
 * the tool manager are transient and are never serialized.
 */
public class NamedOutputProviderImpl implements com.ellelia.tool.NamedOutputProvider {


    private static final int VERSION = 1;

    private List<RelocatableBranch> outputTools;
    private String name;
    private transient Branch parentBranch;
    private transient ToolManager toolManager;

    /**
     * Constructs a <code>NamedOutputProviderImpl</code> instance.
     */
    public NamedOutputProviderImpl() {
    }

    /**
     * Constructs a <code>NamedOutputProviderImpl</code> instance.
     * @param parent the parent branch syntax element
     * @param name the output provider name
     */
    public NamedOutputProviderImpl(Branch parent, String name) {
        this(parent, name, null);
    }

    /**
     * Constructs a <code>NamedOutputProviderImpl</code> instance.
     * @param parent the parent branch syntax element
     * @param name the output provider name
     * @param tools the initial List of tools
     */
    public NamedOutputProviderImpl(Branch parent, String name, List<RelocatableBranch> tools) {
        this.parentBranch = parent;
        this.name = name;
        this.outputTools = tools;
        // A null list becomes an empty one. A non-null list is stored as given, so later changes
        // by the caller show up here.
        if (this.outputTools == null) {
            this.outputTools = new ArrayList<RelocatableBranch>();
        }
    }

    public Branch getParentBranch() {
        return this.parentBranch;
    }

    /**
     * Set the parent branch syntax element.
     * @param parent the parent branch syntax element
     */
    public void setParentBranch(Branch parent)
    {
        this.parentBranch = parent;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.NamedOutputProvider#getOutputProviderName()
     */
    public String getOutputProviderName() {
        return this.name;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.OutputProvider#addOutput(com.ellelia.util.RelocatableBranch)
     */
    public void addOutput(RelocatableBranch output) {
        // Null outputs and outputs already present (by equals) are ignored.
        if (output != null && !outputTools.contains(output)) {
            outputTools.add(output);
        }
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.OutputProvider#addOutput(com.ellelia.util.RelocatableBranch, int)
     */
    public void addOutput(RelocatableBranch output, int index) {
        if (output != null && !outputTools.contains(output)) {
            // The index must be in 0..size, or ArrayList throws IndexOutOfBoundsException.
            outputTools.add(index, output);
        }
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.OutputProvider#isValidOutput(java.lang.Object)
     */
    public boolean isValidOutput(Object output) {
        boolean ret = false;
        // Without a tool manager, every output is reported invalid.
        ToolManager toolManager = getToolManager();
        if (toolManager != null) {
            ret = toolManager.canCreateToolFrom(output);
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.OutputProvider#createOutput(java.lang.Object)
     */
    public RelocatableBranch createOutput(Object outputType) {
        RelocatableBranch ret = null;
        ToolManager toolManager = getToolManager();
        if (toolManager != null) {
            ret = toolManager.createTool(outputType);
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.OutputProvider#getOutputs()
     */
    public Iterator<RelocatableBranch> getOutputs() {
        return this.outputTools.iterator();
    }

    /**
     * Get all of the output tool elements.
     * @return the output tool elements
     */
    public List<RelocatableBranch> getOutputTools() {
        // This returns the live list, so changes to it alter this provider.
        return this.outputTools;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.OutputProvider#getPossibleOutputs(java.util.Vector)
     */
    public Iterator<?> getPossibleOutputs(Vector currentOutputs) {
        Iterator<?> ret = null;
        ToolManager toolManager = getToolManager();
        if (toolManager != null) {
            // currentOutputs is not consulted; all tool descriptors are offered. The result is
            // null when no tool manager is available.
            ret = toolManager.getToolDescriptors();
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.OutputProvider#removeOutput(com.ellelia.util.RelocatableBranch)
     */
    public void removeOutput(RelocatableBranch output) {
        outputTools.remove(output);
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.OutputProvider#removeOutputs()
     */
    public void removeOutputs() {
        this.outputTools.clear();
    }

    /**
     * Get the tool manager.
     * @return the tool manager
     */
    private ToolManager getToolManager() {
        // The manager is cached once found. A null result is looked up again on the next call.
        if (toolManager == null) {
            toolManager = App.getAppFeature(ToolManager.class);
        }
        return toolManager;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Only the outputs take part in equality and hashing, so providers with different names
        // can be equal.
        return this.outputTools.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof NamedOutputProviderImpl)) {
            return false;
        }
        NamedOutputProviderImpl other = (NamedOutputProviderImpl)obj;
        return this.outputTools.equals(other.outputTools);
    }

    /**
     * Read a <code>NamedOutputProviderImpl</code> instance from the
     * the specified SerializationInput. An instance of the class named in the
     * input is created and its readExternal method is called.
     *
     * @param in  the SerializationInput to read from
     * @param parent The parent node of this named output provider
     * @return a new instance of NamedOutputProviderImpl read from in
     * @throws IOException  if an I/O error occurs
     * @throws ClassNotFoundException if a named output provider class cannot be found
     */
    public static NamedOutputProviderImpl readFrom(SerializationInput in, Branch parent)
                throws IOException, ClassNotFoundException {
        // The class is created reflectively and needs an accessible no-arg constructor.
        // Instantiation failures are rethrown as IOException.
        in.startClass();
        String className = in.readClassName();
        try {
            Class<?> theClass = Class.forName(className, false, NamedOutputProviderImpl.class.getClassLoader());
            if (!NamedOutputProviderImpl.class.isAssignableFrom(theClass)) {
                throw new IOException("Not a NamedOutputProviderImpl: " + className);
            }
            NamedOutputProviderImpl impl = (NamedOutputProviderImpl)theClass.newInstance();
            // The parent is set before reading because the tools read in readExternal receive this
            // instance as their parent.
            impl.setParentBranch(parent);
            impl.readExternal(in);
            in.endClass();
            return impl;
        }
        catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        }
        catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void writeOn(SerializationOutput out) throws IOException {
        // This step order must mirror readFrom: class start, class name, body, class end.
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        // The layout is a version byte, the name, the tool count, then each tool. readExternal
        // must read these in the same order.
        out.writeByteVersion(VERSION);
        FileUtil.writeUTF(out, this.name, "name");

        int size = outputTools!=null ? outputTools.size() : 0;
        out.writeInt(size, "outputToolsSize");
        if(size > 0)
        {
            for(int i = 0; i < size; i++)
            {
                // Every output must be a Tool here, or the cast throws ClassCastException.
                Tool tool = (Tool)outputTools.get(i);
                tool.writeOn(out);
            }
        }
    }

    protected void readExternal(SerializationInput in)
                throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Only version 1 is accepted; older and newer versions are both rejected.
        if (version > VERSION || version < VERSION) {
            throw new UnsupportedVersion(version);
        }

        switch(version) {
            case 1:
                this.name = FileUtil.readUTF(in, "name");
                int size = in.readInt("outputToolsSize");
                // The stored count is used as the initial capacity, so a negative count makes
                // ArrayList throw IllegalArgumentException.
                outputTools = new ArrayList<RelocatableBranch>(size);
                if(size > 0)
                {
                    for(int i = 0; i < size; i++)
                    {
                        outputTools.add(Tool.readFrom(in,this));
                    }
                }
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }
}

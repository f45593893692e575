package webtool.path;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.form.Form;
import webtool.form.FormSignature;
import webtool.monkey.MonkeyTest;
import webtool.site.AuxData;

/**
 * The form test a browser item submits: which form (name, id and
 * signature) and the values it submits (a MonkeyTest).
 */
public class AuxFormTest implements AuxData, RelocatableBranch
{
    private static final int VERSION = 1;

    private String form;
    private String id;
    private String testName;
    private FormSignature signature;

    /** The values submitted; package code rebuilds it when it is missing. */
    MonkeyTest test;

    private Branch parent;

    /**
     * Required for de-serialization.
     */
    public AuxFormTest()
    {
    }

    /**
     * @param form the form submitted
     * @param id the id of the form's data on its page, or null
     * @param testName the name of the test
     * @param test the values submitted
     */
    public AuxFormTest(Form form, String id, String testName, MonkeyTest test)
    {
        this.form = form.getName();
        this.signature = form.getSignature();
        this.id = id;
        this.testName = testName;
        this.test = test;
        if (test != null) {
            test.setParentBranch(this);
        }
    }

    public MonkeyTest getTest()
    {
        return test;
    }

    /** @return the name of the form */
    public String getForm()
    {
        return form;
    }

    public String getId()
    {
        return id;
    }

    public String getTestName()
    {
        return testName;
    }

    public void setTestName(String name)
    {
        testName = name;
    }

    public FormSignature getSignature()
    {
        return signature;
    }

    public void setSignature(FormSignature signature)
    {
        this.signature = signature;
    }

    /** Replaces the form's signature and the values submitted (after the form was edited). */
    public void update(FormSignature signature, MonkeyTest test)
    {
        this.signature = signature;
        this.test = test;
        if (test != null) {
            test.setParentBranch(this);
        }
    }

    public String displayString()
    {
        if (testName != null && testName.length() > 0) {
            return testName;
        }
        return (form == null) ? "" : form;
    }

    public String toString()
    {
        return displayString();
    }

    public Branch getParentBranch()
    {
        return parent;
    }

    public void setParentBranch(Branch parent)
    {
        this.parent = parent;
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        FileUtil.writeUTF(out, form, "form");
        FileUtil.writeUTF(out, id, "id");
        FileUtil.writeUTF(out, testName, "testName");
        out.writeBoolean(signature != null, "hasSignature");
        if (signature != null) {
            signature.writeOn(out);
        }
        out.writeBoolean(test != null, "hasTest");
        if (test != null) {
            test.writeOn(out);
        }
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        form = FileUtil.readUTF(in, "form");
        id = FileUtil.readUTF(in, "id");
        testName = FileUtil.readUTF(in, "testName");
        signature = in.readBoolean("hasSignature") ? FormSignature.readFrom(in, this) : null;
        test = in.readBoolean("hasTest") ? MonkeyTest.readFrom(in, signature, this) : null;
        return version;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return false;
    }
}

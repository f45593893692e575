package webtool.site;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

/**
 * What an item does for one publishing target: whether it is skipped, the
 * other directory it goes to, and the commands run after it is published.
 */
public class TargetInfo
{
    private static final int VERSION = 1;

    private int targetID;
    private boolean skip;
    private String altDir;
    private Vector<String> postPublish = new Vector<String>();

    TargetInfo()
    {
    }

    public TargetInfo(TargetLocation target)
    {
        this.targetID = target.getID();
    }

    public int getTargetID()
    {
        return targetID;
    }

    public boolean getSkip()
    {
        return skip;
    }

    public void setSkip(boolean skip)
    {
        this.skip = skip;
    }

    /** @return the directory the item is published to instead, or null */
    public String getAltDir()
    {
        return altDir;
    }

    public void setAltDir(String dir)
    {
        this.altDir = dir;
    }

    /** @return the commands run after the item is published; never null */
    public Vector<String> getPostPublish()
    {
        return postPublish;
    }

    public void setPostPublish(Vector<String> commands)
    {
        postPublish = (commands == null) ? new Vector<String>() : commands;
    }

    void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.writeInt(targetID, "targetID");
        out.writeBoolean(skip, "skip");
        FileUtil.writeUTF(out, altDir, "altDir");
        out.startList("postPublish", postPublish.size());
        for (String s : postPublish) {
            out.prepareForListItem();
            out.writeUTF(s, "command");
        }
        out.endList();
    }

    void readExternal(SerializationInput in) throws IOException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        targetID = in.readInt("targetID");
        skip = in.readBoolean("skip");
        altDir = FileUtil.readUTF(in, "altDir");
        postPublish = new Vector<String>();
        int n = in.startList("postPublish");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            postPublish.addElement(in.readUTF("command"));
        }
        in.endList();
    }
}

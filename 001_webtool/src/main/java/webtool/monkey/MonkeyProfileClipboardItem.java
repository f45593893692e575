/*
 * Wraps a MonkeyProfile for clipboard transfer and serializes it together with the profile's tool
 * associations and fixed paths. writeExternal writes a version byte, the profile, then each
 * qualifying tool key with a kind flag and its profile strings, then the fixed path handles.
 * readExternal reads the same sequence back, attaching a MonkeyTools entry to each resolved item
 * and re-adding paths to the new profile. The two methods must change together, field by field, or
 * the stream falls out of step.
 */
package webtool.monkey;

import com.ellelia.util.ClipboardItem;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.path.BrowserItem;
import webtool.path.BrowserItemHandle;
import webtool.site.AuxDataHolder;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;

public class MonkeyProfileClipboardItem extends ClipboardItem
{
    public MonkeyProfileClipboardItem()
    {
        this( null );
    }

    public MonkeyProfileClipboardItem(MonkeyProfile item)
    {
        this.contents = item;
        fillFlavors();
    }

    protected void fillFlavors()
    {
        // The flavor's representation class is this clipboard item class itself.
        flavors = new DataFlavor[] { new DataFlavor(MonkeyProfileClipboardItem.class,STR_PARA_SOFT_LOAD_TEST_VIRTUAL) };
    }

    public void readExternal( SerializationInput in ) throws IOException,ClassNotFoundException
    {
        int version = in.readByteVersion();

        // Only version 1 is understood; any other byte read ends in UnsupportedVersion.
        switch (version) {
        case VERSION:
            contents = MonkeyProfile.readFrom(in, null);
            for (int ct = in.readInt("toolsSize"); ct > 0; ct--) {
                boolean b = in.readBoolean("item");
                AuxDataHolder item = null;
                MonkeyTools mt = null;
                // The flag mirrors writeExternal: true means a WebItem handle follows, false a
                // BrowserItemHandle.
                if (b) {
                    item = WebItemHandle.readFrom(in, null).getWebItem();
                }
                else {
                    item = BrowserItemHandle.readFrom(in, null).getBrowserItem();
                }
                // When a handle resolves to null, mt stays null, but the profile strings below are
                // still read so the stream position stays aligned for the next entry.
                if (item != null) {
                    // An existing MonkeyTools stored under this key is reused; otherwise one is
                    // created and attached, so repeated pastes add to the same holder.
                    mt = (MonkeyTools)item.getData("MonkeyTools");
                    if (mt == null) {
                        mt = new MonkeyTools();
                        item.putData("MonkeyTools", mt);
                    }
                }

                for (int ct2 = in.readInt("profilesSize"); ct2 > 0; ct2--) {
                    String s = in.readUTF("profile");
                    if (mt != null) {
                        mt.add((MonkeyProfile)contents, s);
                    }
                }
            }

            for (int ct = in.readInt("fixedPathsSize"); ct > 0; ct--) {
                BrowserItem item = BrowserItemHandle.readFrom(in, null).getBrowserItem();
                if (item != null) { // paranoid
                    ((MonkeyProfile)contents).addPath(item);
                }
            }
            break;
        default :
            throw new UnsupportedVersion(version);
        }
    }

    public void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        ((MonkeyProfile)contents).writeOn(out);

        Hashtable tools = ((MonkeyProfile)contents).getTools();
        // The count is written before the entries, so a first pass counts only WebItem and
        // BrowserItemHandle keys; with keys {WebItem, BrowserItemHandle, String} it writes 2, and
        // the second pass skips the String the same way.
        int count = 0;
        for (Enumeration en = tools.keys(); en.hasMoreElements(); ) {
            Object key = en.nextElement();
            if (key instanceof WebItem || key instanceof BrowserItemHandle) {
                count++;
            }
        }
        out.writeInt(count, "toolsSize");
        for (Enumeration en = tools.keys(); en.hasMoreElements(); ) {
            Object key = en.nextElement();

            if (key instanceof WebItem) {
                out.writeBoolean(true, "item");
                WebItemHandle.writeHandle((WebItem)key, out, null);
            }
            else if (key instanceof BrowserItemHandle) {
                out.writeBoolean(false, "item");
                ((BrowserItemHandle)key).writeOn(out);
            }
            else {
                continue;
            }

            // Each qualifying key maps to a Vector of profile strings, read back one readUTF each.
            Vector v = (Vector)tools.get(key);
            out.writeInt(v.size(), "profilesSize");
            for (Iterator it = v.iterator(); it.hasNext(); ) {
                out.writeUTF((String)it.next(), "profile");
            }
        }

        // Fixed paths are written as BrowserItemHandles and resolved back to BrowserItems when
        // read.
        Vector fixedPaths = ((MonkeyProfile)contents).getFixedPathReferences();
        out.writeInt(fixedPaths.size(), "fixedPathsSize");
        for (Iterator it = fixedPaths.iterator(); it.hasNext(); ) {
            ((BrowserItemHandle)it.next()).writeOn(out);
        }
    }

    private final static String STR_PARA_SOFT_LOAD_TEST_VIRTUAL = WebtoolConstants.get("parasoft.loadtest.virtual.user");

    private static final int VERSION = 1;
}

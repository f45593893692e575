/*
 * Identifies one image by a selection key: its id, else its name, else its src, with a matching
 * type code. It also carries the image bytes, the file name taken from the src, a source line
 * number, an optional source item and a selected flag. Equality uses only the key and the type
 * code. writeOn and readFrom frame a versioned record that includes the class name, and
 * writeExternal and readExternal handle the fields in the same order.
 */
package webtool.imagetest;

import com.ellelia.file.FileUtil;
import com.ellelia.net.PartialURL;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;

public class ImageCriteria {

    private static final int VERSION = 1;
    /**
     * These three codes are the criteriaType values the constructor assigns.
     */
    public static final int ID = 0;
    public static final int NAME = 1;
    public static final int SRC = 2;
    private String selectionCriteria;
    private int criteriaType;
    private boolean selected;
    private byte imageData[];
    private String fileName;
    private WebItemReference source;
    /**
     * ImageAppender sets this to -1 when it builds the criteria itself.
     */
    private int line;

    public ImageCriteria() {
    }

    /**
     * Example: id "" and name "logo" give selectionCriteria "logo" with type 1. With id and name
     * both empty, the src becomes the key with type 2. fileName is the file part PartialURL takes
     * from src.
     */
    public ImageCriteria(int line, String id, String name, String src, byte imageData[]) {
        PartialURL part = new PartialURL(src, null);
        fileName = part.getFile();
        if(id != null && id.length() > 0) {
            selectionCriteria = id;
            criteriaType = 0;
        } else
        if(name != null && name.length() > 0) {
            selectionCriteria = name;
            criteriaType = 1;
        } else {
            selectionCriteria = src;
            criteriaType = 2;
        }
        this.imageData = imageData;
        this.line = line;
    }

    /**
     * Vector.contains relies on this, both for duplicate checks in ImageVerifier.addImageControl
     * and for the selection lists.
     */
    public boolean equals(Object obj) {
        return matches(obj);
    }

    public int getLine() {
        return line;
    }

    public WebItem getSource() {
        if(source != null)
            return source.getWebItem();
        else
            return null;
    }

    public void setSource(WebItemReference source) {
        this.source = source;
    }

    public String getFileName() {
        return fileName;
    }

    public int getCriteriaType() {
        return criteriaType;
    }

    public String getSelectionCriteria() {
        return selectionCriteria;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte imageData[]) {
        this.imageData = imageData;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The classes must be exactly the same, so a subclass instance never matches. Image bytes,
     * line, file name and selected flag are ignored, so two criteria with the same src key but
     * different bytes count as equal.
     */
    public boolean matches(Object other) {
        boolean equals = false;
        if(other != null && other.getClass() == getClass()) {
            ImageCriteria crit = (ImageCriteria)other;
            equals = crit.selectionCriteria.equals(selectionCriteria);
            equals &= crit.criteriaType == criteriaType;
        }
        return equals;
    }

    public final void writeOn(SerializationOutput out)
        throws IOException
    {
        // readFrom expects this exact sequence: class start, version byte 1, class name, the
        // fields, class end.
        out.startClass(this);
        out.writeByteVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    protected void writeExternal(SerializationOutput out)
        throws IOException
    {
        out.writeByteVersion(1);
        out.writeInt(line, "line");
        boolean sourceIsDefined = source != null;
        out.writeBoolean(sourceIsDefined, "sourceIsDefined");
        // The handle is written only when a source is set. The flag before it tells readExternal
        // whether to read one back.
        if(sourceIsDefined)
            source.writeHandle(out, null);
        out.writeUTF(selectionCriteria, "selectionCriteria");
        out.writeInt(criteriaType, "criteriaType");
        out.writeBoolean(selected, "selected");
        out.writeUTF(fileName, "fileName");
        FileUtil.writeByteArray(out, imageData, "imageData");
    }

    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Only version 1 is accepted; any other value is rejected before any field is read.
        if(version < 1 || version > 1)
            throw new UnsupportedVersion(version);
        switch(version) {
        case 1:
        {
            line = in.readInt("line");
            boolean sourceIsDefined = in.readBoolean("sourceIsDefined");
            // When the flag is false, source stays null and getSource returns null.
            if(sourceIsDefined)
                source = WebItemHandle.readFrom(in, null);
            selectionCriteria = in.readUTF("selectionCriteria");
            criteriaType = in.readInt("criteriaType");
            selected = in.readBoolean("selected");
            fileName = in.readUTF("fileName");
            imageData = FileUtil.readByteArray(in, "imageData");
            break;
        }
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /**
     * Loads the recorded class by name and creates it through its no-argument constructor, so any
     * subclass stored here needs one. readExternal then fills that instance. Access and
     * instantiation failures are rethrown as IOException, and ClassNotFoundException propagates.
     */
    public static ImageCriteria readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        ImageCriteria crit;
        in.startClass();
        int v = in.readByteVersion();
        if(v != 1)
            throw new UnsupportedVersion(v);
        String str = in.readClassName();
        try {
            Class pClass = Class.forName(str);
            crit = (ImageCriteria)pClass.newInstance();
        }
        catch(IllegalAccessException e) {
            throw new IOException(e);
        }
        catch(InstantiationException e) {
            throw new IOException(e);
        }
        crit.readExternal(in);
        in.endClass();
        return crit;
    }

}

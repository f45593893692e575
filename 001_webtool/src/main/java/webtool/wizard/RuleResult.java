package webtool.wizard;

import java.io.IOException;
import java.io.Writer;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.xml.XMLUtil;

/**
 * Whether one rule passed in a run, with its category, location, time and the asset (site) it
 * was checked on.
 */
public class RuleResult {

    private final String category;
    private final String name;
    private final boolean success;
    private final String location;
    private final String timestamp;
    private final String asset;

    public RuleResult(String category, String name, boolean success, String location,
            String timestamp, String asset) {
        this.category = category;
        this.name = name;
        this.success = success;
        this.location = location;
        this.timestamp = timestamp;
        this.asset = asset;
    }

    public String getCategory() { return category; }
    public String getName() { return name; }
    public boolean isSuccess() { return success; }
    public String getLocation() { return location; }
    public String getTimestamp() { return timestamp; }
    public String getAsset() { return asset; }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.writeUTF(emptyIfNull(category), "category");
        out.writeUTF(emptyIfNull(name), "name");
        out.writeBoolean(success, "success");
        out.writeUTF(emptyIfNull(location), "location");
        out.writeUTF(emptyIfNull(timestamp), "timestamp");
        out.writeBoolean(asset != null, "hasAsset");
        if (asset != null) {
            out.writeUTF(asset, "asset");
        }
    }

    public static RuleResult readFrom(SerializationInput in) throws IOException {
        String category = in.readUTF("category");
        String name = in.readUTF("name");
        boolean success = in.readBoolean("success");
        String location = in.readUTF("location");
        String timestamp = in.readUTF("timestamp");
        String asset = in.readBoolean("hasAsset") ? in.readUTF("asset") : null;
        return new RuleResult(category, name, success, location, timestamp, asset);
    }

    public void writeXML(Writer out, String indent) throws IOException {
        out.write(indent);
        out.write("<RuleResult");
        out.write(XMLUtil.getAttribute("name", emptyIfNull(name)));
        out.write(XMLUtil.getAttribute("category", emptyIfNull(category)));
        out.write(XMLUtil.getAttribute("success", String.valueOf(success)));
        out.write(XMLUtil.getAttribute("location", emptyIfNull(location)));
        out.write(XMLUtil.getAttribute("time", emptyIfNull(timestamp)));
        if (asset != null) {
            out.write(XMLUtil.getAttribute("asset", asset));
        }
        out.write("/>\n");
    }
}

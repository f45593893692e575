/*
 * Abstract stream base that adds an upstream output name and a referenced flag to
 * SerializedOutputStream, and uses the stream type name from subclasses as its string form.
 * writeExternal emits a version number, then the superclass state, then the name, and readExternal
 * reads them back in that same order.
 */
package webtool.stream;

import com.ellelia.gui.ReferenceableObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializedOutputStream;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * An intermediate class for Serialized OutputStreams that holds the name associated with their input stream
 */
public abstract class UpstreamNameHoldingSerializedOutputStream extends SerializedOutputStream
    implements ReferenceableObject {

  private final static int version = 2;

  protected String upstreamOutputName = "";

  /**
   * writeExternal does not save this flag, so it is never part of the stored stream.
   */
  private transient boolean isReferenced = false;

  public void setUpstreamOutputName(String name){
    upstreamOutputName = name;
  }

  public String getUpstreamOutputName(){
    return upstreamOutputName;
  }

  /**
   * Version 1 data carries no superclass state, so only the name follows the version; version 2
   * reads the superclass state first, matching writeExternal. Any other version throws
   * UnsupportedVersion before the name is read.
   */
  protected void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException {
    final int inVersion = in.readIntVersion();
    switch( inVersion ) {
      case 1:
        break;
      case 2:
        super.readExternal( in );
        break;
      default:
        throw new UnsupportedVersion(inVersion);
    }
    upstreamOutputName = in.readUTF("upstreamOutputName");
  }

  public String toString() {
    return getStreamTypeName();
  }

  public abstract String getStreamTypeName();

  public boolean getIsReferenced() {
    return isReferenced;
  }

  public void setIsReferenced(boolean aBool) {
    isReferenced = aBool;
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(version);
    super.writeExternal(out);
    out.writeUTF(upstreamOutputName,"upstreamOutputName");
  }

}

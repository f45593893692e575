package webtool.monkey;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * A class that stores information number of sessions in a
 * machine load test report.
 */
public class MachineReport {
  /**
   * Current layout is nSessions then machineName. This order must match case 3 in readExternal.
   */
  private static final int version = 3;

  private String machineName;
  int nSessions;

  /**
   * Protected constructor for this class, used when reading
   * a report.
   */
  protected MachineReport() { }

  /**
   * Public constructor for this class.
   */
  public MachineReport(MachineProfile profile) {
    machineName = profile.getLabel();
    nSessions = 0;
  }

  public String getMachineName() {
    return machineName;
  }

  public void oldSet(String name, int nUsers) {
    machineName = name;
    nSessions = nUsers;
  }

  /**
   * Writes the MachineReport out to a SerializationOutput stream.
   */
  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);

    // The outer version is always 1, and readFrom rejects any other. The field layout carries its
    // own version, written by writeExternal.
    out.writeByteVersion(1);
    writeExternal(out);

    out.endClass();
  }

  /**
   * Writes the instance variables of MachineReport ot a
   * SerializationOutput stream.
   */
  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(version);
    out.writeInt(nSessions, "nSessions");
    FileUtil.writeUTF(out, machineName, "machineName");
  }

  /**
   * Reads the MachineReport out of a SerializationInput stream.
   */
  public static MachineReport readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    int v = in.readByteVersion();
    if (v != 1) throw new IOException();
    MachineReport report = new MachineReport();
    report.readExternal(in);
    in.endClass();
    return report;
  }

  /**
   * Reads the instance variables of MachineReport from a
   * SerializationInput stream.
   */
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int ver = in.readByteVersion();

    /*
     * Use the fall-through logic in this switch statement
     * to support different versions.
     */
    switch(ver) {
      // Version 2 has an extra int and boolean around the session count, both dropped. It then
      // falls through to read the version 1 fields.
      case 2:
        in.readInt("");
        nSessions = in.readInt("nSessions");
        in.readBoolean("");
      case 1:
        machineName = FileUtil.readUTF(in, "machineName");

        // only version 1 takes the session count from here
        int n = in.readInt("nSessions");
        // In version 2 this trailing count is read and discarded.
        if (ver == 1)
          nSessions = n;
        break;

      case 3:

        nSessions = in.readInt("nSessions");
        machineName = FileUtil.readUTF(in, "machineName");
        break;

      default:
        throw new IOException();
    }
  }

  /**
   * Accessor method for the sessions member variable.
   */
  public int getSessions() {
    return nSessions;
  }
}

/*
 * Holds on/off flags that choose which key details go into a signature's key info, and reads and
 * writes them through SerializationInput and SerializationOutput. By default only the X.509
 * certificate is added. writeOn and readFrom frame the data with an int version and the concrete
 * class name, and writeExternal and readExternal carry the flags after a byte version. The read
 * side must consume the same fields in the same order the write side produced them.
 */
package webtool.xml.signature;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class SignerKeyInfoForm
{
  private static final int VERSION = 1;
  /**
   * These initial values match the defaults given to readBoolean and writeBoolean below; keep them
   * in step.
   */
  private boolean _x509DataCertificate = true;
  private boolean _x509DataIssuerSerial = false;
  private boolean _x509DataSKI = false;
  private boolean _x509DataSubjectName = false;
  private boolean _keyValueAddPublicKey = false;
  private boolean _strKeyIdentifierX509Certificate = false;
  private boolean _strKeyIdentifierX509SKI = false;
  
  /**
   * True when any of the four X509Data flags is set; the public-key and key-identifier flags play
   * no part.
   */
  public boolean addX509Data()
  {
    if ((_x509DataCertificate) || (_x509DataIssuerSerial) || (_x509DataSKI) || (_x509DataSubjectName)) {
      return true;
    }
    return false;
  }
  
  /**
   * True when either key-identifier flag is set.
   */
  public boolean addStrKeyIdentifier()
  {
    if ((_strKeyIdentifierX509Certificate) || (_strKeyIdentifierX509SKI)) {
      return true;
    }
    return false;
  }
  
  public boolean addX509Certificate()
  {
    return _x509DataCertificate;
  }
  
  public void setAddX509Certificate(boolean add)
  {
    _x509DataCertificate = add;
  }
  
  public boolean addX509IssuerSerial()
  {
    return _x509DataIssuerSerial;
  }
  
  public void setAddX509IssuerSerial(boolean add)
  {
    _x509DataIssuerSerial = add;
  }
  
  public boolean addX509SKI()
  {
    return _x509DataSKI;
  }
  
  public void setAddX509SKI(boolean add)
  {
    _x509DataSKI = add;
  }
  
  public boolean addX509SubjectName()
  {
    return _x509DataSubjectName;
  }
  
  public void setAddX509SubjectName(boolean add)
  {
    _x509DataSubjectName = add;
  }
  
  public boolean addPublicKeyValue()
  {
    return _keyValueAddPublicKey;
  }
  
  public void setAddPublicKeyValue(boolean add)
  {
    _keyValueAddPublicKey = add;
  }
  
  public boolean addStrKeyIdentifierxX509Certificate()
  {
    return _strKeyIdentifierX509Certificate;
  }
  
  public void setAddStrKeyIdentifierX509Certificate(boolean add)
  {
    _strKeyIdentifierX509Certificate = add;
  }
  
  public boolean addStrKeyIdentifierX509SKI()
  {
    return _strKeyIdentifierX509SKI;
  }
  
  public void setAddStrKeyIdentifierX509SKI(boolean add)
  {
    _strKeyIdentifierX509SKI = add;
  }
  
  /**
   * Rebuilds an instance by reading the class name written by writeOn and calling its no-argument
   * constructor by reflection, so a subclass comes back as that subclass. Only outer version 1 is
   * accepted. A missing class throws ClassNotFoundException, a class that is not a
   * SignerKeyInfoForm gives ClassCastException, and instantiation failures become an IOException
   * that carries only the message.
   */
  public static SignerKeyInfoForm readFrom(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    SignerKeyInfoForm ret = null;
    in.startClass();
    int tver = in.readIntVersion();
    if (tver != 1) {
      throw new UnsupportedVersion(tver);
    }
    String name = in.readClassName();
    try
    {
      Class theClass = Class.forName(name);
      ret = (SignerKeyInfoForm)theClass.newInstance();
    }
    catch (InstantiationException e)
    {
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e)
    {
      throw new IOException(e.getMessage());
    }
    // readExternal on the new object then reads the flags, and endClass closes the frame opened by
    // startClass.
    ret.readExternal(in);
    in.endClass();
    return ret;
  }
  
  public void writeOn(SerializationOutput out)
    throws IOException
  {
    out.startClass(this);
    out.writeIntVersion(1);
    out.writeClassName();
    
    writeExternal(out);
    out.endClass();
  }
  
  protected void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    // Together the two checks admit only version 1, so the switch below has a single case.
    int version = in.readByteVersion();
    if (version > 1) {
      throw new UnsupportedVersion(version);
    }
    if (version < 1) {
      throw new UnsupportedVersion(version);
    }
    switch (version)
    {
    case 1: 
      _x509DataCertificate = in.readBoolean("x509DataCertificate", true);
      _x509DataIssuerSerial = in.readBoolean("x509DataIssuerSerial", false);
      _x509DataSKI = in.readBoolean("x509DataSKI", false);
      _x509DataSubjectName = in.readBoolean("x509DataSubjectName", false);
      _keyValueAddPublicKey = in.readBoolean("keyValuePublicKey", false);
      _strKeyIdentifierX509Certificate = in.readBoolean("strKeyIdentifierX509Certificate", false);
      _strKeyIdentifierX509SKI = in.readBoolean("strKeyIdentifierX509SKI", false);
    }
  }
  
  protected void writeExternal(SerializationOutput out)
    throws IOException
  {
    // Write order must match the read order in readExternal; each flag is written with its name
    // and its default.
    out.writeByteVersion(1);
    out.writeBoolean(_x509DataCertificate, "x509DataCertificate", true);
    out.writeBoolean(_x509DataIssuerSerial, "x509DataIssuerSerial", false);
    out.writeBoolean(_x509DataSKI, "x509DataSKI", false);
    out.writeBoolean(_x509DataSubjectName, "x509DataSubjectName", false);
    out.writeBoolean(_keyValueAddPublicKey, "keyValuePublicKey", false);
    out.writeBoolean(_strKeyIdentifierX509Certificate, "strKeyIdentifierX509Certificate", false);
    out.writeBoolean(_strKeyIdentifierX509SKI, "strKeyIdentifierX509SKI", false);
  }
}

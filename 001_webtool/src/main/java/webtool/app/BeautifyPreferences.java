/*
 * Holds the on/off flags for beautifying traffic, diff and editor content, plus a shared size
 * limit in kilobytes. Each shouldBeautify check needs its flag set and the message size at or
 * below limit × 1024. Defaults are traffic and diff on, editor off, and a limit of 10. The values
 * are serialized as named fields, in the same order for reading and writing.
 */
package webtool.app;

import com.ellelia.preferences.BeautifyPreferenceProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

public class BeautifyPreferences implements BeautifyPreferenceProvider
{
	private static final int DEFAULT_BEAUTIFY_SIZE = 10;

  private int  beautifySize = DEFAULT_BEAUTIFY_SIZE;
  private  boolean beautifyTraffic;

  private  boolean beautifyDiff;

  private  boolean beautifyEditor;
 
  /**
   * Converts beautifySize from kilobytes to the byte count that the size checks compare against.
   */
  final int KB = 1024;

  public BeautifyPreferences()
  {
    this.beautifyTraffic = true;
    this.beautifyDiff    = true;
    this.beautifyEditor  = false;
  }

	public boolean getBeautifyTraffic()
	{
      return beautifyTraffic;
  }
  
  public void setBeautifyTraffic(boolean b) {
	  beautifyTraffic = b;
  }

  public boolean getBeautifyDiff() {
      return beautifyDiff;
  }
  
  public void setBeautifyDiff(boolean b) {
	  beautifyDiff = b;
  }

  public boolean getBeautifyEditor()
  {
      return beautifyEditor;
  }
  
  public void setBeautifyEditor(boolean b) {
	  beautifyEditor = b;
  }

  public int getBeautifySize()
  {
      return beautifySize;
  }
  
  public void setBeautifySize(int size) {
	  this.beautifySize = size;
  }

  public boolean shouldBeautifyTraffic(int messageSize) {
	  // With the default limit of 10, the bound is 10240: a 10240-byte message is beautified and a
	  // 10241-byte message is not.
	  if (beautifyTraffic && messageSize <= this.beautifySize * KB) {
          return true;
      }else{
		 return false;	 
	  }
	  }

  public boolean shouldBeautifyEditor(int messageSize) {
	  if (beautifyEditor && messageSize <= this.beautifySize * KB) {
          return true;
      }else{
		 return false;	 
	  }
  }

  public boolean shouldBeautifyDiff(int messageSize) {
	  if (beautifyDiff && messageSize <= this.beautifySize * KB) {
          return true;
      }else{
		 return false;	 
	  }
}
  
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // A stream without a beautifySize field yields the default of 10. The three flags are read in
    // the same order writeExternal writes them.
    beautifySize = in.readInt("beautifySize", DEFAULT_BEAUTIFY_SIZE);
    beautifyTraffic = in.readBoolean("beautifyTraffic");
    beautifyDiff = in.readBoolean("beautifyDiff");
    beautifyEditor = in.readBoolean("beautifyEditor");
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeInt(beautifySize, "beautifySize", DEFAULT_BEAUTIFY_SIZE);
    out.writeBoolean(beautifyTraffic, "beautifyTraffic");
    out.writeBoolean(beautifyDiff, "beautifyDiff");
    out.writeBoolean(beautifyEditor, "beautifyEditor");
  }
}

/*
 * Captures a snapshot of a control source so it can be put back later: the constructor records the
 * source kind, its regression multiplicity, a copy of its keys and, for kind 0 or 1, each key's
 * text or binary content. restore() writes that snapshot back through the same source. The key
 * vector and whichever content vector is used stay parallel, so element i of the content always
 * belongs to key i.
 */
package webtool.diff;

import com.ellelia.data.ControlKey;
import com.ellelia.util.RestorableState;

import java.util.Vector;

public class ControlState implements RestorableState, RegressionConstants {
  private ControlSource source;
  private int type;
  private int multiplicity;
  private Vector keys;
  private Vector textContent;
  private Vector binaryContent;

  public ControlState(ControlSource source) {
    this.source = source;
    type = source.getSource();
    multiplicity = source.getRegressionOptions().getType();
    textContent = new Vector();
    binaryContent = new Vector();

    // The keys are copied into a new Vector, so the key list and its order stay fixed once
    // captured.
    keys = new Vector(source.getKeys());

    // 0: text controls, 1: binary controls
    if (type == 0) {
      for (int i = 0; i < keys.size(); i++) {
        ControlKey key = (ControlKey)keys.elementAt(i);
        textContent.add(source.getTextControlContent(key));
      }
    }
    else if (type == 1) {
      for (int i = 0; i < keys.size(); i++) {
        ControlKey key = (ControlKey)keys.elementAt(i);
        binaryContent.add(source.getBinaryControlContent(key));
      }
    }
  }

  // RestorableState

  public void restore() {
    // The source is cleared first. Then the saved multiplicity and each saved key's content are
    // applied in capture order, using the same index to pair key and content.
    source.clearControls();
    source.getRegressionOptions().setType(multiplicity);

    if (type == 0) {
      for (int i = 0; i < keys.size(); i++) {
        ControlKey key = (ControlKey)keys.elementAt(i);
        String content = (String)textContent.elementAt(i);
        source.setTextControlContent(key, content);
      }
    }
    else if (type == 1) {
      for (int i = 0; i < keys.size(); i++) {
        ControlKey key = (ControlKey)keys.elementAt(i);
        byte[] content = (byte[])binaryContent.elementAt(i);
        source.setBinaryControlContent(key, content);
      }
    }
  }
}

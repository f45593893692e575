/*
 * Holds a script source that is either inline text, kept in a ScriptingTextInput, or a file
 * reached through a RelativeLocation; useText decides which of the two getContents, isEmpty,
 * hashCode, accept and getLastModified consult. Every setter records the current time in
 * lastModified, which text mode reports as its modification time, while file mode reports the
 * file's own timestamp. readFrom creates the class named in the stream, attaches the parent branch
 * and then calls readExternal, which accepts stream versions 1 to 6 and turns old plain filenames
 * into RelativeLocation objects. writeExternal always writes version 6, and createControl hands
 * the object to ScriptingInputControl for editing.
 */
package com.ellelia.scripting;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DeserializationUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.resources.ResourceElement;
import com.ellelia.util.resources.ResourceVisitor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

public class ScriptingInput implements ResourceElement, ControlFactory, RelocatableBranch {
  /**
   * Target class name that readFrom uses when a stream names the legacy class in NL_WEBTOOL.
   */
  private static final String NL_COM = "com.ellelia.scripting.ScriptingInput"; //$NON-NLS-1$
  private static final String NL_WEBTOOL = "webtool.tool.InputUsable"; //$NON-NLS-1$

  /**
   * Version written by writeExternal; readExternal accepts 1 through 6 and throws
   * UnsupportedVersion for anything else.
   */
  protected static final int VERSION = 6;

  protected ScriptingTextInput textInput;
  protected RelativeLocation file;
  protected boolean useText;
  // GENERIC
  protected transient Branch parentBranch;
  /**
   * Kept only in memory; after readFrom it holds the time the no-arg constructor ran, because
   * readExternal assigns fields without updating it.
   */
  protected transient long lastModified = 0;

  // generic
  //============================================================

  public ScriptingInput() {
    // Goes through the text constructor, so a default instance starts in text mode with its text
    // input parented to this.
    this(new ScriptingTextInput());
  }

  public ScriptingInput(BaseLocation inputFile) {
    intializeFromLocation(new RelativeLocation(inputFile, this, true));
  }

  public ScriptingInput(RelativeLocation inputFile) {
    intializeFromLocation(inputFile);
  }

  public ScriptingInput(ScriptingTextInput input) {
    setTextInput(input);
    useText = true;
  }

  /**
   * Shared by both location constructors: they start in file mode but still get a text input
   * parented to this, so switching to text later has something to edit.
   */
  private void intializeFromLocation(RelativeLocation inputFile) {
    file = inputFile;
    useText = false;
    textInput = new ScriptingTextInput(this);
    lastModified = System.currentTimeMillis();
  }

  public Branch getParentBranch() {
    return parentBranch;
  }

  public ScriptingTextInput getTextInput() {
    return textInput;
  }

  /**
   * Final because the constructor calls it, so a subclass cannot change what runs during
   * construction.
   */
  public final void setTextInput(ScriptingTextInput input) {
    textInput = input;
    textInput.setParentBranch(this);
    lastModified = System.currentTimeMillis();
  }

  // custom
  //============================================================

  public Component createControl() {
    return new ScriptingInputControl(this);
  }

  // serialize
  //============================================================

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    String filename = null;

    // Each version has its own field layout; versions 4 to 6 share code through fall-through.
    int version = in.readByteVersion();

    // The label lets the wia_version 1 branch skip the three discarded bytes and the filename read
    // that follow the inner switch.
    versionSwitch:
    switch (version) {
    case 1:
      // Versions 1 and 2 stored the flag as an int, where 1 means text mode and any other value
      // means file mode.
      useText = in.readInt("useText") == 1; //$NON-NLS-1$
      readOldTextInput(in);
      filename = readFileAdaptor(in);
      break;
    case 2:
      useText = in.readInt("useText") == 1; //$NON-NLS-1$
      readOldTextInput(in);
      // Discards a nested class name, then reads that nested object's own version to choose its
      // layout.
      in.readUTF(""); // class name //$NON-NLS-1$
      int wia_version = in.readByte("wia_version"); //$NON-NLS-1$
      switch (wia_version) {
      case 1:
        in.readBoolean(""); // encode text input //$NON-NLS-1$
        filename = readFileAdaptor(in);
        break versionSwitch;
      case 2:
        break;
      case 3:
      case 4:
      case 5:
        // Nested versions 3 to 5 share one layout, and only version 5 has an extra recursive flag
        // to skip; a use value other than 0 is rejected with an IOException.
        if (wia_version == 5) {
          in.readBoolean("recursive"); // recursive //$NON-NLS-1$
        }
        int use = in.readInt("use"); //$NON-NLS-1$
        if (use != 0) {
          throw new IOException("Unexpected use: " + use); //$NON-NLS-1$
        }
        break;
      default:
        throw new UnsupportedVersion(wia_version);
      }

      // For nested versions 2 to 5, three unused bytes come before the stored filename.
      in.readByte(""); //$NON-NLS-1$
      in.readByte(""); //$NON-NLS-1$
      in.readByte(""); //$NON-NLS-1$
      filename = in.readUTF("filename"); //$NON-NLS-1$
      break;
    case 3:
      useText = in.readBoolean("useText"); //$NON-NLS-1$
      readOldTextInput(in);
      filename = in.readUTF("filename"); //$NON-NLS-1$
      break;
    // Version 6 reads an optional location and falls through; the version < 6 guards stop it from
    // reading the extra boolean that only version 5 has and the legacy filename. For example,
    // version 5 reads the ignored boolean, useText, the text input and the filename, while version
    // 4 reads only the last three.
    case 6:
      if (in.readBoolean("file")) { //$NON-NLS-1$
        file = RelativeLocation.readFrom(in, this);
      }
    case 5:
      if (version < 6) {
        in.readBoolean(""); //$NON-NLS-1$
      }
    case 4:
      useText = in.readBoolean("useText"); //$NON-NLS-1$
      textInput = (ScriptingTextInput) TextInput.readFrom(in, this);
      if (version < 6) {
        filename = in.readUTF("filename"); //$NON-NLS-1$
      }
      break;
    default:
      throw new UnsupportedVersion(version);
    }

    // Every branch for versions below 6 assigns filename, so the legacy conversion runs for each
    // old stream; a blank name leaves file as it was.
    if (version < 6) {
      // trap: old file stored as a filename (old style)
      // convert to actual location (new style)(but, not if it is a directory)
      if (filename.trim().length() > 0) {
        BaseLocation base = BranchUtil.getBaseLocation(this);
        BaseLocation loc = BaseLocationFactory.getLocation(base, filename);
        // A name that resolves to a directory leaves file null, so the input counts as empty in
        // file mode.
        if (loc instanceof BaseFile && ((BaseFile) loc).getFile().isDirectory()) {
          file = null;
        } else {
          file = new RelativeLocation(loc, this, true);
        }
      }
    }
  }

  /**
   * Old streams can hold a plain TextInput; anything other than a ScriptingTextInput has its text
   * copied into a new ScriptingTextInput owned by this.
   */
  private void readOldTextInput(SerializationInput in) throws ClassNotFoundException, IOException {
    TextInput input = TextInput.readFrom(in, this);
    if (input instanceof ScriptingTextInput) {
      textInput = (ScriptingTextInput) input;
    } else {
      textInput = new ScriptingTextInput(this, input.getText());
    }
  }

  /**
   * Read the FileAdaptor serialized data for the file name.
   * Only used by old-style data.
   * @param in the input stream
   * @return the file path
   */
  private String readFileAdaptor(SerializationInput in) throws IOException {
    String filename = null;
    in.startClass();
    in.readClassName();
    // FileAdaptor versions 1 and 2 share one layout: a single fileName string.
    int fa_version = in.readByteVersion(); // parasoft.FileAdaptor
    switch (fa_version) {
    case 1:
    case 2:
      filename = in.readString("fileName"); //$NON-NLS-1$
      // convert to older filenames' style for use with RelativeLocation
      filename = filename.replace('\\', File.separatorChar);
      in.endClass();
      break;
    default:
      throw new UnsupportedVersion(fa_version);
    }
    return filename;
  }

  public static ScriptingInput readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
    in.startClass();
    String className = in.readClassName();
    // Streams written under the legacy class name are read as this class.
    if (className.equals(NL_WEBTOOL)) {
      className = NL_COM;
    }
    try {
      // The named class needs an accessible no-arg constructor; reflection failures are rethrown
      // as IOException carrying only the message.
      ScriptingInput input = (ScriptingInput) Class.forName(className).newInstance();
      // The parent is attached before readExternal, so the object is already linked into its
      // branch when legacy filenames are resolved against BranchUtil.getBaseLocation(this).
      input.setParentBranch(parent);
      DeserializationUtil.createdObject(in, input);
      input.readExternal(in);
      in.endClass();
      return input;
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Field order must match case 6 of readExternal: version byte, file-present flag, optional
   * location, useText, then the text input.
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);

    boolean write = (file != null);
    out.writeBoolean(write, "file"); //$NON-NLS-1$
    if (write) {
      file.writeOn(out);
    }
    out.writeBoolean(useText, "useText"); //$NON-NLS-1$
    textInput.writeOn(out);
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /**
   * In text mode only null or zero-length text counts as empty, so whitespace counts as content;
   * in file mode only a missing location counts as empty, and the file's existence is not checked.
   */
  public boolean isEmpty() {
    if (useText) {
      if (textInput.getText() != null && textInput.getText().length() != 0) { // null may be legacy
        return false;
      } else {
        return true;
      }
    } else if (file == null) {
      return true;
    }
    return false;
  }

  public boolean equals(Object o) {
    if (!(o instanceof ScriptingInput)) {
      return false;
    }
    ScriptingInput input = (ScriptingInput) o;
    // Compares text, mode and location whatever the mode, so two file-mode inputs with different
    // hidden text are unequal; this dereferences textInput, so it must not be null.
    if (!textInput.equals(input.textInput) || useText != input.useText || !Util.equals(file, input.getRelativeLocation())) {
      return false;
    }
    return true;
  }

  /**
   * Hashes only the active source; this stays consistent with equals because equal objects also
   * match in that source.
   */
  public int hashCode() {
    if (useText) {
      return (textInput == null ? 0 : textInput.hashCode());
    } else {
      return (file == null ? 0 : file.hashCode());
    }
  }

  // use
  //============================================================

  public void setUseText(boolean value) {
    useText = value;
    lastModified = System.currentTimeMillis();
  }

  public String getText() {
    return textInput.getText();
  }

  public void setText(String text) {
    textInput.setText(text);
    lastModified = System.currentTimeMillis();
  }

  /**
   * Text mode returns the text even when a file is set; file mode returns null when no location is
   * set, it does not resolve or the target does not exist, and otherwise reads it with the
   * application encoding.
   */
  public String getContents(VariableResolver resolver) throws IOException {
    if (useText) {
      return getText();
    }
    if (file == null) {
      return null;
    }
    BaseLocation location = file.getFile(resolver);
    if (location != null && location.exists()) {
      return FileUtil.getContents(PreferencesDependentUtil.getReaderUsingAppEncoding(location));
    }
    return null;
  }

  public boolean getUseText() {
    return useText;
  }

  public BaseLocation getFile(VariableResolver resolver) {
    return file != null ? file.getFile(resolver) : null;
  }

  public RelativeLocation getRelativeLocation() {
    return file;
  }

  /**
   * Passing null clears the file reference; a non-null location is re-parented to this so it
   * resolves relative to this branch.
   */
  public void setFile(RelativeLocation theFile) {
    file = theFile;
    if (file != null) {
      file.setParentBranch(this);
    }
    lastModified = System.currentTimeMillis();
  }

  public void setParentBranch(Branch parent) {
    parentBranch = parent;
  }

  // ResourceElement
  //============================================================

  public void accept(ResourceVisitor visitor) {
    // Only an active file reference is reported to the visitor; text mode exposes no resources.
    if (!useText && file != null) {
      visitor.visit(file);
    }
  }

  /**
   * Indicates the last time the object has been modified
   * @param resolver  communicator used to resolve variables
   * @return The time the object was last modified using java time values
   *         or Long.MAX_VALUE if last modification time is unknown
   */
  public long getLastModified(VariableResolver resolver) {
    // For example, text mode returns the last setter time, a resolved BaseFile returns the disk
    // timestamp, and an unset or non-file location returns Long.MAX_VALUE, which means unknown.
    if (useText) {
      return lastModified;
    }
    if (file != null) {
      BaseLocation bl = file.getFile(resolver);
      if (bl != null && bl instanceof BaseFile) {
        BaseFile bf = (BaseFile) bl;
        if (bf.getFile() != null) {
          return bf.getFile().lastModified();
        }
      }
    }
    return Long.MAX_VALUE;
  }

}

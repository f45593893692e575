package com.ellelia.util;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Represents an argument vector.
 */
public final class Argv extends Vector<String> implements IsEqual {
  
  private static final String NL_CONTENTS_MAC_OS = "Contents/MacOS";
  private static final String NL_OS_NAME = "os.name";
  private static final String NL_MAC_OS = "Mac OS";
  private static final String NL_SYSTEM_LIBRARY = "/System/Library/Frameworks/Carbon.framework/Versions/Current/Support/LaunchCFMApp";
  private static final String NL_COM_PARASOFT_UTIL_ARGV = "com.ellelia.util.Argv";

  private static final int VERSION = 4;

  public static Argv readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    // Only this exact class name is accepted. Any other name throws ClassNotFoundException
    // carrying that name, and endClass is not called.
    final String typeId = NL_COM_PARASOFT_UTIL_ARGV;

    in.startClass();
    final String className = in.readClassName();
    if (className.equals(typeId)) {
      final Argv argv = new Argv();
      argv.readExternal(in);
      in.endClass();
      return argv;
    }
    throw new ClassNotFoundException(className);
  }

  public Argv() {
    super();
  }

  /**
   * Constructs an argument vector.
   * @param anArgv The array of arguments.
   */
  public Argv(String[] anArgv) {
    for (int i = 0; i < anArgv.length; i++) {
      addArg(anArgv[i]);
    }
  }

  /**
   * Constract an argument vector from a whitespace delimited set of arguments.
   * @param args The whitespace delimited set of arguments.
   */
  public Argv(String args) {
    parseArgs(args);
  }

  public void addArg(String arg) {
    addElement(arg);
  }

  /**
   * Adds the argument as a file name. The absolute path of the file will be used.
   */
  public void addArg(File file) {
    addElement(file.getAbsolutePath());
  }

  /**
   * The string representation of the program arguments. The first element of
   * the argument vector is not included.
   * @return The arguments string.
   */
  public String argsAsString() {
    // Element 0 is the program and is skipped. Each remaining argument goes through smartQuotes
    // and they are joined by single spaces. For example ["prog", "a b", "c"] gives "\"a b\" c".
    if (size() < 1) {
      return "";
    }
    StringBuilder buffer = new StringBuilder();
    for (int i = 1; i < size(); i++) {
      buffer.append(smartQuotes(getArg(i)) + " ");
    }
    return buffer.toString().trim();
  }

  /**
   * The complete argument vector as a command string line. This removes the
   * concept of "args" and the "function" of a vector.
   * @return The command string.
   */
  public String asCommandLine() {
    if (size() == 0) {
      return "";
    }
    return smartQuotes(getArg(0)) + " " + argsAsString();
  }

  /**
   * Executes the program with arguments
   * @return the program process. Returns null if the <code>Argv</code>
   *         instance is empty.
   * @exception IOException
   */
  public Process exec() throws IOException {
    return exec(null);
  }

  /**
   * Executes the program with arguments.
   * @param baseDir The base directory for executing the program (i.e. working directory)
   * @return the program process. Returns null if the <code>Argv</code>
   *         instance is empty.
   * @exception IOException
   */
  public Process exec(File baseDir) throws IOException {
    final String[] args = getArgs();
    // An empty vector starts nothing and returns null.
    if (args == null || args.length == 0) {
      return null;
    }

    // Hack for launching of Mac OsX application.
    if ((args[0].indexOf(NL_CONTENTS_MAC_OS) >= 0) && System.getProperty(NL_OS_NAME).startsWith(NL_MAC_OS)) {
      // One slot longer, so every original argument shifts right by one.
      String[] s = new String[args.length + 1];
      s[0] = NL_SYSTEM_LIBRARY;
      for (int i = 0; i < args.length; i++) {
        s[i + 1] = args[i];
      }
      return Runtime.getRuntime().exec(s, null, baseDir);
    }
    return Runtime.getRuntime().exec(args, null, baseDir);
  }

  /**
   * Gets a particular argument.
   * @param index the index in the arguments vector of the desired argument.
   * @return The argument string.
   */
  public String getArg(int index) {
    return elementAt(index);
  }

  /**
   * Accessor that returns the arguments vector in its array representation,
   * with enclosing quotes stripped.
   * @return array of strings; string[0] is the executable.
   */
  public String[] getArgs() {
    // Works on a copy, so the stored elements keep their quotes. One pair of matching single or
    // double quotes is stripped, so 'a b' becomes a b. The length must exceed 2, so a bare pair of
    // quotes is kept as it is. Backslash escapes inside are left alone.
    String[] args = new String[size()];
    copyInto(args);
    for (int i = 0; i < args.length; i++) {
      final int len = args[i].length();
      if (len > 2 && args[i].charAt(0) == '\'' && args[i].charAt(len - 1) == '\'') {
        args[i] = args[i].substring(1, len - 1);
      } else if (len > 2 && args[i].charAt(0) == '"' && args[i].charAt(len - 1) == '"') {
        args[i] = args[i].substring(1, len - 1);
      }
    }
    return args;
  }

  /**
   * Constructs an argument vector from a whitespace delimited set of space
   * separated caracters. Arguments which contains spaces will should be
   * enclosed with in quotes ex: JAVA_EXEC="SUN VM 1.5"
   * @param args The space delimited set of arguments.
   */
  public void parseArgs(String args) {
    try {
      // A quote mismatch is swallowed. Tokens added before it stay in the vector.
      QStringTokenizer temp = new QStringTokenizer(args);
      while (temp.hasMoreTokens()) {
        addElement(temp.nextToken());
      }
    } catch (QuoteMismatchException qme) {
    }
  }

  public void replaceArg(int index, String arg) {
    setElementAt(arg, index);
  }

  public void readExternal(SerializationInput in)
                                                 throws java.io.IOException,
                                                 java.lang.ClassNotFoundException {
    // Stream layouts: version 1 is count plus args. Version 2 is a boolean, then count plus args.
    // Version 3 is the collection plus a boolean. Version 4 is the collection only. Any other
    // version throws IOException.
    int version = in.readIntVersion();
    switch (version) {
    case 1:
      break;
    case 3:
    case 4:
      // No break here, so versions 3 and 4 drop into case 2. The check below then limits the
      // boolean to version 3.
      in.readUTF("arg", this);
    case 2:
      if (version < 4) {
        // Read only to move past the field; the value is discarded.
        in.readBoolean("persistAsRelative", true);
      }
      break;
    default:
      throw new java.io.IOException();
    }

    // Versions 1 and 2 store a count followed by that many arguments.
    if (version < 3) {
      final int argsSize = in.readInt("argsSize");
      for (int i = 0; i < argsSize; i++) {
        addArg(in.readUTF("arg"));
      }
    }
  }

  /**
   * Puts quotes around string if there are spaces or quotes inside it.
   * @param arg The string.
   * @return String with quotes.
   */
  public static String smartQuotes(String arg) {
    // Quoting happens only for a space or a double quote; tabs do not trigger it. A quote at index
    // 0 is copied unescaped because the check needs i > 0. For example say "hi" becomes "say
    // \"hi\"".
    if (arg.indexOf('"') == -1 && arg.indexOf(' ') == -1) {
      return arg;
    }
    StringBuilder buffer = new StringBuilder();
    buffer.append("\"");
    for (int i = 0; i < arg.length(); i++) {
      // quote characters that are preceded by a backslash are not
      // backslashed again.
      if (arg.charAt(i) == '"' && i > 0 && arg.charAt(i - 1) != '\\') {
        buffer.append('\\');
      }
      buffer.append(arg.charAt(i));
    }
    buffer.append('"');
    return buffer.toString();
  }

  public void writeExternal(com.ellelia.util.SerializationOutput out) throws java.io.IOException {
    // Always writes the version 4 layout: the version, then the collection.
    out.writeIntVersion(VERSION);
    out.writeUTF(this, "arg");
  }

  public void writeOn(SerializationOutput out) throws IOException {
    // Frame order must match readFrom: class start, class name, payload, class end.
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /**
   * @return A string containing all the element of this list in the form
   *         element element separated by spaces.
   */
  public String toPrettyString() {
    final StringBuilder buf = new StringBuilder();
    for (String str : this) {
      buf.append(str);
      buf.append(" ");
    }
    return buf.toString();
  }

  public Argv getCopy() {
    Argv argv = new Argv();
    VectorUtil.add(this, argv);
    return argv;
  }

  @Override
  public boolean isEqual(Object o) {
    return this.equals(o);
  }

  @Override
  public boolean equals(Object obj) {
    // Only another Argv can be equal. Elements are compared in order by Vector.
    if (!(obj instanceof Argv)) {
      return false;
    }
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // Equal vectors always have the same size, so this agrees with equals.
    return this.size();
  }
}

package com.ellelia.java.generation;

import com.ellelia.file.FileUtil;
import com.ellelia.java.JavaConstants;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.SortableVector;
import com.ellelia.util.StringSorter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class generates a file. The business logic for the
 * file is within the class; subclasses are responsible for
 * populating the fields with information.
 *
 */
public class JavaClassGenerator {

	///////////////////////////////////////////////////////////
	// Localized constants
	///////////////////////////////////////////////////////////

	private static final String NL_PACKAGE = "package "; //$NON-NLS-1$
	private static final String NL_IMPORT = "import "; //$NON-NLS-1$
	private static final String NL_PUBLIC_CLASS = "public class "; //$NON-NLS-1$
	/**
	 * These fragments go into the generated source as-is. NL_EXTENDS has a space on each side
	 * because it sits between two names.
	 */
	private static final String NL_EXTENDS = " extends "; //$NON-NLS-1$
	private static final String NL_DOT_JAVA = ".java"; //$NON-NLS-1$
	private static final String NL_PUBLIC = "public"; //$NON-NLS-1$
	private static final String NL_STATIC = "static"; //$NON-NLS-1$
	private static final String NL_STRING = "String"; //$NON-NLS-1$
	private static final String NL_INT = "int"; //$NON-NLS-1$
	private static final String NL_RETURN = "return "; //$NON-NLS-1$

	/**
	 * Return type codes for addStaticGetMethod. Any other value is reported through
	 * AppLogger.firewall.
	 */
	protected static final int TYPE_STRING = 0;
	protected static final int TYPE_INT = 1;

	///////////////////////////////////////////////////////////
	// Instance fields
	///////////////////////////////////////////////////////////

	protected String packageName;

	protected String className;

	protected String parentClassName;

	protected String outputDir;

	/**
	 * Null until the first addImport. Once created it stays sorted and free of duplicates.
	 */
	private Vector<String> imports;

	/**
	 * Vector order is the order methods appear in the file. Entries equal by name and parameter
	 * list are never stored twice.
	 */
	private Vector<JavaMethod> methods;

	/**
	 * When set, this text replaces everything after the package line.
	 */
	private String classContent;

	private Vector<String> helperClasses;

	private Vector<JavaVariable> fieldDeclarations;

	/**
	 * Must be set before any write call; writeToFile sets it itself.
	 */
	private Writer writer;


	///////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////

	public JavaClassGenerator (
		String className,
		String packageName,
		String parentClassName,
		String outputDir) {

		this.className = className;
		this.packageName = packageName;
		this.parentClassName = parentClassName;
		this.outputDir = outputDir;

	}


	///////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////

	/**
	 * writes out the package name, if it exists.
	 */
	private void writePackage () throws IOException {

		// A null or empty package means the default package: no statement and no blank line.
		if (packageName != null && packageName.length() > 0) {
			writeLine (NL_PACKAGE + packageName + ";"); //$NON-NLS-1$
			writeLine ();
		}

	}


	/**
	 * adds an import, keeping the imports sorted. Does nothing if
	 * the import already exists.
	 */
	public void addImport (String importName) {

		if (imports == null)
			imports = new Vector<String> ();

		// The contains check keeps the vector free of duplicates. insert then places the name so
		// the vector stays sorted.
		if (!imports.contains (importName))
			SortableVector.insert (imports, new StringSorter (true), importName);

	}


	/**
	 * writes out the imports.
	 */
	private void writeImports () throws IOException {

		if (imports != null) {
    		String name;
    		Enumeration e = imports.elements ();

    		while (e.hasMoreElements ()) {
    			name = (String)e.nextElement ();
    			writeLine (NL_IMPORT + name + ";"); //$NON-NLS-1$
    		}
		}

	}


	/**
	 * writes out the class signature, including the extended
	 * class if there is one.
	 */
	protected void writeClassDeclaration () throws IOException {

		String line = NL_PUBLIC_CLASS + className;
		// Only null omits the extends clause.
		if (parentClassName != null)
			line += NL_EXTENDS + parentClassName;
		line += " {"; //$NON-NLS-1$
		writeLine (line);

	}

	/**
	 * Writes out instance variable declarations, if any.
	 */
	protected void writeFieldDeclarations () throws IOException {

		if (fieldDeclarations != null) {
			writeLine ();
			Enumeration e = fieldDeclarations.elements ();
			JavaVariable var;

			while (e.hasMoreElements ()) {
				var = (JavaVariable)e.nextElement ();
				var.write (this);
			}
		}

	}


	/**
	 * Adds a method to the end of the method list.
	 */
	public void addMethod (JavaMethod method) {

		// Appending means inserting at the current size, which is 0 before the first method.
		int i = 0;
		if (methods != null)
			i = methods.size ();

		addMethod (i, method);

	}


	/**
	 * Adds a method at the provided position value.
	 */
	protected void addMethod (int index, JavaMethod method) {

		if (methods == null)
			methods = new Vector<JavaMethod> ();

		// A method equal to an existing one (same name and parameters) is silently dropped, even
		// when its body differs.
		if (!methods.contains (method))
			methods.add (index, method);

	}


	/**
	 * Adds a helper class, passed in as source text. Helper classes
	 * are written after the end of the generated class.
	 */
	protected void addHelperClass (String classContent) {

		if (helperClasses == null)
			helperClasses = new Vector<String> ();
		// Duplicates are detected by exact source text only.
		if (!helperClasses.contains (classContent))
			helperClasses.add (classContent);

	}


	/**
	 * adds an instance variable declaration to the generated class.
	 * Does nothing if an equal declaration already exists.
	 */
	protected void addFieldDeclaration (JavaVariable variable) {

		if (fieldDeclarations == null)
			fieldDeclarations = new Vector<JavaVariable> ();

		// Equality covers name, type and initial value only. A variable that differs only in
		// modifiers or comments is dropped.
		if (!fieldDeclarations.contains (variable))
			fieldDeclarations.add (variable);

	}


	/**
	 * Writes out the helper classes (see addHelperClass (String))
	 */
	protected void writeHelperClasses () throws IOException {

		if (helperClasses != null) {
			Enumeration e = helperClasses.elements ();
			String helperClass;

			while (e.hasMoreElements ()) {
				helperClass = (String)e.nextElement ();
				write (helperClass);
			}
		}

	}


	/**
	 * Calls each method's write method, each of which does its job.
	 */
	private void writeMethods () throws IOException {

		if (methods != null) {
			Enumeration e = methods.elements ();
			JavaMethod method;

			while (e.hasMoreElements ()) {
				// The blank line comes before each method, so the first method is also set apart
				// from the fields.
				writeLine ();
				method = (JavaMethod)e.nextElement ();
				method.write (this);
			}
		}

	}


	/**
	 * writes out the text to the file and closes out the method
	 * declaration.
	 */
	protected void writeMethodEnd () throws IOException {

		// Method signatures are written at level 1 and bodies at level 2. The closing brace
		// returns to level 1.
		writeLine ("}", 1); //$NON-NLS-1$

	}


	/**
	 * writes out a single code line, ending with a newline.
	 */
	public void writeLine () throws IOException {

		writeLine (""); //$NON-NLS-1$

	}


	/**
	 * writes out a single code line, ending with a newline.
	 */
	private void writeLine (String line) throws IOException {

		writeLine (line, 0);

	}


	/**
	 * writes out a single code line, ending with a newline.
	 * the code line will be tabbed tabIndentLevel times.
	 */
	public void writeLine (String line, int tabIndentLevel) throws IOException {

		// Lines always end in "\n", whatever the platform separator.
		write (getTab (tabIndentLevel) + line + "\n"); //$NON-NLS-1$

	}


	/**
	 * writes out text to the file.
	 */
	private void write (String str) throws IOException {

		writer.write (str);

	}


	/**
	 * gets a string that contains a number of tabs.
	 */
	protected String getTab (int numTabs) {

		String ret = ""; //$NON-NLS-1$
		int i = 0;
		// One indent level is four spaces, not a tab: getTab(2) gives 8 spaces. Zero or negative
		// counts give an empty string.
		while (i++ < numTabs)
			ret += "    "; //$NON-NLS-1$
		return ret;

	}


	/**
	 * gets a string that contains a number of tabs and spaces
	 */
	protected String getTab (int numTabs, int offset) {

		String ret = getTab (numTabs);
		int i = 0;
		// The extra spaces come after the indent levels: getTab(1, 3) gives 4 + 3 = 7 spaces.
		while (i++ < offset)
			ret += " "; //$NON-NLS-1$

		return ret;

	}


	/**
	 * provide the writer to write to.
	 */
	public void setWriter (Writer w) throws IOException {

		writer = w;

	}


	/**
	 * closes the file
	 */
	private void closeWriter () throws IOException {

		writer.close ();

	}


	/**
	 * Returns the file name and path of the generated file
	 */
	public String getFile () {

		String file = outputDir;
		// outputDir must be non-empty, or charAt(-1) throws. With "/" as separator, "out" and
		// "Foo" give "out/Foo.java" before canonicalization.
		if (file.charAt (file.length () - 1) != File.separatorChar)
			file += File.separator;
		file += className;
		file += NL_DOT_JAVA;
		file = FileUtil.attemptCanonicalPath (new File (file));

		return file;

	}

	private void printGeneratedMessage () {
		Object[] obj = new Object[] { getFile () };
		AppLogger.showMessage (JavaConstants.get ("generated.java.file", obj)); //$NON-NLS-1$
	}


	/////////////////////////////////////////////////
	// Utility methods
	/////////////////////////////////////////////////

	/**
	 * Adds a method to return a static class field value.
	 */
	public void addStaticGetMethod (
		String name,
		int returnType,
		String returnValue) {

		JavaMethod method = new JavaMethod (name);
		method.addModifier (NL_PUBLIC);
		method.addModifier (NL_STATIC);

		String modifier = null;
		if (returnType == TYPE_STRING) {
			modifier = NL_STRING;
			// The value is wrapped in double quotes as-is, so abc becomes "abc". An int value is
			// emitted verbatim.
			returnValue = "\"" + returnValue + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (returnType == TYPE_INT) {
			modifier = NL_INT;
		} else {
			AppLogger.firewall ("Unexpected modifier type: " + returnType); //$NON-NLS-1$
		}
		method.addModifier (modifier);

		method.addLine (NL_RETURN + returnValue + ";"); //$NON-NLS-1$

		addMethod (method);

	}

	/**
	 * Call this method to manually output code in to the generated file. Don't use this method unless you know what you are doing.
	 * @param classContent The class content to be written. 
	 */
	public void setClassContent(String classContent) {
		// The package line and the leading blank line are still written around this text.
		this.classContent = classContent;
	}
	
	///////////////////////////////////////////////////////////
	// JavaClassGenerator-specific methods
	///////////////////////////////////////////////////////////

	/**
	 * Writes the Java source file.
	 */
	public void writeToFile () {
		Writer fileWriter = null;
	
		try {
			
			fileWriter = FileUtil.createUTF8FileWriter (new File (getFile ()));
			setWriter (fileWriter);
	
			// Order matters: package, imports, class, fields, methods, closing brace. Helper
			// classes come last because they are top-level classes outside the generated class.
			writeLine ();
			writePackage ();
			if (classContent != null) {
				write(classContent);
			}
			else {
				writeImports ();
				writeLine ();
				writeClassDeclaration ();
				writeFieldDeclarations ();
				writeMethods ();
				writeLine ("}"); //$NON-NLS-1$
				writeHelperClasses ();
			}
			
			closeWriter ();
			// The success message is shown only after the writer closed without error.
			printGeneratedMessage ();
			
		} catch (IOException e) {
			FileUtil.close (fileWriter);
			// Failures are reported through AppLogger and not rethrown, so callers cannot tell
			// from the call whether the file was written.
			Object[] obj = new Object[] { getFile (), ExceptionUtil.getRootMessage (e) };
			AppLogger.showMessage (JavaConstants.get ("unable.to.generate.java.file", obj)); //$NON-NLS-1$
		}
	
	}

}

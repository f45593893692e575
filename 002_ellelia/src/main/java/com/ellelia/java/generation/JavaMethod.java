/*
 * Builds the source text of one Java method: callers collect modifiers, parameters, exceptions,
 * comment lines and body lines, and write emits them through a JavaClassGenerator. Nothing is
 * rendered until write, which prints the Javadoc block and signature at one indent, body lines at
 * two, then the generator's closing brace. definedVars records names already declared so repeated
 * declarations emit their type only once. Each list is created on first use, so null means nothing
 * was added.
 */
package com.ellelia.java.generation;

import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JavaMethod {

	private List<String> commentLines;

	private List<String> modifiers;

	private String name;

	private List<String> params;

	private List<String> exceptions;

	private List<String> lines;

	private List<String> definedVars;


	public JavaMethod (String name) {

		this.name = name;

	}


	public void addModifier (String modifier) {

		if (modifiers == null)
			modifiers = new ArrayList<String>();

		modifiers.add (modifier);

	}


	public void addParam (String param) {

		if (params == null)
			params = new ArrayList<String>();

		params.add (param);

	}


	public void addException (String exception) {

		if (exceptions == null)
			exceptions = new ArrayList<String>();

		exceptions.add (exception);

	}


	public void addVariableDeclaration (String varName, String rhs) {

		addVariableDeclaration (null, varName, rhs);

	}


	public void addVariableDeclaration (
		String varType,
		String varName,
		String rhs) {

		addVariableDeclaration (varType, varName, rhs, false);

	}


	public void addVariableDeclaration (
		String varType,
		String varName,
		String rhs,
		boolean addAndAssign) {

		addVariableDeclaration (varType, varName, rhs, addAndAssign, false);

	}


	/**
	 * Builds one assignment line, prefixing the type only when varType is given and varName is not
	 * yet in definedVars; e.g. ("int","i","0") then ("int","i","1") yields "int i = 0" and then "i
	 * = 1".
	 */
	public void addVariableDeclaration (
		String varType,
		String varName,
		String rhs,
		boolean addAndAssign,
		boolean commentedOut) {

		String line = ""; //$NON-NLS-1$
		if (varType != null) {
			if (definedVars == null)
				definedVars = new ArrayList<String>();

			// add the variable if it does not already exist
			if (!definedVars.contains (varName)) {
				// A commented-out declaration is not recorded, so a later live declaration of the
				// same name still gets its type.
				if (!commentedOut)
					definedVars.add (varName);
				line = varType + " "; //$NON-NLS-1$
			}
		}

		if (addAndAssign)
			line += varName + " += " + rhs; //$NON-NLS-1$
		else
			line += varName + " = " + rhs; //$NON-NLS-1$

		if (commentedOut)
			line = "//" + line; //$NON-NLS-1$

		addLine (line);

	}


	/**
	 * Marks a name as declared without emitting any line, so later addVariableDeclaration calls
	 * for it produce plain assignments.
	 */
	public void useGlobalVariableLocally (String varName) {

		if (definedVars == null)
			definedVars = new ArrayList<String>();

		if (!definedVars.contains (varName))
			definedVars.add (varName);

	}


	public boolean isVariableDeclared (String varName) {

		return definedVars != null && definedVars.contains (varName);

	}


	public void addLine () {

		addLine (""); //$NON-NLS-1$

	}


	public void addLine (String line) {

		int i = 0;
		if (lines != null)
			i = lines.size ();

		addLine (line, i);

	}


	public void addLine (String line, int index) {

		if (lines == null)
			lines = new ArrayList<String>();

		lines.add (index, line);

	}


	public void removeLineIfEmpty (int index) {

		if (lines != null) {
			// Only an exactly empty string is removed; index must be in range or List.get throws.
			if ("".equals (lines.get (index))) //$NON-NLS-1$
				lines.remove (index);
		}

	}


	public void addCommentLine (String line) {

		if (commentLines == null)
			commentLines = new ArrayList<String>();

		commentLines.add (" * " + line); //$NON-NLS-1$

	}


	private void addModifiers (StringBuffer buf) {

		if (modifiers != null) {
			Iterator<String> it = modifiers.iterator();
			String modifier;

			while (it.hasNext ()) {
				modifier = it.next ();
				buf.append (modifier + " "); //$NON-NLS-1$
			}
		}

	}


	private void addParams (StringBuffer buf) {

		if (params != null) {
			Iterator<String> it = params.iterator();
			String param;

			while (it.hasNext ()) {
				param = it.next();
				buf.append (param);
				if (it.hasNext ())
					buf.append (", "); //$NON-NLS-1$
			}
		}

	}


	private void addExceptions (StringBuffer buf) {

		if (exceptions != null) {
    		Iterator<String> it = exceptions.iterator();
    		// For [A, B] this yields "throws A, B "; the trailing space separates the list from
    		// the "{" appended in write.
    		if (it.hasNext ())
    			buf.append ("throws "); //$NON-NLS-1$

    		String exception;
    		while (it.hasNext ()) {
    			exception = it.next();
    			buf.append (exception);
    			if (it.hasNext ())
    				buf.append (","); //$NON-NLS-1$
    			buf.append (" "); //$NON-NLS-1$
    		}
		}

	}

	private void writeLines (JavaClassGenerator generator) throws IOException {
		writeLines(generator, lines, 2);
	}

	private void writeLines (JavaClassGenerator generator, List<String> lines, int tab)
	throws IOException {

		if (lines != null) {
			Iterator<String> it = lines.iterator();
			String line;
			while (it.hasNext ()) {
				line = it.next();
				generator.writeLine (line, tab);
			}
		}

	}

	private void writeComments (JavaClassGenerator generator) throws IOException {
		if (commentLines != null && !commentLines.isEmpty ()) {
			generator.writeLine ("/**", 1); //$NON-NLS-1$
			writeLines(generator, commentLines, 1);
			generator.writeLine (" */", 1); //$NON-NLS-1$
		}
	}
	/**
	 * The result would be something like this:
	 *	=============================================
	 *
	 *	public static void main(String[] argv) throws Exception {
	 *		String a;
	 *	}
	 *
	 *	=============================================
	 *
	 */
	public void write (JavaClassGenerator generator) throws IOException {
		writeComments(generator);

		StringBuffer buf = new StringBuffer ();
		addModifiers (buf);
		buf.append (name + "("); //$NON-NLS-1$
		addParams (buf);
		buf.append (") "); //$NON-NLS-1$
		addExceptions (buf);
		buf.append ("{"); //$NON-NLS-1$

		// For modifiers public, static, void, name main and param "String[] argv", the line is
		// "public static void main(String[] argv) {".
		generator.writeLine (buf.toString (), 1);
		writeLines(generator);
		generator.writeMethodEnd ();
	}

	protected String getName () {
		return name;
	}

	/**
	 * Methods match on name and parameter list only, so JavaClassGenerator.addMethod skips a
	 * second method with the same signature even when its body differs.
	 */
	@Override
	public boolean equals (Object obj) {
		if (!(obj instanceof JavaMethod))
			return false;

		JavaMethod temp = (JavaMethod)obj;

		if (StringUtil.equals (name, temp.name) &&
				Util.equals (params, temp.params)) {
			return true;
		}

		return false;
	}

	/**
	 * The body-line count equals the index the next addLine(String) uses, so callers can save a
	 * position for addLine(String, int) or removeLineIfEmpty.
	 */
	public int getCurrentLineNumber() {
		if (lines != null) {
			return lines.size();
		}
		return 0;
	}
}

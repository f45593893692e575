package com.ellelia.java.generation;

import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * <code>JavaVariable</code> represents a field in a Java class, with
 * optional modifiers, comments and initial value. A JavaVariable
 * requires that you set the type and name, or an IllegalArgumentException
 * will be thrown upon construction.
 *
 */
public class JavaVariable {


	//////////////////////////////////////////////////////////
	// Instance fields
	//////////////////////////////////////////////////////////

	private String type;

	private String name;

	private String initialValue;

	/**
	 * Raw Vectors holding Strings. writeLines casts each element to String.
	 */
	private Vector comments;

	private Vector modifiers;


	//////////////////////////////////////////////////////////
	// Constructor(s)
	//////////////////////////////////////////////////////////

	public JavaVariable (String type, String name) {
		this (type, name, null);
	}


	/**
	 * Requires a type and a name, both non-null.
	 * @throws IllegalArgumentException if either type or name is
	 * 		null.
	 */
	public JavaVariable (String type, String name, String initialValue) {
		if (type == null || name == null)
			throw new IllegalArgumentException ();

		this.type = type;
		this.name = name;
		this.initialValue = initialValue;
	}


	/////////////////////////////////////////////////////////
	// Public methods
	/////////////////////////////////////////////////////////

	/**
	 * Adds a /** comment line to the variable. 
	 */
	public void addComment (String comment) {
		if (comments == null)
			comments = new Vector ();
		comments.add (comment);
	}


	@Override
	public boolean equals (Object obj) {
		if (!(obj instanceof JavaVariable))
			return false;

		JavaVariable temp = (JavaVariable)obj;

		// Modifiers and comments are ignored here. addFieldDeclaration uses this equality to drop
		// duplicates.
		if (StringUtil.equals (name, temp.name) &&
				StringUtil.equals (type, temp.type) &&
				StringUtil.equals (initialValue, temp.initialValue)) {
			return true;
		}

		return false;
	}
	
	public void addModifier (String modifier) {
		if (modifiers == null)
			modifiers = new Vector ();
		modifiers.add (modifier);
	}

	public String writeModifiers () {
		String modifiersText = ""; //$NON-NLS-1$
		if (modifiers != null) {
			Iterator it = modifiers.iterator ();
			while (it.hasNext ()) {
				modifiersText += ((String)it.next ()).toString () + " "; //$NON-NLS-1$
			}
		}
		return modifiersText;
	}

	public void writeComments (JavaClassGenerator gen) throws IOException {
		if (comments != null && !comments.isEmpty ()) {
			gen.writeLine ("/**", 1); //$NON-NLS-1$
			writeLines (gen, comments, 1);			
			gen.writeLine (" */", 1); //$NON-NLS-1$
		}
	}	

	/**
	 * Writes out the class's variable.
	 */
	public void write (JavaClassGenerator generator)
		throws IOException {

		writeComments (generator);
		// "private" is always written first, so modifiers added here must not include an access
		// modifier. Example: modifier "static", type int, name count gives "private static int
		// count".
		String toWrite = "private " + writeModifiers() + type + " " + name; //$NON-NLS-1$ //$NON-NLS-2$ 

		// A null initial value gives a declaration without an initializer.
		if (initialValue != null)
			toWrite += " = " + initialValue; //$NON-NLS-1$

		toWrite += ";"; //$NON-NLS-1$

		generator.writeLine (toWrite, 1);
	}

	public void writeLines (JavaClassGenerator gen, Vector lines, int tab)
	throws IOException {
		
		if (lines != null) {
			Iterator it = lines.iterator();
			String line;
			while (it.hasNext ()) {
				line = (String)it.next ();
				gen.writeLine (line, tab);
			}
		}
		
	}	
}

/*
 * Collects the classes a given class reports as its dependencies. It calls that class's public
 * static visitExternalDependencies(DependencyVisitor) by reflection, passing itself as the
 * visitor, which receives each class through accept. main prints the count of distinct classes for
 * each class name given on the command line.
 */
package com.ellelia.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/** 
 * A context when collecting dependecy information for the provided class.
 * Uses static method "visitExternalDependencies(DependecyVisitor)" to determine 
 * external dependencies.
 */
public class DependencyStatus implements DependencyVisitor{
	
	Vector v = new Vector();
	
	public DependencyStatus(Class someClass) {
		Method m;
		try {
		    String NL_VISIT_EXTERNAL_DEPENDENCIES = "visitExternalDependencies";
			m = someClass.getMethod(NL_VISIT_EXTERNAL_DEPENDENCIES,
				new Class[]{DependencyVisitor.class});
			Object[] args = new Object[]{this};
			// A null receiver only works for a static method; a missing method or one that throws
			// is logged, leaving the list empty or partly filled.
			m.invoke(null, args);
		} catch (NoSuchMethodException e) {
			AppLogger.logException(e);
		} catch (IllegalAccessException e) {
			AppLogger.logException(e);
		} catch (InvocationTargetException e) {
			AppLogger.logException(e);
		}
	}
	/**
	 * Visit the specified class.
	 */
	public void accept(Class someClass) {
		// Duplicates are skipped, so two accept calls with the same class count once.
		if (!v.contains(someClass))
			v.add(someClass);
	}
	public static void main(String[] args) {
		for(int i = 0; i < args.length; i++) {
			try {
				Class c = Class.forName(args[i]);
				DependencyStatus status = new DependencyStatus(c);
				String NL_FOUND = ": found ";
				String NL_CLASS = " class";
				String NL_ES = "es";
				System.out.println(
					args[i] + NL_FOUND + status.v.size() + NL_CLASS + (status.v.size() == 1? "" : NL_ES));
			} catch (ClassNotFoundException e) {
				System.out.println(Util.getMessage(e));
			}
		}
	}
}

package com.ellelia.data;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Writes data source templates for Java classes: one table per class, whose header row holds
 * the class's bean properties, as CSV files (one per class) or as the sheets of one Excel
 * workbook.
 */
public final class TableTemplateUtil
{
	private static final String NL_CLASS = "class"; //$NON-NLS-1$

	private TableTemplateUtil()
	{
	}

	/**
	 * Adds <code>theClass</code> and, recursively, the classes of its bean properties (other
	 * than primitives, arrays and the JDK's own classes) to <code>classes</code>.
	 */
	public static void collectClasses(Class theClass, Set classes)
	{
		if (theClass == null || theClass.isPrimitive() || theClass.isArray() || isJdkClass(theClass)
			|| classes.contains(theClass))
		{
			return;
		}
		classes.add(theClass);
		for (PropertyDescriptor pd : getProperties(theClass))
		{
			Class type = pd.getPropertyType();
			if (type != null && type.isArray())
			{
				type = type.getComponentType();
			}
			collectClasses(type, classes);
		}
	}

	private static boolean isJdkClass(Class c)
	{
		String name = c.getName();
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("sun."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static List<PropertyDescriptor> getProperties(Class theClass)
	{
		List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
		try
		{
			BeanInfo info = Introspector.getBeanInfo(theClass);
			for (PropertyDescriptor pd : info.getPropertyDescriptors())
			{
				if (!NL_CLASS.equals(pd.getName()))
				{
					list.add(pd);
				}
			}
		}
		catch (IntrospectionException e)
		{
			Logger.getLogger().warn(e);
		}
		return list;
	}

	/**
	 * The table name of each class: its simple name, made unique with a number when two
	 * classes share it. The map is ordered by class name.
	 */
	public static Map getNames(Collection classes)
	{
		Map<Class, String> names = new TreeMap<Class, String>(new java.util.Comparator<Class>()
		{
			@Override
			public int compare(Class a, Class b)
			{
				return a.getName().compareTo(b.getName());
			}
		});
		Set<String> used = new HashSet<String>();
		List<Class> sorted = new ArrayList<Class>();
		for (Object o : classes)
		{
			sorted.add((Class)o);
		}
		sorted.sort((a, b) -> a.getName().compareTo(b.getName()));
		for (Class c : sorted)
		{
			String base = c.getSimpleName();
			String name = base;
			for (int i = 2; used.contains(name); i++)
			{
				name = base + i;
			}
			used.add(name);
			names.put(c, name);
		}
		return names;
	}

	/**
	 * Writes a template table for each class of <code>classesToNames</code>.
	 * @param extension the suffix of the CSV files
	 * @param header when true, the header row holds the property names
	 * @param javaClass the name of the Excel workbook (without suffix)
	 * @param type <code>DataSourceControl.CSV</code> for CSV files, otherwise an Excel workbook
	 * @return the file of each table, by table name
	 */
	public static Map writeTemplates(File dir, Map classesToNames, String extension, boolean overwrite,
		String delimiter, boolean header, String javaClass, String type) throws IOException
	{
		Map<String, File> files = new LinkedHashMap<String, File>();
		boolean csv = DataSourceControl.CSV.equals(type);
		DataSourceWriter writer = csv ? new ClassCSVWriter(dir, extension, delimiter, overwrite, classesToNames)
			: new ExcelWriter(dir, ".xls", javaClass, overwrite, classesToNames); //$NON-NLS-1$
		try
		{
			for (Iterator it = classesToNames.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry)it.next();
				Class theClass = (Class)entry.getKey();
				String name = String.valueOf(entry.getValue());
				File file = writer.getFile();
				if (header)
				{
					for (PropertyDescriptor pd : getProperties(theClass))
					{
						writer.write(pd.getName());
					}
					writer.newRow();
				}
				writer.finish();
				files.put(name, file);
			}
		}
		finally
		{
			writer.close();
		}
		return files;
	}
}

package com.ellelia.data;

import com.ellelia.util.Branch;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.axis2.jaxws.utility.ConvertUtils;
import org.apache.axis2.jaxws.utility.JavaUtils;

/**
 * Builds objects from data source rows. The first column names the class, and each further column
 * names a bean property set through its setter. A column name can carry the suffix " ref" or "
 * static [method]", or the prefix "sub: " to address an aggregated sub-table.
 */
public class Interpreter {

	public static final String NL_REF = " ref";
	public static final String NL_STATIC = " static";
	public static final String NL_DEFAULT_INDICATOR = "*";

	private static final String NL_SET = "set";

	private static final String NL_AGGREGATE_DS_SEPARATOR = ": ";

	private static final Class[] EMPTY = new Class[0];

	private ClassLoader classLoader;
	/**
	 * Caches resolved references by their trimmed name for the life of this interpreter. Nothing
	 * here ever removes an entry.
	 */
	private final Map repository = new HashMap();

	public Interpreter(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * Attempts to resolve <code>ds</code> to some class. It looks at the first
	 * column of <code>ds</code>, and attempts to find a class that has its name
	 * as defined by the first column in <code>ds</code>.
	 * 
	 * @param ds
	 *            The data source to from which a class is to be resolved.
	 * @return The resolved class, or <code>null</code> if no class could be
	 *         resolved.
	 * @throws DataSourceException
	 */
	private Class resolveClass(DataSource ds) throws DataSourceException {
		Class cls = null;
		if (ds != null) {
			List colNames = ds.getColumnNames();
			if (colNames != null) {
				// Only the first column name is used, and it must hold the class name.
				cls = resolveClass((String) colNames.get(0));
			}
		}
		return cls;
	}

	/**
	 * Resolve the class.
	 * 
	 * @param col
	 * @return Resolved class.
	 * @throws DataSourceException
	 */
	private Class resolveClass(String col) throws DataSourceException {
		try {
			return Class.forName(col, true, this.classLoader);
		} catch (ClassNotFoundException e) {
			if (col != null) {
				int index = col.indexOf(NL_AGGREGATE_DS_SEPARATOR);
				// Requires at least one character after ": ". For "addr: com.x.Address", index is
				// 4 and the retry loads "com.x.Address".
				if ((index != -1) && (col.length() > index + 2)) {
					try {
						col = col.substring(index + 2).trim();
						return Class.forName(col, true, this.classLoader);
					} catch (ClassNotFoundException ex) {
						// give up and report original exception
					}
				}
			}
			// When both lookups fail, the exception from the full column name is the one reported.
			throw new DataSourceException(e);
		}
	}

	/**
	 * Resolve the main class of the sub-table.
	 * 
	 * @param ds
	 * @param colName
	 * @return Resolved class.
	 * @throws DataSourceException
	 */
	private Class resolveMainClass(DataSource ds, String colName)
			throws DataSourceException {
		int index = colName.indexOf(NL_AGGREGATE_DS_SEPARATOR);
		if (ds != null) {
			List colNames = ds.getColumnNames();
			if (colNames != null) {
				// For an aggregated column, the first column that starts with "sub:" is taken as
				// that sub-table's class column, so column order matters.
				if (index >= 0) { // ds is aggregated
					String subTable = getSubTableName(colName);

					for (Iterator iterator = colNames.iterator(); iterator
							.hasNext();) {
						String curColName = (String) iterator.next();

						if (curColName.startsWith(subTable)) {
							return resolveClass(curColName);
						}
					}
				} else {
					return resolveClass((String) colNames.get(0));
				}
			}
		}

		throw new DataSourceException("Could not find main class for column "
            + colName);
	}

	private String getSubTableColumnName(String colName) {
		int index = colName.indexOf(NL_AGGREGATE_DS_SEPARATOR);

		if (index >= 0) {
			// "addr: street" becomes "street". A name without ": " is returned unchanged.
			colName = colName.substring(index + NL_AGGREGATE_DS_SEPARATOR.length(), colName.length());
		}

		return colName;
	}

	private String getSubTableName(String colName) {
		int index = colName.indexOf(NL_AGGREGATE_DS_SEPARATOR);

		if (index >= 0) {
			// The result keeps the colon: "addr: street" becomes "addr:". This lets startsWith
			// match only columns of that sub-table.
			colName = colName.substring(0, index
					+ NL_AGGREGATE_DS_SEPARATOR.length() - 1);
		}

		return colName;
	}

	/**
	 * Returns the sub-table name to interpret. Returns null if no sub-table is
	 * to be interpreted.
	 * 
	 * @param colName
	 *            The name of the column.
	 * @return toInterpret
	 */
	private String getInterpretedSubTable(String colName) {
		String toInterpret = null;

		int index = colName.indexOf(NL_AGGREGATE_DS_SEPARATOR);
		if (index >= 0) {
			// Unlike getSubTableName, this drops the colon: "addr: street" becomes "addr".
			toInterpret = colName.substring(0, index);
		}

		return toInterpret;
	}

	/**
	 * Transforms the given row into a new object instance whose type is given
	 * by the first column of the row's data source (or by the sub-table
	 * column) and whose properties are set from the remaining columns. The
	 * transformation is based on the JavaBeans style naming convention: for
	 * each column <b>p</b>, the setter named "set" + p.substring(0, 1).toUpperCase()
	 * + p.substring(1) is called with the interpreted value of that column.
	 * 
	 * @param row
	 *            The row to transform.
	 * @param subTableCol
	 *            The name of the sub table (column) to interpret or
	 *            null if no sub table needs to be interpreted.
	 * @return The new object instance.
	 * @throws DataSourceException
	 */
	public Object interpretRow(DataRow row, String subTableCol)
			throws DataSourceException {
		try {
			Class mainClass = null;
			String toInterpret = null;
			if (subTableCol != null) {
				toInterpret = getInterpretedSubTable(subTableCol);
				// subTableCol is the sub-table's class column, such as "addr: com.x.Address", so
				// resolveClass falls back to the part after ": ".
				mainClass = resolveClass(subTableCol);
			} else {
				mainClass = resolveClass(row.getDataSource());
			}

			if (mainClass == null) {
				throw new DataSourceException();
			}

			// The resolved class needs an accessible no-arg constructor.
			Object obj = mainClass.newInstance();
			List colNames = row.getDataSource().getColumnNames();
			if (colNames == null) {
				throw new DataSourceException("Data Source " + row.getDataSource().getName() + " has no columns");
			}
			Iterator iter = colNames.iterator();
			if (!iter.hasNext()) {
				throw new DataSourceException("Data Source " + row.getDataSource().getName() + " has no columns");
			}

			boolean first = true;
			boolean needToInterpretSub = toInterpret != null;

			while (iter.hasNext()) {
				String col = (String) iter.next();
				String subTable = getInterpretedSubTable(col);
				// When a sub-table is requested, columns that belong to other sub-tables or to the
				// main table are skipped.
				if (needToInterpretSub && !toInterpret.equals(subTable)) {
					continue;
				}

				// The first processed column names the type and holds no property value, so it is
				// skipped.
				if (first) {
					first = false;
				} else {
					Object value = interpret(row, col, false);

					// A null value leaves the property at whatever the constructor set.
					if (value != null) {
						Method setter;

						col = getSubTableColumnName(col);
						String setName = NL_SET
								+ Character.toUpperCase(col.charAt(0))
								+ col.substring(1);

						// Removes column suffixes, so "owner ref" gives "setOwner" and "color
						// static valueOf" gives "setColor".
						int index = setName.indexOf(' ');
						if (index >= 0) {
							setName = setName.substring(0, index);
						}

						Method[] m = mainClass.getMethods();
						int i = 0;

						// Uses the first public one-argument setter, in getMethods order, whose
						// parameter accepts the value. A primitive parameter accepts its wrapper.
						for (; i < m.length; i++) {
							if (m[i].getName().equals(setName)
									&& m[i].getParameterTypes().length == 1) {
								Class cls = (m[i].getParameterTypes())[0];
								if (cls.isInstance(value)
										|| (cls.isPrimitive() && JavaUtils
												.getWrapperClass(cls)
												.isInstance(value))) {
									setter = m[i];
									setter.invoke(obj, new Object[] { value });
									break;
								}
							}
						}
						// The index reaches m.length only when the loop ended without a break,
						// meaning no setter matched.
						if (i == m.length) {
							throw new DataSourceException("Unable to find method " + setName + " in class " + mainClass);
						}
					}
				}
			}
			return obj;
		} catch (InstantiationException e) {
			throw new DataSourceException(e);
		} catch (IllegalAccessException e) {
			throw new DataSourceException(e);
		} catch (SecurityException e) {
			throw new DataSourceException(e);
		} catch (IllegalArgumentException e) {
			throw new DataSourceException(e);
		} catch (InvocationTargetException e) {
			throw new DataSourceException(e);
		}
	}

	/**
	 * Converts the value of column <code>key</code> to the column's expected
	 * type. If the value is a reference or of a type that can be converted
	 * using <code>ConvertUtils</code>, that happens otherwise an actual object
	 * creation is attempted using the given value as an argument to the
	 * Class`s "String" constructor, if one is defined.
	 * 
	 * @param row
	 *            The row that contains the value, potentially a reference to
	 *            be resolved.
	 * @param key
	 *            The column whose value is to be converted.
	 * @return An object of the column's expected type.
	 * @throws DataSourceException
	 * 
	 * @see ConvertUtils
	 */
	public Object interpret(DataRow row, String key) throws DataSourceException {
		return interpret(row, key, true);
	}

	/**
	 * When top is true, the key is treated as a class column and a whole object is built from the
	 * row, not a single property value.
	 */
	private Object interpret(DataRow row, String key, boolean top)
			throws DataSourceException {
		if (row == null) {
			return null;
		}
		DataSource ds = row.getDataSource();
		String val = row.getValue(key);

		try {
			boolean ref = false;
			boolean staticFieldRef = false;
			String staticMethodRef = null;

			// " ref" must end the key. " static" alone at the end means the value names a static
			// field. "key static name" names a static method taking a String; the extra + 1 skips
			// the space before the method name.
			if (key.endsWith(NL_REF)) {
				ref = true;
				key = key.substring(0, key.length() - NL_REF.length());
			} else {
				int index = key.indexOf(NL_STATIC);
				if (index >= 0) {
					if (key.endsWith(NL_STATIC)) {
						staticFieldRef = true;
					} else {
						staticMethodRef = key.substring(index
								+ NL_STATIC.length() + 1);
					}
					key = key.substring(0, index);
				}
			}

			if (ref) {
				// A value of "*" after trimming yields a default instance of the setter's type. A
				// null value goes to resolveReference, which returns null.
				if (val == null || !val.trim().equals(NL_DEFAULT_INDICATOR)) {
					return resolveReference(val, ds);
                }
				Class type = getExpectedType(ds, key);
				return getDefaultValue(type);
			} else if (staticMethodRef != null) {
				Class type = getExpectedType(ds, key);
				// getDeclaredMethod finds only methods declared on the type itself, not inherited
				// ones. invoke(null) works only if the method is static.
				Method method = type.getDeclaredMethod(staticMethodRef,
						new Class[] { String.class });
				return method.invoke(null, new Object[] { val });
			} else if (staticFieldRef) {
				Class type = getExpectedType(ds, key);
				Field field = type.getDeclaredField(val);
				// The field must be static, and its type must be assignable to the expected type,
				// as with enum-like constants.
				if (type.isAssignableFrom(field.getType())
						&& Modifier.isStatic(field.getModifiers())) {
					return field.get(null);
                }
                throw new DataSourceException("Unable to construct " + type.getName() + " from string \"" + val + "\"");
            }
            // These checks run before the top-level branch, so an empty data source fails here
            // rather than in interpretRow.
            List cols = ds.getColumnNames();

            if (cols == null || cols.isEmpty()) {
                throw new DataSourceException("No columns in data source " + ds.getName());
            }

            if (top) {
                return interpretRow(row, key);
            }

			Class type = getExpectedType(ds, key);

			// String columns return the raw value unchanged, including null.
			if (type.equals(String.class)) {
				return val;
			} else if (ConvertUtils.isConvertable(val, type)) {
				return ConvertUtils.convert(val, type);
			} else {
				// The last fallbacks are a public String constructor, then a static field named by
				// the value.
				try {
					Constructor cstr = type
							.getConstructor(new Class[] { String.class });
					return cstr.newInstance(new Object[] { val });
				} catch (NoSuchMethodException | SecurityException e) {
					// try again with static
					Class type2 = getExpectedType(ds, key);
					Field field = type2.getDeclaredField(val);
					if (type2.isAssignableFrom(field.getType())
							&& Modifier.isStatic(field.getModifiers())) {
						return field.get(null);
					}
					throw new DataSourceException("Unable to construct "
									+ type2.getName() + " from string \"" + val
									+ "\"");
				}
			}
		} catch (SecurityException e) {
			throw new DataSourceException(e);
		} catch (IllegalArgumentException e) {
			throw new DataSourceException(e);
		} catch (NoSuchFieldException e) {
			throw new DataSourceException(e);
		} catch (InstantiationException e) {
			throw new DataSourceException(e);
		} catch (IllegalAccessException e) {
			throw new DataSourceException(e);
		} catch (InvocationTargetException e) {
			throw new DataSourceException(e);
		} catch (NoSuchMethodException e) {
			throw new DataSourceException(e);
		}
	}

	/**
	 * The key must be non-empty after stripping its prefix. Returns the parameter type of the
	 * first matching setter, or String when there is none. Primitives are widened to their
	 * wrappers so that isInstance and ConvertUtils checks work.
	 */
	private Class getExpectedType(DataSource ds, String key)
			throws DataSourceException {
		Class toRet;
		Class mainClass = resolveMainClass(ds, key);
		key = getSubTableColumnName(key);

		String setName = NL_SET + Character.toUpperCase(key.charAt(0))
				+ key.substring(1);

		Method[] m = mainClass.getMethods();
		toRet = null;
		for (int i = 0; (i < m.length) && (toRet == null); ++i) {
			if (m[i].getName().equals(setName)
					&& m[i].getParameterTypes().length == 1) {
				toRet = m[i].getParameterTypes()[0];
			}
		}
		if (toRet == null) {
			toRet = String.class;
		}

		if (toRet.isPrimitive()) {
			toRet = JavaUtils.getWrapperClass(toRet);
		}

		return toRet;
	}

	/**
	 * Returns the name of the first declared field whose type is assignable to the class, or null
	 * when there is none.
	 */
	public static String defaultEnumerationValue(Class theClass) {
		Field[] fields = theClass.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (theClass.isAssignableFrom(fields[i].getType())) {
				return fields[i].getName();
            }
        }
        return null;
    }

    public static String getDefaultLiteralValue(Class theClass) {
        if (theClass.isPrimitive()) {
            theClass = JavaUtils.getWrapperClass(theClass);
        }
        // The order matters: String gives "", any Number gives "0", and Boolean gives "false".
        // Only after these are the ConvertUtils probes tried.
        if (theClass.equals(String.class)) {
            return "";
        } else if (Number.class.isAssignableFrom(theClass)) {
            return Integer.toString(0);
        } else if (Boolean.class.equals(theClass)) {
            return Boolean.toString(false);
        } else if (ConvertUtils.isConvertable("", theClass)) {
            return "";
        } else if (ConvertUtils.isConvertable("0", theClass)) {
            return "0";
        } else {
            // fall back to an enumeration-like static field, or to the string
            // form of a default instance of a class with a String constructor
            String enumValue = defaultEnumerationValue(theClass);
            if (enumValue != null) {
                return enumValue;
            } else {
                try {
                    theClass.getConstructor(new Class[] { String.class });
                    try {
                        // A class with a String constructor but no usable no-arg constructor
                        // yields "".
                        return theClass.newInstance().toString();
                    } catch (InstantiationException e) {
                        return "";
                    } catch (IllegalAccessException e) {
                    }
                    return "";
                } catch (NoSuchMethodException e) {
                } catch (SecurityException e) {
                }
            }
            // Reached only when the class has no public String constructor.
            return null;
        }
    }

	/**
	 * True only for public, concrete classes that are neither Lists nor Sets.
	 */
	public static boolean supportsClassTable(Class theClass) {
		int mods = theClass.getModifiers();
		return (Modifier.isPublic(mods) && !Modifier.isInterface(mods)
				&& !Modifier.isAbstract(mods)
				&& !List.class.isAssignableFrom(theClass) && !Set.class
				.isAssignableFrom(theClass));

	}

	/**
	 * Creates a default instance of Class c.
	 * 
	 * @param c
	 * @return Default value
	 * @throws DataSourceException
	 */
	public Object getDefaultValue(Class c) throws DataSourceException {
		// List, Map and Set get Vector, HashMap and HashSet. Any other type needs a public no-arg
		// constructor. supportsDefaultValue must keep the same rules.
		try {
			if (c.equals(List.class)) {
				return new Vector();
			} else if (c.equals(Map.class)) {
				return new HashMap();
			} else if (c.equals(Set.class)) {
				return new HashSet();
			} else {
				return c.getConstructor(EMPTY).newInstance(new Object[0]);
			}
		} catch (SecurityException e) {
			throw new DataSourceException(e);
		} catch (NoSuchMethodException e) {
			throw new DataSourceException(e);
		} catch (IllegalArgumentException e) {
			throw new DataSourceException(e);
		} catch (InstantiationException e) {
			throw new DataSourceException(e);
		} catch (IllegalAccessException e) {
			throw new DataSourceException(e);
		} catch (InvocationTargetException e) {
			throw new DataSourceException(e);
		}
	}

	/**
	 * @param theClass
	 * @return true if calling getDefaultValue will succeed given theClass
	 */
	public static boolean supportsDefaultValue(Class theClass) {
		if (theClass.equals(List.class) || theClass.equals(Map.class)
				|| theClass.equals(Set.class)) {
			return true;
		} else {
			try {
				theClass.getConstructor(EMPTY);
				return true;
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		}
	}

	/**
	 * Resolves the DataSourceRow referenced by the specified name.
	 * 
	 * @param name
	 *            The identifier of the data source row to resolve.
	 * @param parent
	 *            The parent resource from which the request is originated.
	 * 
	 * @return The object interpreted from the referenced row, or a list of the
	 *         objects interpreted from all rows of a referenced data source.
	 * @throws DataSourceException
	 */
	public Object resolveReference(String name, Branch parent)
			throws DataSourceException {
		// Names are trimmed first, so " People " and "People" share one cache entry.
		if (name == null) {
			return null;
		}
		name = name.trim();
		if (name.length() == 0) {
			return null;
		}

		Object o = repository.get(name);
		if (o == null) {
			int index = name.indexOf(' ');
			if (index < 0) {
				// A name without a space refers to a whole data source. The result is a list with
				// one object per row, each built from that source's first column.
				DataSource src = resolveDataSource(name, parent);
				List columns = src.getColumnNames();
				if (columns != null && !columns.isEmpty()) {
					String col = (String) columns.get(0);
					List v = new Vector();
					// The list is cached before its rows are interpreted. A reference back to this
					// name then returns the partly filled list instead of recursing again.
					repository.put(name, v);
					try {
						for (Iterator iter = src.iterator(); iter.hasNext();) {
							DataRow row = (DataRow) iter.next();
							v.add(interpret(row, col, true));
						}
					} catch (RuntimeException | DataSourceException e) {
						repository.remove(name);
						throw e;
					}
					o = v;
				} else {
					throw new DataSourceException("No columns in data source " + src.getName());
                }
            } else {
                // "People alice" gives data source "People" and the row whose first value is
                // "alice". Only a successful match is cached.
                String dsName = name.substring(0, index);
                String objectName = name.substring(index).trim();

				for (Iterator it = resolveDataSource(dsName, parent).iterator(); it
						.hasNext();) {
					DataRow row = (DataRow) it.next();
					if (row.getValue(0).equals(objectName)) {
						o = interpretRow(row, null);
						repository.put(name, o);
						return o;
					}
				}

				throw new DataSourceException("Unresolved reference to " + name);
			}

		}
		return o;
	}

	/**
	 * Resolves the DataSource reference by the specified name.
	 * 
	 * @param name
	 *            The name of the data source to search for
	 * @param from
	 *            The resource attempting to make the reference.
	 * @return The resolved data source.
	 * @throws DataSourceException
	 */
	private DataSource resolveDataSource(String name, Branch from)
			throws DataSourceException {
		DataSource src = DataSourceUtil.resolveDataSource(name, from);
		if (src == null) {
			throw new DataSourceException("Unresolved data source: " + name +
                    " referenced from " + from);
		}
		return src;
	}

	/**
	 * Returns all data sources referenced by <code>ds</code>.
	 * 
	 * @param ds
	 *            The data source to be inspected for references to other data
	 *            sources.
	 * @return A <code>Set</code> of data sources referenced by <code>ds</code>.
	 * @throws DataSourceException
	 */
	public Set getReferencedDataSources(DataSource ds)
			throws DataSourceException {
		// Collects the data sources named by the first whitespace-separated token of each " ref"
		// column value. Values of "*" and blank values are skipped.
		Set dataSources = new HashSet();

		List columnNames = ds.getColumnNames();
		if (columnNames == null) {
			return dataSources;
		}
		Iterator colIter = columnNames.iterator();
		Set referenceColumns = new HashSet();
		while (colIter.hasNext()) {
			String name = (String) colIter.next();
			if (name.endsWith(NL_REF)) {
				referenceColumns.add(name);
			}
		}

		for (Iterator rows = ds.iterator(); rows.hasNext();) {
			DataRow row = (DataRow) rows.next();
			for (colIter = referenceColumns.iterator(); colIter.hasNext();) {
				String colName = (String) colIter.next();
				String val = row.getValue(colName);
				if (val == null) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(val);
				if (tokenizer.hasMoreTokens()) {
					String dsString = tokenizer.nextToken();
					if (dsString.equals(NL_DEFAULT_INDICATOR)) {
						continue;
                    }
					dataSources.add(DataSourceUtil.resolveDataSource(dsString,
                            ds));
                }
            }
        }
        return dataSources;
    }
}

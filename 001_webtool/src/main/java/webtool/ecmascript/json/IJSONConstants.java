/*
 * Display labels for the six JSON value kinds, shared as string constants.
 */
package webtool.ecmascript.json;

public interface IJSONConstants {
  // i18n
  public static final String STRING = "String"; //$NON-NLS-1$
  public static final String NUMBER = "Number"; //$NON-NLS-1$
  public static final String BOOLEAN = "Boolean"; //$NON-NLS-1$
  public static final String NULL = "Null"; //$NON-NLS-1$;
  public static final String OBJECT = "Object"; //$NON-NLS-1$;
  public static final String ARRAY = "Array"; //$NON-NLS-1$;

}

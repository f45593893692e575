package webtool.assertion.expression;

/**
 * Codes 0 to 3 are stored in serialized expressions and must keep their values. The NL_ strings
 * are their display symbols.
 */
public interface OperatorConstants {

  static final String    NL_ADD          = "+";      //$NON-NLS-1$
  static final String    NL_SUB          = "-";      //$NON-NLS-1$
  static final String    NL_MUL          = "*";      //$NON-NLS-1$
  static final String    NL_DIV          = "/";      //$NON-NLS-1$


//Constants used in dealing with expression operators
  static final int          ADD             =0;
  static final int          SUB             =1;
  static final int          MUL             =2;
  static final int          DIV             =3;
}

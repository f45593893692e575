package webtool.stream;

import com.ellelia.gui.IconFullNameProvider;

/**
 * <p><code>StdoutStream</code> turns the system standard output stream into 
 * a <code>SerializedOutputStream</code>.  All output is routed to
 * <code>System.out</code>.</p>
 */ 
public class StdoutStream extends OutputStreamWrapper
  implements IconFullNameProvider {
   private static final String NL_STDOUT = "stdout";
   private static final String NL_GIF  = ".gif";

   public static final String DEFAULT_ICON = NL_STDOUT;
   public static final String ICON_FULL_NAME
     = NL_STDOUT + NL_GIF;

  /**
   * <p>Builds a new <code>StdoutStream</code>.
   */
  public StdoutStream () {
    // Wraps the process-wide System.out, so output is shared with everything else that writes
    // there.
    super(System.out);
  }

  /**
   * Same "stdout" string OutputStreamManager uses as this class's descriptor name.
   */
  public String getStreamTypeName () {
    return NL_STDOUT;
  }

  public String getIconName () {
    return NL_STDOUT;
  }

  /**
   * Yields "stdout.gif", equal to ICON_FULL_NAME.
   */
  public String getIconFullName () {
    return NL_STDOUT + NL_GIF;
  }
}

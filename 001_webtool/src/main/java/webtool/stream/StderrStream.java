package webtool.stream;

import com.ellelia.gui.IconFullNameProvider;

/**
 * <p><code>StderrStream</code> turns the system standard error stream into 
 * a <code>SerializedOutputStream</code>.  All output is routed to
 * <code>System.err</code>.</p>
 */ 
public class StderrStream extends OutputStreamWrapper
  implements IconFullNameProvider {
   private static final String NL_STDERR = "stderr";
   private static final String NL_GIF  = ".gif";

   public static final String DEFAULT_ICON = NL_STDERR;
   public static final String ICON_FULL_NAME
     = NL_STDERR + NL_GIF;

  /**
   * <p>Builds a new <code>StderrStream</code>.
   */
  public StderrStream () {
    // Wraps the process-wide System.err, so output is shared with everything else that writes
    // there.
    super(System.err);
  }

  /**
   * Same "stderr" string OutputStreamManager uses as this class's descriptor name.
   */
  public String getStreamTypeName () {
    return NL_STDERR;
  }

  public String getIconName () {
    return NL_STDERR;
  }

  /**
   * Yields "stderr.gif", equal to ICON_FULL_NAME.
   */
  public String getIconFullName () {
    return NL_STDERR + NL_GIF;
  }
}

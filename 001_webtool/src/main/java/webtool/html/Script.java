package webtool.html;

import FESI.Interpreter.EvaluationSource;

/**
 * A script of a page to run: its code, what caused it (e.g. "href" for a javascript: link, null
 * for a script the user added), and where the code comes from (evaluation source, file, line).
 */
public class Script
{
  private final String cause;

  private final EvaluationSource source;

  private String script;

  private final String file;

  private final int line;

  public Script(String cause, EvaluationSource source, String script)
  {
    this(cause, source, script, null, 0);
  }

  public Script(String cause, EvaluationSource source, String script, String file, int line)
  {
    this.cause = cause;
    this.source = source;
    this.script = script;
    this.file = file;
    this.line = line;
  }

  /**
   * @return what caused the script, or null for a script the user added
   */
  public String getCause()
  {
    return cause;
  }

  /**
   * @return where the code comes from, for error messages; may be null
   */
  public EvaluationSource getSource()
  {
    return source;
  }

  /**
   * @return the code
   */
  public String getScript()
  {
    return script;
  }

  public void setScript(String script)
  {
    this.script = script;
  }

  /**
   * @return the file the code was found in, or null
   */
  public String getFile()
  {
    return file;
  }

  /**
   * @return the line the code starts on in its file, or 0
   */
  public int getLine()
  {
    return line;
  }

  public String toString()
  {
    return script;
  }
}

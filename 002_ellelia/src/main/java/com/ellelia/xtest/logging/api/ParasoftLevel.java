package com.ellelia.xtest.logging.api;

/**
 * The level of a log message. The numeric levels grow with the severity.
 */
public final class ParasoftLevel
{
  public static final ParasoftLevel DEBUG = new ParasoftLevel("DEBUG", 8);
  public static final ParasoftLevel INFO = new ParasoftLevel("INFO", 16);
  public static final ParasoftLevel WARN = new ParasoftLevel("WARN", 32);
  public static final ParasoftLevel ERROR = new ParasoftLevel("ERROR", 64);
  public static final ParasoftLevel FATAL = new ParasoftLevel("FATAL", 128);

  private final String name;
  private final int level;

  private ParasoftLevel(String name, int level)
  {
    this.name = name;
    this.level = level;
  }

  /**
   * The numeric level: 8 debug, 16 info, 32 warn, 64 error, 128 fatal.
   */
  public int getLevel()
  {
    return level;
  }

  public String getName()
  {
    return name;
  }

  public String toString()
  {
    return name;
  }
}

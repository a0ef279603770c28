package com.zendarix.logger;

/**
 * LogInstance class
 *
 *
 */
public class LogInstance
{
  /**
   * These values must match Logger's constants, which getLogLevelAsString and the threshold test
   * use.
   */
  public static final int LEVEL_NONE  = -1;
  public static final int LEVEL_DEBUG = 0;
  public static final int LEVEL_INFO  = 1;
  public static final int LEVEL_ERROR = 2;
  public static final int LEVEL_FATAL = 3;
  public static final int LEVEL_ALL   = Integer.MAX_VALUE;

  /**
   * One buffer is reused for every message, which is why log() is synchronized.
   */
  private final StringBuffer buffer = new StringBuffer();
  private final String       prefix;

  /**
   * LogInstance constructor
   *
   * @param prefix
   */
  public LogInstance(String prefix)
  {
    super();
    this.prefix = prefix;
  }

  /**
   * log method for this instance
   *
   * @param level
   * @param message
   */
  private final synchronized void log(int level, String message)
  {
    // A message passes when its level is at or below Logger's global threshold. LEVEL_NONE (-1)
    // suppresses every level, and LEVEL_ALL passes all of them.
    if (level <= Logger.getLevel())
    {
      buffer.delete(0, buffer.length());
      long currentTime = System.currentTimeMillis();
      // Format is "<millis> <prefix><message>". Prefixes from Logger.createLogger already end in a
      // space.
      buffer.append(currentTime);
      buffer.append(" ");
      buffer.append(this.prefix);
      buffer.append(message);
      // Targets run while this instance's lock is held.
      Logger.sendLogEventToTargets(level, buffer.toString());
    }
  }

  /**
   * debug method for this instance
   *
   * @param message
   */
  public final void debug(String message)
  {
    log(LEVEL_DEBUG, message);
  }

  /**
   * error method for this instance
   *
   * @param message
   */
  public final void error(String message)
  {
    log(LEVEL_ERROR, message);
  }

  /**
   * fatal method for this instance
   *
   * @param message
   */
  public final void fatal(String message)
  {
    log(LEVEL_FATAL, message);
  }

  /**
   * info method for this instance
   *
   * @param message
   */
  public final void info(String message)
  {
    log(LEVEL_INFO, message);
  }
}

/* End of LogInstance.java */

package com.zendarix.logger;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Logger class
 *
 *
 */
public class Logger
{
  /**
   * The default threshold is LEVEL_ALL, so everything is sent until setLevel is called.
   */
  private static int                level     = Integer.MAX_VALUE;
  /**
   * With no targets registered, events are dropped silently.
   */
  private static Vector<LogTarget>  targets   = new Vector<LogTarget>();
  /**
   * This shared instance has an empty prefix, so the static methods log "<millis> <message>".
   */
  private static LogInstance        instance  = new LogInstance("");
  /**
   * These must stay equal to LogInstance's constants, which callers pass as levels.
   */
  public static final int           LEVEL_NONE  = -1;
  public static final int           LEVEL_DEBUG = 0;
  public static final int           LEVEL_INFO  = 1;
  public static final int           LEVEL_ERROR = 2;
  public static final int           LEVEL_FATAL = 3;
  public static final int           LEVEL_ALL   = Integer.MAX_VALUE;

  /**
   * addLogTarget
   *
   * @param target
   */
  public static final void addLogTarget(LogTarget target)
  {
    // Duplicates are not checked, so a target added twice gets every event twice.
    targets.addElement(target);
  }

  /**
   * createLogger
   *
   * @param cl
   * @return new logging instance prefixed with the class name
   */
  public static LogInstance createLogger(Class cl)
  {
    // The trailing space separates the prefix from the message. getName() gives the fully
    // qualified class name.
    return new LogInstance(cl.getName() + " ");
  }

  /**
   * createLogger
   *
   * @param prefix
   * @return new logging instance with the given prefix
   */
  public static LogInstance createLogger(String prefix)
  {
    return new LogInstance(prefix + " ");
  }

  /**
   * debug
   *
   * @param msg
   */
  public static final void debug(String msg)
  {
    instance.debug(msg);
  }

  /**
   * error
   *
   * @param msg
   */
  public static final void error(String msg)
  {
    instance.error(msg);
  }

  /**
   * fatal
   *
   * @param msg
   */
  public static final void fatal(String msg)
  {
    instance.fatal(msg);
  }

  /**
   * getLevel
   *
   * @return logging level
   */
  public static final int getLevel()
  {
    return level;
  }

  /**
   * getLogLevelAsString
   *
   * @param level
   * @return
   */
  public static final String getLogLevelAsString(int level)
  {
    String levelStr = "UNKNOWN";

    // Any value without a case here, such as 5, yields "UNKNOWN".
    switch (level)
    {
      case LEVEL_NONE:
        levelStr = "NONE";
        break;

      case LEVEL_DEBUG:
        levelStr = "DEBUG";
        break;

      case LEVEL_INFO:
        levelStr = "INFO";
        break;

      case LEVEL_ERROR:
        levelStr = "ERROR";
        break;

      case LEVEL_FATAL:
        levelStr = "FATAL";
        break;

      case LEVEL_ALL:
        levelStr = "ALL";
        break;
    }

    return levelStr;
  }

  /**
   * getTarget
   *
   * @param targetIndex
   * @return
   */
  public static final LogTarget getTarget(int targetIndex)
  {
    return targets.elementAt(targetIndex);
  }

  /**
   * getTargetCount
   *
   * @return number of log targets
   */
  public static final int getTargetCount()
  {
    return targets.size();
  }

  /**
   * getTargets
   *
   * @return Enumeration of targets
   */
  public static final Enumeration getTargets()
  {
    return targets.elements();
  }

  /**
   * info
   *
   * @param msg
   */
  public static final void info(String msg)
  {
    instance.info(msg);
  }

  /**
   * Remove this logger target
   *
   * @param target
   */
  public static final void removeLogTarget(LogTarget target)
  {
    // Only the first matching entry is removed. A target added twice still receives events once.
    targets.removeElement(target);
  }

  /**
   * Send this log event to all of the log targets
   *
   * @param level
   * @param msg
   */
  public static void sendLogEventToTargets(int level, String msg)
  {
    // The targets are copied once. A target removed during this loop may still receive this event,
    // and one added during the loop is not reached this time.
    LogTarget[] snapshot = targets.toArray(new LogTarget[0]);
    int count = snapshot.length;

    for (int loop = 0; loop < count; loop++)
      snapshot[loop].handleLogEvent(level, msg);
  }

  /**
   * setLevel
   *
   * @param level
   */
  public static final void setLevel(int level)
  {
    // The threshold is global and is read on every call by all LogInstance objects.
    Logger.level = level;
  }
}

/* End of Logger.java */

package com.zendarix.logger;

/**
 * StdOutTarget class
 *
 *
 */
public class StdOutTarget implements LogTarget
{
  /**
   * Handle message processing
   *
   * @param level
   * @param msg
   */
  public void handleLogEvent(int level, String msg)
  {
    // Prints "<LEVEL> <millis> <prefix><message>", for example "INFO <millis> com.x.Foo started".
    System.out.println(Logger.getLogLevelAsString(level) + " " + msg);
  }
}

/* End of StdOutTarget.java */

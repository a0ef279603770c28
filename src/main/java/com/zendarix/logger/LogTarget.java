package com.zendarix.logger;

/**
 * LogTarget class
 *
 *
 */
public interface LogTarget
{
  /**
   * Handle logging routing info to this logging target
   *
   * @param level
   * @param msg
   */
  public void handleLogEvent(int level, String msg);
}

/* End of LogTarget.java */

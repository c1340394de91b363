// Stand-in for the host platform's Logger: writes each message as one line to stderr; debug and trace messages only
// while the system property log.debug or log.trace is set.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String category;

  public Logger(String category) {
    this.category = category;
  }

  public static Logger getInstance(Class<?> cl) {
    return new Logger("#" + cl.getName());
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public boolean isDebugEnabled() {
    return System.getProperty("log.debug") != null;
  }

  public boolean isTraceEnabled() {
    return System.getProperty("log.trace") != null;
  }

  public void trace(String message) {
    if (isTraceEnabled()) write("TRACE", message);
  }

  public void debug(String message) {
    if (isDebugEnabled()) write("DEBUG", message);
  }

  public void debug(String message, Throwable t) {
    debug(withTrace(message, t));
  }

  public void info(String message) {
    write("INFO", message);
  }

  public void info(String message, Throwable t) {
    write("INFO", withTrace(message, t));
  }

  public void warn(String message) {
    write("WARN", message);
  }

  public void warn(String message, Throwable t) {
    write("WARN", withTrace(message, t));
  }

  /**
   * Unlike the platform, which uses the throwable's message as the message, this stub passes none,
   * so only the stack trace is written; error(Throwable) below does the same.
   */
  public void warn(Throwable t) {
    warn(null, t);
  }

  public void error(String message) {
    write("ERROR", message);
  }

  public void error(String message, Throwable t) {
    write("ERROR", withTrace(message, t));
  }

  public void error(Throwable t) {
    error(null, t);
  }

  private void write(String level, String message) {
    System.err.println(level + " - " + category + " - " + message);
  }

  private static String withTrace(String message, Throwable t) {
    if (t == null) return message;
    java.io.StringWriter trace = new java.io.StringWriter();
    t.printStackTrace(new java.io.PrintWriter(trace));
    return message == null ? trace.toString() : message + "\n" + trace;
  }

  public void trace(Throwable t) {
    trace(withTrace(null, t));
  }
}

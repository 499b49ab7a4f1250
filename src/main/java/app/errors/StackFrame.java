/*
 * Keeps the class, method, file and line of one stack trace element. It reads them once in the
 * constructor into final fields, so a frame never changes after it is made.
 */
package app.errors;

/**
 * Copy of one stack trace element: class name, method name, file name and line number.
 */
public class StackFrame {

  private final String className;

  private final String methodName;

  private final String fileName;

  private final int lineNumber;

  /**
   * A null element throws NullPointerException on the first getter call.
   */
  public StackFrame(StackTraceElement element) {
    className = element.getClassName();
    methodName = element.getMethodName();
    fileName = element.getFileName();
    lineNumber = element.getLineNumber();
  }

  public String getClassName() {
    return className;
  }

  public String getMethodName() {
    return methodName;
  }

  /**
   * The source file name or null if it is not known.
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * The line number, or a negative number if it is not known.
   */
  public int getLineNumber() {
    return lineNumber;
  }
}

package app.errors;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Copy of a throwable's message, class name, cause chain, suppressed throwables and stack frames,
 * with no reference to the throwable itself.
 */
public class ThrowableInfo {

  private final String message;

  private final ThrowableInfo cause;

  private final String className;

  private final ThrowableInfo[] suppressed;

  private final StackFrame[] stackTrace;

  public ThrowableInfo(Throwable exception) {
    // The identity-based set tells distinct throwables apart even when equals is overridden, and
    // it tracks every throwable converted in this one tree.
    this(exception, Collections.<Throwable>newSetFromMap(new IdentityHashMap<Throwable, Boolean>()));
  }

  /**
   * The throwable's cause or null if it was not provided.
   */
  public ThrowableInfo getCause() {
    return cause;
  }

  /**
   * The name of the class of the throwable.
   */
  public String getClassName() {
    return className;
  }

  /**
   * The exception's message or null if it was not provided.
   */
  public String getMessage() {
    return message;
  }

  /**
   * The stack trace of elements, each corresponding to a single stack trace
   * frame. The frame at the top of the call stack, i.e. where exception was
   * originally thrown, is at the beginning of the array.
   */
  public StackFrame[] getStackTrace() {
    return stackTrace;
  }

  /**
   * The exceptions that were suppressed in order to deliver this exception.
   * Most exceptions don't have any suppressed exceptions so this method returns
   * an empty array by default.
   * <p>
   * Typically, this is because multiple errors have occurred in
   * try-with-resources blocks.
   */
  public ThrowableInfo[] getSuppressed() {
    return suppressed;
  }

  /**
   * Constructor that prevents cycles when converting exceptions.
   * @param e current exception to convert.
   * @param seenExceptions set of exceptions already converted.
   */
  public ThrowableInfo(Throwable e, Set<Throwable> seenExceptions) {
    // Marking e before recursing lets any cause or suppressed entry pointing back to it be
    // skipped, so cyclic chains terminate.
    seenExceptions.add(e);

    message = e.getMessage();
    // A cause already converted elsewhere in this tree is reported as null instead.
    if (e.getCause() != null && !seenExceptions.contains(e.getCause())) {
      cause = new ThrowableInfo(e.getCause(), seenExceptions);
    } else {
      cause = null;
    }

    className = e.getClass().getName();

    Throwable[] suppressedExceptions = e.getSuppressed();
    List<ThrowableInfo> suppressedObjects = new LinkedList<>();
    for (Throwable ex : suppressedExceptions) {
      // Throwables already converted are omitted, so this array can be shorter than the source's
      // suppressed array.
      if (!seenExceptions.contains(ex)) {
        suppressedObjects.add(new ThrowableInfo(ex, seenExceptions));
      }
    }
    suppressed = suppressedObjects.toArray(new ThrowableInfo[0]);

    StackTraceElement[] stackTraceElements = e.getStackTrace();
    stackTrace = new StackFrame[stackTraceElements.length];
    for (int i = 0; i < stackTraceElements.length; i++) {
      stackTrace[i] = new StackFrame(stackTraceElements[i]);
    }
  }
}

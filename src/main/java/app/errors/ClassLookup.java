/*
 * Declares a lookup from a class name to its Class object.
 */
package app.errors;

public interface ClassLookup {
  Class<?> findClass(String name);
}

/*
 * Declares an empty public class with no fields or methods.
 */
package seldevia;

public class SeldeVia {
}

/*
 * Declares one test that says whether an integer status is accepted.
 */
package app.http;

public interface StatusPredicate {
    boolean accepts(int status);
}

/*
 * Declares an empty public class with no fields or methods.
 */
package de.solrotix.authorisation;

public class Authorisation {
}

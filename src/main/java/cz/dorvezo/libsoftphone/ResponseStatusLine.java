/*
 * Declares an empty public class with no fields or methods.
 */
package cz.dorvezo.libsoftphone;

public class ResponseStatusLine {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package cz.dorvezo.libsoftphone2;

public class CodecInfo {
}

/*
 * Defines a single fixed integer constant named version.
 */
package cz.dorvezo.settings;

public class Version {
	public static final int version = 13352;
}

package cz.dorvezo.shop;

public class Licensing {
	public static boolean shouldWhitelablePostRegistration(String username) {
		return false;
	}

	public static void saveWhitelableUserRegistration(String username) {
	}

	public static boolean shouldWhitelablePostCall(String username) {
		return false;
	}

	public static void saveWhitelableUserCall(String username) {
	}
}

package cz.dorvezo.libsoftphone;

/**
 * The remote party of a call.
 */
public class Contact {
	/**
	 * Display name, as the remote party gave it.
	 */
	public String title;
	/**
	 * Number or user part of the remote address.
	 */
	public String username;

	public Contact(String title, String username) {
		this.title = title;
		this.username = username;
	}
}

package cz.dorvezo.forms.gui;

/**
 * Thrown when a form value does not pass validation.
 */
public class FormValidatorException extends Exception {
	private static final long serialVersionUID = 1L;

	public FormValidatorException(String message) {
		super(message);
	}
}

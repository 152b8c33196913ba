package cz.dorvezo.forms.gui;

/**
 * The form activity started through Settings.formActivity. Whitelabel builds may replace it with
 * their own subclass of FormActivityBase.
 */
public class FormActivity extends FormActivityBase {
}

package cz.dorvezo.forms.data;

/**
 * A plist value as built by Tree2FormElement: FormElement (dict), ArrayString, ArrayFormElement,
 * StringValue, TrueValue or IntValue.
 */
public interface Value {
}

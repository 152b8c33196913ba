package cz.dorvezo.settings;

import android.view.View;

import cz.dorvezo.forms.data.AccountManagement;

import java.util.Locale;

/**
 * Rewrites username and authUsername between the form and stored values. Other keys and null
 * values pass through unchanged.
 */
class GofoneAccountManagement extends AccountManagement {

    private static String saveG1Account(String username) {
        username = username.toLowerCase(Locale.ENGLISH);
        if (!username.contains("@")) {
            username += "@carrier.example";
        }
        return username;
    }
    
    private static String saveNumber(String number) {
        int pos = number.indexOf('9'); //drop the single leading '0' before the first '9'
        if (pos == 1 && number.charAt(0) == '0') {
            return number.substring(pos);
        }
        return number;
    }

    private static String loadNumber(String number) {
        int pos = number.indexOf('9'); //numbers starting with '9' get the leading "0" back
        if (pos == 0) {
            return "0" + number;
        }
        return number;
        
    }

    @Override
    public String saveValue(String key, String value, int resource) {
        if (key != null && value != null) {
            if (key.equals("username")) {
                // For example, "0912" is saved as "912" and loaded back as "0912". "123" and
                // "420912" do not start with "09" and stay as they are.
                value = saveNumber(value);
            } else if (key.equals("authUsername")) {
                value = saveG1Account(value);
            }
        }
        return value;
    }

    @Override
    public String loadValue(String key, String value, View view, int resource) {
        if (key != null && value != null) {
            if (key.equals("username")) {
                value = loadNumber(value);
            }
        }
        return value;
    }
}

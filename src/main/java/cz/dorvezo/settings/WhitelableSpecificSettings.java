/*
 * Applies the whitelabel configuration. SoftphoneApplication.start calls initSettings by
 * reflection, and it overwrites several Settings fields, installs GofoneAccountManagement and
 * hands over two parallel string arrays. Translator.putExtras is called last, after those arrays
 * are set.
 */
package cz.dorvezo.settings;

import cz.dorvezo.softphone.R;

import cz.dorvezo.util.Translator;

public class WhitelableSpecificSettings {
    private static int[] extraStringKeys = new int[] { 
        R.string.src_g1_account,
        R.string.src_phone_no,
    };

    /**
     * Matches extraStringKeys index for index.
     */
    private static int[] extraStrings = new int[] { 
        R.string.g1_account,
        R.string.phone_no,
   };

    public static void initSettings() {
        Settings.whitelabel = true;
        Settings.applicationId = "android.softphone.gofone";
        Settings.couponId = "cz.dorvezo.softphone.gofone.addon.g729";
        Settings.addonsInSettings = false;
        Settings.g729ToFront = true;
        Settings.accountManagement = new GofoneAccountManagement();
        Settings.extraStringKeys = extraStringKeys;
        Settings.extraStrings = extraStrings;
        Translator.putExtras();
    }
}

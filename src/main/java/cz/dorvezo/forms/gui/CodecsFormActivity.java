package cz.dorvezo.forms.gui;

/**
 * The child form of a pane whose Class is CodecViewController (codec.plist, codec3g.plist). The
 * codec lists come from the plist's PriorityListData, and the complement list from the
 * allCodecs option, as in every form.
 */
public class CodecsFormActivity extends FormActivityBase {
}

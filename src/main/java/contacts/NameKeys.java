package contacts;

/**
 * Search keys built from a contact's sort key: the initial of each name part and the pinyin of
 * all parts run together.
 */
public class NameKeys {

    public String initials = "";
    public String fullPinyin = "";
}

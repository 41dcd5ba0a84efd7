package contacts;

import java.util.Locale;

/**
 * One phone row of the contacts provider. Two contacts are the same when their trimmed names match
 * ignoring case, so a name is listed once.
 */
public class Contact {

    public String name;
    public String number;
    public String sortKey;
    public String normalizedNumber;
    public String pinyin;
    public String sortLetter;
    public NameKeys nameKeys = new NameKeys();

    public Contact(String name, String number, String sortKey) {
        this.name = name;
        this.number = number;
        this.sortKey = sortKey;
        this.normalizedNumber = number.replaceAll("\\-|\\s", "");
        // A row can come without a name; it then has no pinyin to search.
        this.pinyin = name == null ? "" : PinyinHelper.getInstance().toPinyin(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        return name.trim().equalsIgnoreCase(((Contact) o).name.trim());
    }

    @Override
    public int hashCode() {
        return name.trim().toLowerCase(Locale.ENGLISH).hashCode();
    }
}

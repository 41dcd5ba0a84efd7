package contacts;

import java.util.Comparator;
import java.util.Objects;

/**
 * Orders contacts by section letter, with "#" after every letter, then by sort key ignoring case
 * (so names that differ only in case stay side by side for the dedupe); a missing sort key sorts
 * first.
 */
public class ContactComparator implements Comparator<Contact> {

    @Override
    public int compare(Contact o1, Contact o2) {
        if (o1.sortLetter.equals(o2.sortLetter)) {
            return Objects.toString(o1.sortKey, "").compareToIgnoreCase(Objects.toString(o2.sortKey, ""));
        }
        if ("#".equals(o1.sortLetter)) {
            return 1;
        }
        if ("#".equals(o2.sortLetter)) {
            return -1;
        }
        return o1.sortLetter.compareTo(o2.sortLetter);
    }
}

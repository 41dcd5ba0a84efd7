/*
 * Lazy singleton that holds one pinyin4j output format and converts a string character by
 * character. getInstance is synchronized so concurrent first calls share one instance. toPinyin
 * appends the first reading of each character pinyin4j knows and the character itself otherwise.
 */
package contacts;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into their pinyin (lowercase, without tone, v for ü, first reading);
 * every other character is kept as it is.
 */
public class PinyinHelper {

    private static PinyinHelper instance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * Example: "张a1" gives "zhanga1". A null string throws NullPointerException, which is why
     * Contact checks for null first.
     */
    public String toPinyin(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Not thrown for this format.
            }
            // pinyin4j gives null for characters that are not Chinese, such as Latin letters and
            // digits, so they are kept.
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

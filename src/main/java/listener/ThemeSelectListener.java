/*
 * Callback with the position of the theme chosen in a list.
 */
package listener;

public interface ThemeSelectListener {
    void onThemeSelected(int position);
}

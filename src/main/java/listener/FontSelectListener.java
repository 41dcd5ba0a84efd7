/*
 * Callback with the list position of the font the user picked.
 */
package listener;

public interface FontSelectListener {
    void onFontSelected(int position);
}

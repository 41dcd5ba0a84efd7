/*
 * Callback with the list position of the shape the user picked.
 */
package listener;

public interface ShapeSelectListener {
    void onShapeSelected(int position);
}

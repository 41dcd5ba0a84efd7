package adapter;

/**
 * An adapter over items of type Item.
 */
public class RecyclerAdapter<Item> {
}

/*
 * ListView adapter over a list of Contact. getView inflates item_contact only when no view is
 * recycled and caches its three TextViews in a ContactViewHolder tag. It shows the section header
 * only on the row that getPositionForSection finds first for that letter, so headers mark groups
 * only when the list is sorted by letter, as ContactComparator does. setData swaps the whole list
 * and redraws.
 */
package contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabetec.myphoto.themedialer.R;

import java.util.List;

/**
 * Rows of name and number; the first row of each section also shows the section letter.
 */
public class ContactAdapter extends BaseAdapter {

    private final Context context;
    /**
     * setData assigns the caller's list itself; the adapter reads it directly on every call.
     */
    private List<Contact> list;

    public ContactAdapter(Context context, List<Contact> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<Contact> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow a contact when the list
        // changes.
        return position;
    }

    /**
     * The first row whose section letter is the given one, or -1 when there is none.
     */
    public int getPositionForSection(char section) {
        // Linear scan, and getView calls it for every row, so drawing one row can cost up to the
        // list's length.
        for (int i = 0; i < list.size(); i++) {
            // Only the first character is compared, so every sortLetter must be non-null and
            // non-empty.
            if (list.get(i).sortLetter.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // A reused view already carries its holder in the tag, so the findViewById lookups run
        // once per inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            holder = new ContactViewHolder();
            holder.sectionView = convertView.findViewById(R.id.contact_section);
            holder.nameView = convertView.findViewById(R.id.contact_name);
            holder.numberText = convertView.findViewById(R.id.contact_number);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        Contact contact = list.get(position);
        // Example: letters A, A, B give headers on rows 0 and 2; row 1 finds 0, not itself, and
        // hides its header.
        if (position == getPositionForSection(contact.sortLetter.charAt(0))) {
            holder.sectionView.setText(contact.sortLetter);
            holder.sectionView.setVisibility(View.VISIBLE);
        } else {
            // GONE also clears a header left over from the row this view showed before.
            holder.sectionView.setVisibility(View.GONE);
        }
        holder.nameView.setText(contact.name);
        holder.numberText.setText(contact.number);
        return convertView;
    }

    public static class ContactViewHolder {
        public TextView sectionView;
        public TextView nameView;
        public TextView numberText;
    }
}

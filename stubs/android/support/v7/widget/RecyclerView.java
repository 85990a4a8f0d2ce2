// Stand-in for the support library's android.support.v7.widget.RecyclerView: a ListView whose rows come from view holders.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Vertical list; rows can take focus, so each row's own focus and click listeners work with
 * a D-pad as well as touch.
 */
public class RecyclerView extends ListView {

    public RecyclerView(Context context) {
        super(context);
        setItemsCanFocus(true);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemsCanFocus(true);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setItemsCanFocus(true);
    }

    /**
     * Ignored, so the list is always vertical; the library lays out nothing without a layout
     * manager.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public void addItemDecoration(DividerItemDecoration decoration) {
        setDivider(decoration.drawable);
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position this holder was last bound to. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    /** notifyDataSetChanged (from BaseAdapter) redraws the list. */
    public abstract static class Adapter<VH extends ViewHolder> extends BaseAdapter {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return -1;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            VH holder;
            if (convertView == null) {
                holder = onCreateViewHolder(parent, getItemViewType(position));
                // The library leaves an item's focusability to the row view itself.
                holder.itemView.setFocusable(true);
                holder.itemView.setTag(holder);
            } else {
                holder = (VH) convertView.getTag();
            }
            holder.position = position;
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}

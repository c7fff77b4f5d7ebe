// Stand-in for the support library's SortedList (obfuscated as nd, its Callback as nd.b): keeps
// its items ordered by the callback's compare; an added item that the callback calls the same as
// one already held replaces it.
package mivevan;

import java.util.ArrayList;
import java.util.List;

public class nd<T> {

    public abstract static class b<T2> {
        public abstract int compare(T2 o1, T2 o2);

        public abstract void onInserted(int position, int count);

        public abstract void onRemoved(int position, int count);

        public abstract void onMoved(int fromPosition, int toPosition);

        public abstract void onChanged(int position, int count);

        public abstract boolean areContentsTheSame(T2 oldItem, T2 newItem);

        public abstract boolean areItemsTheSame(T2 item1, T2 item2);
    }

    private final List<T> items = new ArrayList<>();
    private final b<T> callback;

    /**
     * The class argument is ignored, whereas SortedList uses it to allocate its typed backing
     * array.
     */
    public nd(Class<T> klass, b<T> callback) {
        this.callback = callback;
    }

    public int add(T item) {
        // This scans every held item in turn, whereas SortedList binary-searches by compare.
        for (int i = 0; i < items.size(); i++) {
            T held = items.get(i);
            if (callback.compare(held, item) == 0 && callback.areItemsTheSame(held, item)) {
                items.set(i, item);
                if (!callback.areContentsTheSame(held, item)) {
                    callback.onChanged(i, 1);
                }
                return i;
            }
        }
        int position = 0;
        while (position < items.size() && callback.compare(items.get(position), item) <= 0) {
            position++;
        }
        items.add(position, item);
        callback.onInserted(position, 1);
        return position;
    }

    public T removeItemAt(int index) {
        T item = items.remove(index);
        callback.onRemoved(index, 1);
        return item;
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        int count = items.size();
        items.clear();
        if (count > 0) {
            callback.onRemoved(0, count);
        }
    }
}

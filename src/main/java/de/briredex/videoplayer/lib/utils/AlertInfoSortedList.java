/*
 * Supplies the callbacks that AlertManager's alert queue is built with: alerts are ordered by
 * priority level alone, lower levels first, and the insert, remove, move and change notifications
 * do nothing.
 */
package de.briredex.videoplayer.lib.utils;

import de.briredex.videoplayer.lib.model.AlertInfo;

import mivevan.nd;

class AlertInfoSortedList extends nd<AlertInfo> {
    AlertInfoSortedList() {
        super(AlertInfo.class, new nd.b<AlertInfo>() {
            @Override
            public int compare(AlertInfo a, AlertInfo b) {

                // For example, ERROR (1) against HEADPHONE (6) gives -1, and two alerts at the
                // same level give 0 whatever their messages.
                if (a.getPriorityLevel() < b.getPriorityLevel()) {
                    return -1;
                }
                if (a.getPriorityLevel() > b.getPriorityLevel()) {
                    return 1;
                }
                return 0;

            }

            @Override
            public void onInserted(int position, int count) {

            }

            @Override
            public void onRemoved(int position, int count) {

            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {

            }

            @Override
            public void onChanged(int position, int count) {

            }

            @Override
            public boolean areContentsTheSame(AlertInfo oldItem, AlertInfo newItem) {
                // Calls equals on oldItem's message, so that message must be non-null.
                return oldItem.getMessage().equals(newItem.getMessage());
            }

            @Override
            public boolean areItemsTheSame(AlertInfo item1, AlertInfo item2) {
                return item1.getPriorityLevel() == item2.getPriorityLevel();
            }

        });
    }
}

/*
 * Keeps notifications newest first, at most 100, and sets a changed flag on every add that readers
 * clear with setDataSetChanged(false).
 */
package obmevex.common.service.notify;

import java.util.ArrayList;
import java.util.List;

public class NotifyMessageList {
    private static final int MaxCount = 100;
    private List<NotifyMessage> notifyList = new ArrayList<NotifyMessage>();

    public NotifyMessageList add(NotifyMessage item) {
        // Inserting at index 0 keeps the newest first; when an add makes 101 entries, the oldest
        // at the end is dropped.
        notifyList.add(0, item);
        dataSetChanged = true;
        if (MaxCount < notifyList.size())
            notifyList.remove(notifyList.size() - 1);
        return this;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<NotifyMessage> getMessages() {
        return notifyList;
    }

    public boolean isDataSetChanged() {
        return dataSetChanged;
    }

    public void setDataSetChanged(boolean isDataSetChanged) {
        this.dataSetChanged = isDataSetChanged;
    }

    /**
     * Starts true, so the first read sees a change.
     */
    private boolean dataSetChanged = true;
}

/*
 * Contract between T02MessageActivity and each of its message tabs. The host pushes received pages
 * through dispatchMessage and toggles delete mode and select-all. It reads getSelectMsg for
 * deletion and then calls updateDelete. getMsgId tells the host which message type a tab holds.
 */
package com.talririo.smartcall.activity.message;

import androidx.fragment.app.Fragment;

import com.talririo.ad.AdView;
import com.talririo.smartcall.adapter.MessageDetailsAdapter;
import com.talririo.smartcall.entity.msg.MessageMapper;

import java.util.List;

/**
 * One tab of T02MessageActivity's message list: the host feeds it the messages of its msg id,
 * drives its delete mode and asks it for the selected messages. It also hears the list adapter's
 * selection changes (hasSelected / hasAllSlected).
 */
public abstract class TFragment extends Fragment implements MessageDetailsAdapter.OnItemSelectStateListener {

    /** Adds an ad row to the list. */
    public abstract void addAdView(AdView v);

    /**
     * Removes an ad row added with addAdView.
     */
    public abstract void removeAdView(AdView v);

    /** Asks for the next page of messages. */
    public abstract void loadData();

    /** Appends a page of messages that the host received. */
    public abstract void dispatchMessage(List<MessageMapper.DPHeader> newData);

    /**
     * true shows the tab's empty state, false hides it.
     */
    public abstract void setEmptyView(boolean isEmpty);

    /**
     * Switches the tab's list between browsing and selecting for deletion.
     */
    public abstract void setDeleteMode(boolean isEdit);

    /**
     * Selects or clears every message of the tab while in delete mode.
     */
    public abstract void selectAll(boolean isSelect);

    /**
     * Empties the tab's list.
     */
    public abstract void clearAllMsg();

    /**
     * The selected messages, as DP pairs, for the host to delete.
     */
    public abstract List<MessageMapper.DPPair> getSelectMsg();

    /** Clears the list after a delete; true when it must be loaded again. */
    public abstract boolean updateDelete();

    /** The DP id of this tab's messages (-1 for "all"). */
    public abstract int getMsgId();
}

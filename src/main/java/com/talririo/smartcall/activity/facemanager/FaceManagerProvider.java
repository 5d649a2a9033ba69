/*
 * Holds the face list shown on screen, along with per-type and overall counts that the presenter's
 * responses feed and that deletions adjust locally. mPersonList is the live list. Before each feed
 * or removal, its previous contents are copied into mCachedPersonList, so the cache holds the list
 * as it was one change earlier. Both lists are CopyOnWriteArrayList, so a reader can iterate while
 * a callback appends a page. The index-based getters map adapter positions to Person objects and
 * their ids.
 */
package com.talririo.smartcall.activity.facemanager;

import android.text.TextUtils;

import com.talririo.smartcall.activity.ai.FaceOperationPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 人脸管理模型类
 */

public class FaceManagerProvider {
    /**
     * Per-type counts in PERSON_TYPE order. setTypeFaceManagerCount replaces the array itself, so
     * later in-place edits write into the caller's array.
     */
    private volatile int[] mCount = new int[3];
    private volatile int mAllTypeCount;
    /**
     * Chooses which mCount slot removeFaceItemsByIndexList updates; the default is VIP.
     */
    private GroupPresent.DATA_TYPE mType = GroupPresent.DATA_TYPE.VIP;
    public void setType(GroupPresent.DATA_TYPE type) {
        mType = type;
    }
    private volatile int mTotalCount;
    private List<FaceOperationPresenter.Person> mPersonList;
    private List<FaceOperationPresenter.Person> mCachedPersonList;

    public FaceManagerProvider() {
        mPersonList = new CopyOnWriteArrayList<>();
        mCachedPersonList = new CopyOnWriteArrayList<>();
    }

    public int getFaceManagerListCount() {
        return mPersonList.size();
    }

    public int getCachedFaceManagerListCount() {
        return mPersonList.size();
    }

    public int getTotalFaceManagerCount() {
        return mTotalCount;
    }

    public int getAllTypeFaceManagerCount() {
        return mAllTypeCount;
    }
    public void setAllTypeFaceManagerCount(int count) {
        mAllTypeCount = count;
    }
    public void setTypeFaceManagerCount(int[] counts) {
        mCount = counts;
    }
    public int[] getTypeFaceManagerCount() {
        return mCount;
    }

    /**
     * With clear true, as for a first page, the list is replaced; with false, the next page is
     * appended after the existing items.
     */
    public void feedFaceManagerItems(List<FaceOperationPresenter.Person> listPersonBody, boolean clear) {
        // 刷新数据时，缓存原始数据
        mCachedPersonList.clear();
        mCachedPersonList.addAll(mPersonList);

        if (clear) {
            mPersonList.clear();
        }
        mPersonList.addAll(listPersonBody);
    }

    public void feedFaceManagerTotalCount(int total) {
        mTotalCount = total;
    }

    public FaceOperationPresenter.Person getFaceItemByIndex(int index) {
        // Out-of-range positions return null instead of throwing.
        if (index >= mPersonList.size() || index < 0) return null;
        return mPersonList.get(index);
    }

    public FaceOperationPresenter.Person getCachedFaceItemByIndex(int index) {
        if (index >= mPersonList.size() || index < 0) return null;
        return mPersonList.get(index);
    }

    /**
     * 根据下标获取人脸list
     *
     * @param selection 下标
     * @return
     */
    public List<FaceOperationPresenter.Person> getFaceItemByIndexList(List<Integer> selection) {
        List<FaceOperationPresenter.Person> localSelection = new ArrayList<>();
        int size = mPersonList.size();
        for (Integer index : selection) {
            // Positions past the end are skipped, so the result can be shorter than the selection.
            if (index < size)
                localSelection.add(mPersonList.get(index));
        }
        return localSelection;
    }

    /**
     * 根据下标获取人脸list
     *
     * @param selection 下标
     * @return
     */
    public List<FaceOperationPresenter.Person> getCachedFaceItemByIndexList(List<Integer> selection) {
        List<FaceOperationPresenter.Person> localSelection = new ArrayList<>();
        int size = mCachedPersonList.size();
        for (Integer index : selection) {
            if (index < size)
                localSelection.add(mCachedPersonList.get(index));
        }
        return localSelection;
    }

    public List<String> getFacesByIndexList(List<Integer> selection) {
        List<String> faces = new ArrayList<>();
        int size = mPersonList.size();
        for (Integer index : selection) {
            if (index < size) {
                FaceOperationPresenter.Person person = mPersonList.get(index);
                // Persons with an empty person_id are dropped, so the returned ids can be fewer
                // than the positions passed in.
                if (!TextUtils.isEmpty(person.person_id)) {
                    faces.add(person.person_id);
                }
            }
        }
        return faces;
    }

    /**
     * 从数据列表中移除
     *
     * @param selection 选中的下标
     */
    public void removeFaceItemsByIndexList(List<Integer> selection) {
        // 修改缓存,以便访问原始数据
        mCachedPersonList.clear();
        mCachedPersonList.addAll(mPersonList);

        // Counts drop by the selection size before anything is removed; for example, a total of 25
        // with 3 selected becomes 22, and that value is copied into the mCount slot for mType.
        mTotalCount = mTotalCount - selection.size();
        mAllTypeCount = mAllTypeCount - selection.size();
        if (mType.equals(GroupPresent.DATA_TYPE.VIP)) {
            mCount[0] = mTotalCount;
        } else if (mType.equals(GroupPresent.DATA_TYPE.BLACKLIST)) {
            mCount[1] = mTotalCount;
        } else if (mType.equals(GroupPresent.DATA_TYPE.WHITELIST)) {
            mCount[2] = mTotalCount;
        }
        // Positions are resolved to Person objects first, because removing one position at a time
        // would shift every later index.
        List<FaceOperationPresenter.Person> removedPerson = getFaceItemByIndexList(selection);
        mPersonList.removeAll(removedPerson);
    }

    /**
     * Clears both lists, the total and the per-type counts, but leaves mAllTypeCount and mType
     * unchanged.
     */
    public void reset() {
        mTotalCount = 0;
        mCachedPersonList.clear();
        mPersonList.clear();
        mCount[0] = 0;
        mCount[1] = 0;
        mCount[2] = 0;
    }

    public List<FaceOperationPresenter.Person> getPersonList() {
        return mPersonList;
    }
}

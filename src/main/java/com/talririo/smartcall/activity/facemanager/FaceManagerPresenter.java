/*
 * Drives the face-management screen by forwarding list, re-type, access-authorization and delete
 * requests to a FaceOperationPresenter and turning its asynchronous delegate callbacks into calls
 * on a FaceManagerView. The view is held through a WeakReference and read once per request, so
 * each callback acts on the view captured when that request started. Requests that work on list
 * positions first turn those positions into person ids through the shared FaceManagerProvider.
 * They then join the ids with commas and send them as one request. The static block reads
 * MyApp.getContext() when the class is first loaded and fills TITLE and PERSON_TYPE in matching
 * order.
 */
package com.talririo.smartcall.activity.facemanager;

import android.content.Context;
import android.util.Log;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.ai.FaceOperationPresenter;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.oss.entity.OssState;
import com.lordario.SLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FaceManagerPresenter {
    private final static String TAG = "FaceManagerPresenter";
    private WeakReference<FaceManagerView> mFaceManagerViewRef;
    private FaceManagerProvider managerProvider;
    private FaceOperationPresenter faceOperationPresenter;
    /**
     * Static, so each new presenter overwrites the value seen by every instance.
     */
    private static Context mContext;
    private static int mDebugCount = 0;
    /**
     * Names of the person types in PERSON_TYPE's order, filled from the app's strings when the
     * class is first used.
     */
    public static String[] TITLE = new String[3];
    /**
     * Server person-type codes, index-aligned with TITLE, so PERSON_TYPE[i] is the type shown
     * under TITLE[i].
     */
    public static int[] PERSON_TYPE = new int[3];
    /**
     * Sentinel -1, outside the three codes held in PERSON_TYPE.
     */
    public static int ALL_PERSON = -1;
    static {
        // 人员类型：1 vip、3 blacklist、4 whitelist
        PERSON_TYPE[0] = 1;
        PERSON_TYPE[1] = 3;
        PERSON_TYPE[2] = 4;
        // The application context is used because this block runs once at class load, before any
        // constructor has supplied a context.
        Context context = MyApp.getContext();
        TITLE[0] = context.getString(R.string.FACE_MANAGEMENT_VIPLIST);
        TITLE[1] = context.getString(R.string.FACE_MANAGEMENT_BlACKLIST);
        TITLE[2] = context.getString(R.string.FACE_MANAGEMENT_WHITELIST);
    }

    /**
     * Base delegate that gives no-op bodies to the list, permission and invalid-parameter
     * callbacks and passes timeout and error up to the parent class. Each request below overrides
     * only the callbacks it cares about.
     */
    private static class FaceListDelegateWrapper extends FaceOperationPresenter.AbstractFaceOperationDelegate implements FaceOperationPresenter.ListPersonDelegate {
        @Override
        public void onPersonListReady(FaceOperationPresenter.BodyHeader header) {

        }

        @Override
        public void onOperationTimeout() {
            super.onOperationTimeout();
        }

        @Override
        public void onFaceOperationPermissionDenied() {

        }

        @Override
        public void onFaceOperationInvalidParams() {

        }

        @Override
        public void onOperationError() {
            super.onOperationError();
        }
    }

    public static interface FaceManagerView {
        /**
         * 收到新的数据
         *
         * @see FaceOperationPresenter.ListPersonBody
         */
        void onReceiveFaceManagerList(FaceOperationPresenter.BodyHeader listPersonBody);

        /**
         * 首次加载数据，通常需要在ui中显示进度条会空数据页,并清空数据
         */
        void onFirstLoadFaceManagerList();

        /**
         * 加载人员数据超时
         */
        void onFaceManagerListTimeout();

        /**
         * 没有网络连接
         */
        void onBadNetwork();

        /**
         * 管理的人脸列表为空
         */
        void onEmptyFaceManagerList();

        /**
         * 删除人员成功
         *
         * @param selection 删除的选中的人脸
         */
        void onFaceDeleteSuccess(List<Integer> selection);

        /**
         * 删除人员失败
         */
        void onFaceDeleteFailed();

        /**
         * 操作成功
         */
        void onOperateSuccess(List<Integer> indexList);
    }

    public FaceOperationPresenter getFaceOperatePresenterInstance() {
        return faceOperationPresenter;
    }

    /**
     * Writes a static field of FaceOperationPresenter, so the chosen data type applies to every
     * FaceOperationPresenter, not just this presenter's instance.
     */
    public void setType(GroupPresent.DATA_TYPE type) {
        FaceOperationPresenter.mType = type.getValue();
    }

    /**
     * Only a weak reference to the view is kept, so the presenter does not keep the view alive;
     * the provider is held strongly because index-based operations read its current list.
     */
    public FaceManagerPresenter(FaceManagerView faceManagerView, FaceManagerProvider managerProvider, Context context) {
        mContext = context;
        this.managerProvider = managerProvider;
        mFaceManagerViewRef = new WeakReference<>(faceManagerView);
        OssState instance = OssState.getInstance();
        Log.e(TAG, "FaceManagerPresenter: " + instance);
        // Each presenter builds its own FaceOperationPresenter around the shared OssState
        // singleton.
        faceOperationPresenter = new FaceOperationPresenter(instance);
    }

    /** 通过摄像头拉取人员列表 */
    public void loadAccessFaceManagerList(int type, int personType, long from, String searchKey) {
        FaceManagerView faceManagerView = mFaceManagerViewRef.get();
        // Only the first page, at offset 0, triggers the view's first-load reset; later pages
        // append without it.
        if (from == 0) {
            faceManagerView.onFirstLoadFaceManagerList();
        }
        Log.e(TAG, "loadFaceManagerList from position:" + from);
        // The page size is fixed at 20 here, unlike loadFaceManagerList, which widens it for
        // searches.
        faceOperationPresenter.listCameraPerson(type, personType, from, 20, searchKey, new FaceListDelegateWrapper() {
            @Override
            public void onPersonListReady(FaceOperationPresenter.BodyHeader header) {
                super.onPersonListReady(header);
                Log.e(TAG, "onPersonListReady:" + header);
                // The cast assumes listCameraPerson delivers a ListCameraPersonBody; a null header
                // passes the cast and is treated as empty below.
                FaceOperationPresenter.ListCameraPersonBody listCameraPersonBody  = (FaceOperationPresenter.ListCameraPersonBody) header;
                if (listCameraPersonBody == null
                         || listCameraPersonBody.data.size() == 0
                ) {
                    faceManagerView.onEmptyFaceManagerList();
                } else {
                    faceManagerView.onReceiveFaceManagerList(header);
                }
            }

            @Override
            public void onOperationNoNetwork() {
                Log.e(TAG, "onOperationNoNetwork");
                faceManagerView.onBadNetwork();
            }

            @Override
            public void onOperationTimeout() {
                Log.e(TAG, "onOperationTimeout");
                faceManagerView.onFaceManagerListTimeout();
            }

            // Permission-denied, invalid-parameter and general errors are all shown to the view as
            // a timeout; only no-network has a callback of its own.
            @Override
            public void onFaceOperationPermissionDenied() {
                Log.e(TAG, "onFaceOperationPermissionDenied");
                faceManagerView.onFaceManagerListTimeout();
            }

            @Override
            public void onFaceOperationInvalidParams() {
                Log.e(TAG, "onFaceOperationInvalidParams");
                faceManagerView.onFaceManagerListTimeout();
            }

            @Override
            public void onOperationError() {
                Log.e(TAG, "onOperationError");
                faceManagerView.onFaceManagerListTimeout();
            }
        });
    }

    /**
     * 拉取人脸管理列表
     *
     * @param from                      从哪个位置开始拉取数据
     */
    public void loadFaceManagerList(int from, String keyword) {
        FaceManagerView faceManagerView = mFaceManagerViewRef.get();
        if (from == 0) {
            faceManagerView.onFirstLoadFaceManagerList();
        }

        Log.e(TAG, "loadFaceManagerList from position:" + from);

        // Worked case: keyword "" fetches 20 per page, while any other keyword, such as "li",
        // fetches up to 200. A null keyword also counts as a search, because "".equals(null) is
        // false.
        int count = 20;
        if (!"".equals(keyword)) {
            count = 200;
        }
        faceOperationPresenter.listPerson(from, count, keyword, new FaceListDelegateWrapper() {
            @Override
            public void onPersonListReady(FaceOperationPresenter.BodyHeader header) {
                super.onPersonListReady(header);
                Log.e(TAG, "onPersonListReady:" + header);
                FaceOperationPresenter.ListPersonBody listPersonBody = (FaceOperationPresenter.ListPersonBody) header;
                // Emptiness is decided by the body's count field or a missing data list, not by
                // the size of data, so a zero count hides any data that came with it.
                if (listPersonBody == null || listPersonBody.count == 0 || listPersonBody.data == null) {
                    faceManagerView.onEmptyFaceManagerList();
                } else {
                    faceManagerView.onReceiveFaceManagerList(header);
                }
            }

            @Override
            public void onOperationNoNetwork() {
                Log.e(TAG, "onOperationNoNetwork");
                faceManagerView.onBadNetwork();
            }

            @Override
            public void onOperationTimeout() {
                Log.e(TAG, "onOperationTimeout");
                faceManagerView.onFaceManagerListTimeout();
            }

            @Override
            public void onFaceOperationPermissionDenied() {
                Log.e(TAG, "onFaceOperationPermissionDenied");
                faceManagerView.onFaceManagerListTimeout();
            }

            @Override
            public void onFaceOperationInvalidParams() {
                Log.e(TAG, "onFaceOperationInvalidParams");
                faceManagerView.onFaceManagerListTimeout();
            }

            @Override
            public void onOperationError() {
                Log.e(TAG, "onOperationError");
                faceManagerView.onFaceManagerListTimeout();
            }
        });
    }

    /**
     * Moves one person to another type code (see PERSON_TYPE). Success reports onOperateSuccess
     * with a null index list, and every failure kind reports onFaceDeleteFailed.
     */
    public void changePersonType(String personId, int personType) {
        FaceManagerView faceManagerView = mFaceManagerViewRef.get();

        faceOperationPresenter.changePersonType(personId, personType, new FaceListDelegateWrapper() {
            @Override
            public void onFaceOperationSuccess() {
                faceManagerView.onOperateSuccess(null);
            }

            @Override
            public void onOperationTimeout() {
                faceManagerView.onFaceDeleteFailed();
            }

            @Override
            public void onOperationNoNetwork() {
                faceManagerView.onFaceDeleteFailed();

            }

            @Override
            public void onOperationError() {
                faceManagerView.onFaceDeleteFailed();

            }

            @Override
            public void onFaceOperationPermissionDenied() {
                // 权限不足
                faceManagerView.onFaceDeleteFailed();

            }

            @Override
            public void onFaceOperationInvalidParams() {
                faceManagerView.onFaceDeleteFailed();

            }
        });
    }

    /**
     * Sends the selected persons' ids with the target uuid and auth value as one request. On
     * success it hands the caller's original positions back through onOperateSuccess.
     */
    public void accessControlAuth(List<Integer> indexList, String uuid, int accessControlAuth) {
        Log.e(TAG, "auth managerd face");
        List<String> facesByIndexList = managerProvider.getFacesByIndexList(indexList);

        // If no position maps to a non-empty id, nothing is sent and the view gets no callback,
        // only a log line.
        if (facesByIndexList != null && facesByIndexList.size() > 0) {
            StringBuilder sb = new StringBuilder();

            // Worked join: ids [a, b, c] become "a,b,c", because the separator is skipped after
            // the last id.
            for (int i = 0; i < facesByIndexList.size(); i++) {
                sb.append(facesByIndexList.get(i));
                if (i < (facesByIndexList.size() - 1)) {
                    sb.append(",");
                }
            }
            FaceManagerView faceManagerView = mFaceManagerViewRef.get();
            String facesString = sb.toString();
            Log.e(TAG, "authManagerFace:" + facesString);
            faceOperationPresenter.accessControlAuth(facesString, uuid, accessControlAuth, new FaceListDelegateWrapper() {
                @Override
                public void onFaceOperationSuccess() {
                    faceManagerView.onOperateSuccess(indexList);
                }

                @Override
                public void onOperationTimeout() {
                    faceManagerView.onFaceDeleteFailed();
                }

                @Override
                public void onOperationNoNetwork() {
                    faceManagerView.onFaceDeleteFailed();

                }

                @Override
                public void onOperationError() {
                    faceManagerView.onFaceDeleteFailed();

                }

                @Override
                public void onFaceOperationPermissionDenied() {

                    faceManagerView.onFaceDeleteFailed();

                }

                @Override
                public void onFaceOperationInvalidParams() {
                    faceManagerView.onFaceDeleteFailed();

                }
            });
        } else {
            SLog.e("FaceManagerPresenter:faces is null or empty!!!");
            return;
        }
    }

    /**
     * Deletes one person by id without knowing a list position. Success therefore reports
     * onFaceDeleteSuccess with an empty index list.
     */
    public void deleteManagedFaceById(String personId) {
        FaceManagerView faceManagerView = mFaceManagerViewRef.get();
        Log.e(TAG, "deleteManagedFace:" + personId);
        List<Integer> indexList = new ArrayList<>();
        faceOperationPresenter.deletePerson(personId, false, new FaceListDelegateWrapper() {
            @Override
            public void onFaceOperationSuccess() {
                faceManagerView.onFaceDeleteSuccess(indexList);
            }

            @Override
            public void onOperationTimeout() {
                faceManagerView.onFaceDeleteFailed();
            }

            @Override
            public void onOperationNoNetwork() {
                faceManagerView.onFaceDeleteFailed();

            }

            @Override
            public void onOperationError() {
                faceManagerView.onFaceDeleteFailed();

            }

            @Override
            public void onFaceOperationPermissionDenied() {

                faceManagerView.onFaceDeleteFailed();

            }

            @Override
            public void onFaceOperationInvalidParams() {
                faceManagerView.onFaceDeleteFailed();

            }
        });
    }

    /**
     * Uses the same resolve-and-join path as accessControlAuth but calls deletePerson.
     * onFaceDeleteSuccess receives the caller's original positions, which can then go to
     * FaceManagerProvider.removeFaceItemsByIndexList.
     */
    public void deleteManagedFace(List<Integer> indexList) {
        Log.e(TAG, "delete managerd face");
        List<String> facesByIndexList = managerProvider.getFacesByIndexList(indexList);

        if (facesByIndexList != null && facesByIndexList.size() > 0) {

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < facesByIndexList.size(); i++) {
                sb.append(facesByIndexList.get(i));
                if (i < (facesByIndexList.size() - 1)) {
                    sb.append(",");
                }
            }
            FaceManagerView faceManagerView = mFaceManagerViewRef.get();
            String facesString = sb.toString();
            Log.e(TAG, "deleteManagedFace:" + facesString);
            // The joined string goes in the same argument that deleteManagedFaceById fills with a
            // single id, so one call covers the whole selection.
            faceOperationPresenter.deletePerson(facesString, false, new FaceListDelegateWrapper() {
                @Override
                public void onFaceOperationSuccess() {
                    faceManagerView.onFaceDeleteSuccess(indexList);
                }

                @Override
                public void onOperationTimeout() {
                    faceManagerView.onFaceDeleteFailed();
                }

                @Override
                public void onOperationNoNetwork() {
                    faceManagerView.onFaceDeleteFailed();

                }

                @Override
                public void onOperationError() {
                    faceManagerView.onFaceDeleteFailed();

                }

                @Override
                public void onFaceOperationPermissionDenied() {

                    faceManagerView.onFaceDeleteFailed();

                }

                @Override
                public void onFaceOperationInvalidParams() {
                    faceManagerView.onFaceDeleteFailed();

                }
            });
        } else {
            SLog.e("FaceManagerPresenter:faces is null or empty!!!");
            return;
        }


    }
}

/*
 * A dialog fragment offering three actions on one face visit record: open its details, delete it
 * after a confirmation, or close. newInstance packs the arguments into a Bundle, and onCreate
 * reads them back under the same keys, sets the camera id on the OssState and builds the presenter
 * from it. Confirming a delete calls presenter.deleteFace with this fragment as the delegate. Of
 * the delegate callbacks, only success reaches back to the host activity, through a weak
 * reference, so that it can refresh. The others only write to the log.
 */
package com.talririo.smartcall.activity.message;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.ai.FaceInformationActivity;
import com.talririo.smartcall.activity.ai.FaceOperationPresenter;
import com.talririo.smartcall.oss.entity.OssState;
import com.talririo.smartcall.utils.NotifyDialog;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class AiMenuPopFragment extends DialogFragment implements FaceOperationPresenter.FaceOperationDelegate {

    private static final String TAG = "AiMenuPopFragment";

    private String mCid = "";
    private String mOperationId = "";
    private String mImageUrl = "";
    private String mUsername = "";
    private OssState ossState;
    FaceOperationPresenter presenter;
    private int mOssType;
    /**
     * Set only when the host is an AiMessageDetailsActivity. Being weak, it lets the host be
     * collected while a delete request is still pending.
     */
    private WeakReference<AiMessageDetailsActivity> mActivityRef;
    /**
     * Subscription of the most recent delete request. It is replaced each time a delete is
     * confirmed.
     */
    private Disposable disposable;
    private boolean isStranger;
    private boolean mAttended;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
        setCancelable(true);

        Bundle bundle = getArguments();
        FragmentActivity activity = getActivity();
        if (activity instanceof AiMessageDetailsActivity) {
            mActivityRef = new WeakReference<>((AiMessageDetailsActivity) activity);
        }

        if (bundle != null) {
            mCid = bundle.getString("cid", "");
            mOperationId = bundle.getString("operation_id", "");
            isStranger = bundle.getBoolean("is_stranger");
            mImageUrl = bundle.getString("image_url", "");
            mOssType = bundle.getInt("oss_type");
            mUsername = bundle.getString("user_name", "");
            mAttended = bundle.getBoolean("attended");
            // The camera id is set on the OssState before the presenter is built with that state.
            ossState = OssState.getInstance();
            ossState.setCid(mCid);
            presenter = new FaceOperationPresenter(ossState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_menu_pop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.detail).setOnClickListener(v -> onDetailClicked());
        view.findViewById(R.id.delete).setOnClickListener(v -> onDeleteClicked());
        view.findViewById(R.id.cancel).setOnClickListener(v -> onCancelClicked());
    }

    void onDetailClicked() {
        Log.e(TAG, "onDetailClicked");
        dismiss();
        // Passes all seven values read from the Bundle on to the details screen.
        FaceInformationActivity.launch(getActivity(), mCid, mOperationId, isStranger, mImageUrl, mOssType, mUsername, mAttended);
    }

    void onDeleteClicked() {
        Log.e(TAG, "onDeleteClicked");
        // The delete runs only when the warning dialog's confirm listener fires. Any still-running
        // earlier delete is disposed first, so at most one request reports back to this fragment.
        showDeleteWarming(() -> {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = presenter.deleteFace(mOperationId, isStranger, this);
        });
        // The menu closes at once, while the warning dialog stays up on its own until it is
        // answered.
        dismiss();
    }

    private void showDeleteWarming(Runnable task) {
        NotifyDialog dialog = new NotifyDialog(getContext());
        // The dialog cannot be cancelled, so the user must press one of its two buttons. The
        // message fills the username into the string resource.
        dialog.setCancelable(false);
        dialog.setButtonText(R.string.CANCEL, R.string.DELETE);
        String msg = getString(R.string.DELETE_VISIT_RECORD_POP, mUsername);
        dialog.show(msg, null, v -> {
            // The dialog is dismissed before the task runs.
            dialog.dismiss();
            task.run();
        });
    }

    void onCancelClicked() {
        dismiss();
    }

    /**
     * @param strangerOrFAce true 为陌生人，false 为熟人
     */
    public static AiMenuPopFragment newInstance(String cid, String operationId, boolean strangerOrFAce, String imageUrl, int type, String username, boolean attended) {
        AiMenuPopFragment fragment = new AiMenuPopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid", cid);
        bundle.putString("operation_id", operationId);
        bundle.putBoolean("is_stranger", strangerOrFAce);
        bundle.putString("image_url", imageUrl);
        bundle.putInt("oss_type", type);
        bundle.putString("user_name", username);
        bundle.putBoolean("attended", attended);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The loading and failure callbacks only write to the log and show the user nothing.
     */
    @Override
    public void onLoading() {
        Log.e(TAG, "onLoading");
    }

    @Override
    public void onDismissLoading() {
        Log.e(TAG, "onDismissLoading");
    }

    @Override
    public void onOperationTimeout() {
        Log.e(TAG, "onOperationTimeout");
    }

    @Override
    public void onOperationError() {
        Log.e(TAG, "onOperationError");
    }

    @Override
    public void onOperationNoNetwork() {
        Log.e(TAG, "onOperationNoNetwork");
    }

    @Override
    public void onFaceOperationSuccess() {
        Log.e(TAG, "onFaceOperationSuccess");
        // Refreshes the detail screen after a successful delete, provided the host activity is
        // still alive.
        AiMessageDetailsActivity activity = mActivityRef.get();
        if (activity != null) {
            activity.refreshDueToDelete();
        }
    }

    @Override
    public void onFaceOperationPermissionDenied() {
        Log.e(TAG, "onFaceOperationPermissionDenied");
    }

    @Override
    public void onFaceOperationInvalidParams() {
        Log.e(TAG, "onFaceOperationInvalidParams");
    }
}

/*
 * Lets the user rename a stored face entry, identified by a person id, and sends the new name
 * through FaceOperationPresenter. The arguments carry the cid, person id and current name;
 * onCreate reads them and builds the presenter, and initView prefills the old name. The Finish
 * button starts a rename request whose outcome comes back through the delegate callbacks
 * implemented here. On success the hosting activity, if it implements OnNameChangedCallback, gets
 * the old and new names, and the fragment pops itself. Only one request is held in disposable at a
 * time; a new tap or destroying the view cancels it.
 */
package com.talririo.smartcall.activity.ai;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.oss.entity.OssState;
import com.talririo.smartcall.utils.MyImageLoader;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.ViewUtils;
import com.talririo.smartcall.widget.EditDelText;
import com.lordario.SLog;

import io.reactivex.disposables.Disposable;

public class EditFaceNameFragment extends Fragment implements FaceOperationPresenter.FaceOperationDelegate {

    public static final String ARGUMENT_OPERATION_ID = "operation_id";
    public static final String ARGUMENT_FACE_NAME = "face_name";
    TextView titleView;
    TextView rightButton;
    EditDelText editDelText;
    ImageView mTitleBackground;
    private String personId;
    private String personName;
    /**
     * Stays empty when the fragment has no arguments; a bundle without a cid entry sets it to null
     * instead.
     */
    private String cid = "";
    private FaceOperationPresenter presenter;
    private ProgressDialogUtil progressDialogUtil;
    private Disposable disposable;
    /**
     * Set only when the hosting context implements the interface, and cleared in onDetach so no
     * reference to a detached activity is kept.
     */
    private OnNameChangedCallback nameCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnNameChangedCallback) {
            nameCallback = (OnNameChangedCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        nameCallback = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataFromArgument();
    }

    private void initDataFromArgument() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            cid = arguments.getString("cid");
            personId = arguments.getString(ARGUMENT_OPERATION_ID);
            personName = arguments.getString(ARGUMENT_FACE_NAME);
        }
        // The cid is set on the OssState before the presenter is built with it, so requests use
        // this fragment's cid.
        OssState ossState = OssState.getInstance();
        ossState.setCid(cid);
        presenter = new FaceOperationPresenter(ossState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_face, container, false);
        titleView = view.findViewById(R.id.titleview);
        rightButton = view.findViewById(R.id.right_btn);
        editDelText = view.findViewById(R.id.nickname);
        mTitleBackground = view.findViewById(R.id.title_background);
        view.findViewById(R.id.ico_back).setOnClickListener(v -> {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.right_btn).setOnClickListener(v -> {
            // Cancel any rename still in flight so that only the latest tap can report back.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            // The text is trimmed, so input made only of spaces counts as empty and is rejected
            // with a toast.
            String disposableName = editDelText.getText().toString().trim();
            if (TextUtils.isEmpty(disposableName)) {
                ToastUtil.showFailToast(getContext(), getString(R.string.LOCATION_NAME_ERROR));
                return;
            }
            ViewUtils.hideImm(editDelText);
            // The fragment passes itself as the delegate, so the presenter's results come back
            // through the on... methods below.
            disposable = presenter.renamePerson(personId, disposableName, this);
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a pending rename from calling back into views that are being torn
        // down.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    private void initView() {
        progressDialogUtil = new ProgressDialogUtil(getActivity());
        titleView.setText(R.string.NAME);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.FINISHED);

        // Names are capped at 20 characters while the user types.
        editDelText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        if (!TextUtils.isEmpty(personName)) {
            editDelText.setText(personName);
        }
        MyImageLoader.loadTitlebarImage(getContext(), mTitleBackground);
    }

    @Override
    public void onLoading() {
        // The dialog is created in initView, so these loading callbacks depend on the view having
        // been set up first.
        progressDialogUtil.showDialog("");
    }

    @Override
    public void onDismissLoading() {
        progressDialogUtil.dismissDialog();
    }

    @Override
    public void onOperationNoNetwork() {
        SLog.d("onOperationNoNetwork");
        ToastUtil.showFailToast(getContext(), getString(R.string.OFFLINE_ERR_1));
    }

    @Override
    public void onFaceOperationSuccess() {
        SLog.d("onFaceOperationSuccess");
        if (nameCallback != null) {
            // The old name is the one passed in the arguments; the new one is read again from the
            // text field and trimmed.
            nameCallback.onNameChanged(personName, editDelText.getText().toString().trim());
        }
        ToastUtil.showSuccessToast(getContext(), getString(R.string.PWD_OK_2));
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onOperationTimeout() {
        SLog.d("onOperationTimeout");
        ToastUtil.showFailToast(getContext(), getString(R.string.Request_TimeOut));
    }

    @Override
    public void onOperationError() {
        SLog.d("onOperationError");
        ToastUtil.showFailToast(getContext(), getString(R.string.SETTINGS_FAILED));
    }

    @Override
    public void onFaceOperationPermissionDenied() {
        SLog.d("onFaceOperationPermissionDenied");
        ToastUtil.showFailToast(getContext(), getString(R.string.SETTINGS_FAILED));
    }

    @Override
    public void onFaceOperationInvalidParams() {
        SLog.d("onFaceOperationInvalidParams");
        ToastUtil.showFailToast(getContext(), getString(R.string.SETTINGS_FAILED));
    }

    /**
     * The cid is stored under the literal key "cid", while the other two values use the public
     * constants.
     */
    public static EditFaceNameFragment newInstance(String cid, String name, String personId) {
        EditFaceNameFragment fragment = new EditFaceNameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid", cid);
        bundle.putString(ARGUMENT_FACE_NAME, name);
        bundle.putString(ARGUMENT_OPERATION_ID, personId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The hosting context implements this to learn about a successful rename; see onAttach.
     */
    public interface OnNameChangedCallback {
        void onNameChanged(String oldName, String newName);
    }
}

/*
 * Shows a name-editing screen whose text field starts with the name from the fragment arguments
 * and accepts at most 20 characters. On the finish button it rejects blank input, hides the
 * keyboard, and posts the entered text as an `UpdateEvent` on the default EventBus. It keeps the
 * host as an `OnNameChangedCallback` while attached, but the finish path reports through EventBus
 * rather than through that callback. The back icon pops the fragment back stack.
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

import androidx.fragment.app.Fragment;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.UpdateEvent;
import com.talririo.smartcall.utils.MyImageLoader;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.ViewUtils;
import com.talririo.smartcall.widget.EditDelText;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class NewEditFaceNameFragment extends Fragment {
    public static final String ARGUMENT_FACE_NAME = "face_name";
    TextView titleView;
    TextView rightButton;
    EditDelText editDelText;
    ImageView mTitleBackground;
    private ProgressDialogUtil progressDialogUtil;
    private String personId;
    private String cid = "";
    private String personName;
    /**
     * Non-null only while attached to a host that implements the interface.
     */
    private OnNameChangedCallback nameCallback;
    private Disposable disposable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback leaves `nameCallback` null rather than
        // failing with a cast error.
        if (context instanceof OnNameChangedCallback) {
            nameCallback = (OnNameChangedCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to a host it has left.
        nameCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataFromArgument();
    }

    private void initDataFromArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            personName = bundle.getString(ARGUMENT_FACE_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_face, container, false);
        titleView = view.findViewById(R.id.titleview);
        rightButton = view.findViewById(R.id.right_btn);
        editDelText = view.findViewById(R.id.nickname);
        mTitleBackground = view.findViewById(R.id.title_background);
        view.findViewById(R.id.ico_back).setOnClickListener(click -> {
            // `getFragmentManager` is null when the fragment is not attached, so the back press is
            // then ignored.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.right_btn).setOnClickListener(click -> {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            // Whitespace-only input is rejected: "  " trims to "" and shows the name-error toast.
            if (TextUtils.isEmpty(editDelText.getText().toString()
                    .trim())) {
                ToastUtil.showFailToast(getContext(), getString(R.string.LOCATION_NAME_ERROR));
                return;
            }
            ViewUtils.hideImm(editDelText);
            // Posts the text as typed; it is not trimmed, so surrounding spaces are sent.
            EventBus.getDefault().post(new UpdateEvent(editDelText.getText().toString()));
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        progressDialogUtil = new ProgressDialogUtil(getActivity());
        titleView.setText(R.string.NAME);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.FINISHED);
        // Caps input at 20 characters.
        editDelText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        if (!TextUtils.isEmpty(personName)){
            editDelText.setText(personName);
        }
        MyImageLoader.loadTitlebarImage(getContext(), mTitleBackground);
    }

    /**
     * Only the name goes into the arguments; `personId` and `cid` are not set by this factory.
     */
    public static NewEditFaceNameFragment newInstance(String personName) {
        NewEditFaceNameFragment fragment = new NewEditFaceNameFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_FACE_NAME, personName);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Implemented by hosts that want to learn of a rename, receiving the person id and the new
     * name.
     */
    public interface OnNameChangedCallback {
        void onNameChanged(String personId, String newName);
    }
}

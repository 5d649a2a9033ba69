/*
 * Shows one face record (picture, name and attention flag) and lets the user rename it, delete it,
 * toggle attention on it, open the full-size picture, or register a stranger's face. `launch`
 * writes the record into Intent extras, and `initDataFromIntent` reads them back; `onCreate` must
 * call it before `initView`, which uses those fields. Delete and attention requests go through
 * `FaceOperationPresenter`, which answers through the delegate callbacks. Each success is written
 * as an extra onto this activity's own intent and returned with `setResult`, so one result intent
 * can collect several outcomes. Every RxJava subscription goes into `mLifecycleDisposables`, which
 * `onDestroy` disposes.
 */
package com.talririo.smartcall.activity.ai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.facemanager.FaceManagerPresenter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.dialog.ItemSelectDialog;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.oss.entity.OssState;
import com.talririo.smartcall.utils.ActivityUtils;
import com.talririo.smartcall.utils.BitmapUtil;
import com.talririo.smartcall.utils.MapDisposable;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.CircleImageView;
import com.talririo.smartcall.widget.ConfigItemLayout;
import com.lordario.SLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;

/**
 * Implements `FaceOperationDelegate` for delete results, `OnNameChangedCallback` for the rename
 * fragment, and `OnCheckedChangeListener` for the attention switch.
 */
public class FaceInformationActivity extends BaseActivity implements FaceOperationPresenter.FaceOperationDelegate,
        EditFaceNameFragment.OnNameChangedCallback,
        CompoundButton.OnCheckedChangeListener {

    /**
     * These keys have the same values as the string literals used by `launch` and
     * `initDataFromIntent`, which do not reference the constants, so a change must be made in both
     * places.
     */
    public static final String ARGUMENT_ATTENDED = "attended";
    public static final String ARGUMENT_IS_STRANGER = "is_stranger";
    public static final String ARGUMENT_IMAGE_URL = "image_url";
    public static final String ARGUMENT_OSS_TYPE = "oss_type";
    public static final String ARGUMENT_OPERATION_ID = "operation_id";
    public static final String ARGUMENT_USER_NAME = "user_name";
    private static final String TAG = "com.talririo.smartcall.activity.ai.FaceInformationActivity";
    CircleImageView userPicture;
    TextView userAlias;
    ConfigItemLayout userName;
    ConfigItemLayout mUserAttention;
    TextView delete;
    TextView mRememberPerson;
    ImageView mAttentionStar;
    TextView mUserAttentionTips;
    /**
     * Last attention state the server confirmed; only the attention success callback changes it,
     * and `refreshViewState` resets the switch to this value.
     */
    private boolean attended;
    private String operationId;
    /**
     * Selects the stranger layout in `refreshViewState` and is passed along to `deletePerson`.
     */
    private boolean isStranger = false;
    private String imageUrl;
    /**
     * Set to -1 when the intent carries no `oss_type` extra.
     */
    private int ossType;
    private OssState ossState;
    FaceOperationPresenter presenter;
    private String cid;
    private ProgressDialogUtil progressDialogUtil;
    private String passedUserName;
    private FaceDetectorHelper mFaceDetectorHelper;
    /**
     * The delete request in flight; a new confirmation disposes it before starting another.
     */
    private Disposable disposable;
    /**
     * Holds subscriptions keyed by operation name ("rememberPerson", "attentionUser").
     */
    private MapDisposable mMapDisposable = new MapDisposable();
    /**
     * Receives every subscription this activity makes, so all are disposed together in
     * `onDestroy`.
     */
    private final CompositeDisposable mLifecycleDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_information);
        userPicture = findViewById(R.id.user_picture);
        userAlias = findViewById(R.id.user_alias);
        userName = findViewById(R.id.user_name);
        mUserAttention = findViewById(R.id.user_attention);
        delete = findViewById(R.id.delete);
        mRememberPerson = findViewById(R.id.remember_person);
        mAttentionStar = findViewById(R.id.attention_star);
        mUserAttentionTips = findViewById(R.id.user_attention_tips);

        findViewById(R.id.delete).setOnClickListener(v -> {
            deleteFace();
        });

        findViewById(R.id.user_name).setOnClickListener(v -> {
            editUserName();
        });

        findViewById(R.id.user_picture).setOnClickListener(v -> {
            showBigPicture();
        });

        findViewById(R.id.remember_person).setOnClickListener(v -> {
            rememberPerson();
        });

        progressDialogUtil = new ProgressDialogUtil(this);
        // Must run before `initView`, which reads `imageUrl`, `ossType`, `attended` and
        // `passedUserName`.
        initDataFromIntent();
        initView();
    }

    /**
     * Runs face detection on whatever drawable is currently displayed, which can be the
     * placeholder if loading failed. A true result opens the person-type selector; a false result
     * or an error shows the same failure toast.
     */
    private void rememberPerson() {
        Log.e(TAG, "rememberPerson: ");
        Bitmap bitmap = BitmapUtil.drawableToBitmap(userPicture.getDrawable());
        Disposable disposable1 = mFaceDetectorHelper.detectorPersonOnPositive(bitmap)
                .subscribe((result) -> {
                    if (result) {
                        ItemSelectDialog itemSelectDialog = initSeletor();
                        itemSelectDialog.show(getSupportFragmentManager(), "pickitem");
                    } else {
                        ToastUtil.showFailToast(FaceInformationActivity.this,
                                getString(R.string.unregistered_remember_failed));
                    }
                }, (throwable) -> {
                    throwable.printStackTrace();
                    SLog.e(throwable.getMessage());
                    ToastUtil.showFailToast(FaceInformationActivity.this,
                            getString(R.string.unregistered_remember_failed));
                });
        // Also added to the lifecycle set, so the detection is disposed if the activity is
        // destroyed first.
        mMapDisposable.addDisposable("rememberPerson", disposable1);
        mLifecycleDisposables.add(disposable1);

    }

    private void initView() {
        setTitle(R.string.MESSAGES_FACE_INFO);
        mUserAttention.setOnCheckedChangeListener(this);
        mUserAttention.setSwitchState(attended, false);
        mUserAttentionTips.setText(getString(R.string.TOP_ATTENTION_DESCRIPTION, passedUserName));
        GlideUrl glideUrl;
        try {
            // Builds a signed URL from the OSS type and path; a thrown exception is treated like a
            // null result and leads to the placeholder.
            glideUrl = OssHelper.applySinger(ossType, imageUrl);
        } catch (Exception e) {
            SLog.e(e.getMessage());
            e.printStackTrace();
            glideUrl = null;
        }
        if (glideUrl == null) {
            userPicture.setImageResource(R.drawable.avatar_placeholder);
        } else {
            // Falls back to the placeholder if loading fails, and caches both the source and the
            // transformed image on disk.
            Glide.with(this)
                    .load(glideUrl).error(R.drawable.avatar_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(userPicture);
        }
        refreshViewState();
    }

    /**
     * Derives every visibility and text from `isStranger` and `attended`. For a stranger, the
     * alias shows the stranger label, the name row, attention switch and tips are hidden, and the
     * remember button is shown. Attention failure callbacks call this to snap the switch back to
     * the confirmed state.
     */
    private void refreshViewState() {
        userName.setVisibility(isStranger ? View.GONE : View.VISIBLE);
        userAlias.setText(isStranger ? getString(R.string.MESSAGES_STRANGER) : passedUserName);
        userName.setValueText(passedUserName);
        mAttentionStar.setVisibility(attended ? View.VISIBLE : View.GONE);
        mUserAttention.setSwitchState(attended, false);
        mRememberPerson.setVisibility(isStranger ? View.VISIBLE : View.GONE);
        mUserAttention.setVisibility(isStranger ? View.GONE : View.VISIBLE);
        mUserAttentionTips.setVisibility(isStranger ? View.GONE : View.VISIBLE);
    }

    private void initDataFromIntent() {
        Intent intent = getIntent();
        cid = intent.getStringExtra("cid");
        operationId = intent.getStringExtra("operation_id");
        isStranger = intent.getBooleanExtra("is_stranger", false);
        imageUrl = intent.getStringExtra("image_url");
        ossType = intent.getIntExtra("oss_type", -1);
        attended = intent.getBooleanExtra("attended", false);
        passedUserName = intent.getStringExtra("user_name");
        // `OssState` is a shared singleton; setting the cid here affects every other holder of
        // that instance, and the presenter is built on it.
        ossState = OssState.getInstance();
        ossState.setCid(cid);
        presenter = new FaceOperationPresenter(ossState);
        mFaceDetectorHelper = new FaceDetectorHelper();
    }

    public static void launch(Activity activity,
                              String cid,
                              String operationId,
                              boolean strangers,
                              String imageUrl,
                              int ossType,
                              String userName) {
        // Convenience overload that opens the screen with attention off.
        launch(activity, cid, operationId, strangers, imageUrl, ossType, userName, false);
    }

    public static void launch(Activity activity,
                              String cid,
                              String operationId,
                              boolean strangers,
                              String imageUrl,
                              int ossType,
                              String userName,
                              boolean attended) {
        Intent intent = new Intent(activity, FaceInformationActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("is_stranger", strangers);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("oss_type", ossType);
        intent.putExtra("user_name", userName);
        intent.putExtra("attended", attended);
        // Request code 1234; the caller receives the result intent carrying `DELETE_SUCCESS`,
        // `RENAME_SUCCESS` or the `ATTEND_PERSON_*` extras.
        activity.startActivityForResult(intent, 1234);
    }

    private void editUserName() {
        Log.e(TAG, "editUserName: ");
        // Takes the current name from the displayed row, so a rename made earlier on this screen
        // is what gets edited.
        EditFaceNameFragment editFaceNameFragment =
                EditFaceNameFragment.newInstance(cid, userName.value.getText().toString(), operationId);
        ActivityUtils.addFragmentSlideInFromRight(getSupportFragmentManager(), editFaceNameFragment, android.R.id.content);
    }

    private void showBigPicture() {
        Log.e(TAG, "showBigPicture: ");
        // Returns when the path is empty or has only one character; for "/" the substring is ""
        // and nothing opens. The `isEmpty` check runs first, so `substring(1)` never sees a null
        // or empty string.
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(imageUrl.substring(1))) return;
        BigPictureFragment bigPictureFragment = BigPictureFragment.newInstance(imageUrl, ossType);
        ActivityUtils.addFragmentSlideInFromRight(getSupportFragmentManager(),
                bigPictureFragment,
                android.R.id.content);
    }

    private void deleteFace() {
        Log.e(TAG, "deleteFace: ");
        // Runs only after confirmation. It disposes any unfinished delete, then starts a new one
        // with this activity as the delegate.
        showDeleteWarming(() -> {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = presenter.deletePerson(operationId, isStranger, this);
            if (disposable != null) {
                mLifecycleDisposables.add(disposable);
            }
        });
    }

    private void showDeleteWarming(Runnable runnable) {
        NotifyDialog notifyDialog = new NotifyDialog(this);
        // Not cancelable, so only the two buttons close it. The confirm click dismisses it before
        // running the action.
        notifyDialog.setCancelable(false);
        notifyDialog.setButtonText(R.string.CANCEL, R.string.DELETE);
        String message = isStranger ? getString(R.string.MESSAGES_DELETE_POP)
                : getString(R.string.DELETE_REGISTER_FACE, passedUserName);
        notifyDialog.show(message, null, v -> {
            notifyDialog.dismiss();
            runnable.run();
        });
    }

    /**
     * Seeds the list from `FaceManagerPresenter.TITLE` with index 1 preselected. The confirmed
     * index is later used directly into `PERSON_TYPE`, so both arrays must stay aligned.
     */
    private ItemSelectDialog initSeletor() {
        ItemSelectDialog itemSelectDialog = new ItemSelectDialog();
        itemSelectDialog.updateItem(FaceManagerPresenter.TITLE);
        itemSelectDialog.updateIndex(1);
        itemSelectDialog.setOnDialogListener(new ItemSelectDialog.OnDialogListener() {
            @Override
            public void onCancle() {
                itemSelectDialog.dismiss();
            }

            @Override
            public void onConfirm(int current) {
                itemSelectDialog.dismiss();
                // As in initView, a signing exception is caught; registration is then refused.
                GlideUrl glideUrl;
                try {
                    glideUrl = OssHelper.applySinger(ossType, imageUrl);
                } catch (Exception e) {
                    SLog.e(e.getMessage());
                    ToastUtil.showFailToast(FaceInformationActivity.this,
                            getString(R.string.unregistered_remember_failed));
                    return;
                }
                // Downloads the signed image to a local file through Glide's cache, then passes
                // that file path and the chosen person type to `RegisterFaceActivity` under
                // request code 12345.
                Glide.with(FaceInformationActivity.this).load(glideUrl).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        Intent intent = new Intent(FaceInformationActivity.this, RegisterFaceActivity.class);
                        intent.putExtra("cid", cid);
                        intent.putExtra("PICTURE_PATH", resource.getAbsolutePath());
                        intent.putExtra("ACQUAINTANCE", true);
                        intent.putExtra("REGISTER_TYPE", FaceManagerPresenter.PERSON_TYPE[current]);
                        startActivityForResult(intent, 12345);
                    }
                });
            }
        });
        return itemSelectDialog;
    }

    @Override
    public void onLoading() {
        progressDialogUtil.showDialog("");
    }

    @Override
    public void onDismissLoading() {
        progressDialogUtil.dismissDialog();
    }

    @Override
    public void onOperationNoNetwork() {
        ToastUtil.showToast(this, getString(R.string.OFFLINE_ERR_1));
    }

    @Override
    public void onFaceOperationSuccess() {
        ToastUtil.showToast(this, getString(R.string.DELETED_SUC));
        getIntent().putExtra("DELETE_SUCCESS", true);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onOperationTimeout() {
        ToastUtil.showToast(this, getString(R.string.Request_TimeOut));
    }

    @Override
    public void onOperationError() {
        ToastUtil.showToast(this, getString(R.string.Cloud_Delete_fail));
    }

    @Override
    public void onFaceOperationPermissionDenied() {
        SLog.e("Delete Face Failed PermissionDenied,"
                + "cid:" + cid
                + ",operation id:" + operationId
                + ",path:" + imageUrl
                + ",isStranger:" + isStranger);
        ToastUtil.showToast(this, getString(R.string.Cloud_Delete_fail));
    }

    @Override
    public void onFaceOperationInvalidParams() {
        SLog.e("Delete Face Failed InvalidParams," +
                "cid:" + cid +
                ",operation id:" + operationId +
                ",path:" + imageUrl +
                ",isStranger:" + isStranger);
        ToastUtil.showToast(this, getString(R.string.Cloud_Delete_fail));
    }

    @Override
    public void onNameChanged(String none, String newName) {
        passedUserName = newName;
        userName.setValueText(newName);
        userAlias.setText(newName);
        getIntent().putExtra("RENAME_SUCCESS", newName);
        setResult(Activity.RESULT_OK, getIntent());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Disposable disposable1 = presenter.attentionUser(operationId,
                isChecked,
                new FaceOperationPresenter.AbstractFaceOperationDelegate() {
                    @Override
                    public void onLoading() {
                        FaceInformationActivity.this.onLoading();
                    }

                    @Override
                    public void onDismissLoading() {
                        FaceInformationActivity.this.onDismissLoading();
                    }

                    @Override
                    public void onOperationTimeout() {
                        refreshViewState();
                        FaceInformationActivity.this.onOperationTimeout();
                    }

                    @Override
                    public void onOperationError() {
                        refreshViewState();
                        ToastUtil.showFailToast(FaceInformationActivity.this, getString(R.string.SETTINGS_FAILED));
                    }

                    @Override
                    public void onOperationNoNetwork() {
                        refreshViewState();
                        FaceInformationActivity.this.onOperationNoNetwork();
                    }

                    @Override
                    public void onFaceOperationSuccess() {
                        ToastUtil.showSuccessToast(FaceInformationActivity.this, getString(R.string.PWD_OK_2));
                        // Committed before the extras are written, so `ATTEND_PERSON_RESULT`
                        // carries the new state.
                        FaceInformationActivity.this.attended = isChecked;
                        FaceInformationActivity.this.getIntent().putExtra("ATTEND_PERSON_SUCCESS", true);
                        FaceInformationActivity.this.getIntent().putExtra("ATTEND_PERSON_RESULT", attended);
                        setResult(Activity.RESULT_OK, getIntent());
                        refreshViewState();
                    }

                    @Override
                    public void onFaceOperationPermissionDenied() {
                        refreshViewState();
                        FaceInformationActivity.this.onFaceOperationPermissionDenied();
                    }

                    @Override
                    public void onFaceOperationInvalidParams() {
                        refreshViewState();
                        FaceInformationActivity.this.onFaceOperationInvalidParams();
                    }
                });
        mMapDisposable.addDisposable("attentionUser", disposable1);
        mLifecycleDisposables.add(disposable1);
    }

    @Override
    protected void onDestroy() {
        // Disposes all pending detection, delete and attention subscriptions so none of their
        // callbacks reach this activity after it is destroyed.
        mLifecycleDisposables.dispose();
        super.onDestroy();
    }

    @Override
    protected boolean shouldFinish() {
        return false;
    }
}

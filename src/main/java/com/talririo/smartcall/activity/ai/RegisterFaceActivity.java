/*
 * Registers a face for one or more devices by pairing a photo with a typed name and handing both
 * to a FaceOperationPresenter, which reports back through the RegisterFaceOperationDelegate
 * callbacks implemented below. Intent extras set the mode: a single device id or a list of ids, an
 * optional preset picture path, a person type, and an acquaintance flag that locks the photo and,
 * on success, opens the AI message details screen instead of the success fragment. picPath is the
 * shared state: it is set from the intent or the crop screen result, drawn by updateState and
 * cleared by restoreDefaultLayout. The running registration is held in disposable, so a repeated
 * save or onDestroy cancels it.
 */
package com.talririo.smartcall.activity.ai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.main.SelectPicCropActivity;
import com.talririo.smartcall.activity.main.SetCoverActivity;
import com.talririo.smartcall.activity.message.AiMessageDetailsActivity;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.oss.entity.OssState;
import com.talririo.smartcall.utils.ActivityUtils;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.StringUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.Utils;
import com.talririo.smartcall.utils.ViewUtils;
import com.talririo.smartcall.widget.CircleImageView;
import com.lordario.SLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RegisterFaceActivity extends BaseActivity implements FaceOperationPresenter.RegisterFaceOperationDelegate {

    /**
     * Request code for the crop screen, matched in onActivityResult.
     */
    public static final int TO_SELECT_PHOTO = 4;

    CircleImageView faceFigurePic;

    ImageView selectPicIcon;

    EditText nameInputEt;

    ImageView clearIcon;
    TextView mPhotoBannerTip;
    TextView mPositiveFacePicture;

    private static final String TAG = RegisterFaceActivity.class.getName();
    /**
     * Path of the photo to register; null or empty blocks saving and shows the placeholder image.
     */
    private String picPath;
    /**
     * Target device id, or in multi_register mode a comma-joined list of ids, passed to the
     * presenter.
     */
    private String cid;
    private String registerType;
    /**
     * Person type from the REGISTER_TYPE extra; -100 marks the extra as absent, and then the
     * presenter's type is left as it is.
     */
    private int person_type;
    private FaceOperationPresenter presenter;
    private ProgressDialogUtil progressDialogUtil;
    private OssState ossState;
    private Boolean isRestore = false;
    /**
     * When true, a back press returns REGISTER_SUCCESS to the caller.
     */
    private boolean hasRegisterSuc = false;
    /**
     * Acquaintance mode: the picture comes from the intent and cannot be replaced by the user.
     */
    private boolean acquaintance;
    private CompositeDisposable compositeDisposable;
    /**
     * Handle of the latest registration request, kept so it can be cancelled.
     */
    private Disposable disposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_facefigure);
        registerType = getIntent().getStringExtra("type");
        // The multi_register list is joined with commas, and the trailing comma is cut off at its
        // last index, so ["a","b"] gives "a,b," and then "a,b".
        if ("multi_register".equals(registerType)) {
            List<String> listName = getIntent().getStringArrayListExtra("cid");
            if (listName.size() == 0) return;
            StringBuilder stringBuilder = new StringBuilder();
            for (String name : listName) {
                stringBuilder.append(name).append(",");
            }
            cid = stringBuilder.toString().substring(0, stringBuilder.lastIndexOf(","));
        } else {
            cid = getIntent().getStringExtra("cid");//设备id
        }
        faceFigurePic = findViewById(R.id.img_photo);
        selectPicIcon = findViewById(R.id.img_select_photo);
        nameInputEt = findViewById(R.id.edit_text);
        clearIcon = findViewById(R.id.clear);
        mPhotoBannerTip = findViewById(R.id.photo_banner_tip);
        mPositiveFacePicture = findViewById(R.id.pic_positive_face);
        // Tapping the photo opens the crop screen for a 340 by 340 crop, except in acquaintance
        // mode, where the photo is fixed; the chosen path comes back in onActivityResult.
        findViewById(R.id.img_photo).setOnClickListener(v -> {
            Utils.deBounceClick(faceFigurePic);
            Log.d("REG", "onViewClicked");
            if (!acquaintance) {
                Intent intent = new Intent(RegisterFaceActivity.this, SelectPicCropActivity.class);
                intent.putExtra("CROP_WIDTH", 340);
                intent.putExtra("CROP_HEIGHT", 340);
                startActivityForResult(intent, TO_SELECT_PHOTO);
            }
        });
        findViewById(R.id.clear).setOnClickListener(view -> {
            Log.d("REG", "onClearClicked");
            nameInputEt.getText().clear();
        });
        // initIntentDate must run before initView, because initView reads acquaintance and
        // picPath.
        initIntentDate();
        initView();
    }

    /**
     * Single-device launch; the caller gets its result under request code 12345, with
     * REGISTER_SUCCESS set when registration succeeded.
     */
    public static void launch(Activity activity, String cid, String type) {
        Intent intent = new Intent(activity, RegisterFaceActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 12345);
    }

    /**
     * Multi-device launch; onCreate joins the list only when type is multi_register.
     */
    public static void launch(Activity activity, ArrayList<String> cids, String type) {
        Intent intent = new Intent(activity, RegisterFaceActivity.class);
        intent.putStringArrayListExtra("cid", cids);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 12345);
    }

    /**
     * Acquaintance launch with a preset picture; no type extra is sent, so registerType stays
     * null.
     */
    public static void launch(Activity context, String cid, String picPath, boolean acquaintance) {
        Intent intent = new Intent(context, RegisterFaceActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("PICTURE_PATH", picPath);
        intent.putExtra("ACQUAINTANCE", acquaintance);
        context.startActivityForResult(intent, 12345);
    }

    /**
     * Reads the remaining extras and builds the presenter around the shared OssState instance.
     * ossState gets the raw cid string extra rather than the joined cid field, and
     * ossState.getCid() is read back on acquaintance success.
     */
    private void initIntentDate() {
        compositeDisposable = new CompositeDisposable();
        String intentCid = getIntent().getStringExtra("cid");
        picPath = getIntent().getStringExtra("PICTURE_PATH");
        person_type = getIntent().getIntExtra("REGISTER_TYPE", -100);
        acquaintance = getIntent().getBooleanExtra("ACQUAINTANCE", false);
        ossState = OssState.getInstance();
        ossState.setCid(intentCid);
        presenter = new FaceOperationPresenter(ossState);
    }

    private void initView() {
        progressDialogUtil = new ProgressDialogUtil(this);
        setTitle(acquaintance ? R.string.unregistered_remember_set_name : R.string.MESSAGES_REGISTER_FACE);
        // The title bar's save button starts registration.
        setRightBtn(R.string.SAVE, this::registerNewFace);
        nameInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the name field holds text.
                clearIcon.setVisibility(TextUtils.isEmpty(editable.toString()) ? View.GONE : View.VISIBLE);
            }
        });
        if (acquaintance) {
            selectPicIcon.setVisibility(View.GONE);
            mPhotoBannerTip.setVisibility(View.GONE);
            mPositiveFacePicture.setVisibility(View.GONE);
        }
        // Draws the intent-supplied picture, or the placeholder when there is none.
        updateState();
    }

    /**
     * Checks the photo first and then the name, and shows a toast for the first one missing.
     * Before it starts a new request it cancels any earlier one, so only one registration is
     * outstanding at a time.
     */
    private void registerNewFace(View view) {
        if (TextUtils.isEmpty(picPath)) {
            // there is no pic need set
            ToastUtil.showFailToast(this, getString(R.string.REGISTER_FACE_TIPS));
            return;
        }
        // The name is trimmed, so a name of only spaces counts as empty.
        String name = nameInputEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            //show tooltip or toast
            ToastUtil.showFailToast(this, getString(R.string.LOCATION_NAME_ERROR));
            return;
        }

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(picPath)) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            ViewUtils.hideImm(nameInputEt);
            if (person_type != -100) {
                presenter.setType(person_type);
            }
            // The presenter reports loading, errors and success through the delegate methods of
            // this class.
            disposable = presenter.performRegisterFaceAction(name, picPath, cid, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending request stops its results from reaching the destroyed activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    /**
     * With a picture, it first fixes the EXIF orientation in place, then loads the image with the
     * disk and memory caches off, because the file at that same path may just have been rewritten
     * by rotation or a new crop. Without a picture it shows the placeholder and hides the select
     * icon.
     */
    private void updateState() {
        if (!TextUtils.isEmpty(picPath)) {
            rotatePictureIfNeeded(picPath);
            Glide.with(this)
                    .asBitmap()
                    .load(picPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(faceFigurePic);
            selectPicIcon.setVisibility(acquaintance ? View.GONE : View.VISIBLE);
            // Closes any crop screen still left on the stack once a picture is in hand.
            AppManager.getAppManager().finishActivity(SelectPicCropActivity.class);
        } else {
            Glide.with(this).asBitmap().load(R.drawable.register_face).into(faceFigurePic);
            selectPicIcon.setVisibility(View.GONE);
        }
    }


    /**
     * 按 EXIF 方向信息旋转图片
     *
     * @param originPath 图片路径，方向错误时会被旋转后覆盖
     */
    private void rotatePictureIfNeeded(String originPath) {
        // EXIF orientation values 6, 3 and 8 map to 90, 180 and 270 degrees; any other value,
        // including normal orientation, leaves the file untouched.
        int rotateDegree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(originPath);
            String tag = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            // When the orientation tag is missing, parseInt gets null and throws
            // NumberFormatException, which is caught below, so the picture is used as is.
            int tagInt = Integer.parseInt(tag);
            switch (tagInt) {
                case 6:
                    rotateDegree = 90;
                    break;
                case 3:
                    rotateDegree = 180;
                    break;
                case 8:
                    rotateDegree = 270;
                    break;
                default:
                    break;
            }
            Log.e(TAG, "exif angle:" + rotateDegree);
            if (rotateDegree != 0) {
                rotateImage(originPath, rotateDegree);
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file, rotates it through the Matrix passed to createBitmap, and writes it back
     * as a quality-100 JPEG over the same path. Bitmap.compress writes no EXIF data, so a later
     * rotatePictureIfNeeded on that path finds no tag and does not rotate the file a second time.
     */
    private void rotateImage(String filePath, int angle) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source bitmap is freed once the rotated copy exists, and before the write, to limit
        // memory held at once.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (!resizedBitmap.isRecycled()) {
                resizedBitmap.recycle();
            }
        } catch (Exception e) {
            SLog.e("rotate image error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When no result data comes back, the current picture is kept.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case TO_SELECT_PHOTO:
                try {
                    // The crop screen returns the path under the SetCoverActivity.PIC_POSITION
                    // key.
                    picPath = data.getStringExtra(SetCoverActivity.PIC_POSITION);
                    updateState();
                } catch (Exception e) {
                    SLog.e(e.toString());
                }
                break;
        }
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
        SLog.e("onOperationNoNetwork: ");
        ToastUtil.showFailToast(this, getString(R.string.OFFLINE_ERR_1));
    }

    @Override
    public void onRegisterErrorNoFaceError() {
        SLog.e("onRegisterErrorNoFaceError: ");
        ToastUtil.showFailToast(this, getString(R.string.REGFACE_NOFACE));
    }

    @Override
    public void onRegisterErrorFaceSmallError() {
        SLog.e("onRegisterErrorFaceSmallError: ");
        ToastUtil.showFailToast(this, getString(R.string.REGFACE_FACESMALL));
    }

    @Override
    public void onRegisterErrorMultiFaceError() {
        SLog.e("onRegisterErrorMultiFaceError: ");
        ToastUtil.showFailToast(this, getString(R.string.REGFACE_MULTIFACE));
    }

    @Override
    public void onRegisterErrorNoFeaturesInFaceError() {
        SLog.e("onRegisterErrorNoFeaturesInFaceError: ");
        ToastUtil.showFailToast(this, getString(R.string.REGISTRATION_FAILED));
    }

    @Override
    public void onRegisterErrorRegUserError() {
        SLog.e("onRegisterErrorRegUserError: ");
        ToastUtil.showFailToast(this, getString(R.string.REGISTRATION_FAILED));
    }

    @Override
    public void onRegisterErrorNotPositiveFaceError() {
        SLog.e("onRegisterErrorNotPositiveFaceError: ");
        ToastUtil.showFailToast(this, getString(R.string.REGFACE_NOFACE));
    }

    /**
     * In acquaintance mode it shows a success toast, then after 700 ms opens AI message details
     * for ossState's cid with reInit set and finishes. Otherwise it marks the result OK and slides
     * in the success fragment, whose callback resets the form for another registration.
     */
    @Override
    public void onFaceOperationSuccess() {
        SLog.e("onFaceOperationSuccess: ");
        if (acquaintance) {
            ToastUtil.showSuccessToast(this, getString(R.string.REGISTRATION_SECCESS));
            mTitleView.postDelayed(() -> {
                String userId = ossState.getCid();
                MsgCidData cidData = DevicePropsManager.getInstance().getCidDataByCid(userId);
                if (cidData != null) {
                    // The alias falls back to the cid when it is empty or null.
                    startActivity(new Intent(this, AiMessageDetailsActivity.class).putExtra("cid", cidData.cid).putExtra("alias", StringUtils.isEmptyOrNull(cidData.alias) ? cidData.cid : cidData.alias).putExtra("reInit", true).putExtra("os", String.valueOf(cidData.os)));
                } else {
                    startActivity(new Intent(this, AiMessageDetailsActivity.class).putExtra("cid", userId).putExtra("reInit", true));
                }
                finish();
            }, 700);
        } else {
            // The result is set at once, so the caller sees success even if the user leaves from
            // the success fragment.
            setResult(Activity.RESULT_OK, getIntent().putExtra("REGISTER_SUCCESS", true));
            RegisterFaceSuccessFragment fragment = RegisterFaceSuccessFragment.newInstance(cid, registerType);
            fragment.setCallback(RegisterFaceActivity.this::restoreDefaultLayout);
            ActivityUtils.addFragmentSlideInFromRight(getSupportFragmentManager(), fragment, android.R.id.content);
        }
    }

    /**
     * Clearing picPath makes updateState show the placeholder, and emptying the name hides the
     * clear icon through the text watcher.
     */
    private void restoreDefaultLayout() {
        picPath = null;
        nameInputEt.getText().clear();
        updateState();
    }

    @Override
    public void onOperationTimeout() {
        Log.e(TAG, "onOperationTimeout: ");
        ToastUtil.showFailToast(this, getString(R.string.REGISTRATION_FAILED));
    }

    @Override
    public void onOperationError() {
        ToastUtil.showFailToast(this, getString(R.string.REGISTRATION_FAILED));
    }

    @Override
    public void onFaceOperationPermissionDenied() {
        ToastUtil.showFailToast(this, getString(R.string.REGISTRATION_FAILED));
    }

    @Override
    public void onFaceOperationInvalidParams() {
        ToastUtil.showFailToast(this, getString(R.string.REGISTRATION_FAILED));
    }

    /**
     * Marks a registration as done, so that onBackPressed reports it.
     */
    public void setHasRegisterSuc() {
        this.hasRegisterSuc = true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (hasRegisterSuc)
            setResult(Activity.RESULT_OK, getIntent().putExtra("REGISTER_SUCCESS", true));
        finish();
    }
}

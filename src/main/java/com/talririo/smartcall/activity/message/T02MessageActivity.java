/*
 * Shows a device's alarm messages in tabs, one fragment per message category, and lets the user
 * delete selected messages or clear a whole category. The cid, alias and os extras come from the
 * launching intent, and os decides which category tabs are visible. Each tab fragment gets a
 * bundle with a category type and a message id. queryListByType turns a type into DPManager
 * queries, and the replies come back through onDpCallback, which unpacks them and hands the rows
 * to the matching fragment field. Delete mode, select-all and both delete paths act on current,
 * the fragment now shown.
 */
package com.talririo.smartcall.activity.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.activity.ai.FaceOperationPresenter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.oss.entity.OssState;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.lordario.SLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers as a DPManager.DPCallback so query replies for this device's messages arrive in
 * onDpCallback. The fields hold the tab views, one lazily created fragment per tab, and the
 * delete-mode state.
 */
public class T02MessageActivity extends BaseActivity implements DPManager.DPCallback {

    private final static String TAG = T02MessageActivity.class.getSimpleName();

    /**
     * Tab buttons. Each controlTitle call makes mAllRb visible, plus the button for the category
     * code it is given.
     */
    RadioButton mAllRb;
    RadioButton mFaceRb;
    RadioButton mOutlineRb;
    RadioButton mCarRb;
    RadioButton mCryRb;
    RadioButton mMoveRb;
    RadioButton mAnimalRb;
    RadioButton mCellphoneRb;
    RadioButton mHelmetRb;
    RadioButton mDecibelRb;
    RadioGroup mTabRg;
    FrameLayout mContainer;

    /**
     * The select-all toggle and the confirm-delete button live inside deleteLayout, which is
     * visible only while deleteMode is true.
     */
    Button mDelAllView;
    Button mDelMsg;
    LinearLayout deleteLayout;

    /**
     * A new dialog is built on each delMsg call; it is kept in a field so the dialog's own button
     * listeners can dismiss it.
     */
    private Dialog mDelDialog;

    /**
     * Fetched before super.onCreate, so restoreFragment and changeFragment work against the same
     * manager.
     */
    private FragmentManager supportFragmentManager;
    /**
     * The fragment now shown, set only by changeFragment. Delete mode, select-all, both delete
     * paths and the empty view for single-id replies all act on it. It is null until the first
     * changeFragment in onCreate, so updateDeleteLayout and selectAllClick need that call to have
     * run.
     */
    private TFragment current;
    /**
     * One fragment per tab, created on first selection with that tab's bundle and reused after
     * that. onDpCallback routes reply rows to these fields by message id; bikeFragment is set only
     * by restoreFragment.
     */
    private TFragment allFragment;
    private TFragment moveFragment;
    private TFragment carFragment;
    private TFragment outLineFragment;
    private TFragment bikeFragment;
    private TFragment cryFragment;
    private TFragment animalFragment;
    private TFragment cellphoneFragment;
    private TFragment helmetFragment;
    private TFragment decibelFragment;

    /**
     * Only updateDeleteLayout flips deleteMode. isDeleteAll is flipped by selectAllClick and reset
     * to false when delete mode ends; delMsg reads it to choose between clearing the whole
     * category and deleting only the selected rows.
     */
    private boolean deleteMode = false;
    private boolean isDeleteAll = false;

    /**
     * Intent extras; they are copied into every tab bundle and into the face-screen intent.
     */
    private String cid;
    private String alias;
    private String os;
    private String mType;//消息过来的时候的type。

    /**
     * Sends the delete requests. initView builds it around the shared OssState instance after
     * setting that instance's cid.
     */
    private FaceOperationPresenter presenter;

    private ProgressDialogUtil progressDialogUtil;

    /**
     * Message ids for the all tab's multi-id query. The constructor puts in 222, controlTitle
     * appends ids per category, and queryListByType with type 0 clears and refills the list before
     * each query.
     */
    private ArrayList<Integer> allDpids = new ArrayList<>();

    /**
     * Seeds allDpids before initView parses any category codes.
     */
    public T02MessageActivity() {
        allDpids.add(222);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportFragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so fragments the framework restored are already in the
        // manager and can be found by tag.
        restoreFragment(savedInstanceState);
        setContentView(R.layout.activity_t02_message);
        mAllRb = (RadioButton) findViewById(R.id.all_rb);
        mTabRg = (RadioGroup) findViewById(R.id.tab_rg);
        mContainer = (FrameLayout) findViewById(com.qmuiteam.qmui.R.id.container);
        mFaceRb = (RadioButton) findViewById(R.id.face_rb);
        mOutlineRb = (RadioButton) findViewById(R.id.outline_rb);
        mCarRb = (RadioButton) findViewById(R.id.car_rb);
        mCryRb = (RadioButton) findViewById(R.id.cry_rb);
        mMoveRb = (RadioButton) findViewById(R.id.move_rb);
        mAnimalRb = (RadioButton) findViewById(R.id.animal_rb);
        mCellphoneRb = (RadioButton) findViewById(R.id.cellphone_rb);
        mHelmetRb = (RadioButton) findViewById(R.id.helmet_rb);
        mDecibelRb = (RadioButton) findViewById(R.id.decibel_rb);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        mDelAllView = (Button) findViewById(R.id.del_all_msg);
        mDelMsg = (Button) findViewById(R.id.delete);
        // Both buttons act on current and on isDeleteAll.
        findViewById(R.id.del_all_msg).setOnClickListener(this::selectAllClick);
        findViewById(R.id.delete).setOnClickListener(this::delMsg);

        // initIntent must run first, because initView reads alias, cid and os, and getParams
        // copies them into the bundles.
        initIntent();
        initView();
        // After a restore, allFragment already points at the saved instance, so no second one is
        // made; changeFragment then finds the tag and shows that instance.
        if (allFragment == null) {
            allFragment = new T02Fragment();
            allFragment.setArguments(getParams(0, -1));
        }
        changeFragment("all", allFragment);

        // Registered after the first fragment is shown, since an empty single-id reply is applied
        // to current.
        DPManager.get().addDpCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checking the button for the shown tab fires the group's listener only if that button
        // was unchecked, for example after the face tab was tapped. The listener then shows the
        // same fragment again. Only these five tags are mapped; for any other tag the group is
        // left as it is.
        if (current != null) {
            // getTag returns the tag that changeFragment used when it added the fragment, so it
            // names the shown tab.
            switch (current.getTag()) {
                case "all":
                    mAllRb.setChecked(true);
                    break;
                case "move":
                    mMoveRb.setChecked(true);
                    break;
                case "car":
                    mCarRb.setChecked(true);
                    break;
                case "outline":
                    mOutlineRb.setChecked(true);
                    break;
                case "cry":
                    mCryRb.setChecked(true);
                    break;
            }
        }
    }

    /**
     * getStringExtra returns null for a missing extra. os must be a decimal integer string,
     * because initView passes it to Integer.valueOf, which throws NumberFormatException otherwise.
     */
    private void initIntent() {
        cid = getIntent().getStringExtra("cid");
        alias = getIntent().getStringExtra("alias");
        os = getIntent().getStringExtra("os");
        mType = getIntent().getStringExtra("type");
    }

    /**
     * Points the tab fields back at fragments the framework restored from saved state, using the
     * same tags that changeFragment uses.
     */
    private void restoreFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            TFragment fragment;
            // Every saved tab fragment is looked up by its tag, so the tab fields point to the
            // restored instances. Tabs that were never opened stay null and are created on click.
            if ((fragment = ((TFragment) supportFragmentManager.findFragmentByTag("all"))) != null) {
                allFragment = fragment;
            }

            if ((fragment = (T02Fragment) supportFragmentManager.findFragmentByTag("outline")) != null) {
                outLineFragment = fragment;
            }

            if ((fragment = (T02Fragment) supportFragmentManager.findFragmentByTag("car")) != null) {
                carFragment = fragment;
            }

            if ((fragment = (T02Fragment) supportFragmentManager.findFragmentByTag("bike")) != null) {
                bikeFragment = fragment;
            }

            if ((fragment = (T02Fragment) supportFragmentManager.findFragmentByTag("move")) != null) {
                moveFragment = fragment;
            }

            if ((fragment = (T02Fragment) supportFragmentManager.findFragmentByTag("animal")) != null) {
                animalFragment = fragment;
            }

            if ((fragment = (T02Fragment) supportFragmentManager.findFragmentByTag("cellphone")) != null) {
                cellphoneFragment = fragment;
            }

            if ((fragment = (T02Fragment) supportFragmentManager.findFragmentByTag("helmet")) != null) {
                helmetFragment = fragment;
            }

            if ((fragment = (T02Fragment) supportFragmentManager.findFragmentByTag("cry")) != null) {
                cryFragment = fragment;
            }

            if ((fragment = (T02Fragment) supportFragmentManager.findFragmentByTag("decibel")) != null) {
                decibelFragment = fragment;
            }
        }
    }

    //切换编辑模式
    private void updateDeleteLayout() {
        // Toggles delete mode for the current tab. Leaving it clears isDeleteAll and disables the
        // delete button, so the next entry starts with nothing selected. The right button label,
        // the fragment's mode and the select-all styling then follow the new state. The delete
        // success callbacks call this while delete mode is on, so there the toggle ends it.
        deleteMode = !deleteMode;
        deleteLayout.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        if (!deleteMode) {
            isDeleteAll = deleteMode;
            onDeleteEnable(isDeleteAll);
        }
        setRightBtn(deleteMode ? R.string.CANCEL : R.string.DELETE);
        current.setDeleteMode(deleteMode);
        // On leaving delete mode isDeleteAll is false here, so the select-all button takes its
        // unselected style.
        onSelectAll(isDeleteAll);
    }

    private void initView() {

        setTitle(alias);

        // The presenter is built on the shared OssState singleton after its cid is set to this
        // device.
        OssState instance = OssState.getInstance();
        instance.setCid(cid);
        presenter = new FaceOperationPresenter(instance);
        progressDialogUtil = new ProgressDialogUtil(this);

        // The right button is the only entry into delete mode, and each click toggles it.
        setRightBtn(R.string.DELETE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                updateDeleteLayout();
            }
        });
        // The message type is a list of category codes joined by the character the split uses. For
        // example "2、5" splits into "2" and "5", which show the outline and move tabs. An empty
        // result leaves every tab as the layout set it.
        String messageType = DeviceParamUtil.getMessageType(Integer.valueOf(os));
        if (!TextUtils.isEmpty(messageType)) {
            String[] split = messageType.split("、");
            for (String s : split) {
                controlTitle(s);
            }
        }

        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Leaving delete mode through the right button before the switch runs
                // updateDeleteLayout while current is still the old tab. That fragment's selection
                // mode is turned off there and not carried into the new tab.
                if (deleteMode) {
                    mRightView.performClick();// 退出编辑模式
                }
                // Each case builds its fragment once, with a type and message id that match
                // queryListByType and onDpCallback. For example, car gets type 3 and id 545,
                // queryListByType(3, pts) queries 545, and onDpCallback sends id 545 rows to
                // carFragment.
                switch (i) {
                    // The all tab gets type 0 and message id -1, and clearAllMsgClick treats -1 as
                    // the all tab.
                    case R.id.all_rb:
                        if (allFragment == null) {
                            allFragment = new T01Fragment();
                            allFragment.setArguments(getParams(0, -1));
                        }
                        changeFragment("all", allFragment);
                        break;
                    case R.id.car_rb:
                        if (carFragment == null) {
                            carFragment = new T02Fragment();
                            carFragment.setArguments(getParams(3, 545));
                        }
                        changeFragment("car", carFragment);
                        break;
                    case R.id.move_rb:
                        if (moveFragment == null) {
                            moveFragment = new T02Fragment();
                            moveFragment.setArguments(getParams(5, 505));
                        }
                        changeFragment("move", moveFragment);
                        break;
                    case R.id.outline_rb:
                        if (outLineFragment == null) {
                            outLineFragment = new T02Fragment();
                            outLineFragment.setArguments(getParams(2, 558));
                        }
                        changeFragment("outline", outLineFragment);
                        break;
                    case R.id.cry_rb:
                        if (cryFragment == null) {
                            cryFragment = new T02Fragment();
                            cryFragment.setArguments(getParams(6, 556));
                        }
                        changeFragment("cry", cryFragment);
                        break;
                    case R.id.animal_rb:
                        if (animalFragment == null) {
                            animalFragment = new T02Fragment();
                            animalFragment.setArguments(getParams(9, 565));
                        }
                        changeFragment("animal", animalFragment);
                        break;
                    case R.id.cellphone_rb:
                        if (cellphoneFragment == null) {
                            cellphoneFragment = new T02Fragment();
                            cellphoneFragment.setArguments(getParams(11, 563));
                        }
                        changeFragment("cellphone", cellphoneFragment);
                        break;
                    case R.id.helmet_rb:
                        if (helmetFragment == null) {
                            helmetFragment = new T02Fragment();
                            helmetFragment.setArguments(getParams(10, 564));
                        }
                        changeFragment("helmet", helmetFragment);
                        break;
                    // Face opens a separate screen instead of a fragment, so current does not
                    // change and the face button stays checked until onResume re-checks the shown
                    // tab.
                    case R.id.face_rb: //跳到face
                        startActivity(new Intent(T02MessageActivity.this, AiMessageDetailsActivity.class)
                                .putExtra("cid", cid).putExtra("alias", alias).putExtra("os", os));
                        break;
                    case R.id.decibel_rb:
                        if (decibelFragment == null) {
                            decibelFragment = new T02Fragment();
                            decibelFragment.setArguments(getParams(12, 566));
                        }
                        changeFragment("decibel", decibelFragment);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Handles one category code from the device's message type: it shows that code's tab and adds
     * its message ids to allDpids. Codes 3 and 4 both show the car tab. Code 2 adds both 558 and
     * 544, the two ids the outline tab reads. An unknown code only makes the all tab visible.
     */
    private void controlTitle(String s) {
        mAllRb.setVisibility(View.VISIBLE);
        switch (s) {
            case "1":
                mFaceRb.setVisibility(View.VISIBLE);
                allDpids.add(526);
                break;
            case "2":
                mOutlineRb.setVisibility(View.VISIBLE);
                allDpids.add(558);
                allDpids.add(544);
                break;
            case "3":
            case "4":
                mCarRb.setVisibility(View.VISIBLE);
                allDpids.add(545);
                break;
            case "5":
                mMoveRb.setVisibility(View.VISIBLE);
                allDpids.add(505);
                break;
            case "6":
                mCryRb.setVisibility(View.VISIBLE);
                allDpids.add(556);
                break;
            case "9":
                mAnimalRb.setVisibility(View.VISIBLE);
                allDpids.add(565);
                break;
            case "10":
                mHelmetRb.setVisibility(View.VISIBLE);
                allDpids.add(564);
                break;
            case "11":
                mCellphoneRb.setVisibility(View.VISIBLE);
                allDpids.add(563);
                break;
            case "12":
                mDecibelRb.setVisibility(View.VISIBLE);
                allDpids.add(566);
                break;
        }
    }


    // 全部删除
    public void selectAllClick(View view) {
        // Styles the button for the state being switched to, then flips isDeleteAll and tells
        // current to select or clear all rows. For example, starting from false, the button turns
        // white with the selector background and selectAll(true) is called.
        if (isDeleteAll) {
            mDelAllView.setTextColor(getResources().getColor(R.color.del_all_message_unenable));
            mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_unenable);
        } else {
            mDelAllView.setTextColor(getResources().getColor(R.color.white));
            mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_selector);
        }
        isDeleteAll = !isDeleteAll;
        current.selectAll(isDeleteAll);
    }

    /**
     * Asks for confirmation in a new dialog. Tapping cancel or outside the dialog only closes it;
     * the delete button closes it and then picks a path by isDeleteAll.
     */
    public void delMsg(View view) {
        mDelDialog = new Dialog(this, R.style.func_dialog);
        View inflate = View.inflate(this, R.layout.dialog_deldevice, null);

        ((TextView) inflate.findViewById(R.id.btn_cancel)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDelDialog.dismiss();
                    }
                });
        Button delDev = (Button) inflate.findViewById(R.id.del);
        delDev.setText(R.string.DELETE);
        // The dialog is dismissed before the presenter is called, so it is gone before the loading
        // dialog appears.
        delDev.setOnClickListener(v -> {
            mDelDialog.dismiss();
            if (isDeleteAll) {
                clearAllMsgClick();
            } else {
                deleteSelectMsg();
            }
        });

        mDelDialog.setContentView(inflate);
        mDelDialog.setCanceledOnTouchOutside(true);
        mDelDialog.show();
    }

    /**
     * Does nothing while mDelMsg is still null, that is, before onCreate binds it.
     */
    public void onDeleteEnable(boolean enable) {
        if (mDelMsg != null) {
            mDelMsg.setEnabled(enable);
        }
    }

    /**
     * Applies the same two styles as selectAllClick, but from the given state, and changes neither
     * isDeleteAll nor the fragment's selection.
     */
    public void onSelectAll(boolean isSelectAll) {
        if (!isSelectAll) {
            mDelAllView.setTextColor(getResources().getColor(R.color.del_all_message_unenable));
            mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_unenable);
        } else {
            mDelAllView.setTextColor(getResources().getColor(R.color.white));
            mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_selector);
        }
    }

    /**
     * Deletes the rows that current reports as selected. On success, current is reloaded only when
     * updateDelete returns true, and then delete mode ends. On failure, timeout or error only a
     * toast is shown, and delete mode stays on.
     */
    private void deleteSelectMsg() {
        List<MessageMapper.DPPair> selectMsg = current.getSelectMsg();
        presenter.deleteMessage(selectMsg, cid, new FaceOperationPresenter.FaceFigureResult() {
            @Override
            public void onLoading() {
                // The presenter drives the loading dialog through onLoading and onDismissLoading;
                // this method does not show or hide it itself.
                progressDialogUtil.showDialog("");
            }

            @Override
            public void onDismissLoading() {
                progressDialogUtil.dismissDialog();
            }

            @Override
            public void onMsgDeleted() {
                // 更新UI
                if (current.updateDelete()) {
                    current.loadData();
                }
                updateDeleteLayout();
            }

            @Override
            public void onDeleteMsgFailed() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.Cloud_Delete_fail));
            }

            @Override
            public void onOperationTimeout() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.Request_TimeOut));
            }

            @Override
            public void onOperationError() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.WIFI_ERR_INFO));
            }
        });
    }

    /**
     * Clears a whole category by sending each of its message ids paired with -1L. The category
     * comes from current's msgId, which getParams put in its bundle.
     */
    private void clearAllMsgClick() {
        List<MessageMapper.DPPair> dpPairs = new ArrayList<>();
        int msgId = current.getMsgId();
        // A msgId of -1 is the "all" tab, from getParams(0, -1). Clearing it sends one DPPair per
        // message id that the "all" tab shows (queryListByType type 0), each with -1L.
        if (msgId == -1) {
            dpPairs.add(new MessageMapper.DPPair(401, -1L));
            dpPairs.add(new MessageMapper.DPPair(222, -1L));
            dpPairs.add(new MessageMapper.DPPair(219, -1L));
            dpPairs.add(new MessageMapper.DPPair(603, -1L));
            dpPairs.add(new MessageMapper.DPPair(505, -1L));
            dpPairs.add(new MessageMapper.DPPair(545, -1L));
            dpPairs.add(new MessageMapper.DPPair(546, -1L));
            dpPairs.add(new MessageMapper.DPPair(544, -1L));
            dpPairs.add(new MessageMapper.DPPair(558, -1L));
            dpPairs.add(new MessageMapper.DPPair(526, -1L));
            dpPairs.add(new MessageMapper.DPPair(204, -1L));
            dpPairs.add(new MessageMapper.DPPair(556, -1L));
            dpPairs.add(new MessageMapper.DPPair(563, -1L));
            dpPairs.add(new MessageMapper.DPPair(564, -1L));
            dpPairs.add(new MessageMapper.DPPair(565, -1L));
            dpPairs.add(new MessageMapper.DPPair(566, -1L));
        } else {
            // The outline tab reads two ids, so clearing it sends both: msgId 558 gives the pairs
            // (544, -1L) and (558, -1L). Any other tab sends only its own id; for example, car
            // sends (545, -1L).
            if (msgId == 558) dpPairs.add(new MessageMapper.DPPair(544, -1L));
            dpPairs.add(new MessageMapper.DPPair(msgId, -1L));
        }

        presenter.deleteMessage(dpPairs, cid, new FaceOperationPresenter.FaceFigureResult() {
            @Override
            public void onLoading() {
                progressDialogUtil.showDialog("");
            }

            @Override
            public void onDismissLoading() {
                progressDialogUtil.dismissDialog();
            }

            @Override
            public void onMsgDeleted() {
                // Delete mode ends first, and then the fragment drops its rows directly instead of
                // reloading.
                updateDeleteLayout();
                current.clearAllMsg();// 直接移除
            }

            @Override
            public void onDeleteMsgFailed() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.Cloud_Delete_fail));
            }

            @Override
            public void onOperationTimeout() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.Request_TimeOut));
            }

            @Override
            public void onOperationError() {
                ToastUtil.showToast(T02MessageActivity.this, getString(R.string.WIFI_ERR_INFO));
            }
        });

    }

    // 切换的时候隐藏和显示
    private void changeFragment(String tag, TFragment to) {
        // Shows the fragment under the given tag and hides the previous one in one transaction. If
        // the manager already holds a fragment with that tag, that instance is shown and becomes
        // current, even when it differs from the one passed in. Otherwise the passed fragment is
        // added under the tag. Selecting the tab that is already shown hides and then shows the
        // same fragment, which leaves it visible.
        TFragment from;
        from = (TFragment) supportFragmentManager.findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (from == null) {
            fragmentTransaction.add(com.qmuiteam.qmui.R.id.container, to, tag);
            from = to;
        }
        if (current != null) {
            fragmentTransaction.hide(current);
        }
        fragmentTransaction.show(from);
        // commitAllowingStateLoss does not throw when the activity's state was already saved, but
        // such a transaction can be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
        current = from;
    }

    // 各种fragment传递的参数
    private Bundle getParams(int type, int dpType) {
        // Each tab bundle carries the category type for queryListByType, the device extras, and
        // the message id under msgId.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("cid", cid);
        bundle.putString("alias", alias);
        bundle.putString("os", os);
        bundle.putInt("msgId", dpType);
        return bundle;
    }

    // 根据分类类型拉取对应 ID 的消息
    public void queryListByType(final int type, long pts) {
        // Maps a category type to DPManager queries starting at pts, with 10 passed to each
        // single-id request. Type 0 asks for all ids in one call, and its reply is handled as
        // 20209. Other types query one id per call, and those replies are handled as 20201. Type 2
        // sends two queries, one for 544 and one for 558. Any type not listed, such as 1 or 7,
        // queries 505.
        int offset = 10;
        if (type == 0) {
            // The list is cleared and refilled with a fixed set of 14 ids, so the ids the
            // constructor and controlTitle put in are replaced.
            allDpids.clear();
            allDpids.add(401);
            allDpids.add(505);
            allDpids.add(545);
            allDpids.add(544);
            allDpids.add(558);
            allDpids.add(222);
            allDpids.add(526);
            allDpids.add(219);
            allDpids.add(603);
            allDpids.add(556);
            allDpids.add(563);
            allDpids.add(564);
            allDpids.add(565);
            allDpids.add(566);
            DPManager.get().queryMultDPList(cid, allDpids, pts);
            return;
        } else if (type == 2) {
            ArrayList<Integer> msgIds = new ArrayList<>();
            msgIds.add(544);
            msgIds.add(558);
            DPManager.get().querySingleDP(cid, 544L, pts, offset);
            DPManager.get().querySingleDP(cid, 558L, pts, offset);
            return;
        }
        if (type == 3) {
            DPManager.get().querySingleDP(cid, 545, pts, offset);
            return;
        }
        if (type == 5) {
            DPManager.get().querySingleDP(cid, 505, pts, offset);
            return;
        }
        if (type == 6) {
            DPManager.get().querySingleDP(cid, 556, pts, offset);
            return;
        }
        if (type == 11) {
            DPManager.get().querySingleDP(cid, 563, pts, offset);
            return;
        }
        if (type == 10) {
            DPManager.get().querySingleDP(cid, 564, pts, offset);
            return;
        }
        if (type == 9) {
            DPManager.get().querySingleDP(cid, 565, pts, offset);
            return;
        }
        if (type == 12) {
            DPManager.get().querySingleDP(cid, 566, pts, offset);
            return;
        }
        // 其它类型按移动侦测消息拉取
        DPManager.get().querySingleDP(cid, 505, pts, offset);
    }


    /**
     * Unregisters so DPManager no longer calls back into this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPManager.get().removeDpCallback(this);
    }

    /**
     * Routes DPManager replies by header id. 20201 carries a single-id list and 20209 the multi-id
     * list for the all tab; any other id is only logged.
     */
    @Override
    public void onDpCallback(DP.MHeader header) {
        SLog.e("消息ID ： " + header.mId);
        if (header.mId == 20201) {
            try {
                DP.QueryDPRsp queryDPRsp = MsgPackUtils.unpack(header.source, DP.QueryDPRsp.class);
                ArrayList<MessageMapper.DPHeader> list = new ArrayList<>();
                // Only a reply with exactly one map entry is handled. An empty map, or one holding
                // several ids, is dropped without touching any fragment.
                if (queryDPRsp.map.size() == 1) {
                    Integer id = queryDPRsp.map.keySet().iterator().next();
                    DP.MapArray array = queryDPRsp.map.values().iterator().next();
                    for (DP.DPValue dpValue : array) {
                        // Each row keeps the id from the map key together with the value's version
                        // and payload.
                        list.add(new MessageMapper.DPHeader(id, dpValue.version, dpValue.value));
                    }
                    // An empty single-id reply goes to the currently shown fragment, not the
                    // fragment that id maps to; the fragment shows its empty view only while it
                    // has no rows.
                    if (list.size() == 0) {
                        current.setEmptyView(true);
                        return;
                    } else {
                        current.setEmptyView(false);
                    }

                    // Rows go to the tab field for their id, even when another tab is showing.
                    // Both 544 and 558 go to outLineFragment, matching the two queries for type 2.
                    // An id with no case here is dropped.
                    switch (id) {
                        case 505:
                            moveFragment.dispatchMessage(list);
                            break;
                        case 545:
                            carFragment.dispatchMessage(list);
                            break;
                        case 546:
                            bikeFragment.dispatchMessage(list);
                            break;
                        case 558:
                            outLineFragment.dispatchMessage(list);
                            break;
                        case 544:
                            outLineFragment.dispatchMessage(list);
                            break;
                        case 556:
                            cryFragment.dispatchMessage(list);
                            break;
                        case 563:
                            cellphoneFragment.dispatchMessage(list);
                            break;
                        case 564:
                            helmetFragment.dispatchMessage(list);
                            break;
                        case 565:
                            animalFragment.dispatchMessage(list);
                            break;
                        case 566:
                            decibelFragment.dispatchMessage(list);
                            break;
                        default:
                            break;
                    }
                    loadAd();
                }

            } catch (IOException e) {
                // A reply that fails to unpack is logged and dropped, and every fragment is left
                // as it was.
                Log.d(TAG, "onDpCallback: 20201 消息解析错误" + header.mId + " " + e.getMessage());
            }
        } else if (header.mId == 20209) {
            try {
                // A 20209 reply is the multi-id list used by the "all" tab. A null reply, a null
                // list or an empty list all go to allFragment's empty view and stop.
                MessageMapper.QueryDpListRsp queryDpListRsp = MsgPackUtils.unpack(header.source, MessageMapper.QueryDpListRsp.class);
                // These replies always go to allFragment, never to current.
                if (queryDpListRsp == null || queryDpListRsp.resultList == null || queryDpListRsp.resultList.size() == 0) {
                    allFragment.setEmptyView(true);
                    return;
                } else {
                    allFragment.setEmptyView(false);
                }
                allFragment.dispatchMessage(queryDpListRsp.resultList);
                loadAd();
            } catch (IOException e) {
                Log.d(TAG, "onDpCallback: 20209 消息解析错误" + header.mId + "  " + e.getMessage());
            }
        }
    }

    private void loadAd() {
    }
}

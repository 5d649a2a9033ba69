/*
 * Searches either people or scenes and devices, depending on the intent's search type, and shows
 * the matches in a list. The device path filters the scene list held by DevicePropsManager and
 * fills the adapter at once. The person path clears the list, asks FaceManagerPresenter to load
 * matches, and refills the list later in the FaceManagerView callbacks. The intent extras must be
 * read before initView, because initView picks the adapter and decoration from type, and a search
 * can run only after initView has installed them.
 */
package com.talririo.smartcall.activity.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.ai.FaceOperationPresenter;
import com.talririo.smartcall.activity.facemanager.FaceManagerPresenter;
import com.talririo.smartcall.activity.facemanager.FaceManagerProvider;
import com.talririo.smartcall.adapter.SearchResultAdapter;
import com.talririo.smartcall.adapter.SearchResultAdapters;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.SoftkeyboardUtils;
import com.talririo.smartcall.widget.SearchListDecoration;
import com.talririo.smartcall.widget.SearchListTitleDecoration;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends RootActivity implements FaceManagerPresenter.FaceManagerView {
    public static final String SEARCH_TYPE = "search_type";
    public static final String SEARCH_KEY = "search_key";
    public static final String SEARCH_ALL = "search_all";
    public static final String SEARCH_DEVICE = "search_device";
    public static final String SEARCH_LOCATION = "search_location";
    public static final String MODE_KEY = "mode_key";
    /**
     * Used both as the intent extra key for the person category and as that category's default
     * value.
     */
    public static final String PERSON_TYPE = "VIP";
    private static final String TAG = "SearchActivity";
    EditText searchInput;
    RecyclerView resultList;
    TextView empty;
    ImageView clearIcon;
    /**
     * Starts as SEARCH_ALL and is replaced only by a non-empty MODE_KEY extra in onCreate.
     */
    private String searchMode = SEARCH_ALL;
    private String type = "";
    private String person_type = "";
    private SearchResultAdapter searchResultAdapter;
    /**
     * These three lists are never reassigned; each search clears and refills them in place, then
     * notifies the adapter.
     */
    private List<FaceOperationPresenter.Person> personResult = new ArrayList<>();
    private List<MsgSceneData> sceneResult = new ArrayList<>();
    private List<MsgCidData> deviceResult = new ArrayList<>();
    private SearchResultAdapters searchResultAdapters;
    private FaceManagerProvider managerProvider;
    private FaceManagerPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchInput = findViewById(R.id.search_input);
        resultList = findViewById(R.id.result_list);
        empty = (TextView) findViewById(R.id.empty_tips);
        clearIcon = findViewById(R.id.clear_icon);
        findViewById(R.id.cancle_btn).setOnClickListener(view -> {
            finish();
        });
        findViewById(R.id.clear_icon).setOnClickListener(view -> {
            searchInput.setText("");
        });
        managerProvider = new FaceManagerProvider();
        mPresenter = new FaceManagerPresenter(this, managerProvider, this);

        // A missing extra falls back to "device"; only "person" takes the presenter path, and
        // every other value takes the local scene and device search.
        type = getIntent().getStringExtra(SEARCH_TYPE) == null ? "device" : getIntent().getStringExtra(SEARCH_TYPE);
        person_type = getIntent().getStringExtra(PERSON_TYPE) != null ? getIntent().getStringExtra(PERSON_TYPE) : "VIP";
        String mode_key = getIntent().getStringExtra(MODE_KEY);
        initView();

        // A preset SEARCH_KEY runs only when MODE_KEY is also non-empty; a key without a mode
        // leaves the input blank.
        if (!TextUtils.isEmpty(mode_key)) {
            searchMode = mode_key;
            String key = getIntent().getStringExtra(SEARCH_KEY);
            if (!TextUtils.isEmpty(key)) {
                // The text watcher is already registered by initView, so this also makes the clear
                // icon visible.
                searchInput.setText(key);
                searchLocalByKey(key);
                SoftkeyboardUtils.closeInoutDecorView(this);
            }
        }

    }

    private void initView() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; a key that trims to blank is
                // consumed with true, so nothing happens.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        return true;
                    }
                    Log.d(TAG, "onEditorAction: search begin ==> key" + key);
                    searchLocalByKey(key);
                    SoftkeyboardUtils.closeInoutDecorView(SearchActivity.this);
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the clear icon while the field is empty, including after the clear icon
                // sets the text to "".
                clearIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // "person" binds SearchResultAdapters to personResult; every other type binds
        // SearchResultAdapter to the scene and device lists.
        if (type.equals("person")) {
            searchResultAdapters = new SearchResultAdapters(personResult, this);
            searchResultAdapters.setType(type);
            resultList.setLayoutManager(new LinearLayoutManager(this));
            resultList.addItemDecoration(new SearchListTitleDecoration(this, person_type));
            resultList.setAdapter(searchResultAdapters);
        } else {
            searchResultAdapter = new SearchResultAdapter(sceneResult, deviceResult, searchMode, this);
            // Only these three types reach the adapter unchanged; any other type, including the
            // default "device", is passed as "device".
            if (type.equals("door_access_control") || type.equals("kaoqin_control") || type.equals("register_face")) {
                searchResultAdapter.setType(type);
            } else {
                searchResultAdapter.setType("device");
            }
            resultList.setLayoutManager(new LinearLayoutManager(this));
            resultList.addItemDecoration(new SearchListDecoration(this));
            resultList.setAdapter(searchResultAdapter);
        }
        // Returning false closes the keyboard on each touch but still lets the list scroll and
        // take clicks.
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SoftkeyboardUtils.closeInoutDecorView(SearchActivity.this);
                return false;
            }
        });
    }

    private void searchLocalByKey(String key) {
        if (type.equals("person")) {
            searchPerson(key, -1);
        } else {
            searchDevice(key);
        }
    }

    private void searchPerson(String key, int vid) {
        // Cleared now and the adapter notified; the new rows arrive when the presenter answers, in
        // onReceiveFaceManagerList.
        personResult.clear();
        // Notifying right away drops the old rows from the screen while the presenter's answer is
        // pending.
        searchResultAdapters.notifyDataSetChanged();
        mPresenter.loadFaceManagerList(0, key);
    }


    /**
     * Matches with String.contains, so matching is case-sensitive and works on substrings. Scene
     * names are checked unless the mode is SEARCH_DEVICE. Device alias or cid is checked unless
     * the mode is SEARCH_LOCATION. Every scene is still iterated in either mode.
     */
    private void searchDevice(String scene_name) {
        sceneResult.clear();
        deviceResult.clear();
        List<MsgSceneData> all_scene = new ArrayList<>();
        List<MsgCidData> all_device = new ArrayList<>();
        List<MsgSceneData> sceneDataList = DevicePropsManager.getInstance().getSceneDataList();
        for (MsgSceneData msgSceneData : sceneDataList) {
            if (msgSceneData.scene_name.contains(scene_name) && !SEARCH_DEVICE.equals(searchMode)) {
                all_scene.add(msgSceneData);
            }
            if (!SEARCH_LOCATION.equals(searchMode)) {
                List<MsgCidData> cidDataCompat = msgSceneData.getCidDataCompat();
                // A scene with a null or empty device list adds nothing.
                if (cidDataCompat == null || cidDataCompat.size() == 0) {
                } else {
                    for (MsgCidData msgCidData : cidDataCompat) {
                        if (msgCidData.alias.contains(scene_name) || msgCidData.cid.contains(scene_name)) {
                            all_device.add(msgCidData);
                        }

                    }
                }
            }
        }

        // In SEARCH_ALL mode, each list shows at most three matches plus one summary row. For
        // example, five matching scenes become the first three, then a row with scene_id -1, the
        // key as its name and vid 5. Exactly three matches get no summary row.
        if (SEARCH_ALL.equals(searchMode)) {
            if (all_scene.size() > 3) {
                int size = all_scene.size();
                // subList is a view of the ArrayList, so the add below inserts into the backing
                // list at index 3. The view then holds four rows, which addAll copies later.
                all_scene = all_scene.subList(0, 3);
                MsgSceneData sceneData = new MsgSceneData();
                sceneData.scene_id = -1;
                sceneData.scene_name = scene_name;
                sceneData.vid = size;
                all_scene.add(sceneData);
            }
            // The device summary row carries the total match count in err, the key in cid and -1
            // in os.
            if (all_device.size() > 3) {
                int size = all_device.size();
                all_device = all_device.subList(0, 3);
                MsgCidData msgCidData = new MsgCidData();
                msgCidData.err = size;
                msgCidData.cid = scene_name;
                msgCidData.os = -1;
                all_device.add(msgCidData);
            }
        }

        sceneResult.addAll(all_scene);
        deviceResult.addAll(all_device);
        // The empty tip shows only when both scenes and devices have no match.
        empty.setVisibility(sceneResult.size() == 0 && deviceResult.size() == 0 ? View.VISIBLE : View.GONE);
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEmptyFaceManagerList() {
        // The list needs no clearing here because searchPerson already emptied it before the
        // request.
        empty.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty, so a network failure keeps the list that searchPerson cleared and does not
     * change the empty tip.
     */
    @Override
    public void onBadNetwork() {

    }

    @Override
    public void onFaceManagerListTimeout() {

    }

    @Override
    public void onReceiveFaceManagerList(FaceOperationPresenter.BodyHeader body) {
        // Both body kinds are handled the same way: they replace the person rows and toggle the
        // empty tip. Any other body kind is ignored and leaves the cleared list in place.
        if (body instanceof FaceOperationPresenter.ListPersonBody) {
            personResult.clear();
            personResult.addAll(((FaceOperationPresenter.ListPersonBody) body).data);
            empty.setVisibility(personResult.size() == 0 ? View.VISIBLE : View.GONE);
            searchResultAdapters.notifyDataSetChanged();
        } else if (body instanceof FaceOperationPresenter.ListCameraPersonBody) {
            personResult.clear();
            personResult.addAll(((FaceOperationPresenter.ListCameraPersonBody) body).data);
            empty.setVisibility(personResult.size() == 0 ? View.VISIBLE : View.GONE);
            searchResultAdapters.notifyDataSetChanged();
        }
    }

    /**
     * The remaining callbacks come from the FaceManagerView interface; this screen does nothing in
     * response to them.
     */
    @Override
    public void onFirstLoadFaceManagerList() {

    }

    @Override
    public void onFaceDeleteSuccess(List<Integer> deleteList) {

    }

    @Override
    public void onFaceDeleteFailed() {

    }

    @Override
    public void onOperateSuccess(List<Integer> vid) {

    }
}

/*
 * Shows a fixed, fully expanded list of hint groups chosen by the integer "type" extra, with a
 * footer whose button closes the screen. onCreate reads the type and sets up the title and back
 * button, then init builds the groups with LightPromptFactory, binds them through
 * LightPromptAdapter and expands each one. The footer's tip text depends on the type.
 */
package com.talririo.smartcall.activity.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.adapter.LightPromptAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.LightPromptFactory;

import java.util.ArrayList;

public class LightPromptActivity extends BaseActivity {
    private LightPromptAdapter adapter;
    RelativeLayout footer;
    int lightType;
    ExpandableListView lv;
    TextView tvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_prompt);
        this.lv = (ExpandableListView) findViewById(R.id.lv_light);
        // Defaults to 0 when the intent has no "type" extra; init reads this field, so it must be
        // set before init runs.
        this.lightType = getIntent().getIntExtra("type", 0);
        setTitle(R.string.WIFI_HINT);
        setBackBtnImageRes(R.drawable.btn_return_selector);
        setBackBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LightPromptActivity.this.onBackPressed();
            }
        });
        init();
    }

    public void init() {
        ArrayList<LightPromptFactory.LightGroup> prompt = new LightPromptFactory().getPrompt(this.lightType);
        this.adapter = new LightPromptAdapter(this, prompt);
        this.adapter.setStyle(0);
        this.lv.setAdapter(this.adapter);
        // Expands every group after setAdapter, since the group count comes from the same list the
        // adapter holds.
        for (int i = 0; i < prompt.size(); i++) {
            this.lv.expandGroup(i);
        }
        this.lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the header click, so a group can never be collapsed by
                // the user.
                return true;
            }
        });
        this.footer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_light_lv_footer, (ViewGroup) null);
        this.lv.addFooterView(this.footer);
        this.footer.findViewById(R.id.btn_iknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LightPromptActivity.this.onBackPressed();
            }
        });
        this.tvTips = (TextView) this.footer.findViewById(R.id.tv_light_tips_1);
        // Type 11 replaces the footer tip text, types 12, 1 and 5 hide it, and any other type
        // keeps the text from the layout.
        if (this.lightType == 11) {
            this.tvTips.setText(R.string.DOOR_HINT_LAGEL);
        } else if (this.lightType == 12 || this.lightType == 1 || this.lightType == 5) {
            this.tvTips.setVisibility(View.GONE);
        }
    }

    @Override
    protected int[] getOverridePendingTransitionEnter() {
        return new int[]{R.anim.slide_down_in, R.anim.slide_down_out};
    }

    /**
     * The toolbar back button and the footer button both call this, so every exit goes through the
     * same path and ends with finish().
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected int[] getOverridePendingTransitionExit() {
        // A 0 entry means no animation, so only the slide-down-out resource is given for the
        // closing transition.
        return new int[]{0, R.anim.slide_down_out};
    }
}

/*
 * Builds a settings row by inflating a layout into this LinearLayout and configuring its title,
 * subtitle, value text, red dot, divider lines and switch from XML attributes in initView. Either
 * the value text or the switch container is shown, chosen by show_switch. The view references are
 * public fields, and the setters forward to them, with setEnabled also switching the toggle and
 * dimming title and value.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talririo.smart.base.R;
import com.talririo.smart.base.utils.DisplayUtils;

public class ConfigItemLayout extends LinearLayout {

    public View topLine, bottomLine;

    public TextView title, subTitle, value;

    public View itemLayout;

    public ImageView redDot;

    Context ctx;

    public SwitchButton tb;

    public LinearLayout toggleLayout;

    public ConfigItemLayout(Context context) {
        super(context);
    }

    public ConfigItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ConfigItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(final Context context, AttributeSet attrs) {
        this.ctx = context;
        // Inflating with this as root attaches the row's views under this layout, which is why the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_dev_attributes, this);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ConfigItemLayout, 0, 0);

        topLine = findViewById(R.id.v_top_line);
        redDot = findViewById(R.id.iv_red_dot);
        title = findViewById(R.id.tv_title);
        itemLayout = findViewById(R.id.item_lay);
        subTitle = findViewById(R.id.tv_sub_title);
        value = findViewById(R.id.tv_value);

        toggleLayout = findViewById(R.id.toggle_layout);
        tb = findViewById(R.id.toggle_btn);

        value.setText(a.getString(R.styleable.ConfigItemLayout_value_text));
        int valueTextColor = a.getColor(R.styleable.ConfigItemLayout_value_text_color, getResources().getColor(R.color.grey_A2A2A2));
        value.setTextColor(valueTextColor);
        // The default is 13 dp in pixels; the pixel size goes through DisplayUtils.px2dp because
        // TextView.setTextSize(float) reads its argument in sp.
        int valueTextSize = (int) a.getDimension(R.styleable.ConfigItemLayout_value_text_size, DisplayUtils.INSTANCE.dp2px(context, 13));
        value.setTextSize(DisplayUtils.INSTANCE.px2dp(context, valueTextSize));
        title.setText(a.getString(R.styleable.ConfigItemLayout_title_text));

        // The attribute defaults to true; only when it is false are all compound drawables of the
        // value text cleared, dropping whatever the inflated layout set there.
        if (!a.getBoolean(R.styleable.ConfigItemLayout_show_right_arrow, true)) {
            value.setCompoundDrawables(null, null, null, null);
        }

        redDot.setVisibility(a.getBoolean(R.styleable.ConfigItemLayout_show_red_dot, false) ? VISIBLE : GONE);
        topLine.setVisibility(a.getBoolean(R.styleable.ConfigItemLayout_show_top_line, false) ? VISIBLE : GONE);
        // An absent sub_title attribute yields null, which hides the subtitle line.
        subTitle.setVisibility(a.getString(R.styleable.ConfigItemLayout_sub_title) == null ? GONE : VISIBLE);
        subTitle.setText(a.getString(R.styleable.ConfigItemLayout_sub_title));

        bottomLine = findViewById(R.id.v_bottom_line);

        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomLine.getLayoutParams().height);
        // getDimension already returns pixels; only the default 15 is converted from dp.
        bottomParams.leftMargin = (int) a.getDimension(R.styleable.ConfigItemLayout_bottom_line_padding, dipToPixels(15));
        bottomParams.rightMargin = (int) a.getDimension(R.styleable.ConfigItemLayout_bottom_line_padding_right, dipToPixels(15));
        bottomLine.setLayoutParams(bottomParams);

        // The value text and the switch container are mutually exclusive: showing one hides the
        // other.
        boolean showSwitch = a.getBoolean(R.styleable.ConfigItemLayout_show_switch, false);
        value.setVisibility(showSwitch ? View.GONE : View.VISIBLE);
        toggleLayout.setVisibility(showSwitch ? View.VISIBLE : View.GONE);

        Drawable leftDrawable = a.getDrawable(R.styleable.ConfigItemLayout_title_drawable);
        // A missing title_drawable gives null, which clears any left icon on the title.
        title.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);


        // This value is used as pixels, and unlike the line margins its default 15 is not converted from dp.
        int paddingLeft = (int) a.getDimension(R.styleable.ConfigItemLayout_padding_left, 15);
        LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.leftMargin = paddingLeft;
        itemLayout.setLayoutParams(param);
        a.recycle();
    }

    public void showRedDot(boolean value) {
        redDot.setVisibility(value ? VISIBLE : GONE);
    }

    public void setTitleDrawable(int resId) {
        title.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setValueDrawable(Drawable drawable) {
        value.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.tb.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setChecked(boolean check) {
        // Passes false as the second argument, whereas the one-argument setSwitchState passes
        // true; otherwise both forward to tb.setChecked.
        tb.setChecked(check, false);
    }

    public void setTitleText(int resId) {
        title.setText(resId);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setSubTitleText(int resId) {
        subTitle.setText(resId);
    }

    public void setSubTitleText(String text) {
        subTitle.setText(text);
    }

    public void setValueText(int resId) {
        value.setText(resId);
    }

    public void setValueText(CharSequence chars) {
        value.setText(chars);
    }

    public void setSwitchState(boolean isChecked) {
        setSwitchState(isChecked, true);
    }

    public void setSwitchState(boolean isChecked, boolean isScol) {
        tb.setChecked(isChecked, isScol);
    }

    public boolean isChecked() {
        return tb.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Besides the row itself, this enables or disables the switch and applies the dimming
        // through showGray.
        super.setEnabled(enabled);
        if (tb != null) {
            tb.setEnabled(enabled);
        }
        showGray(!enabled);
    }

    private void showGray(boolean isGray) {
        // Only title and value drop to 35 percent opacity; subtitle, red dot and switch keep their
        // alpha.
        if (isGray) {
            title.setAlpha(0.35f);
            value.setAlpha(0.35f);
        } else {
            title.setAlpha(1f);
            value.setAlpha(1f);
        }
    }

    public void setBottomLinePadding(int padding) {
        // Fresh params carry only the left margin, so a right margin from
        // bottom_line_padding_right goes back to 0; the argument here is in dp, unlike the pixel
        // value read from the attribute.
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomLine.getLayoutParams().height);
        bottomParams.leftMargin = (int) dipToPixels(padding);
        bottomLine.setLayoutParams(bottomParams);
    }

    public float dipToPixels(float dipValue) {
        // Example: 15 dp at density 2.0 gives 30.0 px; callers cast the result to int, dropping
        // any fraction.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
        return px;
    }
}

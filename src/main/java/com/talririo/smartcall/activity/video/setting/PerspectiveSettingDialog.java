/*
 * Shows a two-page tips dialog about camera view angles that the user swipes through; each page is
 * an image with a title and a text. setup attaches TipsPagerAdapter to the pager, and the adapter
 * makes one IFragment per page. setup also keeps the two indicator dots in step with the selected
 * page. The next button dismisses the dialog and then calls the Listener given to setListener, if
 * there is one, while the close button only dismisses. onResume stretches the window to the screen
 * width and the content view to the screen height.
 */
package com.talririo.smartcall.activity.video.setting;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.widget.WrapContentHeightViewPager;

public class PerspectiveSettingDialog extends DialogFragment {

    /**
     * Optional; while null, the next button just closes the dialog.
     */
    private Listener listener;

    public static PerspectiveSettingDialog newInstance() {
        return new PerspectiveSettingDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.l_style_dialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_perspective_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setup(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // System display metrics give the whole screen size in pixels, not the size of the hosting
        // window.
        int windWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int windHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // The window itself wraps its height, and the root view's height is then set to the full
        // screen height below.
        getDialog().getWindow().setLayout(windWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        // getView() is set here because onCreateView always returns a freshly inflated view.
        ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
        layoutParams.height = windHeight;
        getView().setLayoutParams(layoutParams);
    }

    private void setup(View view) {
        final WrapContentHeightViewPager vpSlide = (WrapContentHeightViewPager) view.findViewById(R.id.vp_setting_slide);
        // The child fragment manager makes the page fragments belong to this dialog, so they go
        // away with it.
        vpSlide.setAdapter(new TipsPagerAdapter(getChildFragmentManager()));
        vpSlide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                view.findViewById(R.id.imv_page_indicator_0).setActivated(position == 0);
                view.findViewById(R.id.imv_page_indicator_1).setActivated(position == 1);
            }
        });
        // Sets the dots for page 0 by hand, because the page listener fires only on later page
        // changes.
        view.findViewById(R.id.imv_page_indicator_0).setActivated(true);
        view.findViewById(R.id.imv_page_indicator_1).setActivated(false);
        view.findViewById(R.id.tv_setting_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener acts after the
                // dialog has started closing.
                dismiss();
                if (listener != null)
                    listener.gotoNext();
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void gotoNext();
    }

    public static class IFragment extends Fragment {

        /**
         * The drawable id goes in the arguments bundle, so it is still there when the framework
         * recreates the fragment.
         */
        public static IFragment newInstance(@DrawableRes int res) {
            IFragment tipsFragment = new IFragment();
            Bundle args = new Bundle();
            args.putInt("image", res);
            tipsFragment.setArguments(args);
            return tipsFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.simple_image_layout, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            ImageView imageView = (ImageView) view.findViewById(R.id.imv_simple_image);
            int res = getArguments().getInt("image");
            // Below API 16 setBackground does not exist, so the image stays blank there, but the
            // texts below are still set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(getResources().getDrawable(res));
            }


            // The texts depend on the drawable id: tips1 gets the front-view title and tips, and
            // any other id gets the overlook texts.
            if (res == R.drawable.tips1) {
                ((TextView) view.findViewById(R.id.tv_perspective_setting_title)).setText(getString(R.string.Tap1_Camera_Front));
                ((TextView) view.findViewById(R.id.tv_perspective_setting_content)).setText(getString(R.string.Tap1_Camera_FrontTips));
            } else {
                ((TextView) view.findViewById(R.id.tv_perspective_setting_title)).setText(getString(R.string.Tap1_Camera_Overlook));
                ((TextView) view.findViewById(R.id.tv_perspective_setting_content)).setText(getString(R.string.Tap1_Camera_OverlookTips));
            }

        }

        @Override
        public void onResume() {
            super.onResume();
            if (getView() != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {


                    }
                });

            }
        }
    }

    private class TipsPagerAdapter extends FragmentPagerAdapter {

        public TipsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to tips1 and every other position maps to tips2, which with a count
            // of 2 means position 1.
            return IFragment.newInstance(position == 0 ? R.drawable.tips1 : R.drawable.tips2);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}

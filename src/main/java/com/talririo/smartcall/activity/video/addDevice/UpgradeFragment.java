/*
 * Runs a SimulatePercent counter that writes the updating label with a percentage into the
 * progress text while the host activity carries out the firmware update. The host reports the
 * update through startUpdate, stopUpdate and updateFinish. The button is enabled only by the last
 * two, and its click goes to the activity when that activity implements
 * OnUpgradeButtonClickListener.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.bind.BinderContext;
import com.talririo.smartcall.bind.SimulatePercent;

/**
 * Shown while an old device takes the firmware update it needs before binding. The device reports
 * no progress, so a simulated percentage runs until the outcome is known.
 */
public class UpgradeFragment extends Fragment {
    private BinderContext aContext;
    private TextView tvProgress;
    private Button btnUpgrade;
    /**
     * Created once with the fragment, so it outlives each view; onDestroyView stops it, and the
     * callbacks check for a missing view.
     */
    private final SimulatePercent percent = new SimulatePercent();

    public static UpgradeFragment newInstance() {
        return new UpgradeFragment();
    }

    public void setaContext(BinderContext aContext) {
        this.aContext = aContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_upgrade, container, false);
        tvProgress = view.findViewById(R.id.tv_upgrade_progress);
        btnUpgrade = view.findViewById(R.id.btn_upgrade);
        btnUpgrade.setOnClickListener(v -> {
            if (getActivity() instanceof OnUpgradeButtonClickListener) {
                ((OnUpgradeButtonClickListener) getActivity()).OnUpgradeButtonClick();
            }
        });
        percent.setOnAction(new SimulatePercent.OnAction() {
            @Override
            public void actionDone() {
                // tvProgress is null after onDestroyView, so a late callback from percent doesn't
                // touch a destroyed view.
                if (tvProgress != null) tvProgress.setText(R.string.UPDATE_SUCC);
            }

            @Override
            public void actionPercent(int p) {
                if (tvProgress != null) tvProgress.setText(getString(R.string.UPDATING_LABEL) + "(" + p + "%)");
            }
        });
        // The update counts as under way when the page opens, so the counter starts at once and
        // the button is disabled.
        startUpdate();
        return view;
    }

    /** The update has (re)started. */
    public void startUpdate() {
        // Before onCreateView or after onDestroyView there is nothing to show and the counter is
        // not started; onCreateView calls this again.
        if (btnUpgrade == null) return;
        btnUpgrade.setEnabled(false);
        btnUpgrade.setText(R.string.UPDATING_BUTTON);
        tvProgress.setText(R.string.UPDATING_LABEL);
        percent.start();
    }

    /** The update failed or was given up. */
    public void stopUpdate() {
        // The counter is stopped even without a view, so it can't keep ticking.
        percent.stop();
        if (btnUpgrade == null) return;
        btnUpgrade.setEnabled(true);
        btnUpgrade.setText(R.string.UPGRADE_NOW);
        tvProgress.setText(R.string.UPDATE_FAIL);
    }

    /** The update is done; textRes is what the button offers next. */
    public void updateFinish(int textRes) {
        // The counter is boosted here, not stopped as in stopUpdate; the button is enabled with
        // the caller's text only while the view exists.
        percent.boost();
        if (btnUpgrade == null) return;
        btnUpgrade.setEnabled(true);
        btnUpgrade.setText(textRes);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        percent.stop();
        // Cleared so the counter's callbacks and the public methods see that there is no view.
        tvProgress = null;
        btnUpgrade = null;
    }

    public interface OnUpgradeButtonClickListener {
        void OnUpgradeButtonClick();
    }
}

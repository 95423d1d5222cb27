/*
 * Shows one of three reminder pages picked by mode: 1 is the same-Wi-Fi hint, 2 asks for the
 * Ethernet cable to be plugged in to disable Wi-Fi, and 3 asks for it to be unplugged to enable
 * Wi-Fi. Modes 2 and 3 also add a Done button, which posts a clear-selection value to the
 * activity. mode must be set before the view is created.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;

public final class CamWifiRemindingFragment extends FragmentBaseEx {
    /**
     * Package-private so the caller can set it before display. The default of -1, or any value
     * other than 1 to 3, leaves the layout's own image and text.
     */
    int mode = -1;
    private BottomBarConfig buttonConfig;
    private GlobalState cameraData;
    private ImageView imageView;
    private TextView messageView;

    @Override
    protected final int getLayoutId() {
        return R.layout.cam_wifi_reminding;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.cameraData = (GlobalState) getValue2("id_camera_data");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // contentView is filled only by super.onCreateView, so these lookups must come after that
        // call.
        this.imageView = (ImageView) this.contentView.findViewById(R.id.imageInfo);
        this.messageView = (TextView) this.contentView.findViewById(R.id.textMessage);
        if (this.mode == 1) {
            this.imageView.setImageDrawable(getResources().getDrawable(R.drawable.mobile_cam_same_wifi_img));
            this.messageView.setText(R.string.wifi_setting_reminding);
        } else if (this.mode == 2) {
            this.imageView.setImageDrawable(getResources().getDrawable(R.drawable.plug_ethernet_cable_img));
            this.messageView.setText(R.string.disable_wifi_description);
            // The config is created once and reused if the view is created again.
            if (this.buttonConfig == null) {
                this.buttonConfig = new BottomBarConfig();
            }
            this.buttonConfig.type = BottomBarType.OK_ONLY;
            this.buttonConfig.okText = getString(R.string.done);
            setBottomBarConfig(this.buttonConfig);
        } else if (this.mode == 3) {
            this.imageView.setImageDrawable(getResources().getDrawable(R.drawable.unplug_ethernet_cable_img));
            this.messageView.setText(R.string.enable_wifi_description);
            if (this.buttonConfig == null) {
                this.buttonConfig = new BottomBarConfig();
            }
            this.buttonConfig.type = BottomBarType.OK_ONLY;
            this.buttonConfig.okText = getString(R.string.done);
            setBottomBarConfig(this.buttonConfig);
        }
        return view;
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        // No bottom bar by default; modes 2 and 3 install one explicitly through
        // setBottomBarConfig.
        return null;
    }

    @Override
    protected final void onOkClick() {
        ((BaseActivity) getActivity()).putValue("id_updatedevice_clearselection", null);
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final ActionBarConfig getActionBarConfig() {
        ActionBarConfig config = new ActionBarConfig();
        config.backgroundColor = GlobalState.getSelectedIndex();
        config.titleColor = GlobalState.getAccentColor();
        config.title = getString(R.string.wifi_setting);
        return config;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }
}

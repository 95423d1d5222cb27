package com.solsalix.unify.fragment.camLiveView.liveview;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;
import com.drarano.audio.buffer.AudioFeed;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.profile.DeviceSpec.CameraEvent;
import com.drarano.framework.profile.DeviceSpec.CameraSettings;
import com.drarano.framework.profile.ProfileSettings;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CirclePhotoView2;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.ChildItem;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.omna.R;
import com.solsalix.player.PlayerListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Live view screen. It builds the curved slider of camera controls from what the camera reports it
 * supports.
 */
@SuppressLint("ValidFragment")
public class CamLiveViewFragment extends FragmentBaseEx implements
        View.OnClickListener, AudioFeed.FeedListener, EventListener2, TunnelListener, DeviceManager.DeviceListener,
        SolsalixCamPlayer.PlayerCallback, PlayerListener {

    /**
     * Set on the first call to buildSliderItems. While it stays true, further calls do nothing.
     */
    protected boolean flagBw = false;

    protected SharedPreferences prefs;

    protected GlobalState cameraInfo;

    protected ImageView imgSound;

    protected ViewFlipper viewFlipper;

    protected LinearLayout babycamStatusLayout;

    // Talkie
    protected ImageView imgTalkie;

    protected ImageButton ptzGestureButton;

    protected ImageView downArrow;

    // Top bar
    protected ImageView cameraIconB;
    protected ImageView cameraIconC;
    protected ImageView fisheyeIcon;
    protected ImageView imgToolbarFullscreen;
    protected ImageView imgToolbarExtra;

    protected OpenApiHelper backHandler;

    protected DeviceInfo camera;

    protected CuvedSilderView sliderBar;

    // PTZ
    // Show preset button.
    protected ImageView imgPtzPreset;

    //Camera Controll
    protected CameraSettings camControls;

    //preset list
    protected List<ProfileSettings> presetList;
    private SyncRequest presetInfo;

    private String preset1Name;
    private String preset2Name;
    private String preset3Name;
    private String preset4Name;

    protected ListView listView;

    /**
     * This handler is static and holds the fragment weakly, so pending countdown messages cannot
     * leak the fragment.
     */
    protected final static class CountDownHandler extends Handler {

        /**
         * A weak reference means a queued message does not keep the fragment alive. If the
         * fragment has been collected, the message is ignored.
         */
        private final WeakReference<CamLiveViewFragment> activityRef;

        /**
         * Constructor for handler
         *
         * @param activity
         *            activity that has access to refresh UI
         */
        public CountDownHandler(final CamLiveViewFragment activity) {
            activityRef = new WeakReference<CamLiveViewFragment>(activity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            try {
                final CamLiveViewFragment activity = activityRef.get();
                if (activity != null) {
                    // msg.what is used as an index into CountDownState.getStates(). An
                    // out-of-range value throws here, the catch below logs it, and the panel is
                    // left unchanged.
                    final int state = CountDownState.getStates()[msg.what];
                    if (state == CountDownState.SHOWN) {
                        // nothing to do while the countdown is shown
                    } else if (state == CountDownState.HIDDEN) {
                        // INVISIBLE hides the panel but keeps its layout space.
                        activity.countdownPanel.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "mCountDownHandler","Exception: " + e.getMessage());
            }
            // This runs whether or not the block above threw.
            super.handleMessage(msg);
        }
    }

    /**
     * Builds the slider items once for an active camera, then requests preset photos or device
     * info through backHandler.
     */
    public final void buildSliderItems() {
        if(flagBw)
            return;
        // The flag is set before the camera check, so a call made while cameraInfo is null or the
        // camera is not active still uses up the build, and later calls return without adding any
        // items.
        flagBw = true;

        // For an active camera, camera, camControls, sliderBar and contentView are used below
        // without checks, so all must be set before this call.
        if (cameraInfo != null && camera.status == DeviceSpec.CameraStatus.ACTIVE) {
            SliderListener listener = new SliderListener();

            // Any earlier items are cleared before rebuilding, so items are not added twice to the
            // bar.
            sliderBar.clearItems();

            ChildItem soundItem = new ChildItem();
            ImageView imgSoundOn = new ImageView(contentView.getContext());
            imgSoundOn.setImageResource(R.drawable.liveview_soundon_on_focus);
            soundItem.view = imgSoundOn;
            // Each item carries its own index. Top-level items use 1001 to 1007, and children use
            // 20xx numbers grouped by item: sound 2000 to 2001, talk 2030 to 2031, white light
            // 2050 to 2052, resolution 2061 to 2064, and presets 2070 to 2074. A new item needs an
            // index not already in use.
            soundItem.index = 1006;
            soundItem.listener = listener;

            ArrayList<ChildItem> soundChildList = new ArrayList<>();
            ChildItem soundOnItem = new ChildItem();
            ImageView imgSubSoundOn = new ImageView(contentView.getContext());
            imgSubSoundOn.setImageResource(R.drawable.liveview_sub_soundon_on_focus);
            soundOnItem.view = imgSubSoundOn;
            soundOnItem.groupId = R.drawable.liveview_sub_soundon_on_normal;
            soundOnItem.index = 2000;
            soundOnItem.listener = listener;

            ChildItem soundOffItem = new ChildItem();
            ImageView imgSubSoundOff = new ImageView(contentView.getContext());
            imgSubSoundOff.setImageResource(R.drawable.liveview_sub_soundon_off_focus);
            soundOffItem.view = imgSubSoundOff;
            soundOffItem.groupId = R.drawable.liveview_sub_soundon_off_normal;
            soundOffItem.index = 2001;
            soundOffItem.listener = listener;

            soundChildList.add(soundOnItem);
            soundChildList.add(soundOffItem);

            soundItem.children = soundChildList;

            // Sound is always added first. The other items follow in a fixed order: lullaby, PTZ,
            // talk, white light, resolution. Each appears only when the camera reports it.
            sliderBar.addItem(soundItem);

            if (camControls.hasLullaby) {
                ChildItem lullabyItem = new ChildItem();
                ImageView imgLullaby = new ImageView(
                        contentView.getContext());
                imgLullaby
                        .setImageResource(R.drawable.liveview_lullaby_focus);
                lullabyItem.view = imgLullaby;
                lullabyItem.index = 1001;
                lullabyItem.listener = listener;

                sliderBar.addItem(lullabyItem);
            }

            if (camControls.hasPtz) {
                ChildItem ptzItem = new ChildItem();
                ImageView imgPtz = new ImageView(contentView.getContext());
                imgPtz.setImageResource(R.drawable.liveview_pt_preset_focus);
                ptzItem.view = imgPtz;
                ptzItem.index = 1002;
                ptzItem.listener = listener;

                // The field points at the profile's own preset list, not a copy made here.
                presetList =  camera.profile.presets;

                ArrayList<ChildItem> ptzChildList = new ArrayList<>();
                ChildItem presetHomeItem = new ChildItem();
                ImageView imgSubPresetHome = new ImageView(
                        contentView.getContext());
                imgSubPresetHome
                        .setImageResource(R.drawable.liveview_sub_preset_home_normal);
                presetHomeItem.view = imgSubPresetHome;
                presetHomeItem.groupId = R.drawable.liveview_sub_preset_home_normal;
                presetHomeItem.index = 2070;
                presetHomeItem.listener = listener;

                // a preset is shown as focused once it is stored in the profile
                ChildItem preset1Item = new ChildItem();
                ImageView imgSubPreset1On = new CirclePhotoView2(
                        contentView.getContext());

                boolean hasPreset1 = false;
                // A preset counts as stored if any entry in the profile has its key. A match is
                // never cleared by a later entry, so duplicates change nothing, and an empty list
                // leaves all four presets normal. For example, keys APP_PT_PRESET_1 and
                // APP_PT_PRESET_3 make children 1 and 3 focused and children 2 and 4 normal. Both
                // presetList and each key must be non-null.
                for (ProfileSettings setting : presetList) {
                    hasPreset1 = setting.key.equals("APP_PT_PRESET_1") ? true : hasPreset1;
                }
                if(hasPreset1)
                    imgSubPreset1On.setImageResource(R.drawable.liveview_sub_preset_focus);
                else
                    imgSubPreset1On.setImageResource(R.drawable.liveview_sub_preset_normal);

                preset1Item.view = imgSubPreset1On;
                preset1Item.index = 2071;
                preset1Item.listener = listener;

                ChildItem preset2Item = new ChildItem();
                ImageView imgSubPreset2On = new CirclePhotoView2(
                        contentView.getContext());

                boolean hasPreset2 = false;
                for (ProfileSettings setting : presetList) {
                    hasPreset2 = setting.key.equals("APP_PT_PRESET_2") ? true : hasPreset2;
                }
                if(hasPreset2)
                    imgSubPreset2On.setImageResource(R.drawable.liveview_sub_preset_focus);
                else
                    imgSubPreset2On.setImageResource(R.drawable.liveview_sub_preset_normal);

                preset2Item.view = imgSubPreset2On;
                preset2Item.index = 2072;
                preset2Item.listener = listener;

                ChildItem preset3Item = new ChildItem();
                ImageView imgSubPreset3On = new CirclePhotoView2(
                        contentView.getContext());

                boolean hasPreset3 = false;
                for (ProfileSettings setting : presetList) {
                    hasPreset3 = setting.key.equals("APP_PT_PRESET_3") ? true : hasPreset3;
                }
                if(hasPreset3)
                    imgSubPreset3On.setImageResource(R.drawable.liveview_sub_preset_focus);
                else
                    imgSubPreset3On.setImageResource(R.drawable.liveview_sub_preset_normal);

                preset3Item.view = imgSubPreset3On;
                preset3Item.index = 2073;
                preset3Item.listener = listener;

                ChildItem preset4Item = new ChildItem();
                ImageView imgSubPreset4On = new CirclePhotoView2(
                        contentView.getContext());
                boolean hasPreset4 = false;
                for (ProfileSettings setting : presetList) {
                    hasPreset4 = setting.key.equals("APP_PT_PRESET_4") ? true : hasPreset4;
                }
                if(hasPreset4)
                    imgSubPreset4On.setImageResource(R.drawable.liveview_sub_preset_focus);
                else
                    imgSubPreset4On.setImageResource(R.drawable.liveview_sub_preset_normal);

                preset4Item.view = imgSubPreset4On;
                preset4Item.index = 2074;
                preset4Item.listener = listener;



                // Home is added third, so it sits in the middle of the five preset children with
                // presets 1 and 2 before it and presets 3 and 4 after it.
                ptzChildList.add(preset1Item);
                ptzChildList.add(preset2Item);
                ptzChildList.add(presetHomeItem);
                ptzChildList.add(preset3Item);
                ptzChildList.add(preset4Item);



                ptzItem.children = ptzChildList;

                sliderBar.addItem(ptzItem);

            }

            // The talk item appears for either full- or half-duplex talk. Both use the same
            // children.
            if (camControls.hasFullDuplexTalk || camControls.hasHalfDuplexTalk) {
                ChildItem talkieItem = new ChildItem();
                ImageView imgTalkieOff = new ImageView(
                        contentView.getContext());
                imgTalkieOff
                        .setImageResource(R.drawable.liveview_2way_off_focus);
                talkieItem.view = imgTalkieOff;
                talkieItem.index = 1003;
                talkieItem.listener = listener;

                ArrayList<ChildItem> talkieChildList = new ArrayList<>();
                ChildItem talkieOnItem = new ChildItem();
                ImageView imgSubTalkieOn = new ImageView(
                        contentView.getContext());
                imgSubTalkieOn
                        .setImageResource(R.drawable.liveview_sub_2way_on_normal);
                talkieOnItem.view = imgSubTalkieOn;
                talkieOnItem.groupId = R.drawable.liveview_sub_2way_on_normal;
                talkieOnItem.index = 2030;
                talkieOnItem.listener = listener;

                ChildItem talkieOffItem = new ChildItem();
                ImageView imgSubTalkieOff = new ImageView(
                        contentView.getContext());
                imgSubTalkieOff
                        .setImageResource(R.drawable.liveview_sub_2way_off_normal);
                talkieOffItem.view = imgSubTalkieOff;
                talkieOffItem.groupId = R.drawable.liveview_sub_2way_off_normal;
                talkieOffItem.index = 2031;
                talkieOffItem.listener = listener;

                talkieChildList.add(talkieOnItem);
                talkieChildList.add(talkieOffItem);

                talkieItem.children = talkieChildList;

                sliderBar.addItem(talkieItem);
            }

            if (camControls.hasWhiteLight) {
                ChildItem lightItem = new ChildItem();
                ImageView imgWhiteLightOn = new ImageView(
                        contentView.getContext());
                imgWhiteLightOn
                        .setImageResource(R.drawable.liveview_whitelight_on_focus);
                lightItem.view = imgWhiteLightOn;
                lightItem.index = 1005;
                lightItem.listener = listener;

                ArrayList<ChildItem> lightChildList = new ArrayList<>();
                ChildItem lightOnItem = new ChildItem();
                ImageView imgSubWhiteLightOn = new ImageView(
                        contentView.getContext());
                imgSubWhiteLightOn
                        .setImageResource(R.drawable.liveview_sub_whitelight_on_normal);
                lightOnItem.view = imgSubWhiteLightOn;
                lightOnItem.groupId = R.drawable.liveview_sub_whitelight_on_normal;
                lightOnItem.index = 2050;
                lightOnItem.listener = listener;

                ChildItem lightOffItem = new ChildItem();
                ImageView imgSubWhiteLightOff = new ImageView(
                        contentView.getContext());
                imgSubWhiteLightOff
                        .setImageResource(R.drawable.liveview_sub_whitelight_off_normal);
                lightOffItem.view = imgSubWhiteLightOff;
                lightOffItem.groupId = R.drawable.liveview_sub_whitelight_off_normal;
                lightOffItem.index = 2051;
                lightOffItem.listener = listener;

                ChildItem lightAutoItem = new ChildItem();
                ImageView imgSubWhiteLightAuto = new ImageView(
                        contentView.getContext());
                imgSubWhiteLightAuto
                        .setImageResource(R.drawable.liveview_sub_whitelight_auto_normal);
                lightAutoItem.view = imgSubWhiteLightAuto;
                lightAutoItem.groupId = R.drawable.liveview_sub_whitelight_auto_normal;
                lightAutoItem.index = 2052;
                lightAutoItem.listener = listener;

                lightChildList.add(lightOnItem);
                lightChildList.add(lightOffItem);
                // White light is the only item with three children: on, off and auto, in that
                // order.
                lightChildList.add(lightAutoItem);

                lightItem.children = lightChildList;

                sliderBar.addItem(lightItem);
            }


            // While cameraInfo is refreshing, no resolution item is added and stream info is shown
            // instead.
            if(!cameraInfo.refreshing)
            {
                ChildItem resolutionItem = new ChildItem();
                ImageView imgResolutionOn = new ImageView(
                        contentView.getContext());

                // A missing resolution is shown with the 720p icon, and so is any other value the
                // switch does not list.
                CameraEvent csEvent = camera.resolution;
                if (csEvent == null)
                    csEvent = CameraEvent.P720;

                switch (csEvent) {
                    case P1080:
                        imgResolutionOn
                                .setImageResource(R.drawable.liveview_1080p_focus);
                        break;
                    case P720:
                        imgResolutionOn
                                .setImageResource(R.drawable.liveview_720p_focus);
                        break;
                    case P480:
                        imgResolutionOn
                                .setImageResource(R.drawable.liveview_480p_focus);
                        break;
                    case P240:
                        imgResolutionOn
                                .setImageResource(R.drawable.liveview_240p_focus);
                        break;
                    default:
                        imgResolutionOn
                                .setImageResource(R.drawable.liveview_720p_focus);
                        break;

                }

                resolutionItem.view = imgResolutionOn;
                resolutionItem.index = 1007;
                resolutionItem.listener = listener;

                List<CameraEvent> resList = camera.supportedResolutions;
                // When the supported list is null, children is not assigned, and the resolution
                // item is still added.
                if(null != resList )
                {
                    ArrayList<ChildItem> resolutionChildList = new ArrayList<>();

                    // Children are added in ascending order (240, 480, 720, 1080) whatever order
                    // resList holds, and only resolutions in the list are added. An empty list
                    // gives an empty child list.
                    if(resList.contains(CameraEvent.P240))
                    {
                        ChildItem resolution240Item = new ChildItem();
                        ImageView imgSubResolution240 = new ImageView(
                                contentView.getContext());
                        imgSubResolution240
                                .setImageResource(R.drawable.liveview_sub_240p_normal);
                        resolution240Item.view = imgSubResolution240;
                        resolution240Item.groupId = R.drawable.liveview_sub_240p_normal;
                        resolution240Item.index = 2061;
                        resolution240Item.listener = listener;
                        resolutionChildList.add(resolution240Item);
                    }

                    if(resList.contains(CameraEvent.P480))
                    {
                        ChildItem resolution480Item = new ChildItem();
                        ImageView imgSubResolution480 = new ImageView(
                                contentView.getContext());
                        imgSubResolution480
                                .setImageResource(R.drawable.liveview_sub_480p_normal);
                        resolution480Item.view = imgSubResolution480;
                        resolution480Item.groupId = R.drawable.liveview_sub_480p_normal;
                        resolution480Item.index = 2062;
                        resolution480Item.listener = listener;
                        resolutionChildList.add(resolution480Item);
                    }

                    if(resList.contains(CameraEvent.P720))
                    {
                        ChildItem resolution720Item = new ChildItem();
                        ImageView imgSubResolution720 = new ImageView(
                                contentView.getContext());
                        imgSubResolution720
                                .setImageResource(R.drawable.liveview_sub_720p_normal);
                        resolution720Item.view = imgSubResolution720;
                        resolution720Item.groupId = R.drawable.liveview_sub_720p_normal;
                        resolution720Item.index = 2063;
                        resolution720Item.listener = listener;
                        resolutionChildList.add(resolution720Item);
                    }

                    if(resList.contains(CameraEvent.P1080))
                    {
                        // 1080p is shown with the HD drawable.
                        ChildItem resolutionHD  = new ChildItem();
                        ImageView imgSubResolutionHD = new ImageView(
                                contentView.getContext());
                        imgSubResolutionHD
                                .setImageResource(R.drawable.liveview_sub_hd_normal);
                        resolutionHD.view = imgSubResolutionHD;
                        resolutionHD.groupId = R.drawable.liveview_sub_hd_normal;
                        resolutionHD.index = 2064;
                        resolutionHD.listener = listener;
                        resolutionChildList.add(resolutionHD);
                    }

                    resolutionItem.children = resolutionChildList;
                }

                sliderBar.addItem(resolutionItem);

                // The item stays in the slider. Only its view is disabled.
                if(camera.resolutionChangeable == false){
                    // resolution change disabled
                    resolutionItem.view.setEnabled(false);
                }

            }else{
                showStreamInfo();
            }
            // This runs after the last addItem, so every item, including resolution, is present
            // when the bar is arranged.
            sliderBar.arrangeItems();

            if ( camera.status == DeviceSpec.CameraStatus.ACTIVE) {

                // This passes camera.resolution as stored, which may be null. The 720p fallback
                // above only chose the icon.
                updateResolutionButtons(camera.resolution);

            } else if (camera.status == DeviceSpec.CameraStatus.SLEEP) {

                if (camControls.hasPtz) {
                    prefs.edit().putBoolean("arrowmode",camControls.hasPtz).apply();
                    imgPtzPreset.setVisibility(View.GONE);
                    imgTalkie.setVisibility(View.GONE);
                }

                cameraIconC.setVisibility(View.GONE);
                downArrow.setVisibility(View.GONE);
                fisheyeIcon.setVisibility(View.GONE);
                imgToolbarFullscreen.setVisibility(View.GONE);
                imgToolbarExtra.setVisibility(View.GONE);
                cameraIconB.setVisibility(View.GONE);

                babycamStatusLayout.setVisibility(View.GONE);
                imgSound.setVisibility(View.GONE);

            }

            // With a uiCallback, the four preset names are read from it and the photo list is
            // requested. Otherwise, if backHandler exists, device info is requested for this
            // camera alone.
            if(null != cameraInfo.uiCallback )
            {
                // The preset names keep their earlier values, null at first, when this branch is
                // skipped.
                presetInfo = cameraInfo.uiCallback;
                preset1Name = getMetaInfo(presetInfo, "APP_PT_PRESET_1");
                preset2Name = getMetaInfo(presetInfo, "APP_PT_PRESET_2");
                preset3Name = getMetaInfo(presetInfo, "APP_PT_PRESET_3");
                preset4Name = getMetaInfo(presetInfo, "APP_PT_PRESET_4");
                backHandler.getPhotoList(Integer.valueOf(1064));

            }else if (backHandler != null) {
                List<Contact> contacts = new ArrayList<Contact>();
                // The contact's fields carry camera data as they stand: name holds the device id
                // as text, phone holds the MAC address, and email holds the model name.
                Contact tmpContact = new Contact();
                tmpContact.name = String.valueOf(camera.deviceId);
                tmpContact.phone = camera.getMacAddress();
                tmpContact.email = camera.modelName;
                contacts.add(tmpContact);
                backHandler.getDeviceInfo(contacts,
                        Integer.valueOf(1008));
            }

        }
    }

}

/*
 * Lets the user edit a sensor's display name, location and photo, and writes them back into the
 * device record. The sensor's module entry lives in the JSON held in deviceInfo.title and is found
 * by matching deviceData.status, listenPort and mode; DeviceUtils rebuilds that entry before each
 * save. Photo changes start in the photo dialog or an activity result and pass through
 * handlePickedImage, which scales and uploads the image. eventListener takes the upload, save and
 * photo-list replies by their request codes, refills the photo manager and downloads the picture
 * again. The listener is registered when the view is built and on resume, and removed on destroy
 * and on back.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drarano.framework.log.Logger;
import com.drarano.framework.http.JsonConverter;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.scene.model.NotificationItem;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.setup.ResetZwaveStep1Fragment;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.BitmapUtils;
import com.solsalix.unify.util.DeviceUtils;
import com.solsalix.unify.util.DisplayUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ui.custom.view.circle.CirclePhotoView;
import ui.custom.view.edittext.ClearableEditText;

/**
 * Callers must set deviceInfo and deviceData before the view is built, since onCreateView,
 * getPhotoIndex and getActionBarConfig read them directly.
 */
public final class SensorEditFragment extends ViewReadyFragment {
    final String logTag = "SensorEditFragment";
    final String photoIndexKey = "photo_index";
    final String indexKey = "idx";
    final String uidKey = "uid";
    final String typeKey = "type";
    final String nameKey = "name";
    final String modelKey = "model";
    final String roomTypeKey = "room_type";
    final String deviceKey = "device";
    final String photoKey = "photo";
    BaseFragment.ActionBarConfig actionBarConfig;
    TextView resetButton;
    /**
     * Device record whose title holds JSON with a Modules list; saves and photo changes rewrite
     * title in place and send it with setDeviceInfo.
     */
    public SyncRequest deviceInfo;
    /**
     * The sensor's own fields. status, listenPort and mode pick its module entry, and firmware is
     * the value passed to buildModuleInfo that the upload reply sets and photo delete clears to
     * empty.
     */
    public DeviceInfo deviceData = new DeviceInfo();
    Bitmap devicePhoto;
    CirclePhotoView photoView;
    /**
     * True only after a downloaded photo decodes; it decides whether the photo dialog offers a
     * delete entry.
     */
    boolean hasPhoto;
    /**
     * Last value read through getPhotoIndex, which is null when no module entry matches.
     */
    String photoIndex;
    Activity activity;
    OpenApiHelper openApiController;
    ClearableEditText nameEdit;
    SetupConfig wizardData;
    PhotoManager photoManager;
    /**
     * Passed to the location picker as pickOnly; nothing in this class changes it.
     */
    boolean editable = true;
    Bitmap scaledPhoto;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from an album pick.
     */
    final int requestCodeCamera = 100;
    final int requestCodeAlbum = 101;
    /**
     * File URI the camera was told to write to; handlePickedImage falls back to it when the result
     * intent has no data.
     */
    Uri photoUri;
    RelativeLayout locationLayout;
    TextView locationText;
    /**
     * Read only in onCreateView, so it must be set before the view is built.
     */
    public boolean showResetButton = true;
    /**
     * Shared by the reset button and the location row, and it branches on which view was clicked.
     */
    DebouncedClickListener locationClickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(View view) {
            if (view == resetButton) {
                ResetZwaveStep1Fragment step = new ResetZwaveStep1Fragment();
                // A fresh SetupConfig holding this sensor's macAddress as selectedMode is stored
                // under id_wizard_data before the reset screen is pushed.
                wizardData = new SetupConfig();
                wizardData.selectedMode = deviceData.macAddress;
                SensorEditFragment.this.putValue("id_wizard_data", wizardData);
                step.isSensorMode = true;
                SensorEditFragment.this.addFragmentWithAnim(step, "ResetZwaveStep1", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }

            if (view == locationLayout) {
                DeviceLocationSettingFragment locationFragment = new DeviceLocationSettingFragment();
                // The picker gets the whole device record and the current group as the starting
                // selection, and reports the choice through locationListener.
                locationFragment.deviceData = deviceInfo;
                locationFragment.pickOnly = editable;
                locationFragment.selectedLocation = deviceData.group;
                locationFragment.locationListener = locationListener;
                SensorEditFragment.this.addFragmentWithAnim(locationFragment, "DeviceLocationSetting", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
        }
    };
    /**
     * Only updates the label; the new location reaches deviceData.group when onRightClick reads
     * the label on save.
     */
    DeviceLocationSettingFragment.OnLocationPickedListener locationListener = new DeviceLocationSettingFragment.OnLocationPickedListener() {
        @Override
        public final void onLocationPicked(String locationName) {
            locationText.setText(locationName);
        }
    };

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_device_setting_sensor_edit;
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onLeftClick() {
        // The left button is Cancel, so leaving here drops unsaved name and location edits.
        super.handleBackPressed();
    }

    @Override
    protected final void onRightClick() {
        showProgress("");
        // An empty name falls back to macAddress; with a cleared field and macAddress AA:BB the
        // saved name is AA:BB.
        deviceData.name = this.nameEdit.getText().toString().equals("") ? deviceData.macAddress : this.nameEdit.getText().toString();
        deviceData.group = this.locationText.getText().toString();
        // The module entry is rebuilt with the current firmware value and written into the Modules
        // list, and the returned JSON becomes the new title.
        Object moduleInfo = DeviceUtils.buildModuleInfo(this.deviceInfo, deviceData.name, deviceData.status, deviceData.listenPort, deviceData.mode, deviceData.firmware, deviceData.group);
        String title = DeviceUtils.putJsonValue(this.deviceInfo, "Modules", moduleInfo);
        this.deviceInfo.title = title;
        // eventListener treats the reply with errorCode 77004 as the answer to this save and
        // closes the screen on code 200.
        this.openApiController.setDeviceInfo(this.deviceInfo.deviceId, this.deviceInfo.nickname, this.deviceInfo.title, Integer.valueOf(77004));
    }

    /**
     * Called by eventListener after a successful save; it goes back through the base class, not
     * through this class's handleBackPressed.
     */
    public final void onSaveComplete() {
        super.handleBackPressed();
    }

    @Override
    protected final void onOkClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception in the block below is printed and swallowed, so a missing view or store
        // entry leaves the screen only partly set up.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            this.resetButton = (TextView) rootView.findViewById(R.id.tvResetDevice);
            this.nameEdit = (ClearableEditText) rootView.findViewById(R.id.cetName);
            this.photoView = (CirclePhotoView) rootView.findViewById(R.id.DevicePhotoImageView);
            this.locationText = (TextView) rootView.findViewById(R.id.txtLocation);
            this.locationLayout = (RelativeLayout) rootView.findViewById(R.id.rlLocation);
            this.locationLayout.setOnClickListener(this.locationClickListener);
            this.photoView.setOnClickListener(this.photoClickListener);
            // The default icon for the macAddress shows until a downloaded photo replaces it.
            if (this.devicePhoto == null)
                this.photoView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), DeviceUtils.getDeviceIconRes(deviceData.macAddress)));
            else this.photoView.setImageBitmap(this.devicePhoto);
            if (showResetButton) {
                this.resetButton.setVisibility(View.VISIBLE);
            } else {
                this.resetButton.setVisibility(View.GONE);
            }
            this.resetButton.setOnClickListener(this.locationClickListener);
            if (this.devicePhoto == null)
                this.photoView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), DeviceUtils.getDeviceIconRes(deviceData.macAddress)));
            else
                this.photoView.setImageBitmap(this.devicePhoto);
            this.photoView.setCamera(true);
            this.activity = this.getActivity();
            // Both store entries must be present, or the calls below throw and the rest of the
            // setup is skipped.
            this.openApiController = (OpenApiHelper) this.getStore().get("OpenApiCtrl");
            this.openApiController.addListener(this.eventListener);
            this.photoManager = (PhotoManager) this.getStore().get("id_photo_manger");
            // Starts the download for the index currently in deviceInfo.title.
            this.downloadPhoto(this.getPhotoIndex());
            // Shows macAddress when the stored name is null or empty.
            this.nameEdit.setText(deviceData.name == null || String.valueOf(deviceData.name).equals("") ? deviceData.macAddress : deviceData.name);
            this.locationText.setText(deviceData.group);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    protected final void downloadPhoto(String index) {
        // On success the file is decoded and cut to a circle off the main thread, and the bitmap
        // is posted to the UI through handler.
        this.photoManager.fetchFile(index, new PhotoManager.FileCallback() {
            @Override
            public final void onLoaded(final File file, String key) {
                Logger.debug(logTag, "DownloadPhotoCallback", "Trace: updateDevicePhoto success.");
                (new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            final Bitmap bitmap = BitmapUtils.toCircle(SensorEditFragment.this.decodeScaledBitmap(file));
                            SensorEditFragment.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // A null result falls back to the default icon and clears
                                    // hasPhoto, so the dialog then hides delete.
                                    if (bitmap != null) {
                                        SensorEditFragment.this.photoView.setImageBitmap(bitmap);
                                        SensorEditFragment.this.hasPhoto = true;
                                    } else {
                                        SensorEditFragment.this.photoView.setImageBitmap(BitmapFactory.decodeResource(SensorEditFragment.this.getResources(), DeviceUtils.getDeviceIconRes(deviceData.macAddress)));
                                        SensorEditFragment.this.hasPhoto = false;
                                    }
                                }
                            });
                            SensorEditFragment.this.dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })).start();
            }

            @Override
            public final void onFailed(String error) {
                Logger.error(logTag, "DownloadPhotoCallback", "Trace: updateDevicePhoto failure.");
                // Same fallback as a null decode: default icon, hasPhoto false, progress
                // dismissed.
                SensorEditFragment.this.photoView.setImageBitmap(BitmapFactory.decodeResource(SensorEditFragment.this.getResources(), DeviceUtils.getDeviceIconRes(deviceData.macAddress)));
                SensorEditFragment.this.hasPhoto = false;
                SensorEditFragment.this.dismissProgress();
            }
        });
    }

    protected final Bitmap decodeScaledBitmap(File file) {
        Bitmap bitmap = null;
        // Both sides come from the same cell size, so the image is resized to a square of one grid
        // cell; with no crop, a non-square image is stretched to fit.
        int avatarSize = (int) DisplayUtils.getCellSize(this.getActivity());
        int iconWH = (int) DisplayUtils.getCellSize(this.getActivity());

        try {
            // Invalidating the cache first makes a replaced file at the same path load again
            // instead of coming from cache.
            Picasso.with(this.getActivity()).invalidate(file);
            bitmap = Picasso.with(this.getActivity()).load(file).resize(avatarSize, iconWH).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The null check covers the case where onCreateView failed before the controller was read
        // from the store.
        if (this.openApiController != null) {
            this.openApiController.addListener(this.eventListener);
        }

    }

    protected final void updatePhoto(String index, boolean isNeedToUpload) {
        // With upload, the cached copy at index is dropped and the photo list is fetched again;
        // its 77006 reply refills the manager and starts the download. Otherwise the index is
        // downloaded at once.
        if (isNeedToUpload) {
            this.photoManager.deletePhoto(index);
            this.openApiController.getPhotoList(Integer.valueOf(77006));
        } else {
            this.downloadPhoto(index);
        }

    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Delete is listed only when hasPhoto is true, so item 2 means Delete with a photo and
            // Cancel without one; the hasPhoto check below keeps Cancel from deleting.
            CharSequence[] items = (!hasPhoto) ? new CharSequence[]{getString(R.string.act_camera), getString(R.string.act_album), getString(R.string.act_cancel)} : new CharSequence[]{getString(R.string.act_camera), getString(R.string.act_album), getString(R.string.act_delete), getString(R.string.act_cancel)};
            AlertDialog.Builder provider = new AlertDialog.Builder(getActivity());
            provider.setTitle(getString(R.string.act_select_photo));
            provider.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        File outputFile = createOutputFile();
                        // A null file means the photo directory could not be made, so the dialog
                        // closes without starting the camera.
                        if (outputFile == null) {
                            return;
                        }
                        // Kept in photoUri because the camera result may come back without intent
                        // data; handlePickedImage then reads this path.
                        photoUri = Uri.fromFile(outputFile);
                        intent.putExtra("output", photoUri);
                        startActivityForResult(intent, requestCodeCamera);
                    } else if (item == 1) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, requestCodeAlbum);
                    } else if (item == 2 && hasPhoto) {
                        Logger.debug(logTag, "onClick", "Delete Photo");
                        try {
                            String newphotoIndex = getPhotoIndex();
                            // Delete is sent only when the module entry has a non-empty index.
                            if (newphotoIndex != null && newphotoIndex.length() > 0) {
                                SensorEditFragment.this.showSavingProgress();
                                photoIndex = newphotoIndex;
                                SensorEditFragment.this.openApiController.deletePhoto(photoIndex, Integer.valueOf(1066));
                                // The entry is rebuilt with an empty photo value and firmware is
                                // cleared to match. The new title stays local until the user
                                // saves.
                                Object moduleInfo = DeviceUtils.buildModuleInfo(deviceInfo, deviceData.name, deviceData.status, deviceData.listenPort, deviceData.mode, "", deviceData.group);
                                String title = DeviceUtils.putJsonValue(deviceInfo, "Modules", moduleInfo);
                                deviceInfo.title = title;
                                deviceData.firmware = "";
                                // The empty index is downloaded again so that, as in onFailed or a
                                // null decode, the view can fall back to the default icon.
                                updatePhoto("", false);
                                SensorEditFragment.this.dismissProgress();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error(logTag, "delete photo", e.getMessage());
                        }
                    }
                }
            });
            provider.show();
        }
    };

    protected static File createOutputFile() {
        // Only the directory is created here; the image file itself is written by the camera.
        File file = new File(getPhotoDirectory());
        if (!file.exists() && !file.mkdirs()) {
            Logger.debug("SensorEditFragment", "getOutputMediaFile", "Trace: failed to create directory");
            return null;
        } else {
            // The name uses yyyyMMdd_HHmmss in local time, so two captures in the same second get
            // the same name.
            String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
            file = new File(file.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            Logger.debug("SensorEditFragment", "getOutputMediaFile", "Trace: OutputMediaFile = " + file);
            return file;
        }
    }

    private static String getPhotoDirectory() {
        // Fixed folder under the shared Pictures directory; saveScaledBitmap also writes its
        // scaled upload copy here.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/unify/camera_photo";
    }

    EventListener2 eventListener = new EventListener2() {
        @Override
        public final void onEvent(int event, Object message) {
            // Every reply is cast to ApiResponse and sorted by errorCode, which holds the request
            // code given with each call: 77005 for the photo upload, 77004 for the device save,
            // 77006 for the photo list.
            OpenApiUtils.ApiResponse response = (OpenApiUtils.ApiResponse) message;
            if (response.errorCode == 77005) {
                if (response.code == 200) {
                    NotificationItem item = (NotificationItem) response.data;
                    // After an upload succeeds, the reply's title becomes the new photo value. If
                    // the module had no index yet, the entry is rebuilt with it so later
                    // getPhotoIndex calls find it, and that value is refreshed; otherwise the
                    // existing index is refreshed.
                    photoIndex = getPhotoIndex();
                    deviceData.firmware = item.title;
                    if (photoIndex == null || photoIndex.length() <= 0) {
                        Object moduleInfo = DeviceUtils.buildModuleInfo(deviceInfo, deviceData.name, deviceData.status, deviceData.listenPort, deviceData.mode, deviceData.firmware, deviceData.group);
                        String title = DeviceUtils.putJsonValue(deviceInfo, "Modules", moduleInfo);
                        deviceInfo.title = title;
                        updatePhoto(deviceData.firmware, true);
                    } else {
                        updatePhoto(photoIndex, true);
                    }
                } else {
                    Logger.info(logTag, "addPhoto", "error = " + response.code);
                    ((BaseDialogActivity) getActivity()).showOkDialog(SensorEditFragment.this.getString(R.string.error_picture), SensorEditFragment.this.getString(R.string.operation_failed));
                    // Only a 400 clears the photo value in the local module entry; other failures
                    // leave it as it was.
                    if (response.code == 400) {
                        Object moduleInfo = DeviceUtils.buildModuleInfo(deviceInfo, deviceData.name, deviceData.status, deviceData.listenPort, deviceData.mode, "", deviceData.group);
                        String title = DeviceUtils.putJsonValue(deviceInfo, "Modules", moduleInfo);
                        deviceInfo.title = title;
                    }
                    dismissProgress();
                }
            } else if (response.errorCode == 77004) {
                if (response.code == 200) {
                    dismissProgress();
                    onSaveComplete();
                } else {
                    dismissProgress();
                    Logger.error(logTag, "", "Trace: save device info " + deviceInfo.nickname + " error:" + response.code);
                }
            } else if (response.errorCode == 77006) {
                if (response.code == 200) {
                    List list = (List) response.data;
                    // Filling in the entries before the download lets the manager resolve the
                    // index from the fresh list.
                    photoManager.setEntries(DeviceUtils.toPhotoEntries(list));
                    downloadPhoto(getPhotoIndex());
                } else {
                    Logger.info(logTag, "getPhotoList", "error = " + response.code);
                }
            } else if (response.errorCode == 1066 && response.code != 200) ;

        }
    };

    @Override
    public final void handleBackPressed() {
        // Calls onDestroy directly so the opener's callback runs before going back.
        this.onDestroy();
        this.openApiController.removeListener(this.eventListener);
        this.goBack();
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both branches wait 500 ms on a background thread before reading the image. The camera
        // branch passes data even when it is null, so handlePickedImage can fall back to photoUri.
        if (requestCode == requestCodeAlbum) {
            (new Thread() {
                @Override
                public final void run() {
                    try {
                        sleep(500L);
                    } catch (InterruptedException ignored) {
                    }

                    if (data != null) {
                        handlePickedImage(data);
                    } else {
                        Logger.debug("SensorEditFragment", "onActivityResult", getString(R.string.error_picture));
                    }
                }
            }).start();
        } else if (requestCode == requestCodeCamera) {
            (new Thread() {
                @Override
                public final void run() {
                    try {
                        sleep(500L);
                    } catch (InterruptedException ignored) {
                    }

                    handlePickedImage(data);
                }
            }).start();
        }

    }

    // Resolves the picked or captured image file, scales it and uploads it as the device photo.
    protected final void handlePickedImage(Intent data) {
        String filePath;
        Uri localUri;
        if (data != null && data.getData() != null) {
            localUri = data.getData();
            ContentResolver resolver = getActivity().getContentResolver();
            // _data is the MediaStore column holding the file path; the upload below needs a real
            // file path, not a content URI.
            String[] projection = new String[]{"_data"};
            Cursor cursor = resolver.query(localUri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }

            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndex(projection[0]);
                    // A missing column or an empty cursor gives null, which ends the upload early.
                    filePath = (column_index >= 0 && !cursor.isAfterLast()) ? cursor.getString(column_index) : null;
                } finally {
                    cursor.close();
                }
            } else {
                filePath = null;
            }

            if (filePath == null) {
                Logger.error("SensorEditFragment", "updatePhoto", "Trace: Get null file path");
                return;
            }
        } else {
            if (photoUri == null) {
                Logger.error("SensorEditFragment", "updatePhoto", "Trace: Get null URI");
                return;
            }

            localUri = photoUri;
            // Camera capture: the path comes from the file URI chosen in the photo dialog.
            filePath = photoUri.getPath();
        }

        Bitmap bitmap = null;

        try {
            // The full bitmap is decoded only to confirm that the URI yields an image. It is
            // recycled at once, and the file on disk is what gets scaled and uploaded.
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), localUri);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("SensorEditFragment", "updatePhoto", e.getMessage());
        }

        if (bitmap == null) {
            Logger.error("SensorEditFragment", "updatePhoto", "Trace: Get null bitmap from URI");
        } else {
            bitmap.recycle();
            System.gc();
            File file = new File(filePath);

            try {
                if (file.exists()) {
                    Logger.debug("SensorEditFragment", "uploadDeviceFile", "Trace: start");
                    showSavingProgress();
                    // Replaces file with the scaled copy, or keeps the original if scaling failed.
                    file = saveScaledBitmap(file);
                    Logger.debug("SensorEditFragment", "uploadDeviceFile", "Trace: uploadPhoto start");
                    String newPath = file.getPath();
                    String newOldFilePath = getPhotoIndex();
                    // The current index goes in as the old path and may be null or empty for a
                    // first photo; the reply comes back with errorCode 77005.
                    this.openApiController.addPhoto(newOldFilePath, "device", deviceInfo.deviceId, newPath, Integer.valueOf(77005));
                } else {
                    Logger.error("SensorEditFragment", "uploadDeviceFile", "Trace: File doesn't existed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SensorEditFragment", "uploadDeviceFile", e.getMessage());
                dismissProgress();
            }
        }

    }

    private Bitmap decodeBitmap(File file) {
        Bitmap bitmap = null;

        try {
            int photoSize = (int) DisplayUtils.getCellSize(this.getActivity());
            int iconWH = (int) DisplayUtils.getCellSize(this.getActivity());
            // centerCrop fills the square cell without stretching, unlike decodeScaledBitmap; any
            // failure returns null.
            bitmap = Picasso.with(this.getActivity()).load(file).resize(photoSize, iconWH).centerCrop().get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    // Returns the scaled copy of the file, or the original file if scaling failed.
    private File saveScaledBitmap(File file) {
        File newFile = null;

        try {
            Bitmap blurBitmap = this.decodeBitmap(file);
            // One fixed file name, so each upload overwrites the previous temporary copy.
            String filePath = getPhotoDirectory() + File.separator + "tempDeviceIcon.png";
            newFile = BitmapFileUtils.saveBitmap(blurBitmap, filePath);
            if (blurBitmap != null) {
                blurBitmap.recycle();
            }

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (newFile == null) {
            Logger.error("SensorEditFragment", "saveScaleBitmap", "Trace: save bitmap to file failed.");
        } else {
            file = newFile;
        }

        return file;
    }

    // Finds this sensor's photo index among the device's modules; the last matching module wins.
    protected final String getPhotoIndex() {
        // Returns empty when title has no Modules list and null when no entry matches, so callers
        // check for both null and empty.
        HashMap jsonmap = (HashMap) JsonConverter.fromJson(deviceInfo.title);
        List deviceList = (List) jsonmap.get("Modules");
        String index;
        if (deviceList == null) {
            index = "";
        } else {
            index = null;

            for (int i = 0; i < deviceList.size(); ++i) {
                if (deviceData.status == ((Integer) ((HashMap) deviceList.get(i)).get("uid")) && deviceData.listenPort == ((Integer) ((HashMap) deviceList.get(i)).get("idx")) && deviceData.mode == ((Integer) ((HashMap) deviceList.get(i)).get("type"))) {
                    index = (String) ((HashMap) deviceList.get(i)).get("photo_index");
                }
            }
        }

        return index;
    }

    @Override
    public final void onDestroy() {
        // The opener (SensorManagementFragment or SettingPlugAdapter) reloads its list on this.
        if (this.callback != null) {
            this.callback.onResult(this, "FragmentDestroy");
        }
        super.onDestroy();
        // Removing the listener stops later replies from reaching this closed screen.
        this.openApiController.removeListener(this.eventListener);
    }

    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        // One config is kept and its fields are refreshed on each call, so theme and title changes
        // show the next time it is asked for.
        if (this.actionBarConfig == null) {
            this.actionBarConfig = new BaseFragment.ActionBarConfig();
        }

        this.actionBarConfig.titleColor = this.getResources().getColor(R.color.white);
        this.actionBarConfig.backgroundColor = DeviceUtils.getThemeColor(this.getResources());
        this.actionBarConfig.title = deviceData.macAddress;
        this.actionBarConfig.leftText = this.getString(R.string.act_cancel);
        this.actionBarConfig.rightText = this.getString(R.string.nav_right_save);
        return this.actionBarConfig;
    }
}

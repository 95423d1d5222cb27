/*
 * Runs one setup-wizard screen where the user names a new device, picks its room, chooses a WiFi
 * network in BLE mode, optionally takes or picks a photo for its icon and toggles an auto-firmware
 * check. A chosen photo is decoded at reduced size, cropped to a centred square, rotated by its
 * EXIF orientation and saved as a PNG. That PNG is then shown in a circular frame. On Next, the
 * name and location are checked against the wizard mode held in wizardData. Z-Wave mode sends the
 * settings straight through the DeviceSettingManager singleton and ends with a result dialog and
 * finishSetup. Any other mode pushes a BindingFragment. Shared fields carry state between
 * callbacks: location, photoUri/photoPath set before the camera starts, photoFile after
 * processing, and wifiConfigured updated in onResult.
 */
package com.solsalix.unify.fragment.setup;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.cloud.openapi.error.ApiError;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.RoomList;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.BitmapUtils;
import com.solsalix.unify.util.DeviceUtils;
import com.solsalix.unify.util.DisplayUtils;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import ui.custom.view.circle.CirclePhotoView;
import ui.custom.view.curve.CurveView;

/**
 * Implements FragmentCallback so that SelectWiFiFragment, given this instance as its callback, can
 * report back through onResult.
 */
public final class DeviceProfileFragment extends BaseAddFragment implements FragmentCallback {

    /*********************************************************************************
     * Member variable definition
     *********************************************************************************/
    public final String tag = "DeviceProfile";
    /**
     * Read from the shared store under "id_wizard_data" in onCreateView; its label picks the Next
     * flow and its selectedMode picks the default icon.
     */
    SetupConfig wizardData;
    EditText deviceNameInput;
    CirclePhotoView devicePhoto;

    FrameLayout locationLayout;
    TextView locationText;
    /**
     * Currently selected room name; starts as the first room, is replaced by locationCallback and
     * is passed on as the device location.
     */
    String location;

    FrameLayout wifiLayout;
    TextView apNameText;
    ImageView lockImage;

    Button nextButton;

    LinearLayout autoFwLayout;
    ImageView autoFwCheck;

    CurveView curveView;

    /**
     * Request codes that onActivityResult compares to tell a camera result from an album result.
     */
    final int requestCamera = 100;
    final int requestAlbum = 101;

    /**
     * Changed only in onResult; in BLE mode Next is refused while this is false.
     */
    boolean wifiConfigured = false;

    /**
     * Set just before the camera is launched so that updatePhoto can fall back to this URI when
     * the result intent carries no data.
     */
    Uri photoUri;
    /**
     * Filesystem path of the camera output file; updatePhoto uses it as the source for scaling in
     * the camera case.
     */
    String photoPath;
    /**
     * The processed icon file, or null until a photo has been handled; Next passes it on as the
     * icon or as firmwareFile.
     */
    File photoFile;

    /**
     * Kept in fields so the dialogs' own click listeners can dismiss them.
     */
    CustomDialog successDialog, failDialog;
    /**
     * Handed to AddLocationFragment so the chosen room comes back to this fragment.
     */
    LocationListener locationCallback;

    public interface LocationListener {
        void onLocationSelected(String location);
    }

    /*********************************************************************************
     * Override methods
     *********************************************************************************/
    @Override
    protected int getLayoutId() {
        // The base class inflates this layout; the views below are looked up in contentView after
        // super.onCreateView returns.
        return R.layout.fragment_add_device_profile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole lookup and wiring runs in one try block. An exception stops the remaining
        // steps and is only printed, and the view is still returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        /*********************************************************************************
         * Find Control component
         *********************************************************************************/
        try {
            curveView = (CurveView) contentView.findViewById(R.id.curveView);
            deviceNameInput = (EditText) contentView.findViewById(R.id.txtDevName);
            locationLayout = (FrameLayout) contentView.findViewById(R.id.layoutLocation);
            locationText = (TextView) contentView.findViewById(R.id.txtLocation);
            wifiLayout = (FrameLayout) contentView.findViewById(R.id.layoutWiFi);
            apNameText = (TextView) contentView.findViewById(R.id.txtApName);
            lockImage = (ImageView) contentView.findViewById(R.id.LockImageView);

            nextButton = (Button) contentView.findViewById(R.id.btnNext);

            // Add firmware related setup
            autoFwLayout=(LinearLayout)contentView.findViewById(R.id.layout_autofw);
            // Tapping the auto-firmware row toggles the visibility of autoFwCheck; that visibility
            // is itself the flag read when Next is pressed.
            autoFwLayout.setOnClickListener(onClickListener);
            autoFwCheck=(ImageView) contentView.findViewById(R.id.imageCheck);

            devicePhoto = (CirclePhotoView) contentView.findViewById(R.id.DevicePhotoImageView);
            devicePhoto.setCamera(true);
            devicePhoto.setOnClickListener(photoClickListener);

            initCurveView(curveView);

            /*********************************************************************************
             * Register Listener
             *********************************************************************************/
            wifiLayout.setOnClickListener(onClickListener);
            locationLayout.setOnClickListener(onClickListener);
            nextButton.setOnClickListener(onClickListener);


            // The wizard data must already be in the store, because its label is read straight
            // away.
            wizardData = (SetupConfig) getValue2("id_wizard_data");
            // WiFi selection is only shown in BLE mode
            if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                wifiLayout.setVisibility(View.VISIBLE);
            } else {
                wifiLayout.setVisibility(View.GONE);
            }

            // Shows a default icon for the selected mode until the user supplies a photo.
            int resId = DeviceUtils.getDeviceIconRes(wizardData.selectedMode);
            devicePhoto.setImageResource(resId);

            // Initial Location
            location = RoomList.getRooms(getActivity()).get(0);
            locationText.setText(location);

            // Updates both the field and the label, so a later Next uses the room the user picked
            // last.
            locationCallback = new LocationListener() {
                @Override
                public void onLocationSelected(String loc) {
                    location = loc;
                    locationText.setText(location);
                }
            };

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;

    }

    /**
     * Builds a new JPEG path under the photo directory, creating the directories first. Returns
     * null only when the directory is missing and cannot be created.
     */
    protected static File createOutputMediaFile() {
        // Create a media file name
        File imagePath = new File(getPhotoDirectory());

        // Check: Directory for external storage exists or not
        if (!imagePath.exists() && !imagePath.mkdirs()) {
            Logger.debug("DeviceProfile", "getOutputMediaFile", "Trace: failed to create directory");
            return null;
        }
        else {
            // The name follows "IMG_" + yyyyMMdd_HHmmss + ".jpg" in the device's default time
            // zone, so two shots in the same second get the same name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile = new File(imagePath.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            Logger.debug("DeviceProfile", "getOutputMediaFile", "Trace: OutputMediaFile = " + mediaFile);
            return mediaFile;
        }
    }

    /**
     * The same directory holds both the camera output and the temporary icon, and onDestroy
     * empties and removes it.
     */
    private static String getPhotoDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/unify/camera_photo";
    }

    /**
     * resultCode is not checked. Each branch runs updatePhoto on a new worker thread after a 500
     * ms pause.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // An album result with a null intent is only logged. The camera branch below passes a null
        // intent on, because updatePhoto then uses photoUri.
        if (requestCode == requestAlbum) {
            new Thread() {
                public void run() {
                    try {
                        sleep(500);

                        if (data != null) {
                            updatePhoto(data);
                        }
                        else {
                            Logger.debug(tag, "onActivityResult", getString(R.string.error_picture));
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
        else if (requestCode == requestCamera) {
            new Thread() {
                public void run() {
                    try {
                        sleep(500);
                        // The camera writes to EXTRA_OUTPUT, so data is often null here and
                        // updatePhoto takes the stored photoUri/photoPath instead.
                        updatePhoto(data);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Runs on a worker thread. It resolves a URI and file path, checks that the image can be
     * loaded, scales and saves it from the file path, then posts the display update through
     * handler.
     */
    protected final void updatePhoto(Intent data) {

        Bitmap bitmap = null;
        Uri uri;
        String path;
        if ((data != null) && (data.getData() != null)) {
            uri = data.getData();
            ContentResolver cr = getActivity().getContentResolver();
            String[] projection = {MediaStore.Images.Media.DATA};
            // Queries the MediaStore DATA column to turn the picked content URI into a filesystem
            // path, which the file-based decoding below needs.
            Cursor cursor = cr.query(uri, projection, null, null, null);
            try {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(projection[0]));
            } finally {
                cursor.close();
            }
        }
        else {
            // Without intent data and without a prepared camera URI there is nothing to load, so
            // the method stops.
            if (photoUri == null) {
                Logger.error(tag, "updatePhoto", "Trace: Get null URI");
                return;
            }

            uri = photoUri;
            path = photoPath;
        }

        try {
            // Full decode through the content resolver; it serves only as a check that the image
            // can be read.
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(tag, "updatePhoto", ex.getMessage());
        }

        if (bitmap == null) {
            Logger.error(tag, "updatePhoto", "Trace: Get null bitmap from URI");
            return;
        }

        // This bitmap is dropped at once; all later work decodes the file again at reduced size.
        bitmap.recycle();
        System.gc();

        // saveScaledBitmap returns the source file itself if scaling or saving fails, so photoFile
        // still names an image file in that case.
        File outputFile = saveScaledBitmap(new File(path));
        this.photoFile = outputFile;

        // The view update is posted through handler, so the ImageView is touched on the handler's
        // thread rather than on this worker.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getPath());
                // The circular copy stays with the view, and only the intermediate decoded bitmap
                // is recycled.
                Bitmap rounder = BitmapUtils.toCircle(bitmap);
                devicePhoto.setImageBitmap(rounder);
                bitmap.recycle();
            }
        });
    }

    /**
     * Scales and crops the image, then writes it as the fixed file tempDeviceIcon.png, so each new
     * photo overwrites the previous icon.
     */
    private File saveScaledBitmap(File file) {
        File outputFile = null;

        try {
            Bitmap bitmap = scaleAndCropBitmap(file);
            // The path string is built from getPhotoDirectory plus a separator, which puts the
            // icon beside the camera photos.
            outputFile = BitmapFileUtils.saveBitmap(bitmap, getPhotoDirectory() + File.separator + "tempDeviceIcon.png");
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Falls back to the unscaled source file when nothing was written or an exception was
        // thrown.
        if (outputFile == null) {
            Logger.error(tag, "saveScaleBitmap", "Trace: save bitmap to file failed.");
            return file;
        }

        return outputFile;
    }

    /**
     * Decodes in two passes, first for the bounds and then subsampled. It then takes the centred
     * square of the shorter side and rotates it by the EXIF orientation. Returns null if any step
     * throws.
     */
    private Bitmap scaleAndCropBitmap(File sourceFile) {
        Bitmap outputBitmap = null;

        try {
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth/outHeight without allocating pixels.
            bfo.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), bfo);
            String inFile = sourceFile.getAbsolutePath();

            // Scale the source bitmap to match cell size
            int newWidth = (int) DisplayUtils.getCellSize(getActivity());
            int newHeight = (int) DisplayUtils.getCellSize(getActivity());
            Bitmap scaleBitmap = null;

            bfo.inDither = false;
            bfo.inPreferredConfig = null;
            bfo.inPurgeable = true;
            bfo.inInputShareable = true;
            // Divides the shorter source side by the cell size. For a 4000x3000 image and a cell
            // of 200 this gives 3000/200 = 15, which the decoder rounds down to a power of two, 8,
            // giving 500x375. A quotient of 0 or 1 means no subsampling.
            bfo.inSampleSize = (bfo.outWidth < bfo.outHeight) ? (bfo.outWidth / newWidth) : (bfo.outHeight / newHeight);
            bfo.inJustDecodeBounds = false;
            scaleBitmap = BitmapFactory.decodeFile(inFile, bfo);

            // Crop out center part of scaled bitmap
            String orgFile = sourceFile.getAbsolutePath();
            Bitmap sourceBitmap = scaleBitmap;
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            // The crop is a square with the length of the shorter side. For 500x375 that is 375,
            // with startX = (500-375)/2 = 62 and startY = 0.
            int cropWidth = w > h ? h : w;
            int cropHeight = cropWidth;
            int startX = (w - cropWidth) / 2;
            int startY = (h - cropHeight) / 2;
            // Orientation is read from the original file because the decoded pixels are not
            // rotated by it. Without this, portrait camera shots would come out sideways.
            ExifInterface oldExif = new ExifInterface(orgFile);
            int rotation = oldExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int rotationDegree = 0;
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegree = 270;
                    break;
                // Flipped and transposed orientations, and the undefined one, fall through to a
                // rotation of 0.
                default:
                    break;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegree);
            // Crops first, with coordinates in the unrotated image, then applies the rotation with
            // filtering. createBitmap may return the source bitmap itself, so recycling is skipped
            // in that case.
            outputBitmap = Bitmap.createBitmap(sourceBitmap, startX, startY, cropWidth, cropHeight, matrix, true);
            if (outputBitmap != sourceBitmap) {
                sourceBitmap.recycle();
            }
            System.gc();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return outputBitmap;
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
        // No bottom bar is configured for this screen, and the bar and title-button callbacks
        // below do nothing; navigation happens only in onClickListener.
        return null;
    }

    @Override
    protected void onOkClick() {

    }


    @Override
    protected void onBottomLeftClick() {

    }

    @Override
    protected void onBottomRightClick() {

    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onRightClick() {

    }

    /*********************************************************************************
     * Inner class
     *********************************************************************************/
    DebouncedClickListener onClickListener = new DebouncedClickListener() {
        // Hides the soft keyboard and clears focus from the name field before any action. It then
        // dispatches on the id of the tapped view.
        @Override
        public void onDebouncedClick(View v) {

            // Hide keyboard
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            deviceNameInput.clearFocus();

            // Checks run in this order: empty name, then BLE mode without WiFi, then Z-Wave direct
            // setting, otherwise the binding page.
            if (v.getId() == R.id.btnNext) {
                String name = deviceNameInput.getText().toString();

                // Only a zero-length name is refused; the text is not trimmed, so a name of spaces
                // passes.
                if (name.length() == 0) {
                    Logger.error(tag, "onClick", "Device name is empty");
                    ((BaseDialogActivity) getActivity()).showOkDialog(getString(R.string.pop_title_no_device_name),
                            getString(R.string.pop_msg_set_device_name));
                }
                else {
                    // In BLE mode the user needs to select WiFi first
                    if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode) && !wifiConfigured) {
                        Logger.error(tag, "onClick", "WiFi not set yet");
                        ((BaseDialogActivity) getActivity()).showOkDialog(getString(R.string.pop_title_no_device_wifi),
                                getString(R.string.pop_msg_select_wifi));
                    }
                    // Special Condition For Z-Wave
                    else if (wizardData.label.equalsIgnoreCase(SetupConfig.zwaveMode)) {
                        // Starts the busy indicator for the direct settings request.
                        showProgress("");
                        DeviceSettingManager settingManager = DeviceSettingManager.getInstance(getActivity());
                        // The gateway id comes from the did field of the SyncRequest stored under
                        // "id_gateway_info".
                        String gatewayId = ((SyncRequest) getValue2("id_gateway_info")).did;
                        // Captures the icon file as it is at the moment of the click.
                        File iconFile = photoFile;
                        DeviceSettingManager.SettingCallback settingCallback = new DeviceSettingManager.SettingCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.debug(tag, "settingDevice", " setSettingSuccess");
                                // The success dialog is built inside a handler post. Its top
                                // button dismisses it and calls finishSetup, so success ends the
                                // wizard.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String title = getString(R.string.pop_title_add_sensor_ok);
                                            String message = getString(R.string.pop_msg_manage_sensor);
                                            String okText = getString(R.string.pop_btn_ok);
                                            successDialog = ((BaseDialogActivity) getActivity()).createAlertDialog(title, message, okText, "", true, false,
                                                    new CustomDialog.ClickListener() {
                                                        @Override
                                                        public void onViewClick(View view) {
                                                            if (view.getId() == R.id.buttonTop) {
                                                                successDialog.dismiss();
                                                                try {
                                                                    finishSetup();
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onItemClick2(AdapterView<?> parent, int position) {}
                                                    });
                                            successDialog.show();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFail(final ApiError error) {
                                Logger.debug(tag, "settingDevice", " setSettingFail");
                                // A dialog is shown for every failure; for a non-null error its
                                // message ends with the error code in parentheses.
                                if (error != null) {
                                    Logger.error(tag, "settingDevice",
                                            "error = " + error.code.intValue() + ", message = " + error.message);
                                }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            String title = getString(R.string.pop_title_binding_failed);
                                            // With an error code of 3, the message becomes the
                                            // update_device_error text followed by " (3)"; with a
                                            // null error nothing is added.
                                            String message = getString(R.string.update_device_error) + (error != null ? " (" + error.code + ")" : "");
                                            String okText = getString(R.string.pop_btn_ok);
                                            failDialog = ((BaseDialogActivity) getActivity()).createAlertDialog(title, message, okText, "", true, false,
                                                    new CustomDialog.ClickListener() {
                                                        @Override
                                                        public void onViewClick(View view) {
                                                            if (view.getId() == R.id.buttonTop) {
                                                                failDialog.dismiss();
                                                                try {
                                                                    // The failure dialog also ends in finishSetup, so
                                                                    // the wizard is left after a failure as well.
                                                                    finishSetup();
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onItemClick2(AdapterView<?> parent, int position) {}
                                                    });
                                            failDialog.show();
                                        }
                                    });
                            }
                        };
                        // Loads the singleton manager with this request's data before anything is
                        // sent; deviceId is left empty.
                        settingManager.isSetting = true;
                        settingManager.gatewayId = gatewayId;
                        settingManager.deviceId = "";
                        settingManager.deviceName = name;
                        settingManager.location = location;
                        settingManager.callback = settingCallback;
                        settingManager.iconFile = iconFile;
                        if (settingManager.openApi != null) {
                            // Registers the manager as the API listener, so it receives the
                            // responses for the calls below.
                            settingManager.openApi.setListener(settingManager);
                            // Upload the device icon first if there is one
                            if (settingManager.iconFile != null) {
                                settingManager.openApi.uploadFile("", "device", settingManager.gatewayId,
                                        settingManager.iconFile.getPath(), Integer.valueOf(77012));
                            } else {
                                // Without an icon the settings are sent directly, skipping the
                                // upload.
                                settingManager.sendSettings();
                            }
                        } else if (settingManager.callback != null) {
                            // With no API object the failure path runs with a null error, so the
                            // dialog shows no code.
                            settingManager.callback.onFail(null);
                        }
                    }
                    else {
                        // Show Binding page to finish setup
                        BindingFragment bindingFragment = new BindingFragment();
                        // The device name and room are handed over through the fields versionName
                        // and modelName, and the icon through firmwareFile.
                        bindingFragment.versionName = name;
                        bindingFragment.modelName = location;
                        bindingFragment.firmwareFile = photoFile;
                        Bundle bundle=new Bundle();
                        // A visible check image means auto-firmware is on; the flag reaches the
                        // binding page through the "autofw" argument.
                        bundle.putBoolean("autofw", autoFwCheck.getVisibility() == View.VISIBLE);
                        bindingFragment.setArguments(bundle);
                        addFragmentWithAnim(bindingFragment, "Binding",
                                R.anim.slide_right_in, R.anim.slide_right_out,
                                R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                    }
                }

            }
            else if (v.getId() == R.id.layoutLocation) {
                // Show location selection page
                AddLocationFragment locationSettingFragment = new AddLocationFragment();
                // Gives the location page the current room and the callback that writes the chosen
                // room back.
                locationSettingFragment.selectedLocation = location;
                locationSettingFragment.locationListener = locationCallback;
                addFragmentWithAnim(locationSettingFragment, "LocationSetting",
                        R.anim.slide_right_in, R.anim.slide_right_out,
                        R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
            else if (v.getId() == R.id.layoutWiFi) {
                // Show WiFi selection page
                SelectWiFiFragment selectWiFiFragment = new SelectWiFiFragment();
                // Registers this fragment as the callback, so onResult runs when the WiFi page
                // reports back.
                selectWiFiFragment.callback = DeviceProfileFragment.this;
                selectWiFiFragment.pendingAutoConnect = false;
                addFragmentWithAnim(selectWiFiFragment, "SelectWiFi",
                        R.anim.slide_right_in, R.anim.slide_right_out,
                        R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
            else if (v.getId() == R.id.layout_autofw) {
                // Toggles between VISIBLE and INVISIBLE, so the check image keeps its space in the
                // layout when hidden.
                autoFwCheck.setVisibility(autoFwCheck.getVisibility() == View.VISIBLE?View.INVISIBLE:View.VISIBLE);
            }
        }
    };

    /**
     * Shows a three-item chooser: index 0 opens the camera, index 1 opens the album, and index 2
     * (cancel) has no branch and just closes the dialog.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CharSequence[] items = {
                    getString(R.string.act_camera),
                    getString(R.string.act_album),
                    getString(R.string.act_cancel)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.act_select_photo));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        // The camera is launched only when requestPermissions returns true for
                        // both the camera and storage permissions.
                        if (DeviceUtils.requestPermissions(getActivity(),
                                1001,
                                new String[]{"android.permission.CAMERA",
                                        "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                            // Launch system camera
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The output file is created, and its path and URI stored, before
                            // launching, so updatePhoto can find the photo when the camera returns
                            // no data.
                            File outputFile = createOutputMediaFile();
                            if (outputFile == null) {
                                return;
                            }
                            photoPath = outputFile.getAbsolutePath();
                            // The authority is the package name plus ".fileprovider" and has to
                            // match the provider declared for the app.
                            photoUri = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getPackageName() + ".fileprovider",
                                    outputFile);

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  // set the image file name
                            startActivityForResult(intent, requestCamera);
                        }
                    }
                    else if (item == 1) {
                        // The album is opened only when requestPermissions returns true for the
                        // storage permissions.
                        if (DeviceUtils.requestPermissions(getActivity(),
                                1002,
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE"})) {
                            // Launch album gallery
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(intent, requestAlbum);
                        }
                    }
                }
            });

            builder.show();
        }
    };
    /**
     * Reads whether setup began from the device page; a missing value counts as false. Then saves
     * the device list, removes the wizard data and pops back to the matching fragment.
     */
    public void finishSetup() {
        Object value = getValue2("id_setup_from_device_page");
        boolean isSetupFromDevicePage = false;
        if (value != null) {
            isSetupFromDevicePage = (boolean) value;
        }

        // The raw ArrayList is taken from the store key "DeviceInfoFragment" and saved as it is.
        ArrayList deviceList = (ArrayList) getValue2("DeviceInfoFragment");
        DeviceUtils.saveDeviceList(getStore(), deviceList);

        putValue("id_wizard_data", null);

        // If is setup from device page, return to device page
        if (isSetupFromDevicePage) {
            // Returns to the device page when setup started there, otherwise to the main home
            // page.
            popBackStackTo("DeviceFragmentBubble");
        }
        else {
            popBackStackTo("MainHome");
        }
    }

    @Override
    public void onResult(Fragment fragment, Object result) {
        // Reacts only to the String "FragmentDestroy"; any other result is left to the superclass.
        super.onResult(fragment, result);

        if (result != null) {
            try {
                if (result instanceof String && ((String) result).equals("FragmentDestroy")) {
                    // Process WiFi
                    HashMap<String, String> data = (HashMap<String, String>) getValue2("id_ble_wifi_setting");
                    if (data != null) {
                        try {
                            // Set before decoding, so the flag stays true even if the decoding or
                            // lookups below throw.
                            wifiConfigured = true;
                            // The SSID is stored URL-encoded, so "My%20Net" is shown as "My Net";
                            // a '+' also becomes a space.
                            String ssid = URLDecoder.decode(data.get("ssid"), "utf-8");
                            apNameText.setText(ssid);
                            // A security value of "0" hides the lock icon, and any other value
                            // shows it.
                            if (data.get("security").equalsIgnoreCase("0")) {
                                lockImage.setVisibility(View.GONE);
                            }
                            else {
                                lockImage.setVisibility(View.VISIBLE);
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    else { wifiConfigured = false; }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Deletes each entry listed in the photo directory, including the camera shots and
        // tempDeviceIcon.png, and then the directory itself.
        File path = new File(getPhotoDirectory());
        if (path.exists()) {
            String file[] = path.list();
            for (int i = 0; i < file.length; ++i) {
                new File(path, file[i]).delete();
            }
            path.delete();
        }

        super.onDestroy();
    }
}

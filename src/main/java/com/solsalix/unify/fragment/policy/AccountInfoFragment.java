/*
 * Shows the signed-in account's name, email, push-notification switch and profile photo, and
 * slides in an edit panel for changing the name or password or for the delete-account view.
 * onCreateView binds the views and takes the shared OpenApiHelper, account data and PhotoManager
 * from the activity store. It then shows the cached account or requests it with code 1009. Each
 * server call carries a request code that comes back as response.errorCode in onEvent, which
 * chains multi-step flows, for example photo upload 1063, account update 1054, photo list 1064,
 * then download. The onEvent listener is added in onCreateView and onResume and removed in
 * onPause, and most view work is posted to the base class handler.
 */
package com.solsalix.unify.fragment.policy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.scene.model.ClientInfo;
import com.drarano.framework.scene.model.NotificationItem;
import com.drarano.framework.scene.model.Section;
import com.drarano.framework.scene.model.SectionList;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.PushRegistrationTask;
import com.solsalix.unify.fragment.about.AccessListFragment;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.service.GcmListener;
import com.solsalix.unify.service.GcmRegistrar;
import com.solsalix.unify.util.BitmapUtils;
import com.solsalix.unify.util.DeviceUtils;
import com.solsalix.unify.util.DisplayUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * account information
 */

public final class AccountInfoFragment extends ViewReadyFragment
        implements View.OnClickListener, EventListener2, DialogActions.Action {

    protected ImageView photoView;
    protected TextView nameText;
    protected TextView emailText;
    protected TextView zipcodeText;
    protected TextView areaText;
    /**
     * Its checked state is set from notificationEnabled in bindAccountInfo, which also attaches
     * the listener that sends each toggle to the server.
     */
    protected Switch notifySwitch;

    protected View nameLayout;
    protected View passwordLayout;
    protected View accessListLayout;
    protected View deleteAccountLayout;
    /**
     * Overlay panel shared by the name, password and delete sub-layouts; onClick makes exactly one
     * of them visible, and its isShown() decides what back presses and 1054 responses do.
     */
    protected LinearLayout editLayout;
    protected TextView editHeaderText;
    protected LinearLayout editNameLayout;
    protected EditText editNameEdit;

    protected LinearLayout editPasswordLayout;
    protected TextView editMailText;
    protected EditText oldPasswordEdit;
    protected EditText newPasswordEdit;
    protected EditText confirmPasswordEdit;
    protected Button doneButton;
    protected LinearLayout editDeleteLayout;

    /**
     * Tag passed to every Logger call in this class, apart from the static createImageFile.
     */
    final String tag = "AccountInfo";
    /**
     * Matched in onActivityResult to tell a camera result from an album pick.
     */
    final int cameraRequestCode = 100;
    final int albumRequestCode = 101;

    /**
     * Shared API helper from the activity store; this fragment only registers and unregisters
     * itself as a listener on it.
     */
    OpenApiHelper openApiCtrl;
    /**
     * Created with a 120000 value and this fragment as its DialogActions.Action; signout and
     * cancelLoading drive it through onConfirm and onCancel2.
     */
    DialogCallback loadingDialog;
    ActivityHost dataStore;
    PhotoManager photoManager;

    /**
     * Stays null until the account is loaded; getValue() is used throughout as the current photo
     * id, and an empty or null value means no photo.
     */
    RouteInfo accountData;
    /**
     * Set just before the camera is launched, together with photoPath; updatePhoto falls back to
     * both when the result intent carries no data URI.
     */
    Uri photoUri;
    /**
     * Defaults to on, is loaded from the saved "PushNotification" value, and changes only after a
     * 200 response to request 77021.
     */
    boolean notificationEnabled = true;
    String photoPath;
    /**
     * Image type sent with addPhoto.
     */
    final String homeTag = "home";
    /**
     * Holds a photo id across the asynchronous steps of deleting or replacing a photo; an empty
     * string or null means nothing is pending, and the 1054 handler clears it.
     */
    String pendingPhotoPath = "";
    /**
     * Refreshed from the GcmRegistrar token on every bindAccountInfo call.
     */
    String sessionId;
    private Context context;
    /**
     * Created lazily in getActionBarConfig; onClick and restoreActionBar overwrite its title, so
     * getActionBarConfig must have run before them.
     */
    private ActionBarConfig actionBarInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call must come first, because rootView, which every lookup below reads, is the
        // base class field.
        View fragView = super.onCreateView(inflater, container, savedInstanceState);
        // Any failure during setup is only printed, and the partly bound view is still returned.
        try {
            // Returning true consumes every touch on the root, so taps do not pass through to
            // views behind this fragment.
            rootView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            photoView = (ImageView) rootView.findViewById(R.id.account_photo_ImgV);
            photoView.setOnClickListener(this);

            nameText = (TextView) rootView.findViewById(R.id.account_name_txtV);
            emailText = (TextView) rootView.findViewById(R.id.account_email_txtV);
            zipcodeText = (TextView) rootView.findViewById(R.id.account_zipcode_txtV);
            areaText = (TextView) rootView.findViewById(R.id.account_area_txtV);
            notifySwitch = (Switch) rootView.findViewById(R.id.account_notify_switch);

            nameLayout = rootView.findViewById(R.id.account_name_layout);
            nameLayout.setOnClickListener(this);
            passwordLayout = rootView.findViewById(R.id.account_password_layout);
            passwordLayout.setOnClickListener(this);
            accessListLayout = rootView.findViewById(R.id.account_accesslist_layout);
            accessListLayout.setOnClickListener(this);
            deleteAccountLayout = rootView.findViewById(R.id.deleteAccount_layout);
            deleteAccountLayout.setOnClickListener(this);

            editLayout = (LinearLayout) rootView.findViewById(R.id.account_edit_layout);
            editHeaderText = (TextView) rootView.findViewById(R.id.account_edit_header_txtV);
            editNameLayout = (LinearLayout) rootView.findViewById(R.id.account_edit_name_layout);
            editPasswordLayout = (LinearLayout) rootView.findViewById(R.id.account_edit_password_layout);
            editMailText = (TextView) rootView.findViewById(R.id.account_edit_mail_txtV);
            editDeleteLayout = (LinearLayout) rootView.findViewById(R.id.edit_deletaccount_layout);

            editNameEdit = (EditText) rootView.findViewById(R.id.account_edit_name_editV);
            oldPasswordEdit = (EditText) rootView.findViewById(R.id.account_edit_oldpasswd_editV);
            newPasswordEdit = (EditText) rootView.findViewById(R.id.account_edit_newpasswd_editV);
            confirmPasswordEdit = (EditText) rootView.findViewById(R.id.account_edit_confirmpasswd_editV);
            doneButton = (Button) rootView.findViewById(R.id.account_edit_done_btn);
            // Consuming touches on the edit panel keeps taps from reaching the account rows
            // underneath it.
            editLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // These two buttons get no click listener; ButtonTouchListener calls onClick on
            // release, which is how the done and signout branches in onClick are reached.
            doneButton.setOnTouchListener(new ButtonTouchListener());
            Button signoutBtn = (Button) rootView.findViewById(R.id.signout);
            signoutBtn.setOnTouchListener(new ButtonTouchListener());

            // Kept so that run2 can show a dialog without calling getActivity().
            context = rootView.getContext();

            // The cast requires the host activity to be a BaseDialogActivity.
            loadingDialog = ((BaseDialogActivity) context).createControl("", 120000, this);

            // Shared objects are looked up by key in the activity store; a missing OpenApiCtrl
            // makes the next call throw, and the catch below handles it.
            dataStore = getStore();
            accountData = (RouteInfo) dataStore.get("AccountData");
            openApiCtrl = (OpenApiHelper) dataStore.get("OpenApiCtrl");
            openApiCtrl.addListener(this);
            photoManager = (PhotoManager) dataStore.get("id_photo_manger");

            // A null result means the preference was never saved, so notifications count as
            // enabled.
            Object pushSetting = ActivityHost.loadValue(getActivity(), "PushNotification");

            if (pushSetting == null) {
                notificationEnabled = true;
            } else {
                notificationEnabled = (Boolean) pushSetting;
            }

            // With no cached account, progress is shown and the info is requested; the 1009 branch
            // of onEvent then binds the views and downloads the photo.
            if (accountData == null) {
                showSavingProgress();
                openApiCtrl.getUserInfo(1009);
            } else {
                bindAccountInfo();
            }

            // Passing false only downloads a photo that is already known; a null account or an
            // empty id shows the default image at once.
            if (accountData != null) {
                refreshPhoto(accountData.getValue(), false);

            } else {
                refreshPhoto(null, false);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return fragView;


    }

    /**
     * Copies the account into the views and can be called again after each update to redraw them.
     * The switch is set before its listener is attached, so the first binding sends nothing to the
     * server.
     */
    private void bindAccountInfo() {
        GcmRegistrar gcmRegistrar = GcmRegistrar.getInstance();
        sessionId = gcmRegistrar.getToken();

        if (accountData != null) {
            nameText.setText(accountData.name);
            emailText.setText(accountData.username);
            editMailText.setText(accountData.username);
            notifySwitch.setChecked(notificationEnabled);
            // Every toggle shows progress and sends request 77021. If notifyClientServer throws,
            // the error is toasted, progress is dismissed and the switch is flipped back.
            notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    showSavingProgress();
                    try {
                        notifyClientServer(notifySwitch.isChecked());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.push_notification_error_msg), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                        notifySwitch.setChecked(!isChecked);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // Photo taps do nothing until the account has loaded.
        if (v.getId() == R.id.account_photo_ImgV) {

            if (accountData == null) {
                return;
            }
            CharSequence[] arrBackgroundItems = null;
            boolean isEmptyPhoto = false;
            // With no photo the menu is camera, album, cancel; with a photo it is camera, album,
            // delete, cancel. So index 2 means delete only in the second case, which the isNoPhoto
            // check below enforces; without a photo, index 2 is cancel and falls through.
            if (accountData.getValue() == null || "".equals(accountData.getValue())) {
                isEmptyPhoto = true;
                arrBackgroundItems = new CharSequence[]{getString(R.string.act_camera),
                        getString(R.string.act_album), getString(R.string.act_cancel)};
            } else {
                arrBackgroundItems = new CharSequence[]{getString(R.string.act_camera),
                        getString(R.string.act_album), getString(R.string.act_delete), getString(R.string.act_cancel)};
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.act_select_photo));
            // A final copy is needed for use inside the anonymous listener.
            final boolean isNoPhoto = isEmptyPhoto;

            builder.setItems(arrBackgroundItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == 0) {
                        // The camera launches only when requestPermissions returns true; otherwise
                        // nothing starts from this tap.
                        if (DeviceUtils.requestPermissions(getActivity(),
                                1001, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = createImageFile();
                            // createImageFile returns null when the photo directory cannot be
                            // created, and then the camera is not opened.
                            if (file == null) {
                                return;
                            }
                            photoPath = file.getAbsolutePath();
                            // The authority is the package name plus ".fileprovider", so it must
                            // match a FileProvider declared under that authority in the manifest.
                            photoUri = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getPackageName() + ".fileprovider", file);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(cameraIntent, cameraRequestCode);
                        }
                    } else if (which == 1) {
                        if (DeviceUtils.requestPermissions(getActivity(),
                                1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                            Intent i = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            i.setType("image/*");

                            startActivityForResult(i, albumRequestCode);
                        }
                    } else if (which == 2 && !isNoPhoto) {
                        // Deleting a photo stores the old id in pendingPhotoPath and sends the
                        // account with an empty photo id. On a 200 the 1054 handler deletes the
                        // old photo locally and on the server; otherwise it puts the old id back.
                        String photoId = accountData.getValue();
                        if (photoId != null && photoId.length() > 0) {
                            showSavingProgress();
                            pendingPhotoPath = accountData.getValue();
                            accountData.setValue("");
                            openApiCtrl.updateAccountInfo(accountData, null, 1054);
                        }
                    }
                }
            });

            builder.show();

        } else if (v.getId() == R.id.account_name_layout) {
            // Opens the name editor prefilled with the current name; the change is saved from
            // handleBackPressed, not from a button.
            actionBarInfo.title = getString(R.string.item_name);
            onItemClick3(actionBarInfo);
            editNameEdit.setText(accountData.name);
            editNameLayout.setVisibility(View.VISIBLE);
            editNameEdit.postInvalidate();
            editPasswordLayout.setVisibility(View.GONE);
            editDeleteLayout.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
            editLayout.startAnimation(animation);
            editLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.account_password_layout) {
            // Opens the password sub-panel; the done button validates it and submits it.
            actionBarInfo.title = getString(R.string.nav_title_change_pwd);
            onItemClick3(actionBarInfo);
            editNameLayout.setVisibility(View.GONE);
            editDeleteLayout.setVisibility(View.GONE);
            editPasswordLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
            editLayout.startAnimation(animation);
            editLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.account_edit_done_btn) {
            // Compares against the password saved with the local user data.
            String storedpsw = DeviceHelper.loadUserData(getActivity(),
                    getStore()).password;
            String oldpsw = oldPasswordEdit.getText().toString();
            String newpsw = newPasswordEdit.getText().toString();
            String confirmpsw = confirmPasswordEdit.getText().toString();

            // With all three fields empty the tap does nothing. Otherwise the checks run in this
            // order: old password match, length 6 to 30, allowed characters, then confirmation
            // match, and the first failure shows a dialog and returns.
            if (oldpsw.length() > 0 || newpsw.length() > 0 || confirmpsw.length() > 0) {

                if (!oldpsw.equals(storedpsw)) {
                    ((MainActivity) getActivity()).showOkDialog(
                            getString(R.string.incorrect_password),
                            getString(R.string.old_password_incorrect));
                    return;
                }

                if (newpsw.length() < 6 || newpsw.length() > 30) {
                    ((MainActivity) getActivity()).showOkDialog(
                            getString(R.string.incorrect_password),
                            getString(R.string.sign_up_password_length_info));
                    return;
                }
                Pattern p = null;
                Matcher m = null;
                boolean b = false;

                if (newpsw == null) {
                    b = false;
                } else {
                    // The pattern allows only printable ASCII from 0x21 to 0x7E, with no spaces, 6
                    // to 30 times. For example "abc def1" has a legal length of 8 but fails here
                    // because of the space.
                    p = Pattern.compile("^[\\x21-\\x7E]{6,30}$");
                    m = p.matcher(newpsw);
                    b = m.matches();
                }
                if (!b) {
                    ((MainActivity) getActivity()).showOkDialog(
                            getString(R.string.incorrect_password),
                            getString(R.string.sign_up_password_length_info));
                    return;
                }

                if (!newpsw.equals(confirmpsw)) {
                    ((MainActivity) getActivity()).showOkDialog(
                            getString(R.string.incorrect_password),
                            getString(R.string.sign_up_password_not_match));
                    return;
                }
                showSavingProgress();
                // Request 77022; on success onEvent saves the new password locally and then signs
                // the user out.
                openApiCtrl.updateAccountInfo(accountData, newpsw, 77022);
            }

        } else if (v.getId() == R.id.account_accesslist_layout) {
            AccessListFragment accessListFragment = new AccessListFragment();
            // The access list is pushed on top of this fragment with slide animations.
            addFragmentWithAnim(accessListFragment, "AccessListFragment",
                    R.anim.slide_right_in, R.anim.slide_right_out,
                    R.anim.slide_right_back_in, R.anim.slide_right_back_out);
        } else if (v.getId() == R.id.signout) {
            // Posted to the handler; loadingDialog.onConfirm runs only while its isReady reports
            // false, the opposite of the check in cancelLoading.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && !loadingDialog.isReady()) {
                        loadingDialog.onConfirm();
                    }
                }
            });

            ((MainActivity) getActivity()).clearCachedFiles();
            GcmListener.logout(getActivity());

            OpenApiHelper openApi = (OpenApiHelper) ((MainActivity) getActivity()).store.get("OpenApiCtrl");
            GcmRegistrar gcmRegistrar = GcmRegistrar.getInstance();
            String gcmToken = gcmRegistrar.getToken();
            SignOutCallback callback = new SignOutCallback();
            // The task gets the current push token and the shared API helper; SignOutCallback
            // finishes the sign-out once it reports a result.
            PushRegistrationTask task = new PushRegistrationTask(getActivity(), gcmToken, openApi, callback);
            task.start();
        } else if (v.getId() == R.id.deleteAccount_layout) {
            // Shows only the delete-account sub-panel, using the same slide-in as the other
            // editors.
            actionBarInfo.title = getString(R.string.delete_account);
            onItemClick3(actionBarInfo);
            editNameLayout.setVisibility(View.GONE);
            editPasswordLayout.setVisibility(View.GONE);
            editDeleteLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
            editLayout.startAnimation(animation);
            editLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the sign-out for RESULT_SUCCESS, RESULT_ERROR and RESULT_FAILURE alike: the stored
     * token is cleared, the loading dialog is cancelled and the login screen opens. On error or
     * failure the token is also unregistered first. Any other result leaves the user on this
     * screen.
     */
    final class SignOutCallback implements PushRegistrationTask.ResultCallback {
        @Override
        public void onResult(int result) {
            if (result == PushRegistrationTask.RESULT_SUCCESS) {
                clearUserData();
                cancelLoading();
                ((BaseDialogActivity) getActivity()).navigateToLogin();
            } else if (result == PushRegistrationTask.RESULT_ERROR || result == PushRegistrationTask.RESULT_FAILURE) {
                GcmRegistrar gcmRegistrar = GcmRegistrar.getInstance();
                gcmRegistrar.unregister(getActivity(), null);
                clearUserData();
                cancelLoading();
                ((BaseDialogActivity) getActivity()).navigateToLogin();
            }
        }
    }

    /**
     * Used only by the password-change flow in onEvent. It follows SignOutCallback, except that it
     * dismisses the saving progress and opens the sign-in screen instead.
     */
    final class PhotoDeleteCallback implements PushRegistrationTask.ResultCallback {
        @Override
        public void onResult(int result) {
            if (result == PushRegistrationTask.RESULT_SUCCESS) {
                clearUserData();
                dismissProgress();
                ((BaseDialogActivity) getActivity()).navigateToSignin();
            } else if (result == PushRegistrationTask.RESULT_ERROR || result == PushRegistrationTask.RESULT_FAILURE) {
                GcmRegistrar gcmRegistrar = GcmRegistrar.getInstance();
                gcmRegistrar.unregister(getActivity(), null);
                clearUserData();
                dismissProgress();
                ((BaseDialogActivity) getActivity()).navigateToSignin();
            }
        }
    }

    /**
     * Posted to the handler, and it calls onCancel2 only while loadingDialog reports isReady.
     */
    protected void cancelLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isReady()) {
                    loadingDialog.onCancel2();
                }
            }
        });
    }

    /**
     * Returns a timestamped JPEG path under the public Pictures folder, or null if the directory
     * cannot be created. Only the path is built, not the file. Names have one-second resolution,
     * so two calls within the same second return the same path, for example
     * IMG_20240101_120000.jpg twice.
     */
    protected static File createImageFile() {
        File mediaStorageDir = new File(getPhotoDirectory());

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Logger.debug("AccountInfo", "getOutputMediaFile",
                        "Trace: failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");

        Logger.info("AccountInfo", "getOutputMediaFile",
                "Trace: OutputMediaFile = " + mediaFile);

        return mediaFile;
    }

    /**
     * The same directory also holds the temporary PNG from compressPhoto, and onDestroy empties
     * and removes it.
     */
    private static String getPhotoDirectory() {
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/Unify/camera_photo";
    }

    /**
     * Blanks the token on the shared API helper and saves null under "UserData". This happens only
     * when a token object exists, and any failure is printed and ignored.
     */
    protected void clearUserData() {
        try {
            if (((BaseActivity) getActivity()).store != null) {
                OpenApiHelper openApi = (OpenApiHelper) ((BaseActivity) getActivity()).store
                        .get("OpenApiCtrl");
                if (openApi != null && openApi.userAccount != null && openApi.userAccount.token != null) {
                    openApi.userAccount.token = "";
                    ActivityHost.saveValue(getActivity(),
                            "UserData", null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 final Intent data) {
        // Only requestCode picks the branch. Each branch waits 500 ms on a new thread and then
        // calls updatePhoto, so the decoding, Picasso loading and upload in that method run off
        // the main thread.
        if (requestCode == albumRequestCode) {
            Thread albumThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        if (data != null) {
                            updatePhoto(data);
                        } else {
                            Logger.debug(tag,
                                    "onActivityResult",
                                    getString(R.string.error_picture));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            albumThread.start();
        } else if (requestCode == cameraRequestCode) {
            Thread cameraThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        // The camera branch passes data even when it is null, because updatePhoto
                        // then uses the saved photoUri and photoPath.
                        updatePhoto(data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            cameraThread.start();
        }
    }

    /**
     * Finds the image URI and file path, checks that the URI decodes to a bitmap, builds a
     * compressed copy, then uploads it with request 1063. The 1063 handler either refreshes an
     * existing photo id or stores the new id on the account.
     */
    protected void updatePhoto(Intent data) {
        Bitmap bitmap = null;
        Uri uri = null;
        String path = null;
        if (data == null || data.getData() == null) {
            if (photoUri == null) {
                Logger.error(tag, "updatePhoto",
                        "Trace: Get null URI");
                return;
            }

            uri = photoUri;
            path = photoPath;
        } else {
            // For album picks the file path comes from the DATA column; a missing cursor, row or
            // column leaves the path as "".
            uri = data.getData();
            Cursor cursor = getActivity().getContentResolver().query(
                    uri, new String[]{MediaStore.Images.Media.DATA}, null, null,
                    null);
            if (cursor != null) {
                try {
                    int column_index = cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst() && column_index >= 0) {
                        path = cursor.getString(column_index);
                    } else {
                        path = "";
                    }
                } finally {
                    cursor.close();
                }
            } else {
                path = "";
            }
        }

        try {
            System.gc();
            bitmap = MediaStore.Images.Media.getBitmap(getActivity()
                    .getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "updatePhoto", e.getMessage());
        }

        if (bitmap == null) {
            Logger.error(tag, "updatePhoto",
                    "Trace: Get null bitmap from URI");
            return;
        } else {
            // The decoded bitmap only proves the image is readable; the upload works from files,
            // so it is recycled at once.
            bitmap.recycle();
            System.gc();
        }

        showSavingProgress();


        File photoCompressFile = compressPhoto(new File(path));
        // The Picasso copy is compressed again into a fresh timestamped file, and that file is
        // what gets uploaded.
        File photoFile = BitmapFileUtils.compressImageFile(photoCompressFile,
                createImageFile(), 1);
        try {
            if (photoFile.exists()) {
                Logger.debug(tag, "uploadFile", "Trace: start");
                showSavingProgress();

                String photoPath = photoFile.getPath();
                String username = accountData.username;
                String imageType = homeTag;
                // The current photo id goes with the upload; an empty id marks a first photo,
                // which the 1063 handler then writes to the account.
                openApiCtrl.addPhoto(accountData.getValue(), imageType, username, photoPath, 1063);

            } else {
                dismissProgress();
                Logger.error(tag, "uploadFile",
                        "Trace: File doesn't existed");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "uploadFile", e.getMessage());
            dismissProgress();
        }
    }

    /**
     * Picasso's get() is synchronous and refuses to run on the main thread, so this relies on the
     * worker thread from onActivityResult. The result overwrites tempBackground.png each time, and
     * any failure returns the input file unchanged.
     */
    private File compressPhoto(File photoFile) {
        File file = photoFile;
        try {
            Picasso mRequest = Picasso.with(getActivity());
            Bitmap bm = mRequest
                    .load(photoFile).get();
            file = BitmapFileUtils.saveBitmap(bm, getPhotoDirectory() + File.separator + "tempBackground.png");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Posted to the handler. A non-empty id is either downloaded directly or, when updateServer is
     * true, evicted from the local cache, and then the photo list is fetched with request 1064,
     * whose handler downloads it. An empty or null id dismisses progress and shows the default
     * image.
     */
    private void refreshPhoto(final String photoId, final boolean updateServer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (photoId != null && !photoId.equals("")) {
                    if (!updateServer) {
                        downloadHomePhoto();
                    } else {
                        photoManager.deletePhoto(photoId);
                        openApiCtrl.getPhotoList(1064);
                    }
                } else {
                    dismissProgress();
                    showDefaultPhoto();
                }
            }
        });
    }

    /**
     * Fetches the file for the current photo id through PhotoManager and, once loaded, draws it
     * into photoView as a square cropped to the cell size.
     */
    protected void downloadHomePhoto() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (accountData != null) {
                    photoManager.fetchFile(accountData.getValue(),
                            new PhotoManager.FileCallback() {
                                @Override
                                public void onLoaded(final File file,
                                                     String photoId) {
                                    // After the fragment detaches, the image is not drawn, but
                                    // progress is still dismissed below.
                                    if (getActivity() != null) {
                                        final AccountInfoFragment fragment = AccountInfoFragment.this;
                                        final int width = (int) DisplayUtils
                                                .getCellSize(getActivity());
                                        final int height = (int) DisplayUtils
                                                .getCellSize(getActivity());

                                        fragment.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Checked again because the posted runnable can run
                                                    // after the fragment has detached.
                                                    if (fragment.getActivity() != null) {
                                                        Picasso request = Picasso.with(fragment.getActivity());
                                                        request.load(file)
                                                                .resize(width, height)
                                                                .centerCrop().into(photoView, null);
                                                    }
                                                    photoManager.notifyListener();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    dismissProgress();
                                }

                                @Override
                                public void onFailed(String photoId) {
                                    Logger.error(tag,
                                            "DownloadPhotoCallback",
                                            "Trace: getHomePhoto failure.");
                                    // A failed download falls back to the bundled default image.
                                    showDefaultPhoto();
                                    dismissProgress();
                                }
                            });
                }
            }
        });
    }

    /**
     * Decodes the bundled default image at cell size and notifies PhotoManager listeners, matching
     * what a successful download does.
     */
    protected void showDefaultPhoto() {
        try {
            Bitmap bitmap = BitmapUtils.decodeResource(
                    getResources(), R.drawable.default_home,
                    (int) DisplayUtils.getCellSize(getActivity()),
                    (int) DisplayUtils.getCellSize(getActivity()));

            photoView.setImageBitmap(bitmap);
            photoManager.notifyListener();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One config object is reused, so the title changes made in onClick and restoreActionBar apply
     * to the same instance.
     */
    @Override
    protected ActionBarConfig getActionBarConfig() {

        if (actionBarInfo == null) {
            actionBarInfo = new ActionBarConfig();
        }

        actionBarInfo.titleColor = getResources().getColor(R.color.actionbar_text_color);
        actionBarInfo.backgroundColor = DeviceUtils.getThemeColor(getResources());
        actionBarInfo.title = getString(R.string.nav_title_account);

        return actionBarInfo;
    }

    /**
     * Posted because it is reached from response handling. It slides the edit panel out, hides it
     * and restores the account title.
     */
    private void restoreActionBar() {

        handler.post(new Runnable() {
            @Override
            public void run() {

                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
                editLayout.startAnimation(animation);
                editLayout.setVisibility(View.GONE);
                actionBarInfo.title = getString(R.string.nav_title_account);
                onItemClick3(actionBarInfo);
            }
        });
    }

    /**
     * After the base handling the action bar is always forced visible; this fragment calls it to
     * push a new title.
     */
    @Override
    public void onItemClick3(ActionBarConfig config) {
        super.onItemClick3(config);
        showActionBar(true);
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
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

    /**
     * Shows the error and TimeOut dialog through the context saved in onCreateView; any failure,
     * including a bad cast, is only printed.
     */
    @Override
    public void run2() {
        try {
            ((BaseDialogActivity) context).showOkDialog(context.getString(R.string.error_title),
                    context.getString(R.string.TimeOut));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Responses that arrive while the fragment is paused are not delivered here; onResume
     * registers the listener again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (openApiCtrl != null) {
            openApiCtrl.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (openApiCtrl != null) {
            openApiCtrl.addListener(this);
        }
    }

    /**
     * Every response carries the request code in response.errorCode and a status in response.code,
     * where 200 counts as success. The photo and account branches chain further requests, so one
     * user action can pass through several branches.
     */
    @Override
    public void onEvent(int eventId, Object data) {
        ApiResponse response = (ApiResponse) data;
        // Caches the loaded account in the store and copies its photo id into the saved user data
        // when the two differ.
        if (response.errorCode == 1009) {
            if (response.code == 200) {
                accountData = (RouteInfo) response.data;
                dataStore.put("AccountData", accountData);

                RouteInfo userData = DeviceHelper.loadUserData(getActivity(), dataStore);

                if (userData.getValue() == null || !userData.getValue().equals(accountData.getValue())) {
                    userData.setValue(accountData.getValue());
                    DeviceHelper.saveUserData(getActivity(), dataStore, userData);
                }

                bindAccountInfo();
                downloadHomePhoto();
            } else {
                dismissProgress();
                Logger.info(tag, "getUserInfo", "error = " + response.code);
            }

        } else if (response.errorCode == 77021) {
            if (response.code == 200) {
                notificationEnabled = notifySwitch.isChecked();
                ActivityHost.saveValue(getActivity(),
                        "PushNotification", notificationEnabled);
            } else {
                Logger.info(tag, "setUserClientNotification", "error = "
                        + response.code);
                notifySwitch.setOnCheckedChangeListener(null);
                bindAccountInfo();
            }
            dismissProgress();
        } else if (response.errorCode == 1063) {
            if (response.code == 200) {
                NotificationItem addPhotoData = (NotificationItem) response.data;

                pendingPhotoPath = accountData.getValue();

                if (pendingPhotoPath != null && pendingPhotoPath.length() > 0) {
                    refreshPhoto(pendingPhotoPath, true);
                } else {
                    accountData.setValue(addPhotoData.title);
                    openApiCtrl.updateAccountInfo(accountData, null, 1054);
                }
            } else {
                Logger.info(tag, "addPhoto", "error = " + response.code);

                ((BaseDialogActivity) getActivity()).showOkDialog(
                        getString(R.string.error_picture),
                        getString(R.string.operation_failed));


                // A 400 also clears the account's photo id and saves it; the 1054 branch then ends
                // with the default image.
                if (response.code == 400) {
                    accountData.setValue("");
                    openApiCtrl.updateAccountInfo(accountData, null, 1054);
                }
                dismissProgress();
            }
        } else if (response.errorCode == 1064) {
            if (response.code == 200) {
                List itemList = (List) response.data;
                List photoManagerItems = DeviceUtils.toPhotoEntries(itemList);
                photoManager
                        .replaceEntries(photoManagerItems, false);
                downloadHomePhoto();
            } else {
                dismissProgress();
                Logger.info(tag, "getPhotoList", "error = "
                        + response.code);
            }
        } else if (response.errorCode == 1054) {
            if (response.code == 200) {
                Logger.info(tag, "updateAccountInfo", "success");
            } else {
                Logger.info(tag, "updateAccountInfo", "error = " + response.code
                );
            }

            if (editLayout.isShown()) {
                bindAccountInfo();
                restoreActionBar();
                dismissProgress();
            } else {

                // For example, deleting photo "p1" arrives with pending "p1" and an empty id. On a
                // 200, p1 is dropped locally and on the server, and the default image follows; on
                // an error the account id returns to "p1" and the photo is fetched again.
                if (response.code == 200 && pendingPhotoPath != null && pendingPhotoPath.length() > 0) {
                    photoManager.deletePhoto(pendingPhotoPath);
                    final String path = pendingPhotoPath;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // No branch in onEvent handles request 1066, so its response ends
                                // there.
                                openApiCtrl.deletePhoto(path,
                                        1066);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Logger.error(tag, "deleteServerPhoto", ex.getMessage());
                            }
                        }
                    });
                    pendingPhotoPath = "";
                } else if (pendingPhotoPath != null && pendingPhotoPath.length() > 0) {
                    accountData.setValue(pendingPhotoPath);
                    pendingPhotoPath = "";
                }

                // Keeps the saved user data's photo id equal to the account's after any change.
                RouteInfo userData = DeviceHelper.loadUserData(getActivity(), dataStore);

                if (userData.getValue() == null || !userData.getValue().equals(accountData.getValue())) {
                    userData.setValue(accountData.getValue());
                    DeviceHelper.saveUserData(getActivity(), dataStore, userData);
                }

                refreshPhoto(accountData.getValue(), true);
            }
        } else if (response.errorCode == 77022) {
            if (response.code == 200) {
                Logger.info(tag, "updateAccountInfo", "success");
            } else {
                Logger.info(tag, "updateAccountInfo", "error = " + response.code);
                dismissProgress();
                return;
            }

            String newPassWord = newPasswordEdit.getText().toString();
            RouteInfo userData = DeviceHelper.loadUserData(getActivity(), dataStore);
            userData.password = newPassWord;
            DeviceHelper.saveUserData(getActivity(), dataStore, userData);
            bindAccountInfo();
            restoreActionBar();

            ((MainActivity) getActivity()).clearCachedFiles();
            GcmListener.logout(getActivity());

            OpenApiHelper openApi = (OpenApiHelper) ((MainActivity) getActivity()).store.get("OpenApiCtrl");
            GcmRegistrar gcmRegistrar = GcmRegistrar.getInstance();
            String gcmToken = gcmRegistrar.getToken();
            PhotoDeleteCallback callback = new PhotoDeleteCallback();
            PushRegistrationTask task = new PushRegistrationTask(getActivity(), gcmToken, openApi, callback);
            task.start();
        }
    }

    /**
     * Sends the push setting to the server as code 1 or 0 for each synced device entry, once for
     * every section named "mpn", using this device's push token as deviceId. With no "mpn" section
     * an empty list is still sent. With no service info, no request is made and only the progress
     * is dismissed. Exceptions propagate to the switch listener, which reverts the switch.
     */
    protected void notifyClientServer(boolean notify) throws Exception {
        int code = notify ? 1 : 0;
        List<ClientInfo> clientList = new ArrayList<>();
        String deviceId = GcmRegistrar.getInstance().getToken();
        SectionList services = (SectionList) dataStore.get("UserServiceInfo");
        if (services != null) {
            List<Section> sections = services.sections;
            for (Section section : sections) {
                if (section.name.equals("mpn")) {
                    ArrayList<SyncRequest> deviceList = (ArrayList<SyncRequest>) dataStore.get("DeviceInfoFragment");
                    DeviceUtils.syncDeviceList(getStore(), deviceList);

                    for (SyncRequest owner : deviceList) {
                        ClientInfo clientInfo = new ClientInfo();
                        clientInfo.platformCode = code;
                        // Each entry takes the device owner's userId in its appVersion field.
                        clientInfo.appVersion = owner.userId;
                        clientInfo.deviceId = deviceId;
                        clientInfo.platform = "android";
                        clientList.add(clientInfo);
                    }
                }
            }

            if (notify) {
                openApiCtrl.enablePushNotify(clientList,
                        77021);
            } else {
                openApiCtrl.closePushNotify(clientList,
                        77021);
            }

        } else {
            dismissProgress();
        }
    }

    /**
     * While the name panel is open, a non-empty changed name is saved through request 1054, and
     * the panel stays open until the 1054 handler closes it. An empty or unchanged name just
     * closes the panel, for example clearing "Ann" to "". Without the panel open, back is handled
     * by the base class.
     */
    @Override
    public void handleBackPressed() {
        if (editLayout.isShown()) {
            if (editNameLayout.isShown()) {
                String origName = accountData.name;
                String name = editNameEdit.getText().toString();
                if (name.length() > 0 && !origName.equals(name)) {
                    showSavingProgress();
                    accountData.name = name;
                    openApiCtrl.updateAccountInfo(accountData, null, 1054);
                    return;
                }
            }

            restoreActionBar();

        } else {
            super.handleBackPressed();
        }

    }


    @Override
    public void onDestroy() {
        // delete camera_photo folder
        File mediaFile = new File(getPhotoDirectory());

        // Deletes the files in the camera directory, including the temporary PNG, then the
        // directory itself. If list() returns null, the catch stops the cleanup.
        if (mediaFile.exists()) {
            try {
                String[] children = mediaFile.list();
                for (int i = 0; i < children.length; i++) {
                    new File(mediaFile, children[i]).delete();
                }

                mediaFile.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onDestroy();

    }

    /**
     * Gives the done and signout buttons a pressed highlight and calls onClick on release only
     * when the finger stayed inside the button.
     */
    private final class ButtonTouchListener implements View.OnTouchListener {

        /**
         * Reset on each press; once set, it stays set for the rest of that gesture even if the
         * finger moves back over the button.
         */
        private boolean draggedOff;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    draggedOff = false;
                    // highlight while pressed
                    v.getBackground().setColorFilter(new LightingColorFilter(0, 0xFFFFFF));
                    break;
                // a finger dragged off the button cancels its action
                case MotionEvent.ACTION_MOVE:
                    // Event coordinates are relative to the view, so anything below zero or at or
                    // past the width or height is outside it.
                    if (ev.getX() < 0 || ev.getX() >= v.getWidth() || ev.getY() < 0 || ev.getY() >= v.getHeight())
                        draggedOff = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // reset original background
                    v.getBackground().clearColorFilter();
                    if (!draggedOff)
                        onClick(v);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // reset original background
                    v.getBackground().clearColorFilter();
                    break;
            }
            // Returning false lets the Button's own touch handling run too; a Button is clickable,
            // so it claims the gesture, and later move and up events keep arriving here.
            return false;
        }
    }
}

/*
 * Builds the app's custom dialogs and loading indicators for activities that extend it, and moves
 * between the login and main screens. Each dialog factory picks a layout and lists view ids in a
 * DialogConfig. It then constructs a CustomDialog and registers the caller's ClickListener.
 * Finally it finds views by id to set their text, visibility and Integer tags from the
 * CustomDialog ID constants. The page-style factories either defer to createAlertDialog or repeat
 * its steps, and showOkDialog and showSingleDialog build on it. Navigation and single-dialog
 * display post their work through runOnUiThread, so they may be called from any thread.
 */
package com.solsalix.unify.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.CustomDialog.ClickListener;
import com.drarano.framework.ui.dialog.CustomDialog.DialogConfig;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.omna.R;

import java.util.ArrayList;
import java.util.List;

import ui.LoadingDialogHelper;

public abstract class BaseDialogActivity extends BaseActivity {
    public static BaseActivity currentActivity = null;

    /**
     * Swallows the back key of a dialog of activity; returning false lets every other key reach
     * the dialog as usual.
     */
    public static final class DialogKeyListener implements DialogInterface.OnKeyListener {
        final BaseDialogActivity activity;

        public DialogKeyListener(BaseDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        }
    }

    /**
     * Wraps a caller-supplied view in the single-content layout with an optional title and up to
     * two buttons. A button counts only when its text is non-null and non-empty. The count decides
     * which button ids go into viewIds and, after construction, which buttons stay visible.
     */
    @Override
    public final CustomDialog createPageFromView(View view, String title, String btn1, String btn2, ClickListener clickListener, boolean cancelable) {

        // Holds the text of the last present button and is used only when exactly one is given.
        // For example, btn1 null and btn2 "OK" give btnCount 1 and bt "OK", which then labels the
        // left button.
        String bt = "";
        int btnCount = 0;
        List<Integer> viewsId = new ArrayList<Integer>();
        if (btn1 != null && !btn1.isEmpty()) {
            btnCount ++;
            bt=btn1;
        }
        if (btn2 != null && !btn2.isEmpty()) {
            btnCount ++;
            bt=btn2;
        }
        if (btnCount == 1) {
            viewsId.add(Integer.valueOf(R.id.buttonL));
        } else if (btnCount == 2) {
            viewsId.add(Integer.valueOf(R.id.buttonL));
            viewsId.add(Integer.valueOf(R.id.buttonR));
        }

        DialogConfig config = new CustomDialog.DialogConfig();
        config.layoutRes = R.layout.custom_contect_one_dialog;
        // The content frame and title ids are added after any button ids, whatever the button
        // count.
        viewsId.add(Integer.valueOf(R.id.contentlayout));
        viewsId.add(Integer.valueOf(R.id.customTitle));
        config.viewIds = viewsId;

        final CustomDialog dialog = new CustomDialog(this, config);
        dialog.registerListeners(clickListener);
        dialog.setCancelable(cancelable);

        // The container is null-checked before use, and a null view leaves it empty; the title and
        // buttons below are used without such a check.
        FrameLayout container = (FrameLayout) dialog.findViewById(R.id.contentlayout);
        if (container != null) {
            container.setTag(Integer.valueOf(CustomDialog.ID_FIFTH));
            if (view != null) {
                container.addView(view);
            }
        }

        final TextView textView = (TextView) dialog.findViewById(R.id.customTitle);
        // Only null hides the title, so an empty string still shows an empty title view.
        if(title == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(title);
            textView.setTag(Integer.valueOf(CustomDialog.ID_SIXTH));
        }

        final Button button1 = (Button) dialog.findViewById(R.id.buttonL);
        final Button button2 = (Button) dialog.findViewById(R.id.buttonR);

        // With two buttons the left shows btn1 tagged ID_SECOND and the right shows btn2 tagged
        // ID_FIRST, the same pairing createAlertDialog uses. One button uses the left slot tagged
        // ID_THIRD, and none hides both.
        if (btnCount == 2) {
            button1.setText(btn1);
            button2.setText(btn2);
            button1.setTag(Integer.valueOf(CustomDialog.ID_SECOND));
            button2.setTag(Integer.valueOf(CustomDialog.ID_FIRST));
        } else if (btnCount == 1) {
            button2.setVisibility(View.GONE);
            button1.setText(bt);
            button1.setTag(Integer.valueOf(CustomDialog.ID_THIRD));
        } else if (btnCount == 0) {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * Side-by-side two-button alert with no close icon; a null or empty text hides its button.
     */
    @Override
    public final CustomDialog createPageWithExtra(String leftButtonText, String rightButtonText, String titleText, String messageText, ClickListener clickListener) {
        return createAlertDialog(titleText, messageText, leftButtonText, rightButtonText, false, false, clickListener);
    }

    /**
     * Single-button alert: passing "" as the right text and stacking vertically means only the top
     * button shows, and it carries ID_SEVENTH.
     */
    @Override
    public final CustomDialog createPage(String buttonText, String titleText, String messageText, ClickListener clickListener) {
        return createAlertDialog(titleText, messageText, buttonText, "", true, false, clickListener);
    }

    /**
     * Same layout and setup as createAlertDialog in its horizontal, no-close form, plus the
     * etPassword field. That field is listed in viewIds, tagged ID_FOURTH and made visible on
     * every call. Title, message and each button are hidden when null or empty.
     */
    @Override
    public final CustomDialog createPageWithOptions(String btn1, String btn2, String titleString, String messageString, ClickListener clickListener) {

        CustomDialog.DialogConfig config = new CustomDialog.DialogConfig();
        config.layoutRes = R.layout.alert_dialog_view;

        List<Integer> viewsId = new ArrayList<>();
        viewsId.add(Integer.valueOf(R.id.imageCancel));
        viewsId.add(Integer.valueOf(R.id.buttonLeft));
        viewsId.add(Integer.valueOf(R.id.buttonRight));
        viewsId.add(Integer.valueOf(R.id.buttonTop));
        viewsId.add(Integer.valueOf(R.id.buttonBottom));
        viewsId.add(Integer.valueOf(R.id.etPassword));
        config.viewIds = viewsId;

        final CustomDialog dialog = new CustomDialog(this, config);
        dialog.registerListeners(clickListener);
        dialog.setCancelable(false);
        // Consume the back key so the dialog is only closed through its buttons
        dialog.setOnKeyListener(new DialogKeyListener(this));

        final ImageView closeImage = (ImageView) dialog.findViewById(R.id.imageCancel);
        final TextView alertTitle = (TextView) dialog.findViewById(R.id.textTitle);
        final TextView alertMessage = (TextView) dialog.findViewById(R.id.textMessage);
        EditText etPassword = (EditText) dialog.findViewById(R.id.etPassword);
        etPassword.setTag(Integer.valueOf(CustomDialog.ID_FOURTH));
        etPassword.setVisibility(View.VISIBLE);

        final LinearLayout horizontalLayout = (LinearLayout) dialog.findViewById(R.id.layoutHorizontal);
        final Button button1 = (Button) dialog.findViewById(R.id.buttonLeft);
        final Button button2 = (Button) dialog.findViewById(R.id.buttonRight);
        button1.setTag(Integer.valueOf(CustomDialog.ID_SECOND));
        button2.setTag(Integer.valueOf(CustomDialog.ID_FIRST));


        final LinearLayout verticalLayout = (LinearLayout) dialog.findViewById(R.id.layoutVertical);
        final Button button3 = (Button) dialog.findViewById(R.id.buttonTop);
        final Button button4 = (Button) dialog.findViewById(R.id.buttonBottom);
        button3.setTag(Integer.valueOf(CustomDialog.ID_SEVENTH));
        button4.setTag(Integer.valueOf(CustomDialog.ID_EIGHTH));

        if(titleString == null || titleString.equals("")) {
            alertTitle.setVisibility(View.GONE);
        } else {
            alertTitle.setVisibility(View.VISIBLE);
            alertTitle.setText(titleString);
        }
        if(messageString == null || messageString.equals("")) {
            alertMessage.setVisibility(View.GONE);
        } else {
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(messageString);
        }
        closeImage.setVisibility(View.GONE);
        verticalLayout.setVisibility(View.GONE);
        horizontalLayout.setVisibility(View.VISIBLE);
        if(btn1 == null || btn1.equals("")) {
            button1.setVisibility(View.GONE);
        } else {
            button1.setVisibility(View.VISIBLE);
            button1.setText(btn1);
        }
        if(btn2 == null || btn2.equals("")) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setVisibility(View.VISIBLE);
            button2.setText(btn2);
        }
        // Fixes the window width at 300 dp converted to pixels; at a density of 2.0 this is 600
        // px, while the height wraps the content.
        int pixel = (int)(300 * getResources().getDisplayMetrics().density);
        dialog.getWindow().setLayout(pixel, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Creates a LoadingDialogHelper bound to this activity with the caller's action and tag and
     * sets its message. The helper is returned as the DialogCallback and is not shown here.
     */
    @Override
    public final DialogCallback createControl(String loadingMsg, int tag, DialogActions.Action action) {
        LoadingDialogHelper loadingDialog = new LoadingDialogHelper(this, action, tag);
        loadingDialog.updateMessage(loadingMsg);
        return loadingDialog;
    }

    /**
     * Same as createControl, but passes the fixed value 90000 where createControl passes the
     * caller's tag, and hands both the message and the name to updateMessage.
     */
    @Override
    public final DialogCallback createControlByName(String loadingMsg, String name, DialogActions.Action action) {
        LoadingDialogHelper loadingDialog = new LoadingDialogHelper(this, action, 90000);
        loadingDialog.updateMessage(loadingMsg, name);
        return loadingDialog;
    }

    /**
     * Opens LoginActivity and finishes this activity; the work is posted to the UI thread so it
     * can be called from background callbacks.
     */
    public final void navigateToLogin() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(BaseDialogActivity.this, LoginActivity.class);
                BaseDialogActivity.this.startActivity(intent);
                BaseDialogActivity.this.finish();
            }
        });
    }

    public void navigateToMain() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(BaseDialogActivity.this, MainActivity.class);
                BaseDialogActivity.this.startActivity(intent);
                // When this activity is a LoginActivity it is left running behind MainActivity
                // instead of being finished.
                if (!(BaseDialogActivity.this instanceof LoginActivity)) {
                    BaseDialogActivity.this.finish();
                }
            }
        });
    }

    /**
     * Same as navigateToLogin except that the intent carries the TO_FRAGMENT extra set to
     * MainSignin.
     */
    public final void navigateToSignin() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(BaseDialogActivity.this, LoginActivity.class);
                intent.putExtra("TO_FRAGMENT", "MainSignin");
                BaseDialogActivity.this.startActivity(intent);
                BaseDialogActivity.this.finish();
            }
        });
    }

    /**
     * Shows a one-button alert whose button reads the pop_btn_ok string; clicking it dismisses the
     * dialog through showSingleDialog's listener.
     */
    public final void showOkDialog(final String titleMsg, final String bodyMsg) {
        showSingleDialog(titleMsg, bodyMsg, this.getString(R.string.pop_btn_ok));
    }

    /**
     * Shared alert builder. isVertical chooses between the stacked top/bottom pair and the
     * side-by-side left/right pair, and the left and right texts fill whichever pair is shown.
     * isShowClose adds a close icon. Cancel is off and the back key is consumed, so back presses
     * never close the dialog.
     */
    public final CustomDialog createAlertDialog(String alertTitleText, String text, String leftButtonText, String rightButtonText, boolean isVertical, boolean isShowClose, ClickListener clickListener) {
        DialogConfig config = new DialogConfig();
        config.layoutRes = R.layout.alert_dialog_view;

        List<Integer> viewsId = new ArrayList<>();
        viewsId.add(Integer.valueOf(R.id.imageCancel));
        viewsId.add(Integer.valueOf(R.id.buttonLeft));
        viewsId.add(Integer.valueOf(R.id.buttonRight));
        viewsId.add(Integer.valueOf(R.id.buttonTop));
        viewsId.add(Integer.valueOf(R.id.buttonBottom));
        config.viewIds = viewsId;

        final CustomDialog dialog = new CustomDialog(this, config);
        dialog.registerListeners(clickListener);
        dialog.setCancelable(false);
        // Consume the back key so the dialog is only closed through its buttons
        dialog.setOnKeyListener(new DialogKeyListener(this));

        final ImageView closeImage = (ImageView) dialog.findViewById(R.id.imageCancel);
        final TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
        final TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);

        final LinearLayout horizontalLayout = (LinearLayout) dialog.findViewById(R.id.layoutHorizontal);
        final Button buttonLeft = (Button) dialog.findViewById(R.id.buttonLeft);
        final Button buttonRight = (Button) dialog.findViewById(R.id.buttonRight);
        // Both button pairs are tagged whatever the orientation, so the tags stay fixed: left
        // ID_SECOND, right ID_FIRST, top ID_SEVENTH, bottom ID_EIGHTH.
        buttonLeft.setTag(Integer.valueOf(CustomDialog.ID_SECOND));
        buttonRight.setTag(Integer.valueOf(CustomDialog.ID_FIRST));


        final LinearLayout verticalLayout = (LinearLayout) dialog.findViewById(R.id.layoutVertical);
        final Button buttonTop = (Button) dialog.findViewById(R.id.buttonTop);
        final Button buttonBottom = (Button) dialog.findViewById(R.id.buttonBottom);
        buttonTop.setTag(Integer.valueOf(CustomDialog.ID_SEVENTH));
        buttonBottom.setTag(Integer.valueOf(CustomDialog.ID_EIGHTH));

        if(alertTitleText == null || alertTitleText.equals("")) {
            textTitle.setVisibility(View.GONE);
        } else {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(alertTitleText);
        }

        if(text == null || text.equals("")) {
            textMessage.setVisibility(View.GONE);
        } else {
            textMessage.setVisibility(View.VISIBLE);
            textMessage.setText(text);
        }

        if(isShowClose) {
            closeImage.setVisibility(View.VISIBLE);
            // The icon dismisses the dialog directly rather than through the caller's listener.
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            closeImage.setVisibility(View.GONE);
        }

        // Only one pair is ever visible. For example, isVertical true with "OK" and "" shows just
        // the top button labelled OK, with the bottom button and the whole horizontal pair gone.
        if(isVertical){
            horizontalLayout.setVisibility(View.GONE);
            verticalLayout.setVisibility(View.VISIBLE);
            if(leftButtonText == null || leftButtonText.equals("")) {
                buttonTop.setVisibility(View.GONE);
            } else {
                buttonTop.setVisibility(View.VISIBLE);
                buttonTop.setText(leftButtonText);
            }
            if(rightButtonText == null || rightButtonText.equals("")) {
                buttonBottom.setVisibility(View.GONE);
            } else {
                buttonBottom.setVisibility(View.VISIBLE);
                buttonBottom.setText(rightButtonText);
            }
        } else {
            verticalLayout.setVisibility(View.GONE);
            horizontalLayout.setVisibility(View.VISIBLE);

            if(leftButtonText == null || leftButtonText.equals("")) {
                buttonLeft.setVisibility(View.GONE);
            } else {
                buttonLeft.setVisibility(View.VISIBLE);
                buttonLeft.setText(leftButtonText);
            }
            if(rightButtonText == null || rightButtonText.equals("")) {
                buttonRight.setVisibility(View.GONE);
            } else {
                buttonRight.setVisibility(View.VISIBLE);
                buttonRight.setText(rightButtonText);
            }
        }

        // Same 300 dp width rule as createPageWithOptions, centred on screen.
        int pixel = (int)(300 * getResources().getDisplayMetrics().density);
        dialog.getWindow().setLayout(pixel, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * The dialog last built by showSingleDialog. It is read and written only inside UI-thread
     * runnables, and its own click listener reads it to dismiss itself.
     */
    private CustomDialog dialog;
    /**
     * Shows a stacked single-button alert unless the dialog from a previous call is still on
     * screen, in which case the new request is dropped, not queued.
     */
    public final void showSingleDialog(final String titleMsg, final String bodyMsg, final String btName) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that was dismissed or never built falls through to the else branch,
                // which replaces the field with a fresh dialog.
                if(dialog != null && dialog.isShowing()){
                }else{
                    // The listener is created before the assignment completes, but it reads the
                    // field only when clicked, by which time the field holds this dialog.
                    dialog = createAlertDialog(titleMsg, bodyMsg, btName, "", true, false, new ClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            // In the vertical single-button form only buttonTop is visible, so a
                            // click on it dismisses the dialog and clicks on other views do
                            // nothing here.
                            switch (view.getId()) {
                                case R.id.buttonTop:
                                    dialog.dismiss();
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onItemClick2(AdapterView<?> adapterView, int position) {

                        }
                    });
                    // Shown right after creation, which is why the isShowing check above sees it
                    // on the next call.
                    dialog.show();
                }
            }
        });
    }
}

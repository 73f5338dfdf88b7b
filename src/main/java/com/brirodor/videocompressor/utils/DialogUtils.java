/*
 * Builds the app's full-screen dialogs: a compression progress overlay, exit or discard
 * confirmations, a confirmation for abandoning a running process, an update prompt and a rename
 * box. Each factory inflates a layout into a translucent dialog whose window fills the parent
 * without dimming. Where there are buttons, their listeners dismiss the dialog and may call a
 * listener interface declared here. The dialog is returned unshown, so the caller decides when to
 * show it. The progress dialog is tied to MyApp: it registers an OnUpdateProgress callback on the
 * application object, and later calls to that callback drive its text and seek bar.
 */
package com.brirodor.videocompressor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirodor.videocompressor.R;

public class DialogUtils {
    /**
     * Callback for the confirmation dialogs. Both factories here invoke only onOKButtonOnClick,
     * and only after the dialog has been dismissed.
     */
    public interface ConfirmDialogOnClickListener {
        public void onOKButtonOnClick();

        public void onCancelButtonOnClick();
    }

    /**
     * Builds a progress overlay that neither the back key nor an outside touch can close, so the
     * caller must dismiss it. When complete is true, an ad is also loaded into the layout's
     * bannerContainer. Registering the callback on MyApp replaces any callback that was registered
     * before, so only the most recently created progress dialog receives updates.
     */
    public static Dialog createCustomProgressDialog(Activity activity, boolean complete) {
        View view = LayoutInflater.from(activity).inflate(R.layout.progress_dialog_compressor_app, null);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.gravity = Gravity.CENTER;
        // Clears the dim flag so the screen behind this dialog is not darkened. The translucent
        // theme then lets that screen show through.
        windowParams.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(view);
        TextView prograssText = view.findViewById(R.id.txtProgress);
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setProgress(0);

        if (complete) {
            AdmobInterstitialClass.refreshAd(activity, view.findViewById(R.id.bannerContainer), null);
        }
        ((MyApp) (activity.getApplicationContext())).setOnUpdateProgress(progress -> {

            // The callback may be invoked from any thread. runOnUiThread moves the view updates to
            // the main thread, which is the only thread allowed to touch views.
            activity.runOnUiThread(() -> {
                Log.d("Progreass", progress + "");
                // %05.2f pads to five characters with two decimals, so a progress of 7.5 shows
                // "Preparing Your File 07.50%" and 100 shows "100.00%". The %% prints a literal
                // percent sign.
                prograssText.setText(String.format("Preparing Your File %05.2f%%", progress));
                // The cast truncates rather than rounds, so 42.9 sets the bar to 42. The bar's
                // maximum comes from the layout.
                seekBar.setProgress((int) progress.floatValue());
            });


        });

        // Right after registration the callback is non-null. Pushing 0 through it makes the text
        // read 00.00% and the bar read zero before the first real update arrives.
        if (((MyApp) (activity.getApplicationContext())).getOnUpdateProgress() != null) {
            ((MyApp) (activity.getApplicationContext())).getOnUpdateProgress().updateProgress(0.f);
        }
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * exitScreen picks the exit layout when true and the discard layout when false. A tap on the
     * root view or on No closes the dialog without calling the listener. OK closes it and then
     * calls onOKButtonOnClick. An ad is loaded into framlayourAds every time this dialog is built.
     */
    public static Dialog createExitDialog(final Context context, boolean exitScreen, final ConfirmDialogOnClickListener dialogListener) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = null;

        if (exitScreen)
            dialogView = layoutInflater.inflate(R.layout.videocompressor_dialog_exit_screen, null);
        else
            dialogView = layoutInflater.inflate(R.layout.videocompressor_dialog_discard_screen, null);


        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.gravity = Gravity.CENTER;
        windowParams.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(dialogView);

        // A tap on the root view closes the dialog silently, so this path never reaches
        // dialogListener.
        dialogView.setOnClickListener(view -> dialog.dismiss());

        View btnOk = dialogView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> {
            // The dismiss happens before the callback, so the dialog is already closing even if
            // the listener throws or finishes the activity.
            dialog.dismiss();
            if (dialogListener != null)
                dialogListener.onOKButtonOnClick();
        });

        AdmobInterstitialClass.refreshAd(context, dialogView.findViewById(R.id.framlayourAds), null);

        View btnNo = dialogView.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(view -> dialog.dismiss());

        return dialog;
    }

    /**
     * Works like createExitDialog, with one fixed layout and no ad. Only OK reaches the listener.
     */
    public static Dialog createProgressExitDialog(final Context context, final ConfirmDialogOnClickListener dialogListener) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.videocompressor_discard_process, null);

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.gravity = Gravity.CENTER;
        windowParams.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(dialogView);

        dialogView.setOnClickListener(view -> dialog.dismiss());

        View btnOk = dialogView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> {
            dialog.dismiss();
            if (dialogListener != null)
                dialogListener.onOKButtonOnClick();
        });


        View btnNo = dialogView.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(view -> dialog.dismiss());

        return dialog;
    }

    /**
     * Builds a prompt that the back key can close. The enable button opens this app's store
     * listing through the market scheme, built from the package name. If no activity handles that
     * scheme, it opens the web store page instead. Either way the dialog is then dismissed, and
     * the OK button just closes it.
     */
    public static Dialog createUpdatedAppDialog(final Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View myLayout = layoutInflater.inflate(R.layout.videocompressor_update_dialog, null);

        final Dialog myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams params = myDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        myDialog.setCancelable(true);
        myDialog.setContentView(myLayout);

        View btnEnable = myLayout.findViewById(R.id.btnEnabale);
        btnEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store activity off the back stack once the user leaves it.
                // NEW_DOCUMENT together with MULTIPLE_TASK opens it in a separate task from this
                // app.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No Play Store app installed, open the store page in a browser
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName())));
                }
                myDialog.dismiss();
            }
        });

        View btnOk = myLayout.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        return myDialog;
    }

    /**
     * OnClickOk receives the typed text whenever the field is not empty. OnClickCancel is called
     * only when OK is pressed with an empty field; the No button and a tap on the root view call
     * neither.
     */
    public interface OnClickRename {
        public void OnClickOk(String text);

        public void OnClickCancel();
    }

    /**
     * Callback carrying the SubrscibtionEnum value the user picked. Nothing in this class invokes
     * it.
     */
    public interface OnAdsFree {
        public void onClickPurchase(SubrscibtionEnum subrscibtionEnum);
    }

    /**
     * Builds a rename box prefilled with name. The back key and outside touches cannot close it,
     * but a tap on the root view or on No still dismisses it without calling onClickRename.
     */
    public static Dialog createRenameDailog(final Context context, String name, OnClickRename onClickRename) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.layout_rename_dialog, null);

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.gravity = Gravity.CENTER;
        windowParams.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(dialogView);

        dialogView.setOnClickListener(view -> dialog.dismiss());

        EditText txtDescp = dialogView.findViewById(R.id.txtdes);
        txtDescp.setText(name);

        View btnNo = dialogView.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(view -> dialog.dismiss());

        View btnOk = dialogView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> {
            if (onClickRename != null) {
                // Only an empty field routes to OnClickCancel. Text made only of spaces counts as
                // non-empty and is passed to OnClickOk as typed.
                if (!txtDescp.getText().toString().equalsIgnoreCase(""))
                    onClickRename.OnClickOk(txtDescp.getText().toString());
                else
                    onClickRename.OnClickCancel();
            }
            // This runs whether or not onClickRename is null, so OK always closes the dialog.
            dialog.dismiss();
        });

        return dialog;
    }

}

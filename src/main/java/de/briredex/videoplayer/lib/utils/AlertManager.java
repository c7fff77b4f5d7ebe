/*
 * Holds one shared queue of alerts and shows them one at a time in a themed dialog. Callers queue
 * alerts with addItem and then call showTopAlert. showTopAlert puts any displayed alert back into
 * the queue, takes the entry at index 0 and builds a fresh dialog for it in showAlertDialog.
 * dismissDialog closes the dialog, forgets the displayed alert and shows the next one. clear
 * empties the queue and forgets the displayed alert but leaves the dialog as it is.
 */
package de.briredex.videoplayer.lib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.briredex.videoplayer.lib.R;
import de.briredex.videoplayer.lib.model.AlertInfo;
import de.briredex.videoplayer.lib.model.AlertPopUp;
import de.briredex.videoplayer.lib.model.ThemeResource;

import mivevan.nd;

public class AlertManager {


    /**
     * Holds only waiting alerts: showTopAlert removes the one it shows, which then lives in
     * currentAlert until it is re-added or dropped.
     */
    private nd<AlertInfo> infoSortedList;
    private AlertInfo currentAlert;
    private static AlertManager alertManager;
    /**
     * Replaced by each showAlertDialog call and kept after dismissal, so getDialog can return a
     * dialog that is no longer showing.
     */
    private Dialog dialog;

    private AlertManager() {
        infoSortedList = new AlertInfoSortedList();
        currentAlert = null;
        infoSortedList.clear();
    }

    /**
     * Created on the first call; later calls return that same instance and its queue.
     */
    public static AlertManager getInstance() {
        if (null == alertManager) {
            alertManager = new AlertManager();
        }
        return alertManager;
    }


    private void showAlertDialog(AlertInfo alertInfo, Activity context) {
        // Closes the previous dialog so that only the newest one stays on screen.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.TransparentDialog);

        dialog.setCancelable(alertInfo.isCancelable());

        AlertPopUp alertPopUp = new AlertPopUp(context).setMessage(alertInfo.getMessage());

        View view = alertPopUp.getPopUpView();
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        View divider = (View) view.findViewById(R.id.divider);
        Button positiveButton = (Button) view.findViewById(R.id.positive_button);
        Button negativeButton = (Button) view.findViewById(R.id.negative_button);


        // Only HEADPHONE (6) and RESUME (5) get theme colours; other levels keep the layout
        // defaults. Each block runs only when its first looked-up value is non-null, so a theme
        // without that value leaves those views unchanged.
        if (alertInfo.getPriorityLevel() == AppConstants.ALERT_LEVEL.HEADPHONE) {
            String titleBgColor = ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupVolumeTitleBGColor);
            if (titleBgColor != null) {
                title.setBackgroundColor(DrawableUtils.getColor(titleBgColor));
                title.setTextColor(DrawableUtils.getColor(ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupVolumeTitleTextColor)));
            }
            String bodyTextColor = ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupVolumeBodyTextColor);
            if (bodyTextColor != null) {
                message.setTextColor(DrawableUtils.getColor(bodyTextColor));
            }


            String bgColor = ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupVolumeButtonBGColor);
            if (bgColor != null) {
                negativeButton.setBackgroundColor(DrawableUtils.getColor(bgColor));
            }

        } else if (alertInfo.getPriorityLevel() == AppConstants.ALERT_LEVEL.RESUME) {
            String titleBgColor = ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupResumeTitleBGColor);
            if (titleBgColor != null) {
                title.setBackgroundColor(DrawableUtils.getColor(titleBgColor));
                title.setTextColor(DrawableUtils.getColor(ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupResumeTitleTextColor)));

            }

            String positiveBtnBgColor = ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupPositiveBGColor);
            if (positiveBtnBgColor != null) {
                positiveButton.setBackgroundColor(DrawableUtils.getColor(positiveBtnBgColor));
                positiveButton.setTextColor(DrawableUtils.getColor(ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupPositiveTextColor)));
            }

            String negativeBgColor = ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupNegativeBGColor);
            if (negativeBgColor != null) {
                negativeButton.setBackgroundColor(DrawableUtils.getColor(negativeBgColor));
                negativeButton.setTextColor(DrawableUtils.getColor(ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupNegativeTextColor)));
            }

            String bodyTextColor = ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupResumeBodyTextColor);
            if (bodyTextColor != null) {
                message.setTextColor(DrawableUtils.getColor(bodyTextColor));
            }

            String dividerBgColor = ThemeResource.getInstance(context).getValue(AppConstants.ThemeResource.videoPlayerPopupResumeDividerBGColor);
            if (dividerBgColor != null) {
                divider.setBackgroundColor(DrawableUtils.getColor(dividerBgColor));
            }
        }

        alertPopUp.setPopUpView(view);

        dialog.setContentView(alertPopUp.getPopUpView());

        alertPopUp.setTitle(alertInfo.getTitle());

        // A negative button is added only alongside a positive one, so an alert without positive
        // text gets no buttons even if it has negative text.
        if (null != alertInfo.getPositiveString()) {
            alertPopUp.setPositiveButton(alertInfo.getPositiveString(),
                    alertInfo.getPositiveListener());

            if (null != alertInfo.getNegativeString()) {
                alertPopUp.setNegativeButton(alertInfo.getNegativeString(),
                        alertInfo.getNegativeListener());
            }

        } else {

            alertPopUp.hideButtons();
        }

        dialog.setOnKeyListener(null != alertInfo.getKeyListener() ? alertInfo.getKeyListener() : null);

        // Set before show(), so the alert counts as displayed even when the activity is finishing
        // and nothing appears. The next showTopAlert requeues it, and dismissDialog drops it.
        currentAlert = alertInfo;
        try {
            // An exception from show() is only logged, so callers never learn that the dialog
            // failed to appear.
            if (!context.isFinishing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            Log.e("AlertManager", ex.getLocalizedMessage());
        }
    }

    /**
     * Only queues the alert; nothing appears until showTopAlert or dismissDialog runs.
     */
    public void addItem(AlertInfo item) {
        infoSortedList.add(item);
    }

    public void dismissDialog(Activity context) {
        if (null != dialog)
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        // Cleared first so that showTopAlert does not put the dismissed alert back; the next
        // queued alert, if any, is shown instead.
        currentAlert = null;
        showTopAlert(context);
    }

    /**
     * Drops the current alert and every waiting one, so none outlives the screen that queued it.
     */
    public void clear() {
        infoSortedList.clear();
        currentAlert = null;
    }

    public AlertInfo getCurrentAlert() {
        return currentAlert;
    }

    public Dialog getDialog() {
        return dialog;
    }

    //Show the alert and its status in sorted order

    public void showTopAlert(Activity context) {

        if (null != currentAlert) {
            // Re-adding lets the displayed alert compete with queued ones. With RESUME (5)
            // displayed and ERROR (1) queued, the comparator ranks ERROR first, and the dialog is
            // rebuilt for whatever sits at index 0 while the other waits.
            addItem(currentAlert);
        }
        if (infoSortedList.size() > 0) {
            AlertInfo alertInfo = infoSortedList.removeItemAt(0);

            showAlertDialog(alertInfo, context);
        } else {
            // Reached only with no displayed alert and nothing queued, so any open dialog is
            // closed.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }


}

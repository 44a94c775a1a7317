/*
 * Builds and shows a non-cancelable two-button alert on the given activity and sends button
 * presses to a ClickEvent. After showing, a background thread waits 30 seconds and then dismisses
 * that same dialog on the UI thread, whether or not the user has already answered. setOnClickEvent
 * must be called before a button is pressed, because both handlers call the event without a null
 * check.
 */
package com.pelvovio.presentation.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.torletor.presentation.view.widget.CornerDialog;

public class ArcDialog {
    private Activity ActContext;
    private ClickEvent event;
    private int position;

    public ArcDialog(Activity activity) {
        ActContext = activity;
    }

    public CornerDialog dia;
    /**
     * Holds the most recently created dialog; each createAlertDialog call replaces it.
     */
    public Dialog dialog;

    public void createAlertDialog(final String title, String message, String negativeString, String positiveString, Object tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                event.cancelContent();
            }
        });
        builder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                event.sureContent();
            }
        });
        // The back key and outside taps cannot close it; only the buttons or the timer do.
        builder.setCancelable(false);
        dialog = builder.create();
        // Captured in a final local so the timer dismisses the dialog made by this call, even if a
        // later call replaces the dialog field.
        final Dialog shownDialog = dialog;
        // A failure to show, such as when the activity is no longer running, is printed and does
        // not stop the timer from starting.
        try {
            dialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // dismiss the dialog automatically after 30 seconds
        new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupt ends the wait early, and the dismiss then runs at once.
                    Thread.sleep(30000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ArcDialog.this.ActContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shownDialog != null) {
                            try {
                                shownDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void setOnClickEvent(ClickEvent event) {
        this.event = event;
    }

    public interface ClickEvent {
        void sureContent();

        void cancelContent();
    }
}

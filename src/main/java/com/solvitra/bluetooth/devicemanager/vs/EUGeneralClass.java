/*
 * General helpers: the connectivity check of ExitCommonClass and the exit and confirmation dialogs
 * in the app's dialog_rate style.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import rb.exit.nativelibrary.ExitCommonClass;

public class EUGeneralClass extends ExitCommonClass {

    public EUGeneralClass(Context context) {
        super(context);
    }

    public static void ExitDialog(Activity activity, final Activity start_activity) {
        ConformDialog(activity, "Exit", "Do you want to exit?", "Exit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_activity.finishAffinity();
            }
        });
    }

    // Shows the header and message with a Cancel button and a yes button that closes the dialog
    // and runs on_yes
    public static Dialog ConformDialog(Activity activity, String header, String message, String yes, final View.OnClickListener on_yes) {
        final Dialog conform_dialog = new Dialog(activity, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        ((TextView) conform_dialog.findViewById(R.id.dialog_conform_txt_header)).setText(header);
        ((TextView) conform_dialog.findViewById(R.id.dialog_conform_txt_message)).setText(message);
        btn_yes.setText(yes);
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
                on_yes.onClick(v);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
        return conform_dialog;
    }
}

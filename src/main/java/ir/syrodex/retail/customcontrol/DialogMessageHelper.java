/*
 * Shows a dialog with no title, one message and an OK button that dismisses it, using the custom
 * font for both the message and the button.
 */
package ir.syrodex.retail.customcontrol;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ir.syrodex.retail.R;
import ir.syrodex.retail.baseview.BaseButtonFooter;

public class DialogMessageHelper {
    private static Typeface typeface;
    /**
     * Static and overwritten by each Show call, so it refers to the last Activity passed in.
     */
    private static Activity act;

    public static void Show(Activity baseContext, String Message) {
        act = baseContext;
        // The font is loaded from assets again on every call.
        typeface = Typeface.createFromAsset(act.getAssets(), "customfont.ttf");
        final Dialog dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        TextView textview_dialogmessage = dialog.findViewById(R.id.dialogMessageText);
        BaseButtonFooter dialogMessageOKBt = dialog.findViewById(R.id.dialogMessageOKBt);

        textview_dialogmessage.setTypeface(typeface);
        dialogMessageOKBt.setTypeface(typeface);

        textview_dialogmessage.setText(Message);

        // The dialog is final so this listener can capture it and close that same dialog.
        dialogMessageOKBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

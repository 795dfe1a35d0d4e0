/*
 * Shows a full-width dialog anchored at the bottom of the screen that displays the support phone
 * number from BPMiniCommon and offers to dial it. onCreate sets the layout and window, then
 * initViews finds both text views before initListeners attaches one shared click listener to them.
 * Tapping the number opens the system dialer prefilled with it, which does not place the call, and
 * closes the dialog; tapping cancel only closes it.
 */
package com.bp.sdkmini.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.R;

/*
 * 显示联系客服电话Dialog的界面
 */
public class BPMiniCallServicerDialog extends Dialog {

    private TextView dialTextView = null;

    private TextView cancelTextView = null;

    /**
     * The Context given to the constructor, used both for the phone lookup and to start the dialer
     * activity.
     */
    private Context context = null;

    public BPMiniCallServicerDialog(Context context) {
        super(context, R.style.lable_del_dialog);
        this.context = context;
    }

    public BPMiniCallServicerDialog(Context context,
                                    int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_call_service_view);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_style);
        // MATCH_PARENT width with WRAP_CONTENT height makes the dialog span the screen while being
        // only as tall as its content.
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // initViews must run before initListeners, since the listeners are attached to the views
        // it looks up.
        initViews();
        initListeners();
    }

    private void initViews() {
        dialTextView = (TextView) findViewById(R.id.dial_textview);

        String servicePhone = BPMiniCommon.getServicePhone(context);
        dialTextView.setText(servicePhone);

        cancelTextView = (TextView) findViewById(R.id.cancel_image_textview);
    }

    private void initListeners() {
        dialTextView.setOnClickListener(clickListener);
        cancelTextView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both views, so the clicked view is told apart by identity
            // against the stored fields.
            if (v == dialTextView) {

                // The number is read again at click time instead of from the text view's current
                // text.
                String servicePhone = BPMiniCommon.getServicePhone(context);
                Intent callIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + servicePhone));
                context.startActivity(callIntent);
                dismiss();

            } else if (v == cancelTextView) {
                dismiss();
            }
        }
    };
}

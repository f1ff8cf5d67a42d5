// Stand-in for the Facebook SDK's feed web dialog (not served here): a plain dialog that shows the
// post; closing it completes the post with no id.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }

    private WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
        super(context);
        TextView post = new TextView(context);
        post.setText(params.getString("caption") + "\n" + params.getString("link"));
        setContentView(post);
        // Any dismissal completes with an empty bundle and a null error. The SDK's dialog passes a
        // cancel exception when the user backs out.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onComplete(new Bundle(), null);
                }
            }
        });
    }
}

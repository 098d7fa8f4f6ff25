/*
 * Nothing is posted here: the session is ignored and the parameters appear as plain text, unlike
 * the SDK's WebDialog, which loads Facebook's feed dialog in a WebView.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook Android SDK 3.x WebDialog (feed dialog): a plain dialog that shows the
 * feed's fields. Share (android.R.id.button1) completes it with a "post_id"; Cancel
 * (android.R.id.button2) or Back completes it with FacebookOperationCanceledException.
 */
public class WebDialog extends Dialog {

    private static final String[] FEED_FIELDS = {"name", "caption", "description", "link", "picture"};

    private final OnCompleteListener listener;
    private boolean completed;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, Bundle params, OnCompleteListener onCompleteListener) {
        super(context);
        listener = onCompleteListener;
        setTitle("Share on Facebook");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);

        StringBuilder text = new StringBuilder();
        for (String field : FEED_FIELDS) {
            String value = params == null ? null : params.getString(field);
            if (value != null && value.length() > 0) {
                text.append(text.length() > 0 ? "\n\n" : "").append(value);
            }
        }
        TextView fields = new TextView(context);
        fields.setText(text);
        layout.addView(fields);

        Button share = new Button(context);
        share.setId(android.R.id.button1);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                // This value is the current time in milliseconds, not a Facebook post id, so only
                // its presence means anything.
                values.putString("post_id", String.valueOf(System.currentTimeMillis()));
                complete(values, null);
            }
        });
        layout.addView(share);

        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(null, new FacebookOperationCanceledException());
            }
        });
        layout.addView(cancel);

        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException());
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        if (completed) {
            return;
        }
        completed = true;
        dismiss();
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.params = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener onCompleteListener) {
            listener = onCompleteListener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}

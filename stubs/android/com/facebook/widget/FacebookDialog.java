// Stand-in for the Facebook SDK's native share dialog (not served here): it hands the post to the
// Facebook app, when that app is installed, through an intent.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String ACTION_SHARE = "com.facebook.platform.PLATFORM_ACTIVITY";
    public static final String EXTRA_COMPLETION_GESTURE = "com.facebook.platform.extra.COMPLETION_GESTURE";
    private static final int REQUEST_CODE = 0xface;

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Bundle post = new Bundle();

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            post.putString("name", name);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            post.putString("link", link);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            post.putString("picture", picture);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            post.putString("description", description);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            post.putString("caption", caption);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, post);
        }
    }

    private final Activity activity;
    private final Bundle post;

    private FacebookDialog(Activity activity, Bundle post) {
        this.activity = activity;
        this.post = post;
    }

    /**
     * The features are ignored, and only installation is checked. The SDK also checks that the
     * installed Facebook app's version supports each feature.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString(EXTRA_COMPLETION_GESTURE);
    }

    /**
     * The post is sent as plain extras under one fixed request code. The SDK's call also carries a
     * protocol version and a unique call id.
     */
    public PendingCall present() {
        activity.startActivityForResult(new Intent(ACTION_SHARE).setPackage(FACEBOOK_PACKAGE).putExtras(post),
                REQUEST_CODE);
        return new PendingCall(REQUEST_CODE);
    }
}

package com.peltabex.mediation.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.log.FuseLog;

/**
 * The screen an ad display runs in: the pre-roll, the network's ad and the post-roll are shown from
 * here. It belongs to the display request active when it was created and tells that request when
 * it resumes and when it is destroyed. The extra "background_color" sets its background.
 */
public class ContainerActivity extends Activity {
    private static final String TAG = ContainerActivity.class.getSimpleName();

    @Nullable
    private AdDisplayRequest mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequest = AdDisplayRequest.activeAdDisplayRequest;
        if (mRequest == null) {
            finish();
            return;
        }
        if (getIntent().hasExtra("background_color")) {
            getWindow().getDecorView().setBackgroundColor(getIntent().getIntExtra("background_color", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRequest != null) {
            mRequest.onContainerActivityResumed(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequest != null) {
            mRequest.onContainerDestroyed();
        }
    }

    /**
     * Opens a URL an MRAID ad asked for in the app that handles it.
     */
    public void openUrl(@NonNull String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            FuseLog.w(TAG, "Nothing can open " + url, e);
        }
    }
}

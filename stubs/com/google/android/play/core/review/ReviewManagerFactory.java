// Stand-in for the Play in-app review factory: no store is installed, so a review flow asked for
// this app's package completes at once without showing anything, and any other request fails.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        final String packageName = context.getPackageName();
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Task.forResult(new ReviewInfo(packageName));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (!packageName.equals(reviewInfo.getPackageName())) {
                    return Task.forException(new IllegalArgumentException("Review requested for another app"));
                }
                return Task.forResult(null);
            }
        };
    }
}

// Stand-in for the Play in-app review request: names the package to be reviewed.
package com.google.android.play.core.review;

public class ReviewInfo {
    private final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    String getPackageName() {
        return packageName;
    }
}

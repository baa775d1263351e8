/*
 * Holds the file-private deep-link URI of the activity landing wrapper page.
 */
package com.amazon.wellness.insights.notifications

private const val activityLandingWrapperPageUri =
    "com.amazon.wellness://view/main/Domain/ActivityDeepLinkingWrapperPage"

package com.amazon.delta.trials.intentlib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * Main class for entry point for creating all the Trials related intents.
 */
@SuppressWarnings("checkstyle:hideutilityclassconstructor")
public class TrialsIntent {

  // Generic strings
  private static final String CLASSNAME = TrialsIntent.class.getSimpleName();
  protected static final String KEY_DEVICES_ARRAY = "DEVICES_ARRAY";
  protected static final String KEY_METADATA_ARRAY = "METADATA_ARRAY";
  protected static final String KEY_ACCOUNT_DIRECTED_ID = "ACCOUNT_DIRECTED_ID";
  protected static final String KEY_FEEDBACK_FORM_CLIENT = "FEEDBACK_FORM_CLIENT";

  /**
   * Returns an intent which launches the feedback form app with the given feedbackFormClient,
   * account, devices, and metadata.
   *
   * @param context              context from which the feedback form intent is being created.
   * @param feedbackFormClient   name of the client requesting the feedback form.
   * @param accountDirectedId    directed id of the account.
   * @param devicesListExtraData list of devices with their device level information.
   * @param metadataExtraData    list of strings describing additional metadata to
   *                             be stored with the feedback.
   * @return intent to launch the feedback form, or null if it could not be created
   */
  public static Intent createFeedbackFormIntent(Context context, String feedbackFormClient,
                                                String accountDirectedId,
                                      ArrayList<DeviceItem> devicesListExtraData,
                                      ArrayList<String> metadataExtraData) {
    // A null feedbackFormClient is not caught here: calling isEmpty on it throws a
    // NullPointerException instead of returning null.
    if (context == null || feedbackFormClient.isEmpty()) {
      Log.w(CLASSNAME, String.format("Failed to create intent: %s",
              context == null ? "Context was not provided!"
                      : "The feedback form client name was not provided!"));
      return null;
    }

    // The launch intent is resolved by package name, so it is null whenever that package is not
    // installed or has no launcher activity.
    final Intent feedbackFormIntent = context.getPackageManager()
            .getLaunchIntentForPackage("com.amazon.content.factfindingapp");

    // Only create the rest of the intent if the package manager didn't return null
    if (feedbackFormIntent == null) {
      Log.w(CLASSNAME, String.format("Failed to create intent: The trials application "
              + "may not be installed, or an incorrect package name was given. "
              + "We tried to create an intent with: %s",
              "com.amazon.content.factfindingapp"));
      return null;
    }

    // The key constants are protected so the receiving side can share the same names; renaming a
    // value breaks the extras it reads.
    feedbackFormIntent.putExtra(KEY_ACCOUNT_DIRECTED_ID, accountDirectedId);
    feedbackFormIntent.putExtra(KEY_FEEDBACK_FORM_CLIENT, feedbackFormClient);
    // Devices travel as Parcelables, so each DeviceItem is written through its own writeToParcel.
    // Null lists are stored as null extras without any check.
    feedbackFormIntent.putParcelableArrayListExtra(KEY_DEVICES_ARRAY, devicesListExtraData);
    feedbackFormIntent.putStringArrayListExtra(KEY_METADATA_ARRAY, metadataExtraData);
    // The action replaces the launcher's default one, so the receiving activity must accept
    // ACTION_SEND.
    feedbackFormIntent.setAction(Intent.ACTION_SEND);
    // addFlags keeps the flags the launch intent already carried and adds to them;
    // an activity already running is brought to the front rather than started again.
    feedbackFormIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

    return feedbackFormIntent;
  }
}

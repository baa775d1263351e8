package com.google.firebase.messaging;

import androidx.annotation.Nullable;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the app instance's registration token.
 * No messaging service is reachable from the stand-in: the token is made here, once, and kept
 * until it is deleted; messages reach the app where a test or the start example hands a
 * RemoteMessage to the app's handler, and where a start line `Phone push <JSON data>` hands one to
 * the manifest's messaging service as the push service delivers one.
 */
public class FirebaseMessaging {
  private static FirebaseMessaging instance;

  private @Nullable String token;

  private FirebaseMessaging() {}

  public static synchronized FirebaseMessaging getInstance() {
    if (instance == null) {
      instance = new FirebaseMessaging();
    }
    return instance;
  }

  /** The token, made at the first request after a deletion. */
  public synchronized Task<String> getToken() {
    if (token == null) {
      token = UUID.randomUUID().toString();
    }
    return Tasks.forResult(token);
  }

  public synchronized Task<Void> deleteToken() {
    token = null;
    return Tasks.forResult(null);
  }
}

/*
 * Runs JavaScript in a WebView on the main thread. Scripts that ask to be queued are held in the
 * ScriptQueue until evaluationReady is set by the owner; other scripts are first checked against
 * their requirements using the current SupportInfo level and are dropped if any requirement fails.
 */
package com.longtailvideo.jwplayer.webbridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.compat.SupportInfo;
import com.longtailvideo.jwplayer.compat.checks.Requirement;
import com.longtailvideo.jwplayer.compat.checks.RequirementChecker;
import com.longtailvideo.jwplayer.compat.checks.SupportLevel;

public final class WebViewScriptBridge extends ScriptBridge {
  private final Context context;
  private final WebView webView;
  private final Handler mainHandler;
  public final ScriptQueue scriptQueue;
  public SupportInfo playerConfigHolder;
  boolean evaluationReady;

  public WebViewScriptBridge(Context context, WebView webView) {
    this.context = context;
    this.webView = webView;
    this.mainHandler = new Handler(Looper.getMainLooper());
    this.scriptQueue = new ScriptQueue(this);
  }

  @Override
  public final void evaluateScript(final String script, final boolean mobile, boolean queue, Requirement... requirements) {
    // Queueing applies only when both conditions hold; queue=false bypasses it even before
    // readiness.
    if (!evaluationReady && queue) {
      scriptQueue.pending.add(new QueuedScript(script, mobile, requirements));
      return;
    }
    SupportLevel state = playerConfigHolder.level;
    // An INVALID level skips all requirement checks, so every script goes through.
    if (state != SupportLevel.INVALID) {
      for (Requirement requirement : requirements) {
        // One unmet requirement drops the whole script without queueing it or reporting it.
        if (!RequirementChecker.isMet(context, requirement, state)) {
          return;
        } 
      }
    }
    mainHandler.post(() -> WebViewScriptBridge.this.runScript(mobile, script));
  }

  private void runScript(boolean mobile, String script) {
      WebView wv = this.webView;
      // API 19 and later use evaluateJavascript; older versions load the script as a `javascript:`
      // URL.
      if (Build.VERSION.SDK_INT >= 19) {
          wv.evaluateJavascript(script, null);
          return;
      }
      wv.loadUrl("javascript:" + script);
  }
}

/*
 * Sends player events from native code into the web player by building
 * `jwplayer.mobileSdk.trigger(...)` JavaScript strings and passing them to a ScriptBridge. Every
 * call asks for mobile mode and queueing, so scripts sent before the bridge is ready are held
 * rather than run.
 */
package com.longtailvideo.jwplayer.webbridge;

public final class JsEventSender implements EventSender {
  private static final String[] SUPPORTED_ACTIONS = new String[]{"open", "close", "play"};
  private final ScriptBridge scriptExecutor;
  private final EventSink sink;

  public JsEventSender(ScriptBridge scriptBridge, EventSink sink) {
    scriptExecutor = scriptBridge;
    this.sink = sink;
  }

  @Override
  public final EventSink getSink() {
    return this.sink;
  }

  @Override
  public final void triggerStateChange(String newState) {
    // The inner `%s` survives this first format because it sits in an argument, not the format
    // string. For example, "playing" gives `if (oldState !== 'buffering') {
    // jwplayer.mobileSdk.trigger('stateChange', 'playing', 'states.' + oldState.toUpperCase());
    // }`.
    String template = String.format(
        "if (oldState !== 'buffering') { %s }",
        "jwplayer.mobileSdk.trigger('stateChange', '%s', 'states.' + oldState.toUpperCase());"
    );
    String script = String.format(template, newState);
    scriptExecutor.evaluateScript(script, true, true);
  }

  @Override
  public final void triggerEvent2(String name, String data) {
    // Arguments are pasted in verbatim, so callers must pass ready-made JavaScript expressions,
    // such as quoted string literals.
    String script = String.format("jwplayer.mobileSdk.trigger(%s, %s);", name, data);
    scriptExecutor.evaluateScript(script, true, true);
  }

  @Override
  public final void triggerEvent3(String name, String data1, String data2) {
    String script = String.format("jwplayer.mobileSdk.trigger(%s, %s, %s);", name, data1, data2);
    scriptExecutor.evaluateScript(script, true, true);
  }

  @Override
  public final void triggerEvent4(String name, String data1, String data2, String data3) {
    String script = String.format("jwplayer.mobileSdk.trigger(%s, %s, %s, %s);", name, data1, data2, data3);
    scriptExecutor.evaluateScript(script, true, true);
  }

  @Override
  public final void triggerEvent5(String name, String data1, String data2, String data3, String data4) {
    String script = String.format("jwplayer.mobileSdk.trigger(%s, %s, %s, %s, %s);", name, data1, data2, data3, data4);
    scriptExecutor.evaluateScript(script, true, true);
  }
}

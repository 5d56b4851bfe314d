/*
 * Turns method calls from Dart into vibrations, with one handler per registration holding a
 * Vibration built over the system Vibrator. The arguments pick one of three shapes, and the
 * fullest shape present wins.
 */
package com.zalvidor.main.flutter;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handles Dart's vibration calls on CHANNEL with a Vibration over the device's Vibrator. "vibrate"
 * takes duration (ms) and amplitude, or a pattern with repeat (-1 when absent: play once) and
 * optional intensities; it replies success(true), and any other method name gets notImplemented.
 */
public class VibrationPlugin implements MethodChannel.MethodCallHandler {
  private static final String CHANNEL = "com.zalvidor.bellebex/vibration";

  private final Vibration vibration;

  private VibrationPlugin(Vibration vibration) {
    this.vibration = vibration;
  }

  public static VibrationPlugin registerWith(Context context, BinaryMessenger messenger) {
    // The context is used only to fetch the Vibrator service; the handler is set on a new channel
    // over the given messenger.
    VibrationPlugin plugin = new VibrationPlugin(new Vibration((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)));
    new MethodChannel(messenger, CHANNEL).setMethodCallHandler(plugin);
    return plugin;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (!"vibrate".equals(call.method)) {
      result.notImplemented();
      return;
    }
    List<Integer> pattern = call.argument("pattern");
    List<Integer> intensities = call.argument("intensities");
    // Number rather than Integer, so a value decoded as Integer or Long both work.
    Number repeat = call.argument("repeat");
    // An empty intensities list counts as absent: {pattern:[0,100,50,100], intensities:[]} takes
    // the next branch and, with no repeat, plays once.
    if (pattern != null && !pattern.isEmpty() && intensities != null && !intensities.isEmpty()) {
      vibration.vibrate(pattern, repeat != null ? repeat.intValue() : -1, intensities);
    } else if (pattern != null && !pattern.isEmpty()) {
      vibration.vibrate(pattern, repeat != null ? repeat.intValue() : -1);
    } else {
      // Without a usable pattern, duration must be present; a missing amplitude uses
      // VibrationEffect.DEFAULT_AMPLITUDE.
      Number duration = call.argument("duration");
      Number amplitude = call.argument("amplitude");
      vibration.vibrate(duration.longValue(), amplitude != null ? amplitude.intValue() : VibrationEffect.DEFAULT_AMPLITUDE);
    }
    result.success(true);
  }
}

/*
 * Wraps an Android Vibrator to play a single buzz, a timed pattern, or a pattern with a strength
 * for each step. Each call does nothing on hardware without a vibrator. On API 26 and later it
 * builds a VibrationEffect tagged with alarm usage and sonification content. On older releases it
 * falls back to the raw duration or pattern calls, which take no strengths.
 */
package com.zalvidor.main.flutter;

import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.List;

public class Vibration {
    private final Vibrator vibrator;

    Vibration(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    /**
     * For createOneShot, duration must be positive and amplitude must be 1 to 255 or
     * VibrationEffect.DEFAULT_AMPLITUDE, or the effect constructor throws. Devices without
     * amplitude control get the default strength in place of amplitude.
     */
    void vibrate(long duration, int amplitude) {
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator.hasAmplitudeControl()) {
                    vibrator.vibrate(
                            VibrationEffect.createOneShot(duration, amplitude),
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .build());
                } else {
                    vibrator.vibrate(
                            VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE), // Vibrate using amplitude default effect
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .build());
                }
            } else {
                vibrator.vibrate(duration);
            }
        }
    }

    /**
     * pattern alternates wait and buzz times in milliseconds, starting with a wait. repeat is the
     * index to loop back to, or -1 to play once. For example, [0, 200, 100, 300] with -1 buzzes
     * 200 ms, pauses 100 ms, then buzzes 300 ms.
     */
    void vibrate(List<Integer> pattern, int repeat) {
        long[] timingsArray = new long[pattern.size()];
        // Each Integer is unboxed and widened to long, so a null element throws
        // NullPointerException.
        for (int i = 0; i < timingsArray.length; i++) {
            timingsArray[i] = (pattern.get(i));
        }

        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                        VibrationEffect.createWaveform(timingsArray, repeat),
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .build());
            } else {
                vibrator.vibrate(timingsArray, repeat);
            }
        }
    }

    /**
     * intensities gives the strength of each step in pattern, with 0 meaning off, and
     * createWaveform rejects arrays of different lengths. Without amplitude control, or before API
     * 26, the intensities are dropped and only the timings play.
     */
    void vibrate(List<Integer> pattern, int repeat, List<Integer> intensities) {
        long[] timingsArray = new long[pattern.size()];
        int[] amplitudesArray = new int[intensities.size()];
        for (int i = 0; i < timingsArray.length; i++) {
            timingsArray[i] = (pattern.get(i));
        }
        for (int i = 0; i < amplitudesArray.length; i++) {
            amplitudesArray[i] = (intensities.get(i));
        }

        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibrator.hasAmplitudeControl()) {
                    vibrator.vibrate(
                            VibrationEffect.createWaveform(timingsArray, amplitudesArray, repeat),
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .build());

                } else {
                    vibrator.vibrate(
                            VibrationEffect.createWaveform(timingsArray, repeat), // Vibrate using amplitude default effect
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .build());
                }
            } else {
                vibrator.vibrate(timingsArray, repeat);
            }
        }
    }

    Vibrator getVibrator() {
        return vibrator;
    }
}

// Stand-in for Unity's com.unity3d.player.UnityPlayer: no engine runs here, so each message sent to
// a game object is printed and recorded, where a run or test reads what reached the game.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
  private static final List<String> sent = new ArrayList<>();

  public static void UnitySendMessage(String gameObject, String methodName, String message) {
    String line = gameObject + "." + methodName + "(" + message + ")";
    synchronized (sent) {
      sent.add(line);
    }
    System.out.println("[Unity] " + line);
  }

  /** Host side: each line is "object.method(message)", oldest first. */
  public static List<String> getSentMessages() {
    synchronized (sent) {
      return new ArrayList<>(sent);
    }
  }
}

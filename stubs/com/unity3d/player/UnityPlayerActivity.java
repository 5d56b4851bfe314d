// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: an Activity whose content is a plain
// view where the game would draw, described by the app's string game_view_content_description.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView gameView = new TextView(this);
    int id = getResources().getIdentifier("game_view_content_description", "string", getPackageName());
    gameView.setText(id != 0 ? getString(id) : "");
    gameView.setContentDescription(gameView.getText());
    gameView.setGravity(Gravity.CENTER);
    gameView.setTextColor(Color.WHITE);
    gameView.setBackgroundColor(Color.rgb(32, 40, 64));
    setContentView(gameView);
  }
}

/*
 * Builds the more tab. It sets the cell size to a third of the screen width. It then lists six
 * items, each pairing an icon, a title string and the screen class its cell opens. All of them go
 * to MorePageAdapter for the grid.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.dialogues.CallRoutingDialogue;
import com.elvalio.itelmobiledialer.dialogues.PasswordChangeDialogue;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.util.ArrayList;

/**
 * The more tab: a grid of square items, three to a row, each opening a screen.
 */
public class MorePageActivity extends Activity
{
  int itemSize;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.morepage);
    // Integer division drops the remainder, so both 1080 and 1081 pixels wide give 360-pixel
    // cells.
    itemSize = getResources().getDisplayMetrics().widthPixels / 3;

    ArrayList items = new ArrayList();
    items.add(new MorePageItem(R.drawable.more_invite, R.string.more_invite, InviteFriendsActivity.class));
    items.add(new MorePageItem(R.drawable.more_signup, R.string.more_signup, SignupActivity.class));
    items.add(new MorePageItem(R.drawable.more_password, R.string.change_password_title, PasswordChangeDialogue.class));
    items.add(new MorePageItem(R.drawable.more_about, R.string.more_about, AboutActivity.class));
    items.add(new MorePageItem(R.drawable.more_rate, R.string.more_rate, RateActivity.class));
    items.add(new MorePageItem(R.drawable.more_routing, R.string.call_routing_title, CallRoutingDialogue.class));
    ((GridView) findViewById(R.id.grid)).setAdapter(new MorePageAdapter(this, items));
  }
}

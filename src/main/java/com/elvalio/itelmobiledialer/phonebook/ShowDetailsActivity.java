/*
 * Shows one contact full screen: its name, phone numbers, favourite star and a photo band. Intent
 * extras give the name, id and lookup key, and the id is turned into a string for the
 * PhoneBookUtil queries. The photo is scaled to screen width and cropped to a centred band about
 * 160 dp high. A downward scroll widens the band step by step, and lifting the finger restores the
 * resting crop. Call, SMS and IMS buttons send a local broadcast to the dialer and close the
 * screen. A dialpad receiver can send the user back to RootActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.AppVisibility;
import com.elvalio.itelmobiledialer.util.PhoneBookUtil;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {
    ListView phoneNumberList;
    private ImageButton favButton = null;
    private String name = null;
    private String lookupKey = null;
    /**
     * Read from the "_id" extra, defaulting to -1; string concatenation turns it into "-1" when
     * the extra is missing.
     */
    Long contactId = null;
    /**
     * Package-visible and starts empty; the code shown here only normalises it and sends it.
     */
    String number = "";
    /**
     * Hidden at startup, and the first back press hides it again when it is visible.
     */
    LinearLayout optionsLayout = null;
    private LinearLayout detailsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;
    private ImageView contactImage;

    private Bitmap photo = null;
    /**
     * The resting image shown in contactImage; a finger lift after a scroll puts it back.
     */
    private Bitmap croppedPhoto = null;

    private float imageHeight;
    private float screenWidth, screenHeight;
    private Handler handler;
    private GestureDetector gestureDetector;
    private boolean scrolled = false;
    /**
     * Rows trimmed from both the top and the bottom of the scaled photo; 0 means the whole photo
     * is shown.
     */
    private int imageOffset;

    /**
     * Scales by densityDpi/160, so 160 dp at 480 dpi gives 480 px. Any result below 1 is raised to
     * 1: 0.5 dp at 160 dpi gives 0.5, returned as 1.
     */
    private static float dpToPx(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px < 1 ? 1 : px;
    }

    /**
     * A lookup that throws is logged and treated as not a favourite, so the star shows off.
     */
    final void updateFavButton() {
        boolean isFavourite = false;
        try {
            isFavourite = PhoneBookUtil.isFavourite(this, "" + contactId);
        } catch (Exception e) {
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
        }

        if (isFavourite) {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } else {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }
    }

    /**
     * The action name is the extra key and the number is its value. LocalBroadcastManager delivers
     * only to receivers inside this app's process.
     */
    private void dispatchDialerAction(String action, String number) {
        Intent outgoingCallIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        outgoingCallIntent.putExtra(action, number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(outgoingCallIntent);
    }

    /**
     * The first back press closes the visible options panel and re-enables clicks on the number
     * list; only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.GONE);
            phoneNumberList.setClickable(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Keeps only digits, so "+1 (555) 010-2000" becomes "15550102000"; a leading plus sign is
        // lost.
        number = number.replaceAll("\\D", "");

        switch (view.getId()) {
            case R.id.call_button:
                dispatchDialerAction("startcall", number);
                // The details screen closes right after the dialer broadcast for all three
                // actions.
                this.finish();

                Log.d("Call", number);
                break;
            case R.id.sms_button:
                dispatchDialerAction("startsms", number);
                this.finish();
                Log.d("Call", number);
                break;
            case R.id.ims_button:
                dispatchDialerAction("startims", number);
                this.finish();
                Log.d("Call", number);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phonebook_show_details);
        handler = new Handler(getMainLooper());
        name = getIntent().getStringExtra("name");
        // -1 is used when the intent carries no "_id".
        contactId = getIntent().getLongExtra("_id", -1);
        lookupKey = getIntent().getStringExtra("lookup");
        optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);
        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);
        optionsLayout.setVisibility(View.GONE);

        detailsLayout = (LinearLayout) findViewById(R.id.show_details);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        favButton = (ImageButton) findViewById(R.id.fav);

        /**
         * Click Listener that toggles this contact in the favourite list
         */
        favButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current favourite state is read again on every tap, and the tap toggles it.
                // The star is redrawn and a toast shown only when the add or remove call returns
                // true. Exceptions are logged and leave the star unchanged.
                boolean isFav = false;

                try {
                    isFav = PhoneBookUtil.isFavourite(ShowDetailsActivity.this, "" + contactId);
                } catch (Exception e) {
                    Log.e("ShowDetailsActivity",
                            "Could not load favourite data. cause (" + e.getMessage() + ")");
                }

                if (isFav) {
                    // this must be removed
                    boolean removed = false;

                    try {
                        removed = PhoneBookUtil
                                .removeFavourite(ShowDetailsActivity.this,
                                        "" + contactId);
                    } catch (Exception e) {
                        Log.e("ShowDetailsActivity",
                                "Could not remove data from favourite list. cause ("
                                        + e.getMessage() + ")");
                    }

                    if (removed) {
                        Toast.makeText(ShowDetailsActivity.this,
                                "Favourite removed...", Toast.LENGTH_SHORT)
                                .show();
                        updateFavButton();
                    }

                } else {
                    // this must be added to favourite list
                    boolean added = false;

                    try {
                        added = PhoneBookUtil.addToFavourite(ShowDetailsActivity.this,
                                "" + contactId, name);
                    } catch (Exception e) {
                        Log.e("ShowDetailsActivity", "Could not add favourite...");
                    }

                    if (added) {
                        Toast.makeText(ShowDetailsActivity.this,
                                "Favourite added...", Toast.LENGTH_SHORT)
                                .show();
                        updateFavButton();
                    }
                }
            }

        });
        // Sets the star's starting look from the stored favourite state.
        updateFavButton();

        ArrayList contactNumbers = PhoneBookUtil
                .getPhoneNumbers(this, "" + contactId); // numbers of an id

        TextView nameView = (TextView) findViewById(R.id.display_name);

        phoneNumberList = ((ListView) findViewById(R.id.phoneno));

        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();

        // Display.getSize needs API level 13; older devices use the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        gestureDetector = new GestureDetector(this, this);
        contactImage = (ImageView) findViewById(R.id.contact_image);
        // The view's minimum height matches the 160 dp band the photo is cropped to.
        contactImage.setMinimumHeight((int) dpToPx(160, this));

        Uri contactPhotoUri = PhoneBookUtil
                .getPhotoUri(this, contactId);
        // With no photo URI the placeholder is decoded. If the stream cannot be opened, input
        // stays null, decodeStream returns null, and the same placeholder is used below.
        if (contactPhotoUri == null) {
            photo = BitmapFactory.decodeResource(getResources(),
                    R.drawable.pic_phonebook_no_image);
        } else {
            InputStream input = null;
            try {
                input = new BufferedInputStream(getContentResolver()
                        .openInputStream(contactPhotoUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            photo = BitmapFactory.decodeStream(input);
            if (input != null) try { input.close(); } catch (IOException e) { }
            if (photo == null) {
                photo = BitmapFactory
                        .decodeResource(
                                getResources(),
                                R.drawable.pic_phonebook_no_image);
            }
        }

        // A photo narrower than the screen is scaled to screen width with its aspect kept.
        // Example: 400×300 on a 1080 px screen gives scale 2.7 and height 810. A wider photo is scaled
        // down the same way.
        if (photo.getWidth() < screenWidth) {
            float scale = screenWidth / photo.getWidth();
            imageHeight = photo.getHeight() * scale;
        } else {
            imageHeight = photo.getHeight() * screenWidth / photo.getWidth();
        }

        // After this line the photo is exactly screenWidth wide and imageHeight tall, and later
        // crops are cut from it.
        photo = Bitmap.createScaledBitmap(photo, (int) screenWidth, (int) imageHeight, false);
        // Half the height beyond 160 dp is trimmed from each side. With imageHeight 810 at 480
        // dpi, (810 - 480) / 2 = 165, so rows 165 to 644 are kept, 480 rows in all. A photo
        // shorter than the band gets offset 0 and is kept whole.
        imageOffset = (int) ((imageHeight - dpToPx(160, this)) / 2);
        if (imageOffset <= 0) {
            imageOffset = 0;
        }
        croppedPhoto = Bitmap.createBitmap(photo, 0, imageOffset, photo.getWidth(),
                photo.getHeight() - (2 * imageOffset));

        contactImage.setImageBitmap(croppedPhoto);

        nameView.setText(name);

        phoneNumberList.setAdapter(new PhoneNumberAdapter(this, this,
                contactNumbers));
    }

    /**
     * Acts only on an "activity" extra equal to StartActivity or RegisterActivity, ignoring case.
     * It opens RootActivity with that name in "activity_to_start" and finishes this screen.
     * Missing extras and other values are ignored.
     */
    private BroadcastReceiver dialpadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            Bundle args = intent.getExtras();
            if (args != null) {
                if ("StartActivity".equalsIgnoreCase(args
                        .getString("activity"))) {
                    Intent rootIntent = new Intent(ShowDetailsActivity.this,
                            RootActivity.class);
                    rootIntent.putExtra("activity_to_start",
                            "StartActivity");
                    startActivity(rootIntent);
                    finish();
                    return;

                } else if ("RegisterActivity".equalsIgnoreCase(args
                        .getString("activity"))) {
                    Intent rootIntent = new Intent(ShowDetailsActivity.this,
                            RootActivity.class);
                    rootIntent.putExtra("activity_to_start",
                            "RegisterActivity");
                    startActivity(rootIntent);
                    finish();
                    return;
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                dialpadReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    /**
     * Marks the app as in the foreground each time this screen resumes; onUserLeaveHint marks it
     * as in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppVisibility.onAppForeground();
    }

    /**
     * distanceY is negative when the finger moves down. Each such event lowers the offset by 5 dp
     * and recuts the crop from the scaled photo, which shows more of it. At 480 dpi the step is 15
     * px, so an offset of 165 reaches 0 after 11 events. An offset smaller than one step is left
     * as it is.
     */
    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float distanceY) {
        scrolled = true;
        int distance = (int) dpToPx(5, this);

        if (distanceY < 0 && imageOffset >= distance) {
            imageOffset = imageOffset - distance;
            contactImage.setImageBitmap(Bitmap.createBitmap(photo, 0, imageOffset,
                    photo.getWidth(),
                    photo.getHeight() - (2 * imageOffset)));
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return true;
    }

    /**
     * On finger up after a scroll, the offset returns to its centred value and the resting crop is
     * shown again. Every event, this one included, is still passed to the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d("Debug", "on Up");
            if (scrolled) {
                scrolled = false;
                imageOffset = (int) ((imageHeight - dpToPx(160, this)) / 2);
                contactImage.setImageBitmap(croppedPhoto);
            }
        }

        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppVisibility.onAppBackground();
    }

}

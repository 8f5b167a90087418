/*
 * Fragment form of the contact details screen, able to switch contacts in place. Contact data
 * comes from the arguments or from a bundle saved under "dataKey", or later from showContact. The
 * photo can be loaded only after layout has given the view a width, so a global layout listener
 * supplies that width before calling loadPhoto. The call, SMS and IMS buttons send the same local
 * dialer broadcast as the activity but only hide the options panel. A root-view touch listener
 * feeds the gesture detector that drives the photo scroll.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.AppVisibility;
import com.elvalio.itelmobiledialer.util.PhoneBookUtil;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements GestureDetector.OnGestureListener, View.OnClickListener
{
	/**
	 * The bundle for the contact on display; it is saved under "dataKey" so a re-created view
	 * shows the same contact.
	 */
	private Bundle arguments;
	ListView phoneNumberList;
	private ImageButton favButton = null;
	private String name = null;
	Long contactId = null;
	String number = "";
	LinearLayout optionsLayout = null;
	private LinearLayout detailsLayout = null;
	private ImageButton callButton = null;
	ImageButton smsButton = null;
	ImageButton imsButton = null;
	private View noContactsView;
	private TextView nameView;

	ImageView contactImage;

	private Bitmap photo = null;
	Bitmap croppedPhoto = null;

	float imageHeight;
	float screenWidth;
	private Handler handler;
	GestureDetector gestureDetector;
	boolean scrolled = false;
	int imageOffset;
	View rootView;
	/**
	 * Same conversion as the activity's: density/160 times dp, with a floor of 1 px.
	 */
	public static float dpToPx(float dp, Context context) 
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px < 1? 1: px;
	}

	final void updateFavButton() 
	{
		boolean isFavourite = false;
		try 
		{
			isFavourite = PhoneBookUtil.isFavourite(getActivity(), "" + contactId);
		} 
		catch (Exception e) 
		{
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
		}

		if (isFavourite) 
		{
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} 
		else {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}




	/**
	 * Relies on screenWidth, which the layout listener sets, and is also called by showContact. A
	 * contact with no photo URI gets pic_phonebook_no_image2. A stream that fails to decode gets
	 * pic_phonebook_no_image.
	 */
	final void loadPhoto(){
		Uri contactPhotoUri = PhoneBookUtil.getPhotoUri(getActivity(), contactId);
		if (contactPhotoUri == null) 
		{
			photo = BitmapFactory.decodeResource(getResources(),
					R.drawable.pic_phonebook_no_image2);
		} 
		else 
		{
			InputStream input = null;
			try {
				input = new BufferedInputStream(getActivity().getContentResolver()
						.openInputStream(contactPhotoUri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			photo = BitmapFactory.decodeStream(input);
			if (input != null) try { input.close(); } catch (IOException e) { }
			if (photo == null) 
			{
				photo = BitmapFactory
						.decodeResource(
								getResources(),
								R.drawable.pic_phonebook_no_image);
			}
		}
		if (photo.getWidth() < screenWidth) 
		{
			float scale = screenWidth / photo.getWidth();
			imageHeight = photo.getHeight() * scale;
		}
		else 
			imageHeight = photo.getHeight() * screenWidth / photo.getWidth();
		photo = Bitmap.createScaledBitmap(photo, (int) screenWidth, (int)imageHeight, false);
		// Centres a 160 dp band: an 810 px tall photo at 480 dpi gives (810 - 480) / 2 = 165 rows
		// cut from each side. The result is never below 0.
		imageOffset = (int)((imageHeight - dpToPx(160, getActivity()))/2);
		if(imageOffset <=0)
			imageOffset = 0;
		croppedPhoto = Bitmap.createBitmap(photo, 0, imageOffset, photo.getWidth(),
				photo.getHeight() - (2 * imageOffset));
		contactImage.setImageBitmap(croppedPhoto);
	}
	private void dispatchDialerAction(final String action, final String number)
	{
		final Intent outgoingCallIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		outgoingCallIntent.putExtra(action, number);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(outgoingCallIntent);
	}

	public ShowDetailsFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.phonebook_show_details, container, false);
		Log.d("DevTrace", "Constant decrement " + dpToPx(3, getActivity()));
		Bundle args = null;
		// Arguments win over saved state. With neither present, the view shows the no-contacts
		// layout.
		if(getArguments()!=null) {  // Is there an argument passed to us?
			args = getArguments();
		} else if(savedInstanceState != null) {
			args = savedInstanceState.getBundle("dataKey");// restore from the saved state
		}
		// Kept final so the layout listener below can read it.
		final boolean isDataNull = args == null;
		if(!isDataNull) {
			arguments = args;
			name = arguments.getString("name");
			// -1 is used when the bundle has no "_id".
			contactId = arguments.getLong("_id", -1);
		}

		handler = new Handler(getActivity().getMainLooper());

		optionsLayout = (LinearLayout)rootView. findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		optionsLayout.setVisibility(View.GONE);

		detailsLayout = (LinearLayout)rootView.findViewById(R.id.show_details);
		// Registered when the view is created and unregistered in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		nameView = (TextView)rootView.findViewById(R.id.display_name);
		phoneNumberList = ((ListView) rootView.findViewById(R.id.phoneno));
		favButton = (ImageButton)rootView.findViewById(R.id.fav);
		/*
		 * Click Listener that toggles this contact in the favourite list
		 */
		favButton.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// Re-reads the stored state and toggles it. The star refreshes only when the add
				// or remove call returns true, and exceptions are only logged.
				boolean isFav = false;
				try 
				{
					isFav = PhoneBookUtil.isFavourite(getActivity(), contactId + "");
				} 
				catch (Exception e) 
				{
					Log.e("ShowDetailsActivity","Could not load favourite data. cause ("+ e.getMessage() + ")");
				}
				if (isFav) 
				{
					boolean removed = false;
					try 
					{
						removed = PhoneBookUtil.removeFavourite(getActivity(), contactId + "");
					} 
					catch (Exception e) 
					{
						Log.e("ShowDetailsActivity",
								"Could not remove data from favourite list. cause ("
										+ e.getMessage() + ")");
					}

					if (removed) 
					{
						Toast.makeText(getActivity(),
								"Favourite removed...", Toast.LENGTH_SHORT)
								.show();
						updateFavButton();
					}
				} 
				else 
				{
					boolean added = false;
					try 
					{
						added = PhoneBookUtil.addToFavourite(getActivity(),
								contactId + "", name);
					} 
					catch (Exception e) 
					{
						Log.e("ShowDetailsActivity",
								"Could not add favourite...");
					}
					if (added) 
					{
						Toast.makeText(getActivity(),
								"Favourite added...", Toast.LENGTH_SHORT)
								.show();
						updateFavButton();
					}
				}
			}
		});
		noContactsView = rootView.findViewById(R.id.phonebook_no_contacts_include);
		gestureDetector = new GestureDetector(getActivity(), this);

		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);
		contactImage.setMinimumHeight((int) dpToPx(160, getActivity()));
		// The root view's width exists only after layout. This listener is never removed here, so
		// every later layout pass reads the width again and reloads the photo when data is
		// present.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { // to set screenWidth we use this here
			@Override
			public void onGlobalLayout() {
				screenWidth = rootView.getWidth();
				if(!isDataNull) loadPhoto(); //this requires screenWidth
			}
		});

		// The fragment has no onTouchEvent of its own, so finger-up handling and the gesture
		// detector are attached to the root view.
		rootView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					Log.d("Debug", "on Up");
					if (scrolled) 
					{
						scrolled = false;
						imageOffset = (int) ((imageHeight - dpToPx(160, getActivity())) / 2);
						contactImage.setImageBitmap(croppedPhoto);
					}
				}

				return gestureDetector.onTouchEvent(event);
			}

		});
		// With no data, only the no-contacts view is shown: no star state, numbers or photo.
		if (!isDataNull) { // if has args
			Log.d("DevTrace", "args not null");

			updateFavButton();
			ArrayList contactNumbers = PhoneBookUtil
					.getPhoneNumbers(getActivity(), contactId + ""); // numbers of an id
			nameView.setText(name);
			phoneNumberList.setAdapter(new FragmentPhoneNumberAdapter(this, getActivity(),
					contactNumbers));


		}else {
			noContactsView.setVisibility(View.VISIBLE);
		}


		return rootView;
	}
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (arguments != null)
			outState.putBundle("dataKey", arguments);
	}

	/**
	 * Swaps in another contact without re-creating the fragment. It needs onCreateView to have
	 * run, because it uses the views found there, and it reloads the photo at the current
	 * screenWidth.
	 */
	public final void showContact(final Bundle args) {
		noContactsView.setVisibility(View.GONE);
		arguments = args;
		name = arguments.getString("name");
		contactId = arguments.getLong("_id", -1);
		updateFavButton();
		ArrayList contactNumbers = PhoneBookUtil
				.getPhoneNumbers(getActivity(), contactId + ""); // numbers of an id
		nameView.setText(name);
		phoneNumberList.setAdapter(new FragmentPhoneNumberAdapter(this, getActivity(),
				contactNumbers));
		loadPhoto();
	}

	/**
	 * Registered and unregistered with the view but does nothing with the broadcasts it receives.
	 */
	private BroadcastReceiver dialpadReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context ctx, Intent intent)
		{
		}

	};
	@Override
	public void onClick(View view) 
	{
		// Non-digits are removed before sending, as in the activity.
		number = number.replaceAll("\\D", "");
		switch (view.getId())
		{
		case R.id.call_button:
			dispatchDialerAction("startcall", number);
			Log.d("Call", number);
			break;
		case R.id.sms_button:
			dispatchDialerAction("startsms", number);
			Log.d("Call", number);
			break;
		case R.id.ims_button:
			dispatchDialerAction("startims", number);
			Log.d("Call", number);
			break;
		}
		// The fragment stays on screen after any button click; only the options panel is hidden.
		optionsLayout.setVisibility(View.GONE);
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

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float distanceY) {
		scrolled = true;
		// Each downward scroll event widens the band by 3 dp, compared with 5 dp in the activity.
		int distance = (int) dpToPx(3, getActivity());

		if (distanceY < 0 && imageOffset >= distance) 
		{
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
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("DevTrace", "enters single tap");
		return true;
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	/**
	 * Each resume marks the app as being in the foreground.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		AppVisibility.onAppForeground();
	}

	@Override
	public final void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
		super.onDestroyView();
	}
}

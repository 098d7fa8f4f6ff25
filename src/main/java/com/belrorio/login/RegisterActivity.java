/*
 * Collects registration details on a screen whose layout and email and password fields depend on
 * the app flavour, read from Config in onCreate into isOffers and apiURL. onCreate fills the
 * campus spinner from the campus table held in Session, or starts a loader task when that table is
 * empty. The static campus_id and the campuses_hash name-to-id map decide which campus id the
 * register tap uses. onClick checks the form in a fixed order, then starts DoRegister with
 * encrypted credentials as positional arguments. DoRegister and LoadBufferCampus read this
 * activity's package-private fields. Buffer buttons cover the spinners, so the code can tell
 * whether a spinner was ever opened.
 */
package com.belrorio.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.AES256Cipher;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.CustomEditText;
import com.belrorio.login.utils.ImageLoader;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class RegisterActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";
    private EditText password_et;
    private CustomEditText pref_email_et;
    private boolean hasMembershipNumber;
	/**
	 * Set once in onCreate from Config; together with apiURL it chooses the layout, the campus
	 * handling, the checks in onClick and where DoRegister navigates.
	 */
	boolean isOffers;

	/**
	 * Holds the info dialog built in onCreateDialog, so the email field's drawable listener can
	 * reach its message view right after showDialog.
	 */
	Dialog dialog;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        Constants.checkAndRestoreCurentLocation(TAG);
		SharedPrefMgr.setBool(this, "hasClickedProfile", false);
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateEndAppSharingPromo = null;
		try {
			dateEndAppSharingPromo = simpledateformat.parse("2014/04/30 23:59:59");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reset on each creation; onResume finishes the activity once another screen has set it to
		// true.
		SharedPrefMgr.setBool(this, "close_now", false);

		isOffers = Config.isPokitPalOffers(this);
		hasMembershipNumber = Config.isMembershipNumber(this);
		apiURL = Config.getUrlApi(this);
		hasMembershipNumber = false;
        
        TextView txtheading = (TextView)findViewById(R.id.heading_txt);
        String app_name = getString(getApplication().getApplicationInfo().labelRes);
        txtheading.setText(app_name);
        
		mPickDate = (Button) findViewById(R.id.button_pick_date);
        mPickDate.setOnClickListener(this);

		campusbuffer = (Button) findViewById(R.id.campusbuffer);
		campusbuffer.setOnClickListener(this);

		regionbuffer = (Button) findViewById(R.id.regionbuffer);
		regionbuffer.setOnClickListener(this);

		demographicbuffer = (Button) findViewById(R.id.demographicbuffer);
		demographicbuffer.setOnClickListener(this);

        basebuffer = (Button) findViewById(R.id.basebuffer);
        basebuffer.setOnClickListener(this);

		((Button)findViewById(R.id.register)).setOnClickListener(this);
		((Button)findViewById(R.id.cancel)).setOnClickListener(this);
		findViewById(R.id.facebook_layout).setOnClickListener(this);

		ImageView logoImage = (ImageView) findViewById(R.id.pokit_logo);

		campus = (Spinner)findViewById(R.id.campus_spinner);
		if(apiURL.contains("urbanest")){
			campus.setPromptId(R.string.select_campus_prompt);
		}
		region = (Spinner)findViewById(R.id.region_spinner);
		demographic = (Spinner)findViewById(R.id.demographic_spinner);
		base = (Spinner)findViewById(R.id.base_spinner);

		View viewCommonPleasantries = findViewById(R.id.common_pleasantries);
		View viewOffers = findViewById(R.id.offers_pleasantries);
		View viewBrochesPleasantries = findViewById(R.id.broches_pleasantries);
		View viewBasePleasantries = findViewById(R.id.base_pleasantries);

        logoImage.setImageResource(R.drawable.icon);
		// The "base" and "vocation" URL checks come before isOffers, so those URLs get their own
		// layout even when the offers flag is set. Each branch shows one pleasantries block and
		// binds the email and password fields inside it.
		if(apiURL.contains("base")){
			viewCommonPleasantries.setVisibility(View.GONE);
			viewOffers.setVisibility(View.GONE);
			viewBrochesPleasantries.setVisibility(View.GONE);
			viewBasePleasantries.setVisibility(View.VISIBLE);
            pref_email_et = (CustomEditText) findViewById(R.id.base_emaile);
            password_et = (EditText) findViewById(R.id.base_password);
		} else if(apiURL.contains("vocation")) {
			viewCommonPleasantries.setVisibility(View.GONE);
			viewOffers.setVisibility(View.VISIBLE);
			viewBrochesPleasantries.setVisibility(View.GONE);
			viewBasePleasantries.setVisibility(View.GONE);
			pref_email_et = (CustomEditText) findViewById(R.id.emails);
                password_et = (EditText) findViewById(R.id.passwords);
		} else {
			if (isOffers) {
				viewCommonPleasantries.setVisibility(View.GONE);
				viewOffers.setVisibility(View.GONE);
				viewBrochesPleasantries.setVisibility(View.VISIBLE);
				viewBasePleasantries.setVisibility(View.GONE);
                pref_email_et = (CustomEditText) findViewById(R.id.email_ed);
                password_et = (EditText) findViewById(R.id.password_ed);
            } else {
				viewCommonPleasantries.setVisibility(View.VISIBLE);
				viewOffers.setVisibility(View.GONE);
				viewBrochesPleasantries.setVisibility(View.GONE);
				viewBasePleasantries.setVisibility(View.GONE);
                pref_email_et = (CustomEditText) findViewById(R.id.email);
                password_et = (EditText) findViewById(R.id.password);
                if(apiURL.contains("urbanest")){
                    Button buttonForHint = (Button) findViewById(R.id.campusbuffer);
                    buttonForHint.setHint(R.string.select_campus_hint);
                }
			}

		}

        // get the current date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        // Tapping the email field's right-hand drawable shows why an email is needed. The offers
        // text holds links, so its message view gets a link movement method once the dialog is
        // shown.
        pref_email_et.setDrawableClickListener(new DrawableClickListener() {
        	
			public void onClick(DrawablePosition target) {
				switch (target) {
				case RIGHT:
				      if(isOffers) {
							showDialog(OFFERS_ONLY_REG);
							((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
						} else 
							showDialog(UNIS_REG);
				      break;
				default:
					break;
				}
			}
			
        });


        new Hashtable<String, Integer>();

		Hashtable<Integer, CampusXmlData> campusDataSessionHashtable = Session.getCampusDataSession();
		// With no cached campus table, a loader fills it: LoadBufferCampus for offers, "base" and
		// "vocation", and RegisterLoadCampuses otherwise.
		if (campusDataSessionHashtable == null || campusDataSessionHashtable.size() <= 0) {
			if (isOffers || apiURL.contains("base")  || apiURL.contains("vocation") ) {
				new LoadBufferCampus(this).execute();

			} else {
				new RegisterLoadCampuses(this).execute();

			}
		} else {
            String sizeMessage = "What is the size of campus_hash here = " + campusDataSessionHashtable.size();
			// A single cached campus in those flavours needs no spinner: its key becomes campus_id
			// directly.
			if (campusDataSessionHashtable.size() == 1) {
				if (isOffers || apiURL.contains("base") || apiURL.contains("vocation")) {
					for (Integer  tKey: campusDataSessionHashtable.keySet()) {
						String keyMessage = "Key = " + tKey;
						campus_id = tKey;
					}

					for( CampusXmlData cData : campusDataSessionHashtable.values() ){
						String valueMessage = "Value = " + cData.getCampusName();
					}
					String campusIdMessage = " we have extracted campus_id here of "+ campus_id;
				} else {
					// Maps each campus name to its id so onClick can turn the spinner's selected
					// text back into an id. With duplicate names, the last id put wins.
					campuses_hash = new Hashtable<String, Integer>();
					List<String> cListData = new ArrayList<String>();

					for (Integer tKey: campusDataSessionHashtable.keySet()) {
						String keyMessage = "Key = " + tKey;
					}
					cListData.clear();
					for( CampusXmlData cData : campusDataSessionHashtable.values() ){
						String valueMessage = "Value ofcampusname = " + cData.getCampusName();

						campuses_hash.put(cData.getCampusName(), cData.getCampusId() );
						cListData.add(cData.getCampusName());
					}

					ArrayAdapter<String> campus_adapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item,
							cListData);
					campus_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					campus.setAdapter(campus_adapter);
				}
			} else {
				// Several cached campuses in any flavour get the same name-to-id map and spinner
				// adapter as the branch above.
				Spinner cspin = (Spinner)findViewById(R.id.campus_spinner);
				campuses_hash = new Hashtable<String, Integer>();
				List<String> cListData = new ArrayList<String>();

				for (Integer tKey: campusDataSessionHashtable.keySet()) {
					String keyMessage = "Key = " + tKey;
				}
				cListData.clear();
				for( CampusXmlData cData : campusDataSessionHashtable.values() ){
					String valueMessage = "Value ofcampusname = " + cData.getCampusName();

					campuses_hash.put(cData.getCampusName(), cData.getCampusId() );
					cListData.add(cData.getCampusName());
				}

				ArrayAdapter<String> campus_adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item,
						cListData);
				campus_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				cspin.setAdapter(campus_adapter);

			}

		}

	}

    @Override
	public void onResume(){
		super.onResume();

		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(this);
		// close_now lets a later screen make this one finish when the user returns; the image file
		// cache is cleared first if one exists.
		if(SharedPrefMgr.getBool(this,"close_now")){
			if(ImageLoader.getFileCache()!=null){
				ImageLoader.clearOldFileCache();
			}
			finish();
		}
		try{
		    String latitudeMessage = "and the new lat now in register is = " + Session.getCurrentLocation().getLatitude();
            String longitudeMessage = "and the new long now in register is = " + Session.getCurrentLocation().getLongitude();

        } catch (Exception e) {

            String errorMessage = "Exception error in getting lat and long now = " + e.toString();

        }
	}

    /**
     * Writes the picked date as zero-padded "dd/MM/yyyy"; mMonth is zero-based, so year 1995,
     * month 0, day 1 shows "01/01/1995". DoRegister splits exactly this format on "/".
     */
    final void updateDisplay() {
        String StrMi = Integer.toString(mMonth + 1);
        String StrDi = Integer.toString(mDay);
        if (mMonth+1 < 10) {
            StrMi = "0" + Integer.toString(mMonth +1);
        }
        if (mDay < 10) {
            StrDi = "0" + Integer.toString(mDay);
        }
        mPickDate.setText(StrDi + "/" + StrMi + "/" + Integer.toString(mYear));
    }
    private Button mPickDate,campusbuffer,regionbuffer,demographicbuffer,basebuffer;
    private Spinner campus;
    private Spinner region;
    private Spinner demographic;
    private Spinner base;
    int mYear;
    int mMonth;
    int mDay;
    /**
     * Ids passed to showDialog and resolved in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int ALERT_SHARE = 1;
    static final int OFFERS_ONLY_REG = 2;
    static final int UNIS_REG = 3;
    String apiURL;
    String email_text;
    String password_text;

    /**
     * DoRegister indexes this with the one-based month minus one.
     */
    final String[] months = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};

    private Date dateEndAppSharingPromo ;

    @Override
    protected Dialog onCreateDialog(int id) {
    	// The date picker is returned without touching the dialog field; every other id clears it
    	// before building.
    	if (id != DATE_DIALOG_ID) dialog = null;
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this, mDateSetListener, 1995, 0, 1); // defaults to 1 January 1995
        case OFFERS_ONLY_REG:
        	SpannableString s = new SpannableString("You need to create an account to use this app as your preferences and favourites are saved for you. \n" +
							"We also offer regular prizes and competitions so you will be notified of these and advised of any winnings. \n" +
							"You can unsubscribe from these notifications at any time.  Your details are not provided to any third party. \n" +
							"For further details on privacy please see http://www.appmaker.example/content/privacy");
            // Linkify turns the web address in the text into a clickable span. It responds to taps
            // only because the drawable listener sets LinkMovementMethod on the shown message
            // view.
            Linkify.addLinks(s, Linkify.ALL);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

        	// Not cancelable, so only the Dismiss button closes it; the same holds for the dialog
        	// below.
        	builder1.setTitle("Preferred Email")
				.setMessage(s)
					.setCancelable(false)
						.setPositiveButton("Dismiss",
                    new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							return;
						}
					}).setIcon(R.drawable.alert_icon_new);
        	dialog = builder1.create();

        	break;
        case UNIS_REG:
        	AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

        	builder2.setTitle("Preferred Email")
				.setMessage("You need to create an account to use this app as your events, preferences and favourites are saved for you. \n" +
							"We also offer regular prizes and competitions so you will be notified of these and advised of any winnings. \n" +
							"You can unsubscribe from these emails at any time.  Your details are not provided to any third party!")
					.setCancelable(false)	
						.setPositiveButton("Dismiss",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							return;
						}
					}).setIcon(R.drawable.alert_icon_new);
        	dialog = builder2.create();
            break;
        default:
        	dialog = null;
        }
        // ALERT_SHARE and unknown ids fall through to default and return null.
        return dialog;
    }
    /**
     * Stores the picked date and refreshes the button text, which onClick and DoRegister read
     * later.
     */
    private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
	
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// Drops the campus map, then strips listeners and drawable callbacks from the view tree so
    	// they no longer hold this activity; System.gc is only a request to the runtime.
    	if(campuses_hash!=null){
    		campuses_hash.clear();
    		campuses_hash=null;
    	}
    	unbindReferences(findViewById(R.id.main_register));

    	System.gc();
    }

	/**
	 * Opens LoginActivity2 with this activity's tag as calledFrom, without finishing this screen.
	 */
	public void onLoginClick(View view) {
		Intent myIntent = new Intent(RegisterActivity.this, LoginActivity2.class);
		myIntent.putExtra("calledFrom", TAG);
		RegisterActivity.this.startActivity(myIntent);
        overridePendingTransition(R.anim.push_left_in,0);
	}

	/**
	 * Recurses through ViewGroups. Only leaf views have their listeners and drawable callbacks
	 * cleared, and each step is guarded so one failure does not stop the rest.
	 */
	private void unbindReferences(View v) {
	    if (v!=null && v instanceof ViewGroup)
	    {
	        ViewGroup vg = (ViewGroup) v;
	        for (int i = 0; i < vg.getChildCount(); i++)
	        {
	            View vgChild = vg.getChildAt(i);


	            unbindReferences(vgChild);
	        }
	    }
	    else if(v!=null)
	    {
	        // unbind
	    	try {
	        	v.setOnClickListener(null);
			} catch (Throwable t1) {				}
	        
			try {
				v.setOnCreateContextMenuListener(null);
			} catch (Throwable t1) {					}

			try {
				v.setOnFocusChangeListener(null);
			} catch (Throwable t1) {					}

			try {
				v.setOnKeyListener(null);

			} catch (Throwable t1) {					}

			try {
				v.setOnLongClickListener(null);
			} catch (Throwable t1) {				}

			try {
				v.setOnClickListener(null);
			} catch (Throwable t1) {				}

	        try
	        {
	            Drawable d = v.getBackground();
	            if (d!=null)
	            {
	                d.setCallback(null);
	            }
	            // Image views also drop their image and background, so the view no longer refers
	            // to those drawables.
	            if (v instanceof ImageView)
	            {
	                ImageView iv = (ImageView)v;
	                d = iv.getDrawable();
	                if (d!=null)
	                {
	                    d.setCallback(null);
	                }
	                iv.setImageDrawable(null);
	                iv.setBackgroundDrawable(null);
	            }
	        }
	        catch (Exception e)
	        {
	        }

	    }
	}
	
	/**
	 * Perceived brightness is the square root of 0.241 r² + 0.691 g² + 0.068 b². The weights sum
	 * to 1, so a grey keeps its level: white gives 255, black gives 0.
	 */
	public static boolean color_is_light(int epect_color) {
		  Boolean valueReturn =false;
		  int[] result = 
		    // red, green and blue components
		  { 
		    Color.red(epect_color),
		    Color.green(epect_color),
		    Color.blue(epect_color) 
		  };
		  // perceived brightness from weighted components
		  int brightness = 
		    (int)Math.sqrt(
		    result[0] * result[0] * .241 + result[1]
		    * result[1] * .691 + result[2] * result[2]
		    * .068);
		  System.out.println("COLOR: " + epect_color + ", BRIGHT: "
		      + brightness);
		  // Only a brightness of 215 or more returns true. Anything below, including mid grey at
		  // 128, returns false because valueReturn keeps its default.
		  if(brightness <= 40) {
			  valueReturn = false;
		  } else if( brightness >= 215) {
			  valueReturn = true;
		  }
		  return valueReturn;
		}


	private void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Static, so the value outlives any one instance. LoadBufferCampus and onCreate may set it,
	 * onClick may overwrite it, and DoRegister reads it when sending.
	 */
	static int campus_id = 0;

	/**
	 * Null until onCreate builds it from a cached list of campuses; it stays null when a loader
	 * task runs or a single campus was taken directly.
	 */
	Hashtable<String, Integer> campuses_hash = null;

	@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register:
				// Created only to use its eMailValidation check.
				LoginActivity2 la = new LoginActivity2();
				
				RadioGroup gender = (RadioGroup) findViewById(R.id.gender);

				email_text = pref_email_et.getText().toString();
				password_text = password_et.getText().toString();

				String emailMessage = "email: "+String.valueOf( pref_email_et.getText().toString() );
				String passwordMessage = "pass: "+String.valueOf( password_et.getText().toString() );

				String campus_text = "";

				// A spinner with no selected item leaves campus_text empty.
				if (campus.getSelectedItem() != null) {
					campus_text = campus.getSelectedItem().toString();
				}

				String str_region_or_base = "";
				String str_demographic = "";
				// The "base" flavour sends the base choice; offers sends region and demographic;
				// other flavours leave both empty.
				if (apiURL.contains("base")) {
					str_region_or_base = base.getSelectedItem().toString();
				} else
				if(isOffers) {
					str_region_or_base = region.getSelectedItem().toString();
					str_demographic = demographic.getSelectedItem().toString();
				}

                 str_region_or_base += "";
                 str_demographic += "";

                String dob_text = mPickDate.getText().toString();

				// campus_id is static: with a campus list, the campus picked now wins over one
				// kept from an earlier tap or visit
				if (campus_id == 0 || campuses_hash != null){
					// Offers, "vocation" and "base" each use a fixed campus id. Any other flavour
					// looks up the spinner's campus name in campuses_hash, and a failed lookup,
					// such as no map or an unknown name, shows a toast.
					if(isOffers){
						campus_id =  402020;
					} else if (apiURL.contains("vocation")) {
						campus_id =  842105;
					} else if (apiURL.contains("base")) {
						campus_id =  422077;
					} else {
						try {
							campus_id = campuses_hash.get(campus_text);
						} catch (Exception e) {
							String errorMessage = "Error: "+e.getMessage();
							Toast.makeText(this,"No Campus ID Obtained.", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					String campusIdMessage = "let us log the campus_id here now =  "+ campus_id;
				}

				// RadioGroup reports -1 when no button is checked, which the last check rejects.
				int selected_id = gender.getCheckedRadioButtonId();
				
				// Checks run in order and only the first failure is reported, so a blank email
				// hides a short password, for example.
				if ("".equals(email_text) ) {
					Toast.makeText(this,"Email Address cannot be blank." , Toast.LENGTH_SHORT).show();
					pref_email_et.requestFocus();
				}
				else if( ! la.eMailValidation(email_text)) {
					Toast.makeText(this,"You typed in an invalid email address." , Toast.LENGTH_SHORT).show();
					pref_email_et.requestFocus();
				}
				else if (password_text.length() < 6 ) {
					Toast.makeText(this,"Password must be at least 6 characters." , Toast.LENGTH_SHORT).show();
				}
				else if (!isOffers && (campus_text!=null && campus_text.contains("Choose"))) {
					Toast.makeText(this,"Please select a campus." , Toast.LENGTH_SHORT).show();
				} else if (isOffers && regionbuffer.getVisibility()==View.VISIBLE) {
					Toast.makeText(this,"Please select your Region." , Toast.LENGTH_SHORT).show();
				} else if (isOffers && demographicbuffer.getVisibility()==View.VISIBLE) {
					Toast.makeText(this,"Please select your Profile." , Toast.LENGTH_SHORT).show();
				}else if ("".equals(dob_text) || dob_text.contains("Date of Birth*")) {
					Toast.makeText(this,"Please enter your birthday." , Toast.LENGTH_SHORT).show();
					mPickDate.requestFocus();
				}
				else if (selected_id == -1) {
					Toast.makeText(this,"Please select your gender." , Toast.LENGTH_SHORT).show();
				} else {
					// Argument positions must match the indexes read in DoRegister.doInBackground.
					// Email and password go out encrypted, while the plain values stay in
					// email_text and password_text for DoRegister to store.
					new DoRegister(this).execute(
							AES256Cipher.Encrypt(email_text),
							AES256Cipher.Encrypt(password_text),
							campus_text,
							"",
							dob_text,
							String.valueOf(campus_id),
							String.valueOf(selected_id),
							str_region_or_base,
							str_demographic
					);
					
				}

				break;

			case R.id.cancel:
				finish();
				break;
			// Opens LoginActivity2 with calledFrom and clickedFB extras so that screen starts its
			// own sign-in flow.
			case R.id.facebook_layout: {
				Intent intent = new Intent(RegisterActivity.this, LoginActivity2.class);
				intent.putExtra("calledFrom", TAG);
				intent.putExtra("clickedFB", "clickedFB");
				startActivity(intent);
				break;
			}
			case R.id.button_pick_date:
				showDialog(DATE_DIALOG_ID);
				break;
			case R.id.campusbuffer:
				// Each buffer button hides itself and opens its spinner, and the hidden state is
				// what the register checks read.
				campusbuffer.setVisibility(View.GONE);
				campus.performClick();
				break;
			case R.id.basebuffer:
				basebuffer.setVisibility(View.GONE);
				base.performClick();
				break;
			case R.id.regionbuffer:
				regionbuffer.setVisibility(View.GONE);
				region.performClick();
				break;
			case R.id.demographicbuffer:
				demographicbuffer.setVisibility(View.GONE);
				demographic.performClick();
				break;
				default:
					break;
			}

		}

	/**
	 * Callback for taps on a CustomEditText's compound drawable, reporting which side was tapped;
	 * this screen acts only on RIGHT.
	 */
	public interface DrawableClickListener {

	    public static enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

	    public void onClick(DrawablePosition target);

	}
}

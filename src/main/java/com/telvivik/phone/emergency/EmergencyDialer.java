/*
 * Activity that dials only emergency numbers and is shown even over the lock screen. onCreate
 * wires up the dialpad and reads a comma-separated list of emergency numbers from configuration.
 * The call button checks the typed number against that list and then against the platform's own
 * list. On a match it places the call and closes; otherwise it shows a toast.
 */
package com.telvivik.phone.emergency;

import android.app.Activity;
import android.content.Context;
import android.location.CountryDetector;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telvivik.config.ConfigManager;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.ui.DialerDialpad;

public class EmergencyDialer extends Activity implements  View.OnClickListener{
	private static final String TAG = "EmergencyDialer";
	
	private EditText mDialerImput;
	private String mEmergencyNumber;
	private DialerDialpad mDialpad;
	
	/**
	 * Passes the dialer input and tone type reported for a session on to the dialpad.
	 */
	private CallStateListener mCallStateListener = new CallStateListener() {

		@Override
		public void onSessionDialerInput(int callId, String input, int tonetype) {
			mDialpad.setInput(input, tonetype);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The flag is set before content is attached, so the window can appear over the keyguard.
		lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		getWindow().setAttributes(lp);

		setContentView(R.layout.emergent_number_layout);
		
		mDialpad = (DialerDialpad) findViewById(R.id.emergency_dialer_dialpad);
		mDialpad.setLongClickEnabled(false);
		View del = (View)findViewById(R.id.emergency_delete_button);
		mDialpad.setupDelete(del);
		
        mDialerImput = (EditText) this.findViewById(R.id.dialer_input);
		View mEmergencyCall= this.findViewById(R.id.emergency_call);
		mEmergencyCall.setOnClickListener(this);
		// Read once here; later config changes reach only a newly created activity.
		mEmergencyNumber = ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE", "Tele Config", "Emergency Call");
		Log.i(TAG, "*** Emergency number="+mEmergencyNumber);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Example: with config "911,112", the input "112" matches the second item. Items are not
	 * trimmed, so "911, 112" would hold " 112", and "112" would then rely on the platform check.
	 */
	private boolean isEmergencyNumber(String num){
		String[] mEmergencyNumberItem = mEmergencyNumber.split(",");
		for(int i=0;i<mEmergencyNumberItem.length;i++){
			// Configured numbers must match exactly. Anything else falls back to the platform's
			// own emergency number check.
			if(!TextUtils.isEmpty(num) && num.equals(mEmergencyNumberItem[i])){
				return true;
			}
		}
		return PhoneNumberUtils.isEmergencyNumber(num);
	}

	@Override
	public void onClick(View view) {
	    switch (view.getId()) {
        case R.id.emergency_call:
            // On a match the call is placed and the dialer closes. Otherwise the toast says either
            // that nothing was typed or, with the number filled in, that it can't be called.
            String mLastNumber = mDialerImput.getText().toString();
            if (isEmergencyNumber(mLastNumber)) {
                UIManager.getDefault().makeCall(mLastNumber, 0);
                finish();
            } else {
	            if (TextUtils.isEmpty(mLastNumber)){
	            	Toast.makeText(EmergencyDialer.this, getResources().getString(R.string.emergency_call_empty), Toast.LENGTH_SHORT).show();
	            } else {
	            	Toast.makeText(EmergencyDialer.this, getResources().getString(R.string.emergency_call_isable,mLastNumber), Toast.LENGTH_SHORT).show();
	            }
            }

            break;

        default:
            break;
	    }

	}
	/**
	 * Returns the ISO code of the country that the platform's CountryDetector detects.
	 */
	private String getCurrentCountryIso() {
        CountryDetector detector = (CountryDetector) getSystemService(Context.COUNTRY_DETECTOR);
        return detector.detectCountry().getCountryIso();
    }
}

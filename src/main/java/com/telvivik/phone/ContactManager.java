/*
 * Abstract base for finding the contact behind a call and showing it in views. Callers get an
 * instance through create or getInstance, and both return a ContactManagerImpl bound to the
 * application context. Implementations receive call data through updateCallInfo and removeCallInfo
 * and are emptied by clear. Their display methods fill name, number and photo views for a call id
 * and can pass the resolved ContactInfo to an optional Listener.
 */
package com.telvivik.phone;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.ui.TextSwitcher;

public abstract class ContactManager {
	
	public interface Listener {
		public void onContact(ContactInfo contactInfo);
	}
	
	/**
	 * Inner, not static, class, so each ContactInfo is tied to an enclosing ContactManager
	 * instance and must be built from inside one.
	 */
	public class ContactInfo {
		private String name;
		private String number;
		private long photoId;
		
		public ContactInfo(String name, String number, long photoId) {
			this.name = name;
			this.number = number;
			this.photoId = photoId;
		}
		
		public String getName() {
			return name;
		}
		
		public String getNumber() {
			return number;
		}
		
		public long getPhotoId() {
			return photoId;
		}
		
		@Override
		public String toString() {
			return String.format("ContactInfo(name:%s,number:%s,photoId:%d)", name, number, photoId);
		}
	}
	
	public static final String TAG = "ContactManager";
	
	protected Context mContext;
	
	protected ContactManager(Context context) {
		mContext = context;
	}
	
	public static ContactManager create(Context context) {
		context = context.getApplicationContext();
		return new ContactManagerImpl(context);
	}
	
	/**
	 * Asks the application context for an object under the name TAG. When that returns null, a new
	 * instance is returned but not stored, so repeated calls then yield distinct managers.
	 */
	public static ContactManager getInstance(Context context) {
		context = context.getApplicationContext();
		ContactManager manager = (ContactManager) context.getSystemService(TAG);
		if (manager == null) {
			manager = new ContactManagerImpl(context);
		}
		return manager;
	}
	
	public abstract void updateCallInfo(CallInfo callInfo);
	
	public abstract void removeCallInfo(int callId);
	
	public abstract void clear();
	
	public void display(TextView nameTextView, TextView numberTextView, ImageView photoImageView, int callId) {
		display(nameTextView, numberTextView, photoImageView, callId, null);
	}
	
	public abstract void display(TextView nameTextView, TextView numberTextView, ImageView photoImageView, int callId, Listener listener);
	
	public abstract void display(TextSwitcher nameTextSwitcher, TextSwitcher numberTextSwitcher, ImageView photoImageView, int callId, Listener listener);
}

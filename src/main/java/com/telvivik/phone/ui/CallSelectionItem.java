/*
 * A checkable list row that shows a call's contact photo, name and number, with an optional
 * checkbox. The checked and checkable flags live in fields and are mirrored into the checkbox when
 * it exists, so values set before inflation are applied in onFinishInflate. updateContactInfo has
 * ContactManager fill the views for the call's id. Its listener then styles the row: a bold name
 * above the number when a name is known, or otherwise the number in the name line with the number
 * row hidden. The photo and number getters also make their views visible.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.ContactManager;
import com.telvivik.phone.R;
import com.telvivik.phone.contacts.ContactPhotoManager;

public class CallSelectionItem extends LinearLayout implements Checkable {

    private static final String TAG = "CallSelectionItem";

    /**
     * Provider that shows ic_default_photo in place of a contact picture.
     */
    private ContactPhotoManager.DefaultImageProvider mDefaultImage = new MyDefaultImageProvider();

    private boolean mCheckable;
    private boolean mChecked;

    public CallSelectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Acts only on a change; the checkbox can be absent before inflation, and in that case
     * onFinishInflate applies the stored flag later.
     */
    public void setCheckable(boolean checkable) {
        if (mCheckable != checkable) {
            mCheckable = checkable;
            CheckBox box = getCheckBox();
            if (box != null) {
                box.setVisibility(checkable ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        CheckBox box = getCheckBox();

        // Unlike the setters, this assumes the checkbox exists in the inflated layout.
        box.setVisibility(mCheckable ? View.VISIBLE : View.GONE);
        box.setChecked(mChecked);

        // getPhotoView also makes the photo view visible, so a freshly inflated row shows it.
        ContactPhotoManager.getInstance(getContext()).removePhoto(getPhotoView());
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setChecked(boolean checked) {
        // mChecked is updated even when the checkbox is missing, so isChecked stays correct and
        // onFinishInflate can copy the value later.
        if (mChecked != checked) {
            CheckBox box = getCheckBox();
            if (box != null) {
                box.setChecked(checked);
            }

            mChecked = checked;
        }
    }


    @Override
    public void toggle() {
        // Goes through setChecked so the checkbox stays in step with the flag.
        setChecked(!mChecked);
    }

    public void updateContactInfo(CallInfo ci) {
        // A null CallInfo leaves the views with their previous content.
        if (ci != null) {
            ContactManager cm = ContactManager.getInstance(getContext());
            // Passing the views through the getters makes the number and photo visible before each
            // lookup, undoing any earlier hiding.
            cm.display(getNameView(), getNumberView(), getPhotoView(), ci.getCallId(), new ContactManager.Listener() {
                @Override
                public void onContact(final ContactManager.ContactInfo contact) {
                    String name = contact.getName();
                    String number = contact.getNumber();
                    // With no name, the number moves into the name line in normal weight and the
                    // number row is hidden, for example an empty name with number "1001" shows
                    // "1001" as the only line.
                    if (TextUtils.isEmpty(name)) {
                        //Unknow
                        getNameView().setText(number);
                        getNameView().setTypeface(Typeface.DEFAULT);
                        getNumberView().setVisibility(View.GONE);
                    } else {
                        getNameView().setTypeface(Typeface.DEFAULT_BOLD);
                        getNumberView().setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public PhotoView getPhotoView() {
        // Every call sets the view VISIBLE, so calling it after hidePhotoView shows the photo
        // again.
        PhotoView view = (PhotoView) findViewById(R.id.call_selection_photo_view);
        view.setVisibility(VISIBLE);
        return view;
    }

    public void  hidePhotoView() {
        final PhotoView view = (PhotoView) findViewById(R.id.call_selection_photo_view);
        view.setVisibility(GONE);
    }

    public TextView getNameView() {
        TextView view = (TextView) findViewById(R.id.call_selection_name);
        return view;
    }

    private TextView getNumberView() {
        TextView view = (TextView) findViewById(R.id.call_selection_number);
        view.setVisibility(VISIBLE);
        return view;
    }

    private void hideNumberView() {
        final TextView view = (TextView) findViewById(R.id.call_selection_number);
        view.setVisibility(GONE);
    }

    private CheckBox getCheckBox() {
        CheckBox box = (CheckBox) findViewById(R.id.call_selection_checkbox);
        return box;
    }


    private class MyDefaultImageProvider extends ContactPhotoManager.DefaultImageProvider {

        @Override
        public void applyDefaultImage(ImageView view, boolean hires, boolean darkTheme) {
            // The hires and darkTheme flags are ignored; every view gets the same drawable.
            view.setImageResource(R.drawable.ic_default_photo);
        }
    }
}

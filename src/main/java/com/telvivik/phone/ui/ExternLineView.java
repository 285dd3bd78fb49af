/*
 * A TextView that shows one ExternLine and converts its integer protocol code to and from text.
 * setExternLineData() must run first: it shows the view only for lines whose protocol is 33 or
 * more. The tag it sets is what the getters and setChecked() test to decide whether a line is
 * present. The static parse methods map between the protocol int and strings such as "sip1": the
 * int's high nibble selects sip, pstn or iax2 and its low nibble holds the line index.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telvivik.mtservice.ExternLine;
import com.telvivik.phone.R;

public class ExternLineView extends TextView {

    private static final String TAG ="ExternLineView";
    private static final int COLOR_LIGHT = Color.rgb(57, 202, 255); // 39CAFF
    private static final int COLOR_DARK = Color.rgb(87, 187, 224); // 57BBE0

	private ExternLine mExternLine;
	private boolean isChecked = false;

	public ExternLineView(Context context) {
		super(context);
	}

	public ExternLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExternLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean setExternLineData(ExternLine externLine) {

		boolean isValidate = false;
		// Checked state is reset on every new line, and a null or too-low protocol hides the view
		// and clears the tag.
		mExternLine = externLine;
		isChecked = false;
		if (mExternLine != null && mExternLine.getProtocol() >= 33) {//account 0 is not used.
            isValidate = true;
			this.setVisibility(View.VISIBLE);
			this.setTag(externLine);
			this.setText(getDisplay(externLine));
			setLineStatus(externLine.getRegStatus(),mExternLine.getAvailableState());
		} else {
			this.setText("");
			this.setTag(null);
			this.setVisibility(View.GONE);
		}

		return isValidate;
	}

	public boolean setChecked(boolean hasChecked) {

		// Only a displayed line whose available state is 1 can change selection; otherwise the
		// call returns false and nothing changes.
		if (getTag() != null
				&& mExternLine.getAvailableState() == 1) {

			isChecked = hasChecked;
			if(isChecked){
				this.setBackgroundResource(R.drawable.dialer_line_selected_background);
			}
			else{				
				this.setBackgroundResource(android.R.color.transparent);
			}
			return true;
		}
		return false;
	}

	public boolean isChecked() {
		return isChecked;
	}

	
	/**
	 * @hide
	 */
	public int getProtocolOnView() {
		// Returns -1 when no valid line is displayed; parseProtocolIntegerInfo(-1) then gives the
		// hex string "ffffffff".
		return (getTag() != null && mExternLine!=null && mExternLine.getProtocol() > 32) ? mExternLine.getProtocol() : -1;
	}
	/**
	 * @hide
	 */
	public String getProtocolStr() {
	    String protocolStr = parseProtocolIntegerInfo(getProtocolOnView());
		return protocolStr;
	}

	public int getRegStatus() {
		return (getTag() != null && mExternLine!=null) ? mExternLine.getRegStatus() : -1;
	}

	public ExternLine getExternLineOnView() {
		return (getTag() != null && mExternLine!=null && mExternLine.getProtocol() > 32) ? mExternLine : null;
	}

	private void setLineStatus(int status, int status1) {
		// The net effect of both checks is that the view is enabled with the light colour only
		// when status is 1 and status1 is non-zero. For example, status 1 with status1 0 ends
		// disabled and dark.
		switch (status) {
		case 1:
			this.setEnabled(true);
			this.setTextColor(getContext().getResources().getColor(R.color.dialer_line_text_color_light));
			break;
		default:
			this.setEnabled(false);
			this.setTextColor(getContext().getResources().getColor(R.color.dialer_line_text_color_dark));
			break;
		}
		if(status1 == 0)
		{
			this.setEnabled(false);
			this.setTextColor(getContext().getResources().getColor(R.color.dialer_line_text_color_dark));

		}else if(status == 1){
			this.setEnabled(true);
			this.setTextColor(getContext().getResources().getColor(R.color.dialer_line_text_color_light));

		}
	}

	/**
	 * Prefers a non-empty name and falls back to the number, which may itself be null.
	 */
	private String getDisplay(ExternLine externLineInfo) {

		if (externLineInfo == null)
			return "";
		else if (externLineInfo.getName() != null
				&& externLineInfo.getName().length() >= 1)
			return externLineInfo.getName();
		return externLineInfo.getNumber();
	}

    private static final int PSTN_BASE = 48;
    private static final int IAX2_BASE = 64;

	/**
	 * 将getProtocol返回值转化成Sip1,Iax2 xx,Pstnxx类型的有效字符<br>
	 * @hide
	 */
    public static String parseProtocolIntegerInfo(int protocol) {

        // Example: 33 is 0x21, giving pro 2 and line index 1, hence "sip1"; 0x32 (50) gives
        // "pstn2". Codes whose high nibble is not 2, 3 or 4 are returned as plain hex.
        int pro = (protocol & 0x000000f0)>>4;
        int lineindex = (protocol & 0x0000000f);
        String s;
        switch(pro) {
        case 2:
            s = "sip" + lineindex;
            break;
        case 3:
            s = "pstn" + lineindex;
            break;
        case 4:
            s = "iax2" + lineindex;
            break;
        default:
            s = Integer.toHexString(protocol);
        }
        
        return s;
    }

	/**
	 * 将Sip1,Iax2 xx格式的字符串转换成getProtocol的int类型<br>
	 * @param protocol
	 * @return 无效的返回0
	 * @hide
	 */
	public static int parseProtocolStringInfo(String protocol) {
		// The inverse of parseProtocolIntegerInfo: "sip1" gives 1 + 32 = 33 and "pstn2" gives 2 +
		// 48 = 50. Prefixes are matched case-insensitively, and a bare prefix, an unknown prefix
		// or a non-numeric suffix yields 0.
		int ret = 0;
		if (!TextUtils.isEmpty(protocol)) {
			if (protocol.toLowerCase().startsWith("sip")) { // sipx
				if (protocol.length() >= 4) {
					try {
						ret = Integer.parseInt(protocol.substring(3)) + 32;
					} catch (NumberFormatException e) {
						Log.e(TAG, "parseProtocolInfo() " + protocol + " failed !");
					}
				}
			} else if (protocol.toLowerCase().startsWith("pstn")) { // PSTN
				if (protocol.length() >= 5) {
					try {
						ret = Integer.parseInt(protocol.substring(4)) + PSTN_BASE;
					} catch (NumberFormatException e) {
						Log.e(TAG, "parseProtocolInfo() " + protocol + " failed !");
					}
				}
			} else if (protocol.toLowerCase().startsWith("iax2")) { // IAX2
				if (protocol.length() >= 5) {
					try {
						ret = Integer.parseInt(protocol.substring(4)) + IAX2_BASE;
					} catch (NumberFormatException e) {
						Log.e(TAG, "parseProtocolInfo() " + protocol + " failed !");
					}
				}
			}
		}
		return ret;
	}
}

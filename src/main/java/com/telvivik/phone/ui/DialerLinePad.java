/*
 * Binds the four line views of a dial screen to ExternLine records and tracks which line is
 * selected. setupDisplayUI fills views 1 to 4 from the array in order and then selects a default
 * line by its protocol code, a byte whose high nibble is the family (2 sip, 3 pstn, 4 iax2) and
 * whose low nibble is the line index. Touches, long presses and line keys are forwarded to an
 * OnClickViewListener, and arrow keys step to the next usable line through an
 * OnSelectViewListener. The isAbleChangeLine flag, set by setupDisplayUI, gates all of these
 * inputs and the listener setters.
 */
package com.telvivik.phone.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.telvivik.mtservice.ExternLine;
import com.telvivik.phone.R;

import java.util.ArrayList;
import java.util.List;

public class DialerLinePad implements View.OnClickListener , View.OnLongClickListener
{
	private static final String TAG = "DialerLinePad";
	/**
	 * Receives line touches and direct line keys; nothing is dispatched while it is null.
	 */
	protected OnClickViewListener mOnClickViewListener;
	/**
	 * Receives the view reached by stepping with the arrow keys; nothing is dispatched while it is
	 * null.
	 */
	protected OnSelectViewListener mOnSelectViewListener;
	private Activity mContext = null;

	private List<ExternLineView> mExternLineViewList = null;
	/**
	 * ExternLine of the selected view, read by getUseingLineProtocol; stays null until
	 * setSelectLineByID succeeds.
	 */
	private ExternLine mCurrentExternLine = null;
	/**
	 * One-based position of the selected view, or -1 when none has been selected; the arrow-key
	 * stepping does nothing while it is -1.
	 */
	private int mCurrentSelectLineID = -1;
	private ExternLine[] mExternLineArrays ;
	
	/**
	 * When false, touches, long presses, key events and the listener setters are all ignored.
	 */
	private boolean isAbleChangeLine = true;
	private ViewGroup mExternLinePad = null;

	/**
	 * Create externLine Pad from an Activity
	 * @param context Activity holding the pad
	 * @param externLinePadID externLine pad viewGroup ID
	 */
	public DialerLinePad(Activity context, int externLinePadID)
	{
		mContext = context;
		mExternLinePad = (ViewGroup) mContext.findViewById(externLinePadID);
		// The views must be collected before listeners are attached; the list order sets the
		// one-based line IDs used everywhere else.
		addExternLine();
		if (mExternLineViewList != null && mExternLineViewList.size() > 0)
		{
			for (ExternLineView externLineView : mExternLineViewList)
			{
				externLineView.setOnClickListener(this);
				externLineView.setOnLongClickListener(this);
			}
		}
	}
	
	/**
	 * Create externLine Pad from a container view
	 * @param container view holding the pad
	 * @param externLinePadID Pad viewGroup ID
	 */
	public DialerLinePad(View container, int externLinePadID){
		
		mExternLinePad = (ViewGroup) container.findViewById(externLinePadID);
		
		addExternLine();
		if (mExternLineViewList != null && mExternLineViewList.size() > 0)
		{
			for (ExternLineView externLineView : mExternLineViewList)
			{
				externLineView.setOnClickListener(this);
				externLineView.setOnLongClickListener(this);
			}
		}
	}

	/**
	 * The listener is only stored while line changes are allowed, so call this before a
	 * three-argument setupDisplayUI passes a value other than 1.
	 */
	public void setOnClickExternLineViewListener(OnClickViewListener l) {
		if(isAbleChangeLine)
		      mOnClickViewListener = l;
	}
	
	public void setOnSelectExternLineViewListener(OnSelectViewListener l) {
		if(isAbleChangeLine)
		      mOnSelectViewListener = l;
	}
	
	/**
	 * Fixed order line01 to line04 gives IDs 1 to 4; a layout without one of these IDs puts a null
	 * entry in the list.
	 */
	private void addExternLine()
	{
		mExternLineViewList = new ArrayList<ExternLineView>();
		
		mExternLineViewList.add((ExternLineView) mExternLinePad.findViewById(R.id.line01_tv));
		mExternLineViewList.add((ExternLineView) mExternLinePad.findViewById(R.id.line02_tv));
		mExternLineViewList.add((ExternLineView) mExternLinePad.findViewById(R.id.line03_tv));
		mExternLineViewList.add((ExternLineView) mExternLinePad.findViewById(R.id.line04_tv));
	}

	/**
	 * defaultLine is a protocol code such as 0x21, not a view position; it is resolved to a
	 * position by setSelectLineByProtocol.
	 */
	public void setupDisplayUI(ExternLine[] externLineArrays, int defaultLine)
	{
		if (mExternLineViewList == null || mExternLineViewList.size() < 1)
		{
			Log.i(TAG, "Error , no externline view create !");
			return;
		}
		mExternLineArrays = externLineArrays;
		if (mExternLineArrays == null || mExternLineArrays.length < 1)
		{
			// With no data every view is cleared and no line is selected.
			for (int i = 0; i < mExternLineViewList.size(); i++)
			{
				setupExternLineUI(mExternLineViewList.get(i), null);
			}
			Log.i(TAG, "Error , no externline info found !");
			return;
		}
		int size = mExternLineViewList.size();
		Log.i(TAG, "setupDisplayUI()  defaultLine = " + defaultLine
				+ "   ExternLine size = " + externLineArrays.length
				+ " |ExternLineViewList size = " + size);
		for (int i = 0; i < size; ++i)
		{
			// Array entry i goes to view i; with 2 lines and 4 views, views 3 and 4 get null data.
			if (i >= mExternLineArrays.length)
			{
				setupExternLineUI(mExternLineViewList.get(i), null);
			}
			else
			{
				setupExternLineUI(mExternLineViewList.get(i),
						mExternLineArrays[i]);
			}
		}
		// Re-enabled before selecting so a new layout starts unlocked; the default is applied even
		// if it was locked before.
		isAbleChangeLine = true;
		setSelectLineByProtocol(defaultLine);
	}

	public void setupDisplayUI(
			ExternLine[] externLineArrays,int defaultLineId, int mIsSelectLine) {
		// The lock is set after the default line is selected, so the default is chosen even when
		// mIsSelectLine disables later changes.
		setupDisplayUI(externLineArrays, defaultLineId);
		if(mIsSelectLine == 1)
			isAbleChangeLine = true;
		else
			isAbleChangeLine = false;
			
	}

	public boolean onLongClick(View v)
	{
		Log.i(TAG, "onLongClick");
		if(!isAbleChangeLine)
			return false;
		if (v instanceof ExternLineView)
		{
			// Returns true only when a click listener took the event, so an unhandled long press
			// falls through to the view's default handling.
			return clickExternLineEvent((ExternLineView) v);
		}
		return false;
	}

	public void onClick(View v)
	{
		Log.i(TAG, "onClick");
		if(!isAbleChangeLine)
			return;
		
		if (v instanceof ExternLineView)
		{
			clickExternLineEvent((ExternLineView) v);
		}
	}

	public int getUseingLineID()
	{
		return mCurrentSelectLineID;
	}

	public int getUseingLineProtocol()
	{
		// Used when no line is selected yet; 0x21 decodes to "sip1" in parseProtocolInfo.
		int protocol = 33;		//default sip1 (0x21)
		if (mCurrentExternLine != null)
		{
			Log.i(TAG, "getUseingLineProtocol() ");
			protocol = mCurrentExternLine.getProtocol();
		}
		Log.i(TAG, "getUseingLineProtocol() protocol = 0x"
				+ Integer.toHexString(protocol));
		return protocol;
	}
	
	public  String getUseingLine(){
		// Turns the selected protocol into a name, for example 0x32 gives "pstn2".
		return parseProtocolInfo(getUseingLineProtocol());
	}

	/**
	 * 
	 * @param externlineID
	 *            1-->line01,2-->line02,3-->line03,4-->line04
	 */
	public void setSelectLineByID(int externlineID)
	{
		Log.i(TAG, "setSelectLineByID  externlineID = " + externlineID);
		if (mExternLineViewList == null
				|| (externlineID <= mExternLineViewList.size() && externlineID >= 1))
		{
			// A line is only selected when its view holds data whose available state is 1;
			// otherwise the previous selection is kept.
			if (isAbleExternLineUsed(externlineID))
			{
				mCurrentSelectLineID = externlineID;
				// ID to list index is off by one; ID 1 is the view at index 0.
				mCurrentExternLine = mExternLineViewList.get(externlineID - 1)
						.getExternLineOnView();

				int size = mExternLineViewList.size();
				// Exactly one view ends up checked, keeping the checked marks in step with
				// mCurrentSelectLineID.
				for (int i = 0; i < size; ++i)
				{
					if (i == externlineID - 1)
					{
						mExternLineViewList.get(i).setChecked(true);
					}
					else
					{
						mExternLineViewList.get(i).setChecked(false);
					}
				}
			}
		}
	}

	public void setSelectLineByProtocol(int externLine)
	{
		Log.i(TAG, "setSelectLineByProtocol  externLine = 0x"
				+ Integer.toHexString(externLine));
		// A protocol not shown on any view gives -1, which fails the range check and leaves the
		// selection unchanged.
		int selectLineID = getSelectLineID(externLine);
		setSelectLineByID(selectLineID);
	}

	/**
	 * Parses a line name into a protocol code: "SIP2" is lowercased, digit "2" read, giving 0x20+2
	 * = 0x22; "pstn1" gives 0x31 and "iax23" reads only the first digit, giving 0x42.
	 */
	public void setSelectLineByProtocol(String lineName)
	{
		int externLine = -1;
		if (lineName != null && lineName.length() > 0)
		{
			if (lineName.toLowerCase().startsWith("sip")
					&& lineName.length() > 3)
			{
				int lineIndex = -1;
				try
				{
					// Only one character after the prefix is read; a non-digit there leaves
					// lineIndex at -1 and the name is ignored.
					lineIndex = Integer.parseInt(lineName.substring(3, 4));
				}
				catch (Exception e)
				{

				}
				if (lineIndex >= 0)
				{
					externLine = 0x20 + lineIndex;
				}
			}
			else if (lineName.toLowerCase().startsWith("pstn")
					&& lineName.length() > 4)
			{
				int lineIndex = -1;
				try
				{
					lineIndex = Integer.parseInt(lineName.substring(4, 5));
				}
				catch (Exception e)
				{

				}
				if (lineIndex >= 0)
				{
					externLine = 0x30 + lineIndex;
				}
			}
			else if (lineName.toLowerCase().startsWith("iax2")
					&& lineName.length() > 4)
			{
				int lineIndex = -1;
				try
				{
					lineIndex = Integer.parseInt(lineName.substring(4, 5));
				}
				catch (Exception e)
				{

				}
				if (lineIndex >= 0)
				{
					externLine = 0x40 + lineIndex;
				}
			}
		}
		// -1 from an unknown or badly formed name means no selection change.
		if (externLine > 0)
			setSelectLineByProtocol(externLine);
	}

	 public void setKeyClickEvent(int keyCode) {
	        if(!isAbleChangeLine)
	        	return;
	        
	        if (mExternLineViewList == null
	    			|| mExternLineViewList.size() < 1)
	    		return;
	        
	        int size = mExternLineViewList.size();
	        switch (keyCode)
	        {
	            case 98:       //line 1
	                if (size >= 1) {
	                	// Unlike a touch, this path only dispatches when the view holds line data.
	                	clickExternLineEvent(1);
	                }
	                break;
	            case 99:    //line 2
	            	if (size >= 2) {
	            		clickExternLineEvent(2);
	                }
	                break;
	            case 100:    //line 3
	            	if (size >= 3) {
	            		clickExternLineEvent(3);
	                }
	                break;
	            case 101:    //line 4
	            	if (size >= 4) {
	            		clickExternLineEvent(4);
	                }
	                break;
	            case 22:     //next line
	            	setDPAD_DOWN(size);
	            	break;
	            case 21:     //previous line
	            	setDPAD_UP(size);
	                break;
	        }
	 }
	 
	 public void setDPAD_DOWN(int externLineViewListSize){
		 int jumpToLine = mCurrentSelectLineID;
	        int newSelectLineID = -1;
	        boolean isAbleJump = false;
	        // Nothing is selected, so there is no starting point to step from.
	        if (mCurrentSelectLineID == -1)					       //已无可用线路
				return;
	        while (true)
	        {
	        	jumpToLine ++;							   //jump next line
	        	Log.i(TAG, "setDPAD_DOWN jumpToLine = " + jumpToLine);
	        	// Wraps past the last view back to 1, e.g. 5 becomes 1 with 4 views.
	        	if(jumpToLine > externLineViewListSize)
	        		jumpToLine = jumpToLine - externLineViewListSize;
	        	// A full cycle without a usable line ends the search, leaving jumpToLine equal to
	        	// the current ID.
	        	if(jumpToLine == mCurrentSelectLineID)   //wrapped back to current line
	        		break;										 
	        	
	        	if(!isAbleJump) 	  //第一次找到即赋值
	        		isAbleJump = isAbleExternLineUsed(jumpToLine);
	        	if(isAbleJump)       //可用线路
	        		break;
	        	
	        }
	        // Only the listener is told; mCurrentSelectLineID and the checked marks change only if
	        // the listener calls setSelectLineByID.
	        if (jumpToLine != mCurrentSelectLineID)
	        {
	        	newSelectLineID = jumpToLine;
	            selectExternLineEvent(mExternLineViewList.get(newSelectLineID-1));
	        }
	 }
	 
	 public void setDPAD_UP(int externLineViewListSize){
		 int jumpToLine = mCurrentSelectLineID;
	        int newSelectLineID = -1;
	        boolean isAbleJump = false;
	        if (mCurrentSelectLineID == -1)					       //已无可用线路
				return;
	        while (true)
	        {
	        	jumpToLine --;							   //jump top line
	        	Log.i(TAG, "setDPAD_UP jumpToLine = " + jumpToLine);
	        	// Wraps below 1 to the last view, e.g. 0 becomes 4 with 4 views.
	        	if(jumpToLine < 1)
	        		jumpToLine = jumpToLine + externLineViewListSize;
	        	if(jumpToLine == mCurrentSelectLineID)   //wrapped back to current line
	        		break;										 
	        	
	        	if(!isAbleJump) 	  //第一次找到即赋值
	        		isAbleJump = isAbleExternLineUsed(jumpToLine);
	        	if(isAbleJump)       //可用线路
	        		break;
	        	
	        }
	        if (jumpToLine != mCurrentSelectLineID)
	        {
	        	newSelectLineID = jumpToLine;
	            selectExternLineEvent(mExternLineViewList.get(newSelectLineID-1));
	        }
	 }
	/**
	 * True only for an in-range one-based ID whose view holds an ExternLine with available state
	 * 1; out-of-range IDs give false.
	 */
	private boolean isAbleExternLineUsed(int selectLineID)
	{
		ExternLineView externLineView = null;
		if (mExternLineViewList != null
				&& selectLineID <= mExternLineViewList.size()
				&& selectLineID >= 1)
		{
			externLineView = mExternLineViewList.get(selectLineID - 1);
		}
		return externLineView == null
				|| externLineView.getExternLineOnView() == null
				|| externLineView.getExternLineOnView().getAvailableState() != 1 ? false
				: true;
	}

	/**
	 * Returns the one-based position of the first view whose line has exactly this protocol code,
	 * or -1 if none matches.
	 */
	private int getSelectLineID(int selectLine)
	{
		int selectLineID = -1;
		Log.i(TAG,
				"checkSelectLineID()  selectLine = 0x"
						+ Integer.toHexString(selectLine));
		if (mExternLineViewList != null && mExternLineViewList.size() > 0)
		{
			ExternLine tmpExternLine;
			int size = mExternLineViewList.size();
			for (int i = 0; i < size; ++i)
			{
				tmpExternLine = mExternLineViewList.get(i).getExternLineOnView();
				if (tmpExternLine != null)
				{
					Log.i(TAG, " i = " + i + "  protocol = "
							+ tmpExternLine.getProtocol() + "   select = "
							+ selectLine);
					if (tmpExternLine.getProtocol() == selectLine)
					{
						selectLineID = i + 1;
						break;
					}
				}
			}
		}
		Log.i(TAG, "after checked  selectLineID = " + selectLineID);
		return selectLineID;
	}

	/**
	 * Reports the first view carrying a tag, by one-based position, or -1 when none does.
	 */
	private int selectLineAutomatic()
	{
		int theFirstAbleUseingLineID = -1;
		ExternLine tmpLine;
		if (mExternLineViewList != null && mExternLineViewList.size() >= 1)
		{
			int size = mExternLineViewList.size();
			for (int i = 0; i < size; ++i)
			{
				tmpLine = (ExternLine) mExternLineViewList.get(i).getTag();
				if (tmpLine != null)
				{
					theFirstAbleUseingLineID = i + 1;
					break;
				}
			}
			Log.i(TAG, "selectLineAutomatic ID = " + theFirstAbleUseingLineID);
			return theFirstAbleUseingLineID;
		}
		return -1;
	}

	/**
	 * Splits the code into family and index: 0x21 gives family 2, index 1, so "sip1"; an unknown
	 * family returns the decimal code, e.g. 0x51 gives "81".
	 */
	private String parseProtocolInfo(int protocol)
	{
		int pro = (protocol & 0xF0) >> 4;
		int lineindex = (protocol & 0x0F);
		String proStr = Integer.toString(protocol);
		switch (pro )
		{
			case 0x02:
			{
				proStr =  "sip"+lineindex;
			}
				break;
			case 0x03:
			{
				proStr = "pstn"+lineindex;
			}
				break;
			case 0x04:
			{
				proStr = "iax2"+lineindex;
			}
				break;
		}
		Log.i(TAG, "parseProtocolInfo() protocol = "+protocol+"  |protocolStr = "+proStr);
		return proStr;
	}

	private void setupExternLineUI(ExternLineView externLineView,
			ExternLine externLineInfo)
	{
		if (externLineInfo != null)
		{
			Log.i(TAG,
					"setupExternLineUI()  View ID = " + externLineView.getId()
							+ "  |Data = " + externLineInfo.toString());
		}
		// A null record is passed through, which is how unused views are cleared.
		externLineView.setExternLineData(externLineInfo);
	}

	/**
	 * Looks up a view by one-based ID and dispatches only if that view shows line data; returns
	 * false otherwise.
	 */
	private boolean clickExternLineEvent(int externLineID)
	{
		if (mExternLineViewList != null && mExternLineViewList.size() >= 1)
		{
			ExternLineView externLineView = null;
			int size = mExternLineViewList.size();
			if (externLineID <= size && externLineID >= 1)
			{
				externLineView = mExternLineViewList.get(externLineID - 1);
				if (externLineView != null
						&& externLineView.getExternLineOnView() != null)
				{
					
					return clickExternLineEvent(externLineView);
				}
			}
		}
		return false;
	}

	/**
	 * Returns true only when a click listener was set and called.
	 */
	private boolean clickExternLineEvent(ExternLineView externLineView)
	{
		if (mOnClickViewListener != null)
		{
			mOnClickViewListener.onClick(externLineView);

			return true;
		}
		return false;
	}

	private boolean selectExternLineEvent(ExternLineView externLineView)
	{
		if (mOnSelectViewListener != null)
		{
			mOnSelectViewListener.onSelect(externLineView);
			
			return true;
		}
		return false;
	}

	public interface OnClickViewListener
	{
		void onClick(ExternLineView externLineView);
	}
	public interface OnSelectViewListener
	{
		void onSelect(ExternLineView externLineView);
	}
}

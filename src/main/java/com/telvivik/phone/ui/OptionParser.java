/*
 * Stores three integer option words and answers whether single call-screen actions are allowed by
 * testing one bit at a time. Callers fill the words through the setters or setOptions and then
 * query the can* methods. Each can* method passes one bit constant and one word to parser. Dialer,
 * ringing and trying bits are tested against the first word, talking and end bits against the
 * second, and global bits against the third. The single instance from getInstance holds the words,
 * so values set by one caller are seen by every later query.
 */
package com.telvivik.phone.ui;

import android.util.Log;

public class OptionParser {
    
    public static final String TAG = "OptionParser";
    
    /**
     * 拨号界面
     */
    public static final int OPTION_DIALER_VIDEO_DIAL = (1 << 0);
    public static final int OPTION_DIALER_AUDIO_DIAL = (1 << 1);
    public static final int OPTION_DIALER_REDIAL = (1 << 2);
    public static final int OPTION_DIALER_SEND = (1 << 3);
    public static final int OPTION_DIALER_FORWARD = (1 << 4);
    public static final int OPTION_DIALER_TRANSFER = (1 << 5);
    public static final int OPTION_DIALER_SELECT_LINE = (1 << 6);
    
    /**
     * 响铃界面
     */
    public static final int OPTION_RING_VIDEO_ANSWER = (1 << 16);
    /**
     * Ringing bits sit at positions 16 to 20, so they share the first word with the dialer bits at
     * 0 to 6 without overlapping.
     */
    public static final int OPTION_RING_AUDIO_ANSWER = (1 << 17);
    public static final int OPTION_RING_REJECT = (1 << 18);
    public static final int OPTION_RING_FORWARD = (1 << 19);
    public static final int OPTION_RING_SLIENCE_RING = (1 << 20);
    
    /**
     * 通话界面
     */
    public static final int OPTION_TALKING_HOLDING = (1 << 0);
    /**
     * Talking bits start again at position 0 because canHolding and the other talking queries read
     * the second word, not the first.
     */
    public static final int OPTION_TALKING_RESUME = (1 << 1);
    public static final int OPTION_TALKING_CONFERENCE = (1 << 2);
    public static final int OPTION_TALKING_SPLIT = (1 << 3); //分割会议
    public static final int OPTION_TALKING_NEW_CALL = (1 << 4);
    public static final int OPTION_TALKING_TRANSFER = (1 << 5);
    public static final int OPTION_TALKING_START_VIDEO = (1 << 6);
    public static final int OPTION_TALKING_CANCEL_VIDEO = (1 << 7);
    public static final int OPTION_TALKING_RECORD = (1 << 8);
    
    /**
     * 呼出界面
     */
    public static final int OPTION_TRYING_SEMI_TRANSFER = (1 << 24);
    /**
     * Trying bits use positions 24 and 25 of the first word, above both the dialer and the ringing
     * ranges.
     */
    public static final int OPTION_TRYING_CANCEL = (1 << 25);
    
    /**
     * 结束界面
     */
    public static final int OPTION_END_CALL_COMPLETION = (1 << 24);
    /**
     * End bits reuse positions 24 to 26, but they are tested against the second word, so they
     * never collide with the trying bits in the first word.
     */
    public static final int OPTION_END_AUTO_REDIAL = (1 << 25);
    public static final int OPTION_END = (1 << 26);
    
    /**
     * 全局界面扩展
     */
    public static final int OPTION_GLOBAL_MUTE = (1 << 0);
    /**
     * Global bits are tested only against the third word.
     */
    public static final int OPTION_GLOBAL_NOTE_PAD = (1 << 1);
    public static final int OPTION_GLOBAL_CODEC = (1 << 2);
    public static final int OPTION_GLOBAL_DTMF_KEYPAD = (1 << 3);
    
    /**
     * Created by the first getInstance call and kept from then on; every holder of the instance
     * shares the three option words.
     */
    public static OptionParser sInstance = null;
    
    /**
     * -1 marks a word as unset, and parser answers false for every bit of an unset word; without
     * that check, -1 has all 32 bits set and would allow every option.
     */
    private int mOption1 = -1;
    private int mOption2 = -1;
    private int mOption3 = -1;
    
    private OptionParser(){
    }
    
    public static OptionParser getInstance(){
        if(sInstance == null){
            sInstance = new OptionParser();
        }
        return sInstance;
    }
    
    public void setOption1(int option1){
        mOption1 = option1;
    }
    
    public void setOption2(int option2){
        mOption2 = option2;
    }
    
    public void setOption3(int option3){
        mOption3 = option3;
    }
    
    /**
     * Index 0 goes to the first word, 1 to the second and 2 to the third. An array shorter than
     * three throws ArrayIndexOutOfBoundsException after the earlier words are already stored, and
     * a null array throws NullPointerException.
     */
    public void setOptions(int[] options){
        mOption1 = options[0];
        mOption2 = options[1];
        mOption3 = options[2];
    }
    
    public int getOption1(){
        return mOption1;
    }
    
    public int getOption2(){
        return mOption2;
    }
    
    public int getOption3(){
        return mOption3;
    }
    
    /**
     * Example: with the first word set to 0x00030002, canAudioDial, canVideoAnswer and
     * canAudioAnswer return true and canVideoDial returns false, since only bits 1, 16 and 17 are
     * set.
     */
    public boolean canVideoDial(){
        return parser(OPTION_DIALER_VIDEO_DIAL, mOption1);
    }
    
    public boolean canAudioDial(){
        return parser(OPTION_DIALER_AUDIO_DIAL, mOption1);
    }
    
    public boolean canRedial(){
        return parser(OPTION_DIALER_REDIAL, mOption1);
    }
    
    public boolean canSend(){
        return parser(OPTION_DIALER_SEND, mOption1);
    }
    
    public boolean canDialerForward(){
        return parser(OPTION_DIALER_FORWARD, mOption1);
    }
    
    public boolean canDialerTransfer(){
        return parser(OPTION_DIALER_TRANSFER, mOption1);
    }
    
    public boolean canSelectLine(){
        return parser(OPTION_DIALER_SELECT_LINE, mOption1);
    }
    
    public boolean canVideoAnswer(){
        return parser(OPTION_RING_VIDEO_ANSWER, mOption1);
    }
    
    public boolean canAudioAnswer(){
        return parser(OPTION_RING_AUDIO_ANSWER, mOption1);
    }
    
    public boolean canReject(){
        return parser(OPTION_RING_REJECT, mOption1);
    }
    
    public boolean canRingForward(){
        return parser(OPTION_RING_FORWARD, mOption1);
    }
    
    public boolean canSlienceRing(){
        return parser(OPTION_RING_SLIENCE_RING, mOption1);
    }
    
    public boolean canSemiTransfer(){
        return parser(OPTION_TRYING_SEMI_TRANSFER, mOption1);
    }
    
    public boolean canTryingCancel(){
        return parser(OPTION_TRYING_CANCEL, mOption1);
    }
    
    public boolean canHolding(){
        return parser(OPTION_TALKING_HOLDING, mOption2);
    }
    
    public boolean canResume(){
        return parser(OPTION_TALKING_RESUME, mOption2);
    }
    
    public boolean canConference(){
        return parser(OPTION_TALKING_CONFERENCE, mOption2);
    }
    
    public boolean canSplit(){
        return parser(OPTION_TALKING_SPLIT, mOption2);
    }
    
    public boolean canNewCall(){
        return parser(OPTION_TALKING_NEW_CALL, mOption2);
    }
    
    public boolean canTransfer(){
        return parser(OPTION_TALKING_TRANSFER, mOption2);
    }
    
    public boolean canStartVideo(){
        return parser(OPTION_TALKING_START_VIDEO, mOption2);
    }
    
    public boolean canCancelVideo(){
        return parser(OPTION_TALKING_CANCEL_VIDEO, mOption2);
    }
    
    public boolean canRecord(){
        return parser(OPTION_TALKING_RECORD, mOption2);
    }
    
    public boolean canCallCompletion(){
        return parser(OPTION_END_CALL_COMPLETION, mOption2);
    }
    
    public boolean canAutoRedial(){
        return parser(OPTION_END_AUTO_REDIAL, mOption2);
    }
    
    public boolean canEnd(){
        return parser(OPTION_END, mOption2);
    }
    
    public boolean canMute(){
        return parser(OPTION_GLOBAL_MUTE, mOption3);
    }
    
    public boolean canNotePad(){
        return parser(OPTION_GLOBAL_NOTE_PAD, mOption3);
    }
    
    public boolean canCodec(){
        return parser(OPTION_GLOBAL_CODEC, mOption3);
    }
    
    public boolean canDTMFKeypad(){
        return parser(OPTION_GLOBAL_DTMF_KEYPAD, mOption3);
    }
    
    /**
     * Returns true when any bit of option is also set in originOption; every caller passes a
     * single-bit constant, so this tests that one bit. An unset word logs an error and gives false
     * instead of throwing.
     */
    private boolean parser(int option, int originOption){
        boolean result = false;
        if(originOption == -1){
            Log.e(TAG, "option[" +originOption+ "] is invalid.");
        }else{
            result = ((originOption & option) != 0);
        }
        return result;
    }
    
}

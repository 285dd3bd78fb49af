/*
 * Shows the current call's codec and traffic figures as label/value rows in a vertical layout.
 * updateCallAttribute rebuilds all rows from a CallAttribute: the audio rows always, and the video
 * rows after a divider only when the last show() call passed isVideo true. show and dismiss toggle
 * visibility, and the Back key is forwarded to the owning CallParams. That owner must be set
 * through setCallParams before a Back key can arrive.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivik.mtservice.CallAttribute;
import com.telvivik.phone.R;

import java.text.DecimalFormat;

public class CallParamsView extends LinearLayout {

    private static final int RESOLUTION_QCIF = 1;
    private static final int RESOLUTION_CIF = 3;
    private static final int RESOLUTION_VGA = 4;
    private static final int RESOLUTION_4CIF = 5;

    private static final int AUDIO_CODEC_LIMIT = 8;
    private static final int VIDEO_CODEC_LIMIT = 3;

    private static final int MSG_DISMISS = 0;
    private static final int MSG_UPDATE = 1;
    public static final long DISSMISS_DELAY  = 10 * 1000;
    public static final long UPDATE_DELAY  = 3 * 1000;

    private CallParams mCallParams;
    /**
     * Set by show() and read by updateCallAttribute, so show must come before an update for the
     * video rows to appear.
     */
    private boolean mIsVideo;

    public CallParamsView(Context context) {
        super(context);
    }

    public CallParamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallParams(CallParams callparam) {
        mCallParams = callparam;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean state = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (down && mCallParams.isShowing()) {
                    mCallParams.dismiss();
                }
                break;
            default:
                state = super.dispatchKeyEvent(event);
                break;
        }
        return state;
    }

    void dismiss() {
        // INVISIBLE keeps the space the view takes in the layout, unlike GONE; isShowing then
        // reports false.
        setVisibility(INVISIBLE);
    }

    void show(boolean isVideo) {
        setVisibility(VISIBLE);
        Log.i("CallParamsView", "show isVideo = " + isVideo);
        mIsVideo = isVideo;
    }

    boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void updateCallAttribute(CallAttribute attr) {
        // Clearing first makes each update replace the rows instead of appending to them.
        removeAllViews();
        CallAttribute.Audio audio = attr.getAudio();
        addParam(R.string.callparams_audio_codec, audio.codec);
        addParam(R.string.callparams_audio_bitrate, getBitrate(audio.encBps, audio.decBps));

        if (mIsVideo) {
            CallAttribute.Video video = attr.getVideo();
            addParamLine();
            addParam(R.string.callparams_video_codec, video.codec);
            addParam(R.string.callparams_video_bitrate, getBitrate(video.encBps, video.decBps));
            addParam(R.string.callparams_video_framerate, getFramerate(video.encFps));

            // Decoded resolution label followed by the frame size, for example width 640 and
            // height 480 append "(640*480)".
            String decResolution = video.decRes + "(" + video.decFrameW + "*" + video.decFrameH + ")";

            addParam(R.string.callparams_video_resolution, decResolution );
        }
    }

    private void addParamLine() {
        ImageView line = new ImageView(getContext());
        line.setImageResource(R.drawable.call_params_line);
        line.setScaleType(ImageView.ScaleType.FIT_XY);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this is 6 px left and right and 2 px top and bottom.
        params.setMargins(6, 2, 6, 2);

        addView(line, params);
    }

    private void addParam(int item1, String item2) {
        // Inflating against this parent without attaching lets the row's layout attributes resolve
        // as LinearLayout params before it is added below.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.call_params_item, this, false);
        TextView param = (TextView) view.findViewById(R.id.item1);
        TextView value = (TextView) view.findViewById(R.id.item2);

        param.setText(item1);
        value.setText(item2);

        addView(view);
    }

    private String getFramerate(long fps) {
        String fs = fps + " fps";
        return fs;
    }

    private String getBitrate(long enc, long dec) {
        // For example enc 64000 and dec 32500 give "64.00/32.50 kbps".
        String encS = getKbps(enc);
        String decS = getKbps(dec);
        String kbps = encS + "/" + decS + " kbps";
        return kbps;
    }

    private String getKbps(long k_b) {
        // Divides by 1000, not 1024; the pattern always prints two decimals and at least one
        // integer digit, so 500 gives "0.50", with the default locale's decimal separator.
        double kb = (double)k_b / 1000;
        DecimalFormat df = new DecimalFormat("####0.00");
        String kbt = df.format(kb);
        return kbt;
    }

    private long getUnsignedInt(int i) {
        // Reads the int's 32 bits as unsigned, for example -1 gives 4294967295.
        return (long) i & 0xFFFFFFFFl;
    }
}

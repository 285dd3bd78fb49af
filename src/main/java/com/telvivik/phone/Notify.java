/*
 * Maps integer notification and status codes to Android string resources so callers can show a
 * localized message for a code. The constants define the codes, a static initializer fills a
 * private map once when the class loads, and getMessage is the only reader of that map. A code
 * with no map entry yields null rather than an error.
 */
package com.telvivik.phone;

import android.content.Context;

import java.util.HashMap;

public class Notify {
    /**
     * Codes 101 to 117 form the first notification block. 110 is not defined, and 112, 113 and 114
     * are declared but never put in the map, so getMessage returns null for them.
     */
    public static final int NTF_SEMI_XFER_DISABLED = 101;
    public static final int NTF_LINE_NOAVAILABLE = 102;
    public static final int NTF_BAN_OUTGOING = 103;
    public static final int NTF_MAX_SESSIOINS = 104;
    public static final int NTF_SEL_SESSION_INVALID = 105;
    public static final int NTF_MAX_INPUT = 106;
    public static final int NTF_XFER_DISABLED = 107;
    public static final int NTF_CONF_DISABLED = 108;
    public static final int NTF_NUMBER_EMPTY = 109;
    public static final int NTF_SELECTION_KEY_INVALID = 111;
    public static final int NTF_XFER_NO_SSESSION = 112;
    public static final int NTF_MEMORYKEY_NUMBER_NONE = 113;
    public static final int NTF_SIP_DND_AVAILABLE = 114;
    public static final int NTF_BLF_LIST_NUMBER_NOT_PUSH = 115;
    public static final int NTF_HEADSET_NO_CONNECTED = 116;
    public static final int NTF_CONF_XFER_DISABLED = 117;

    public static final int NTF_VIDEO_END = 151;
    public static final int NTF_XFER_FAILED = 152;
    public static final int NTF_XFER_SUCCESS = 153;
    public static final int NTF_CONF_FAILED = 154;
    public static final int NTF_VIDEO_INVITED_FAIL = 156;

    public static final int NTF_TRYING_PLS_WAIT = 201;
    public static final int NTF_CONF_CANNOT_CHANGE = 202;
    public static final int NTF_CONF_CANNOT_CALL = 203;
    public static final int NTF_PSTN_BUSY = 204;
    public static final int NTF_TRANSFER_CANNOT_CHANGE = 205;

    public static final int NTF_CALL_RECORDING_DISABLED = 1000;

    /**
     * The STATUS_ codes share one map and one lookup with the NTF_ codes, so their values must not
     * collide with any NTF_ value. The ranges 302 to 603, 701 to 750 and 901 to 905 keep them
     * apart from 101 to 205 and from 1000.
     */
    public static final int STATUS_CALL_RING_FORWARDED = 302;
    public static final int STATUS_CALL_BAD_REQUEST = 400;
    public static final int STATUS_CALL_FORBIDDEN = 403;
    public static final int STATUS_CALL_PEER_NOTFOUND = 404;
    public static final int STATUS_CALL_TEMP_UNAVAILABLE = 480;
    public static final int STATUS_CALL_BUSY_NOW = 486;
    public static final int STATUS_CALL_SERVICE_UNAVAILABLE = 503;
    public static final int STATUS_CALL_PEER_DECLINE = 603;

    public static final int STATUS_CALL_BAD_PARAM = 701;
    public static final int STATUS_CALL_LOCAL_FAIL = 702;
    public static final int STATUS_CALL_LOCAL_BUSY = 703;
    public static final int STATUS_CALL_DIALEDNUM_EMPTY = 704;
    public static final int STATUS_CALL_TR069_NOTAUTHED = 750;

    public static final int STATUS_VIDEO_PEER_REJECT = 901;
    public static final int STATUS_VIDEO_PEER_END = 902;
    public static final int STATUS_VIDEO_PEER_CANCEL = 903;
    public static final int STATUS_VIDEO_PEER_NOTSUPPORT = 904;
    public static final int STATUS_VIDEO_PEER_NOANSWER = 905;


    /**
     * Keys are boxed code values and values are R.string ids. Every constant here is distinct, so
     * each put adds a new key. A repeated key would silently replace the earlier resource id.
     */
    private static HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

    static {
        // Runs once at class load, before getMessage can first be called, so the map is complete
        // for every lookup. A new code needs both a constant and a matching put here, or
        // getMessage returns null for it.
        map.put(Notify.NTF_SEMI_XFER_DISABLED, R.string.ntf_semi_xfer_disable);
        map.put(Notify.NTF_LINE_NOAVAILABLE, R.string.ntf_line_noavailable);
        map.put(Notify.NTF_BAN_OUTGOING, R.string.ntf_ban_outgoing);
        map.put(Notify.NTF_MAX_SESSIOINS, R.string.ntf_max_sessions);
        map.put(Notify.NTF_SEL_SESSION_INVALID, R.string.ntf_sel_session_invalid);
        map.put(Notify.NTF_MAX_INPUT, R.string.ntf_max_input);

        map.put(Notify.NTF_XFER_DISABLED, R.string.ntf_xfer_disabled);
        map.put(Notify.NTF_CONF_DISABLED, R.string.ntf_conf_disabled);
        map.put(Notify.NTF_NUMBER_EMPTY, R.string.ntf_number_empty);
        map.put(Notify.NTF_SELECTION_KEY_INVALID, R.string.ntf_session_key_invalid);
        map.put(Notify.NTF_BLF_LIST_NUMBER_NOT_PUSH, R.string.ntf_blflist_number_not_push);
        map.put(Notify.NTF_HEADSET_NO_CONNECTED, R.string.ntf_headset_no_connected);
        map.put(Notify.NTF_CONF_XFER_DISABLED, R.string.ntf_conf_xfer_disabled);

        map.put(Notify.NTF_VIDEO_END, R.string.ntf_video_end);
        map.put(Notify.NTF_XFER_FAILED, R.string.ntf_xfer_failed);
        map.put(Notify.NTF_XFER_SUCCESS, R.string.ntf_xfer_success);
        map.put(Notify.NTF_CONF_FAILED, R.string.ntf_conf_failed);
        map.put(Notify.NTF_VIDEO_INVITED_FAIL, R.string.ntf_video_invited_fail);

        map.put(Notify.NTF_TRYING_PLS_WAIT, R.string.ntf_trying_pls_wait);
        map.put(Notify.NTF_CONF_CANNOT_CHANGE, R.string.ntf_conf_cannot_change);
        map.put(Notify.NTF_CONF_CANNOT_CALL, R.string.ntf_conf_cannot_call);
        map.put(Notify.NTF_PSTN_BUSY, R.string.ntf_pstn_busy);
        map.put(Notify.NTF_TRANSFER_CANNOT_CHANGE, R.string.ntf_transfer_not_changeable);

        map.put(Notify.NTF_CALL_RECORDING_DISABLED, R.string.toast_message_call_record_disabled);  //call-record

        map.put(Notify.STATUS_CALL_RING_FORWARDED, R.string.status_call_ring_forward);
        map.put(Notify.STATUS_CALL_BAD_REQUEST, R.string.status_call_bad_requested);
        map.put(Notify.STATUS_CALL_FORBIDDEN, R.string.status_call_forbidden);
        map.put(Notify.STATUS_CALL_PEER_NOTFOUND, R.string.status_call_peer_notfound);
        map.put(Notify.STATUS_CALL_TEMP_UNAVAILABLE, R.string.status_call_temp_unavailable);
        map.put(Notify.STATUS_CALL_BUSY_NOW, R.string.status_call_busy_now);
        map.put(Notify.STATUS_CALL_SERVICE_UNAVAILABLE, R.string.status_call_service_unavailable);
        map.put(Notify.STATUS_CALL_PEER_DECLINE, R.string.status_call_peer_decline);
        map.put(Notify.STATUS_CALL_BAD_PARAM, R.string.status_call_bad_param);
        map.put(Notify.STATUS_CALL_LOCAL_FAIL, R.string.status_call_local_fail);
        map.put(Notify.STATUS_CALL_LOCAL_BUSY, R.string.status_call_local_busy);
        map.put(Notify.STATUS_CALL_DIALEDNUM_EMPTY, R.string.status_call_dialednum_empty);
        map.put(Notify.STATUS_CALL_TR069_NOTAUTHED, R.string.status_call_tr069_notauthed);

        map.put(Notify.STATUS_VIDEO_PEER_REJECT, R.string.status_video_peer_reject);
        map.put(Notify.STATUS_VIDEO_PEER_END, R.string.ststus_video_peer_end);
        map.put(Notify.STATUS_VIDEO_PEER_CANCEL, R.string.status_video_peer_cancel);
        map.put(Notify.STATUS_VIDEO_PEER_NOTSUPPORT, R.string.status_video_peer_notsupport);
        map.put(Notify.STATUS_VIDEO_PEER_NOANSWER, R.string.status_video_peer_noanswer);
    }


    /**
     * Looks up the resource id and resolves it through the given Context, so the text follows that
     * context's locale. For example, 486 finds status_call_busy_now and returns its string. 112,
     * or any unmapped value such as 0, finds no entry and returns null. The context is used only
     * when a match exists.
     */
    public static String getMessage(Context context, int ntf) {
        Integer resId = map.get(ntf);
        return resId != null ? context.getString(resId) : null;
    }

}

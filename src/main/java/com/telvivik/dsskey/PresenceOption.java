/*
 * A fixed set of presence choices, each a singleton wrapping one Option row: status code, activity
 * string, string resources for label, default note, warning and match pattern, and an icon. Each
 * singleton also holds a note and a call forward number that can change. Since the instances are
 * static, these values last for the whole process and are shared by every user. get maps a numeric
 * status to its instance. getNote and match read the stored state, and for CALL_FORWARD both fold
 * in the forward number.
 */
package com.telvivik.dsskey;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class PresenceOption {

    public static final PresenceOption NONE = new PresenceOption(Option.NONE);
    public static final PresenceOption AVAILABLE = new PresenceOption(Option.AVAILABLE);
    public static final PresenceOption BUSY = new PresenceOption(Option.BUSY);
    public static final PresenceOption AWAY = new PresenceOption(Option.AWAY);
    public static final PresenceOption NOT_AVAILABLE = new PresenceOption(Option.NOT_AVAILABLE);
    public static final PresenceOption DND = new PresenceOption(Option.DND);
    public static final PresenceOption HOLIDAY = new PresenceOption(Option.HOLIDAY);
    public static final PresenceOption VACATION = new PresenceOption(Option.VACATION);
    public static final PresenceOption AFTER_HOURS = new PresenceOption(Option.AFTER_HOURS);
    public static final PresenceOption CALL_FORWARD = new PresenceOption(Option.CALL_FORWARD);

    private Option mOption;
    private String mNote;

    private String mCallForwardNumber = "";

    private PresenceOption(Option option) {
        mOption = option;
    }

    /**
     * Unlisted codes, such as 6, fall through to NONE, and so do 0 to 4 and negatives.
     */
    public static PresenceOption get(int status) {
        switch (status) {
            case 5:
                return AVAILABLE;
            case 7:
                return BUSY;
            case 8:
                return AWAY;
            case 9:
                return NOT_AVAILABLE;
            case 10:
                return DND;
            case 11:
                return HOLIDAY;
            case 12:
                return VACATION;
            case 13:
                return AFTER_HOURS;
            case 14:
                return CALL_FORWARD;
        }
        return NONE;
    }

    public int getStatus() {
        return mOption.getStatus();
    }

    public String getActivity() {
        return mOption.getActivity();
    }

    public String getLabel(Context content) {
        return content.getString(mOption.getLabel());
    }

    public String getDefaultNote(Context context) {
        int defaultNote = mOption.getDefaultNote();
        // A resource id of 0 means no default note, so the result is an empty string.
        return defaultNote > 0 ? context.getString(defaultNote):"";
    }

    public String getNote(Context context) {
        String note = "";
        // Both null and empty notes fall back to the default note.
        if(!TextUtils.isEmpty(mNote)) {
            note = mNote;
        } else {
            note = getDefaultNote(context);
        }
        if(Option.CALL_FORWARD == mOption) {
            // Example: note "Forward to" with number "1234" gives "Forward to 1234". When the
            // number is empty, contains("") is true, so nothing is appended.
            if(!note.contains(mCallForwardNumber)){
                note = note + " " + mCallForwardNumber;
            }
        }

        return note;
    }

    public String getWarning(Context context) {
        return mOption.getWarning() > 0 ? context.getString(mOption.getWarning()) : "";
    }

    public int getIcon() {
        return mOption.getIcon();
    }

    public void setCallForwardNumber(String number) {
        // Example: note "Forward to 100" with old number 100 and new number 200 becomes "Forward
        // to" after replace and trim, then "Forward to 200". When the old number was empty the
        // note is left alone and getNote appends the new number later.
        if(!TextUtils.isEmpty(mCallForwardNumber) && mNote != null) {
            mNote = mNote.replace(mCallForwardNumber, "");
            mNote = mNote.trim();
            mNote = mNote + " " + number;
        }
        mCallForwardNumber = number;
    }

    public String getCallForwardNumber() {
        return mCallForwardNumber;
    }

    private String getRegMatch(Context context) {
        int regMatch = mOption.getRegMatch();
        // A resource id of 0 gives ".*", which matches anything. The call forward pattern is a
        // format string filled with the quoted number, so characters like "+" match literally.
        return regMatch > 0
                ? (mOption == Option.CALL_FORWARD)
                ? context.getString(regMatch, Pattern.quote(mCallForwardNumber))
                : context.getString(regMatch)
                : ".*";
    }

    public boolean match(Context context, String note) {
        String regMatch = getRegMatch(context);
        // String.matches needs the whole note to fit the pattern, not just part of it.
        return note.matches(regMatch);
    }
    public boolean updateNote(Context context, String note) {
            // Always stores the value and returns true. A null note is allowed, and getNote treats
            // it like an empty one.
            mNote = note;
            return true;
    }

    public void resetNote() {
        mNote = "";
    }

    /**
     * These options return false, and the dialog disables the note field while one of them is
     * selected.
     */
    public boolean isNoteEditable() {
        switch (mOption) {
            case NONE:
            case NOT_AVAILABLE:
            case DND:
            case AFTER_HOURS:
            case CALL_FORWARD:
                return false;
            default: return true;
        }
    }

    @Override
    public String toString() {
        return "PresenceOption{" +
                "mOption=" + mOption +
                ", mNote=" + mNote +
                '}';
    }

    /**
     * Each row's arguments run status, activity, label, default note, warning, match pattern,
     * icon. The icon comes after the pattern, unlike the field declaration order below.
     */
    private static enum Option {

        /**
         * Status -1, no activity and zero for every resource. The getters above treat zero as no
         * default note, no warning and a catch-all pattern.
         */
        NONE(
                -1 ,
                null,
                0,
                0,
                0,
                0,
                0
        ),
        AVAILABLE(
                5,
                "",
                R.string.local_presence_label_available,
                R.string.local_presence_default_note_available,
                R.string.local_presence_available_warning,
                R.string.local_presence_available_reg_match,
                R.drawable.ic_presence_available
        ),
        BUSY(
                7,
                "busy",
                R.string.local_presence_label_busy,
                R.string.local_presence_default_note_busy,
                R.string.local_presence_busy_warning,
                R.string.local_presence_busy_reg_match,
                R.drawable.ic_presence_busy
        ),
        AWAY(
                8,
                "away",
                R.string.local_presence_label_away,
                R.string.local_presence_default_note_away,
                R.string.local_presence_away_warning,
                R.string.local_presence_away_reg_match,
                R.drawable.ic_presence_away
        ),
        /**
         * Several statuses share an activity string, so only the status tells them apart: "busy"
         * for BUSY, NOT_AVAILABLE and DND, and "away" for AWAY, AFTER_HOURS and CALL_FORWARD.
         */
        NOT_AVAILABLE(
                9,
                "busy",
                R.string.local_presence_label_not_available,
                R.string.local_presence_default_note_not_available,
                R.string.local_presence_not_available_warning,
                R.string.local_presence_not_available_reg_match,
                R.drawable.ic_presence_not_available
        ),
        DND(
                10,
                "busy",
                R.string.local_presence_label_dnd,
                R.string.local_presence_default_note_dnd,
                R.string.local_presence_dnd_warning,
                R.string.local_presence_dnd_reg_match,
                R.drawable.ic_presence_do_not_disturb
        ),
        HOLIDAY(
                11,
                "holiday",
                R.string.local_presence_label_holiday,
                R.string.local_presence_default_note_holiday,
                R.string.local_presence_holiday_warning,
                R.string.local_presence_holiday_reg_match,
                R.drawable.ic_presence_on_holiday
        ),
        VACATION(
                12,
                "vacation",
                R.string.local_presence_label_vacation,
                R.string.local_presence_default_note_vacation,
                R.string.local_presence_vacation_warning,
                R.string.local_presence_vacation_reg_match,
                R.drawable.ic_presence_on_vacation
        ),
        AFTER_HOURS(
                13,
                "away",
                R.string.local_presence_label_after_hours,
                R.string.local_presence_default_note_after_hours,
                R.string.local_presence_after_hours_warning,
                R.string.local_presence_after_hours_reg_match,
                R.drawable.ic_presence_after_hours
        ),
        CALL_FORWARD(
                14,
                "away",
                R.string.local_presence_label_call_forward,
                R.string.local_presence_default_note_call_forward,
                R.string.local_presence_call_forward_warning,
                R.string.local_presence_call_forward_reg_match,
                R.drawable.ic_presence_call_forward
        );

        /**
         * Status codes match the cases in PresenceOption.get, which is the only way from a stored
         * status back to an option.
         */
        private final int status;
        private final String activity;
        private final int label;
        private final int defaultNote;
        private final int warning;
        private final int icon;
        private final int regMatch;

        Option(int status, String activity, int label, int defaultNote, int warning, int regMatch,int icon) {
            this.status = status;
            this.activity = activity;
            this.label = label;
            this.defaultNote = defaultNote;
            this.warning = warning;
            this.icon = icon;
            this.regMatch = regMatch;
        }

        public int getStatus() {
            return status;
        }

        public String getActivity() {
            return activity;
        }

        public int getLabel() {
            return label;
        }

        public int getDefaultNote() {
            return defaultNote;
        }

        public int getWarning() {
            return warning;
        }

        public int getRegMatch() {
            return regMatch;
        }

        public int getIcon() {
            return icon;
        }
    }
}

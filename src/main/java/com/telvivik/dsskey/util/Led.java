/*
 * Translates the numeric states reported for keys into LED settings: a color code and a blink
 * code, plus a status drawable for presence. Each nested enum fills a static map from state code
 * to constant while the class loads. Its valueOf(int) looks the code up in that map and returns a
 * fixed fallback constant when nothing matches, so a caller never gets null. This int overload
 * sits beside each enum's built-in valueOf(String), and the number argument picks it. The enums
 * share no state; color and blink are plain codes read through getColor and getBlink.
 */
package com.telvivik.dsskey.util;

import com.telvivik.dsskey.R;

import java.util.HashMap;

public class Led {

    /**
     * Line registration LEDs; 8 is the state KeyUtils.getLineRegistered treats as registered, and
     * unknown states show as NoRegister.
     */
    public enum LineLed {

        NoRegister(0x00, 0x00, 0x00),
        RegisterFailed(0x05, 0x01, 0x02),
        RegisterOff(0x06, 0x00, 0x00),
        Idle(0x07, 0x00, 0x00),
        Registered(0x08, 0x00, 0x00);

        /**
         * The map is declared above the static block, so it is created before the loop there fills
         * it.
         */
        private static HashMap<Integer, LineLed> map = new HashMap<Integer, LineLed>();
        private int state;
        private int color;
        private int blink;

        static {
            for (LineLed ledEnum : LineLed.values()) {
                // Keys are the state codes, so two constants with the same state would leave only
                // the later one reachable through valueOf.
                map.put(ledEnum.state, ledEnum);
            }
        }

        /**
         * For example, valueOf(0x06) gives RegisterOff, while 0x03 has no entry and gives
         * NoRegister.
         */
        public static LineLed valueOf(int state) {
            LineLed pageType = map.get(state);
            if (pageType == null) {
                pageType = NoRegister;
            }
            return pageType;
        }

        LineLed(int state, int color, int blink) {
            this.state = state;
            this.color = color;
            this.blink = blink;
        }

        public int getColor() {
            return this.color;
        }

        public int getBlink() {
            return this.blink;
        }

    }

    /**
     * Presence LEDs; only the named status constants, Available through CallForward apart from
     * Idle, carry a drawable, and the rest hold 0.
     */
    public enum PresenceLed {

        /**
         * Invalid is reachable only through valueOf(-1); unknown states fall back to OffLine, not
         * Invalid.
         */
        Invalid(-1, 0x00, 0x00, 0),
        OffLine(0x00, 0x00, 0x00, 0),
        OnLine(0x01, 0x02, 0x01, 0),
        Talking(0x02, 0x01, 0x01, 0),
        Ring(0x03, 0x02, 0x03, 0),
        Alerting(0x04, 0x01, 0x01, 0),
        Available(0x05, 0x02, 0x01, R.drawable.ic_presence_available),
        Idle(0x06, 0x02, 0x01, 0),
        Busy(0x07, 0x00, 0x00, R.drawable.ic_presence_busy),
        Away(0x08, 0x00, 0x00, R.drawable.ic_presence_away),
        NotAvailable(0x09, 0x00, 0x00, R.drawable.ic_presence_not_available),
        DoNotDisturb(0x0a, 0x00, 0x00, R.drawable.ic_presence_do_not_disturb),
        Holiday(0x0b, 0x00, 0x00, R.drawable.ic_presence_on_holiday),
        Vacation(0x0c, 0x00, 0x00, R.drawable.ic_presence_on_vacation),
        AfterHours(0x0d, 0x00, 0x00, R.drawable.ic_presence_after_hours),
        CallForward(0x0e, 0x00, 0x00, R.drawable.ic_presence_call_forward),
        Parked(0x0f, 0x01, 0x03, 0),
        SubscribeFailed(0x10, 0x00, 0x00, 0);


        private static HashMap<Integer, PresenceLed> map = new HashMap<Integer, PresenceLed>();
        private int state;
        private int color;
        private int blink;
        private int drawable;

        static {
            for (PresenceLed ledEnum : PresenceLed.values()) {
                map.put(ledEnum.state, ledEnum);
            }
        }

        /**
         * For example, valueOf(0x0a) gives DoNotDisturb, and 0x11 gives OffLine.
         */
        public static PresenceLed valueOf(int state) {
            PresenceLed pageType = map.get(state);
            if (pageType == null) {
                pageType = OffLine;
            }
            return pageType;
        }

        PresenceLed(int state, int color, int blink, int drawable) {
            this.state = state;
            this.color = color;
            this.blink = blink;
            this.drawable = drawable;
        }

        public int getColor() {
            return this.color;
        }

        public int getBlink() {
            return this.blink;
        }

        /**
         * A value of 0 means the state has no presence icon.
         */
        public int getDrawable() {
            return this.drawable;
        }
    }

    /**
     * BLF LEDs; status 3 (Ring) is the value KeyUtils.isBlfRingWithPickup checks, and unknown
     * states give OffLine.
     */
    public enum BlfLed {

        Invalid(-1, 0x00, 0x00),
        OffLine(0x00, 0x00, 0x00),
        Idle(0x01, 0x02, 0x01),
        Talking(0x02, 0x01, 0x01),
        Ring(0x03, 0x02, 0x03),
        Alerting(0x04, 0x01, 0x01),
        Parked(0x05, 0x01, 0x03),
        SubscribeFailed(0x06, 0x00, 0x00),
        DonotDisturb(0x07, 0x03, 0x01);


        private static HashMap<Integer, BlfLed> map = new HashMap<Integer, BlfLed>();
        private int state;
        private int color;
        private int blink;

        static {
            for (BlfLed ledEnum : BlfLed.values()) {
                map.put(ledEnum.state, ledEnum);
            }
        }

        public static BlfLed valueOf(int state) {
            BlfLed pageType = map.get(state);
            if (pageType == null) {
                pageType = OffLine;
            }
            return pageType;
        }

        BlfLed(int state, int color, int blink) {
            this.state = state;
            this.color = color;
            this.blink = blink;
        }

        public int getColor() {
            return this.color;
        }

        public int getBlink() {
            return this.blink;
        }

    }

    /**
     * Uses the same codes and LED values as BlfLed for states -1 to 6 but has no DonotDisturb, so
     * state 7 falls back to OffLine here.
     */
    public enum CallParkLed {

        Invalid(-1, 0x00, 0x00),
        OffLine(0x00, 0x00, 0x00),
        Idle(0x01, 0x02, 0x01),
        Talking(0x02, 0x01, 0x01),
        Ring(0x03, 0x02, 0x03),
        Alerting(0x04, 0x01, 0x01),
        Parked(0x05, 0x01, 0x03),
        SubscribeFailed(0x06, 0x00, 0x00);


        private static HashMap<Integer, CallParkLed> map = new HashMap<Integer, CallParkLed>();
        private int state;
        private int color;
        private int blink;

        static {
            for (CallParkLed ledEnum : CallParkLed.values()) {
                map.put(ledEnum.state, ledEnum);
            }
        }

        public static CallParkLed valueOf(int state) {
            CallParkLed pageType = map.get(state);
            if (pageType == null) {
                pageType = OffLine;
            }
            return pageType;
        }

        CallParkLed(int state, int color, int blink) {
            this.state = state;
            this.color = color;
            this.blink = blink;
        }

        public int getColor() {
            return this.color;
        }

        public int getBlink() {
            return this.blink;
        }

    }

    /**
     * Has no off state: any unknown code, 0 among them, maps to Idle (color 0x02, blink 0x01).
     * Talking and Ring also differ from BlfLed, with blink 0x03 and color 0x01.
     */
    public enum BlfListLed {

        Idle(0x01, 0x02, 0x01),
        Talking(0x02, 0x01, 0x03),
        Ring(0x03, 0x01, 0x01);

        private static HashMap<Integer, BlfListLed> map = new HashMap<Integer, BlfListLed>();
        private int state;
        private int color;
        private int blink;

        static {
            for (BlfListLed ledEnum : BlfListLed.values()) {
                map.put(ledEnum.state, ledEnum);
            }
        }

        public static BlfListLed valueOf(int state) {
            BlfListLed pageType = map.get(state);
            if (pageType == null) {
                pageType = Idle;
            }
            return pageType;
        }

        BlfListLed(int state, int color, int blink) {
            this.state = state;
            this.color = color;
            this.blink = blink;
        }

        public int getColor() {
            return this.color;
        }

        public int getBlink() {
            return this.blink;
        }
    }

    /**
     * Session LEDs; the fallback Invalid uses state 0x10 rather than -1, and Idle is 0. Constants
     * are not in state order (Trasferring is 0x0c), but valueOf goes through the map, so their
     * order has no effect on it.
     */
    public enum SessionLed {

        Invalid(0x10, 0x00, 0x00),
        Idle(0x00, 0x00, 0x00),
        Predial(0x01, 0x03, 0x01),
        Dialing(0x02, 0x03, 0x01),
        Trying(0x03, 0x03, 0x03),
        Alerting(0x04, 0x03, 0x03),
        Trasferring(0x0c, 0x03, 0x01),
        Ring(0x05, 0x03, 0x03),
        RingForward(0x06, 0x03, 0x03),
        Talking(0x07, 0x03, 0x01),
        Holding(0x08, 0x03, 0x02),
        Held(0x09, 0x03, 0x02),
        Ending(0x0f, 0x00, 0x00);

        private static HashMap<Integer, SessionLed> map = new HashMap<Integer, SessionLed>();
        private int state;
        private int color;
        private int blink;

        static {
            for (SessionLed ledEnum : SessionLed.values()) {
                map.put(ledEnum.state, ledEnum);
            }
        }

        /**
         * For example, valueOf(5) gives Ring, the state KeyUtils.isSessionRing tests for, while
         * 0x0a has no entry and gives Invalid.
         */
        public static SessionLed valueOf(int state) {
            SessionLed pageType = map.get(state);
            if (pageType == null) {
                pageType = Invalid;
            }
            return pageType;
        }

        SessionLed(int state, int color, int blink) {
            this.state = state;
            this.color = color;
            this.blink = blink;
        }

        public int getColor() {
            return this.color;
        }

        public int getBlink() {
            return this.blink;
        }
    }

    
    /**
     * A two-state toggle; any state other than 1 yields OFF.
     */
    public enum AutoHeadsetLed {

        OFF(0x00, 0x00, 0x00),
        ON(0x01, 0x02, 0x01);

        private static HashMap<Integer, AutoHeadsetLed> map = new HashMap<Integer, AutoHeadsetLed>();
        private int state;
        private int color;
        private int blink;

        static {
            for (AutoHeadsetLed ledEnum : AutoHeadsetLed.values()) {
                map.put(ledEnum.state, ledEnum);
            }
        }

        public static AutoHeadsetLed valueOf(int state) {
            AutoHeadsetLed pageType = map.get(state);
            if (pageType == null) {
                pageType = OFF;
            }
            return pageType;
        }

        AutoHeadsetLed(int state, int color, int blink) {
            this.state = state;
            this.color = color;
            this.blink = blink;
        }

        public int getColor() {
            return this.color;
        }

        public int getBlink() {
            return this.blink;
        }

    }

}

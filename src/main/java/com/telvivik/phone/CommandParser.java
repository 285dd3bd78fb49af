/*
 * Parses a space-separated state machine command line into a Command that holds the key, a map of
 * named parameters, a printable summary and the raw text. The first token must be one of the long
 * keys, matched without regard to case. The remaining tokens must come in flag/value pairs, where
 * each flag is a brief spelling (-c) or a full one (--callid) that paramString maps to a canonical
 * parameter name. Values whose canonical name is listed in INT_PARAMS or LONG_PARAMS are converted
 * to Integer or Long, and all other values stay strings. An unknown flag, a missing or
 * dash-prefixed value, or a failed number conversion makes the whole parse return null; the single
 * instance from getInstance keeps the token list and both flag maps between calls.
 */
package com.telvivik.phone;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommandParser {
	/**
	 * Log tag for every message this parser writes.
	 */
	private final static String TAG = "CommandParser"; //$NON-NLS-1$
	
	/// 长关键字
	public final static String LONG_EVENT_MUTE = "onEventMute";
	public final static String LONG_EVENT_CHANNEL = "onEventChannel";
	public final static String LONG_EVENT_REDIAL = "onEventRedial";
	public final static String LONG_EVENT_CONFIRM_DIAL = "onEventConfirmDial";
	public final static String LONG_EVENT_NOTIFY = "onEventNotify";
	public final static String LONG_EVENT_OPTIONS = "onEventOptions";
	public final static String LONG_EVENT_VIDEO_LAYOUT = "onEventVideoLayout";
	public final static String LONG_EVENT_SELECTION = "onEventSelection";

	/**
	 * Every onEvent, onState and onSession key declared here is listed in LONG_KEYS, so each of
	 * them, in any letter case, is accepted as the first token of a command.
	 */
	public final static String LONG_STATE_IDLE = "onStateIdle";
	public final static String LONG_STATE_PREDIAL = "onStatePredial";
	public final static String LONG_STATE_DIALING = "onStateDialing";
	public final static String LONG_STATE_TRYING = "onStateTrying";
	public final static String LONG_STATE_ALERTING = "onStateAlerting";
	public final static String LONG_STATE_RINGING = "onStateRing";
	public final static String LONG_STATE_RING_FORWARD = "onStateRingForward";
	public final static String LONG_STATE_TALKING = "onStateTalking";
	public final static String LONG_STATE_HOLDING = "onStateHolding";
	public final static String LONG_STATE_HELD = "onStateHeld";
	public final static String LONG_STATE_CONF = "onStateConference";
	public final static String LONG_STATE_CONF_HOLDING = "onStateConfHolding";
	public final static String LONG_STATE_CALL_SELECTION = "onStateCallSelection";
	public final static String LONG_STATE_TRANSFERRED = "onStateTransferred";
	public final static String LONG_STATE_TRANSFERRING = "onStateTransferring";
	public final static String LONG_STATE_ENDING = "onStateEnding";
	
	public final static String LONG_SESSION_INCOMING = "onSessionIncoming";
	public final static String LONG_SESSION_OUTGOING = "onSessionOutgoing";
	public final static String LONG_SESSION_RING = "onSessionRing";
	public final static String LONG_SESSION_TALKING = "onSessionTalking";
	public final static String LONG_SESSION_HELD = "onSessionHeld";
	public final static String LONG_SESSION_TRYING = "onSessionTrying";
	public final static String LONG_SESSION_ALERTING = "onSessionAlerting";
	public final static String LONG_SESSION_END = "onSessionEnd";
	public final static String LONG_SESSION_RECORD = "onSessionRecord";
	public final static String LONG_SESSION_CLIP_CHANGED = "onSessionClipChanged";
	public final static String LONG_SESSION_DTMF_INPUT = "onSessionDtmfInput";
	public final static String LONG_SESSION_DIALER_INPUT = "onSessionDialerInput";
	public final static String LONG_SESSION_LINE_CHANGED = "onSessionLineChanged";
	public final static String LONG_SESSION_CURRENT_CHANGED = "onSessionCurrentChanged";
	public final static String LONG_SESSION_VIDEO_INVITED = "onSessionVideoInvited";
	public final static String LONG_SESSION_VIDEO_OK = "onSessionVideoOK";
	public final static String LONG_SESSION_VIDEO_END = "onSessionVideoEnd";
	public final static String LONG_SESSION_VIDEO_INVITING = "onSessionVideoInviting";

	// 长关键字集合
	private static final String[] LONG_KEYS = new String[]{
		LONG_STATE_IDLE,
		LONG_STATE_PREDIAL,
		LONG_STATE_DIALING,
		LONG_STATE_TRYING,
		LONG_STATE_ALERTING,
		LONG_STATE_RINGING,
		LONG_STATE_RING_FORWARD,
		LONG_STATE_TALKING,
		LONG_STATE_HOLDING,
		LONG_STATE_HELD,
		LONG_STATE_CONF,
		LONG_STATE_CONF_HOLDING,
		LONG_STATE_CALL_SELECTION,
		LONG_STATE_TRANSFERRED,
		LONG_STATE_TRANSFERRING,
		LONG_STATE_ENDING,
		LONG_SESSION_INCOMING,
		LONG_SESSION_OUTGOING,
		LONG_SESSION_RING,
		LONG_SESSION_TALKING,
		LONG_SESSION_HELD,
		LONG_SESSION_TRYING,
		LONG_SESSION_ALERTING,
		LONG_SESSION_END,
		LONG_SESSION_LINE_CHANGED,
		LONG_SESSION_CURRENT_CHANGED,
		LONG_SESSION_VIDEO_INVITED,
		LONG_SESSION_VIDEO_OK,
		LONG_SESSION_VIDEO_END,
		LONG_SESSION_VIDEO_INVITING,
		LONG_SESSION_DIALER_INPUT,
		LONG_SESSION_DTMF_INPUT,
		LONG_SESSION_RECORD,
		LONG_SESSION_CLIP_CHANGED,
		LONG_EVENT_OPTIONS,
		LONG_EVENT_CONFIRM_DIAL,
		LONG_EVENT_REDIAL,
		LONG_EVENT_CHANNEL,
		LONG_EVENT_NOTIFY,
		LONG_EVENT_VIDEO_LAYOUT,
		LONG_EVENT_MUTE,
		LONG_EVENT_SELECTION,
		CommandParser.FULL_KEY_CALL_INFO
	};
	
	/// 完整关键字
	public final static String FULL_KEY_IDLE = "idle";
	public final static String FULL_KEY_PREDIAL = "predial";
	public final static String FULL_KEY_DIALING = "dialing";
	public final static String FULL_KEY_TRYING = "trying";
	public final static String FULL_KEY_ALERTING = "alerting";
	public final static String FULL_KEY_RINGING = "ringing";
	public final static String FULL_KEY_RING_FORWARD = "ringforward";
	public final static String FULL_KEY_TALKING = "talking";
	public final static String FULL_KEY_HOLDING = "holding";
	public final static String FULL_KEY_HELD = "held";
	public final static String FULL_KEY_CONF = "conf";
	public final static String FULL_KEY_CONF_HOLDING = "confholding";
	public final static String FULL_KEY_CALL_SELECTION = "callselection";
	public final static String FULL_KEY_TRANSFERRED = "transferred";
	public final static String FULL_KEY_TRANSFERRING = "transferring";
	public final static String FULL_KEY_ENDING = "ending";
	public final static String FULL_KEY_INCOMING = "incoming";
	public final static String FULL_KEY_OUTGOING = "outgoing";
	public final static String FULL_KEY_END = "end";
	public final static String FULL_KEY_RECORD = "record";
	public final static String FULL_KEY_CLIP_CHANGED = "clipchanged";
	public final static String FULL_KEY_DTMF_INPUT = "dtmfinput";
	public final static String FULL_KEY_DIALER_INPUT = "dialerinput";
	public final static String FULL_KEY_LINE_CHANGED = "linechanged";
	public final static String FULL_KEY_CURRENT_CHANGED = "currentchanged";
	public final static String FULL_KEY_VIDEO_INVITED = "videoinvited";
	public final static String FULL_KEY_VIDEO_OK = "videook";
	public final static String FULL_KEY_VIDEO_END = "videoend";
	public final static String FULL_KEY_VIDEO_INVITING = "videoinviting";
	public final static String FULL_KEY_MUTE = "mute";
	public final static String FULL_KEY_CHANNEL = "channel";
	public final static String FULL_KEY_REDIAL = "redial";
	public final static String FULL_KEY_CONFIRM_DIAL = "confirmdial";
	public final static String FULL_KEY_NOTIFY = "notify";
	public final static String FULL_KEY_OPTIONS = "options";
	public final static String FULL_KEY_VIDEO_LAYOUT = "videolayout";
	/**
	 * FULL_KEY_CALL_INFO is also listed in LONG_KEYS, so "callinfo" in any case passes isLongKey
	 * as a command key.
	 */
	public final static String FULL_KEY_CALL_INFO = "callinfo";
	public final static String FULL_KEY_HELP = "help";
	
	/**
	 * These type words are in neither BRIEF_PARAMS nor FULL_PARAMS, so parseCommand treats any of
	 * them as an unsupported flag and returns null; flags are matched exactly, so "-st" does not
	 * count as "-s".
	 */
	public final static String FULL_TYPE_STATE = "--state";
	public final static String FULL_TYPE_SESSION = "--session";
	public final static String FULL_TYPE_EVENT = "--event";

	public final static String BRIEF_TYPE_STATE = "-st";
	public final static String BRIEF_TYPE_SESSION = "-se";
	public final static String BRIEF_TYPE_EVENT = "-ev";

	/// 参数
	public final static String PARAM_CALLID = "CallId";
	/**
	 * Canonical parameter names: they are the values of both flag maps and the keys of the params
	 * map handed to Command, and INT_PARAMS and LONG_PARAMS list them to choose the stored value
	 * type.
	 */
	public final static String PARAM_REASON = "Reason";
	public final static String PARAM_REQUEST_TIME = "RequestTime";
	public final static String PARAM_ESTABLISH_TIME = "EstablishTime";
	public final static String PARAM_ENDING_TIME = "EndingTime";
	public final static String PARAM_LINE = "Line";
	public final static String PARAM_EXTERN_LINE = "ExternLine";
	public final static String PARAM_EXTERN_LINE_NAME = "ExternLineName";
	public final static String PARAM_NUMBER = "Number";
	public final static String PARAM_TALK_NUMBER = "TalkNumber";
	public final static String PARAM_CALLED_NUMBER = "CalledNumber";
	public final static String PARAM_NAME = "Name";
	public final static String PARAM_CONTACT_ID = "ContactId";
	public final static String PARAM_DIRECTION = "Direction";
	public final static String PARAM_LOCATION = "Location";
	public final static String PARAM_MODE = "Mode";
	public final static String PARAM_TYPE = "Type";
	public final static String PARAM_STATUS = "Status";
	public final static String PARAM_VIDEO_STATE = "VideoState";
	public final static String PARAM_VIDEO_MODE = "VideoMode";
	public final static String PARAM_CALL_STATE = "CallState";
	public final static String PARAM_RECORD_STATE = "RecordState";
	public final static String PARAM_ACTION = "Action";
	public final static String PARAM_COUNT = "Count";
	public final static String PARAM_TIMEOUT = "Timeout";
	public final static String PARAM_OPTION1 = "Option1";
	public final static String PARAM_OPTION2 = "Option2";
	public final static String PARAM_OPTION3 = "Option3";
	
	
	/**
	 * Long flag spellings, with the same text repeated in FULL_PARAMS for isFullParam and mapped
	 * in initFullParamMap. The help flags --key, --option and --param map to Key, Option and
	 * Param, which are in neither type list, so their values stay strings.
	 */
	public final static String FULL_PARAM_CALLID = "--callid";
	public final static String FULL_PARAM_REASON = "--reason";
	public final static String FULL_PARAM_REQUEST_TIME = "--requesttime";
	public final static String FULL_PARAM_ESTABLISH_TIME = "--establishtime";
	public final static String FULL_PARAM_ENDING_TIME = "--endingtime";
	public final static String FULL_PARAM_LINE = "--line";
	public final static String FULL_PARAM_EXTERN_LINE = "--externline";
	public final static String FULL_PARAM_EXTERN_LINE_NAME = "--externlinename";
	public final static String FULL_PARAM_NUMBER = "--number";
	public final static String FULL_PARAM_TALK_NUMBER = "--talknumber";
	public final static String FULL_PARAM_CALLED_NUMBER = "--callednumber";
	public final static String FULL_PARAM_NAME = "--name";
	public final static String FULL_PARAM_DIRECTION = "--direction";
	public final static String FULL_PARAM_LOCATION = "--location";
	public final static String FULL_PARAM_MODE = "--mode";
	public final static String FULL_PARAM_TYPE = "--type";
	public final static String FULL_PARAM_STATUS = "--status";
	public final static String FULL_PARAM_VIDEO_STATE = "--videostate";
	public final static String FULL_PARAM_VIDEO_MODE = "--videomode";
	public final static String FULL_PARAM_CALL_STATE = "--callstate";
	public final static String FULL_PARAM_RECORD_STATE = "--recordstate";
	public final static String FULL_PARAM_CONTACT_ID = "--contactid";
	public final static String FULL_PARAM_ACTION = "--action";
	public final static String FULL_PARAM_COUNT = "--count";
	public final static String FULL_PARAM_TIMEOUT = "--timeout";
	public final static String FULL_PARAM_OPTION1 = "--option1";
	public final static String FULL_PARAM_OPTION2 = "--option2";
	public final static String FULL_PARAM_OPTION3 = "--option3";
	public final static String FULL_PARAM_HELP_KEY = "--key";
	public final static String FULL_PARAM_HELP_OPTION = "--option";
	public final static String FULL_PARAM_HELP_PARAM = "--param";

	/**
	 * Short flag spellings, with the same text repeated in BRIEF_PARAMS for isBriefParam. Matching
	 * is exact rather than by prefix, so -o and -o1, or -et and -etbt, are distinct flags.
	 */
	public final static String BRIEF_PARAM_CALLID = "-c";
	public final static String BRIEF_PARAM_REASON = "-r";
	public final static String BRIEF_PARAM_REQUEST_TIME = "-rt";
	public final static String BRIEF_PARAM_ESTABLISH_TIME = "-etbt";
	public final static String BRIEF_PARAM_ENDING_TIME = "-et";
	public final static String BRIEF_PARAM_LINE = "-l";
	public final static String BRIEF_PARAM_EXTERN_LINE = "-el";
	public final static String BRIEF_PARAM_EXTERN_LINE_NAME = "-eln";
	public final static String BRIEF_PARAM_NUMBER = "-n";
	public final static String BRIEF_PARAM_TALK_NUMBER = "-tn";
	public final static String BRIEF_PARAM_CALLED_NUMBER = "-cn";
	public final static String BRIEF_PARAM_NAME = "-n";
	public final static String BRIEF_PARAM_DIRECTION = "-d";
	public final static String BRIEF_PARAM_LOCATION = "-loc";
	public final static String BRIEF_PARAM_MODE = "-m";
	public final static String BRIEF_PARAM_TYPE = "-t";
	public final static String BRIEF_PARAM_STATUS = "-s";
	public final static String BRIEF_PARAM_VIDEO_STATE = "-vs";
	public final static String BRIEF_PARAM_VIDEO_MODE = "-vm";
	public final static String BRIEF_PARAM_CALL_STATE = "-cs";
	public final static String BRIEF_PARAM_RECORD_STATE = "-rs";
	public final static String BRIEF_PARAM_CONTACT_ID = "-ci";
	public final static String BRIEF_PARAM_ACTION = "-a";
	public final static String BRIEF_PARAM_COUNT = "-co";
	public final static String BRIEF_PARAM_TIMEOUT = "-to";
	public final static String BRIEF_PARAM_OPTION1 = "-o1";
	public final static String BRIEF_PARAM_OPTION2 = "-o2";
	public final static String BRIEF_PARAM_OPTION3 = "-o3";
	public final static String BRIEF_PARAM_HELP_KEY = "-k";
	public final static String BRIEF_PARAM_HELP_OPTION = "-o";
	public final static String BRIEF_PARAM_HELP_PARAM = "-p";

	// 参数集合
	private final static String[] BRIEF_PARAMS = {
		"-c", // CallId
		"-r", // Reason
		"-l", // Line
		"-to", // Timeout
		"-n", // Number
		"-m", // Mode
		"-co", // Count
		"-t", // Type
		"-s", // Status
		"-el", // ExternLine
		"-eln", // ExternLineName
		"-d", // Direction
		"-n", // Name
		"-tn", // TalkNumber
		"-cn", // CalledNumber
		"-loc", // Location
		"-rt", // RequestTime
		"-etbt", // EstablishTime
		"-et", // EndingTime
		"-vm", // videomode
		"-vs", //videostate
		"-cs", // callstate
		"-rs", // recordstate
		"-ci", // ContactId
		"-a", // Action
		"-o1", // Option1
		"-o2", // Option2
		"-o3", // Option3
		"-k", // Key
		"-o", // Option
		"-p" // Param
	};
	
	/**
	 * Long flags accepted by isFullParam, which scans this array without regard to case. A flag
	 * added here but not to initFullParamMap passes the support check yet gets no canonical name
	 * from paramString.
	 */
	private final static String[] FULL_PARAMS = {
		"--callid",
		"--reason",
		"--line",
		"--timeout",
		"--number",
		"--mode",
		"--count",
		"--type",
		"--status",
		"--externline",
		"--externlinename",
		"--direction",
		"--name",
		"--talknumber",
		"--callednumber",
		"--location",
		"--requesttime",
		"--establishtime",
		"--endingtime",
		"--videomode",
		"--videostate",
		"--callstate",
		"--recordstate",
		"--contactid",
		"--action",
		"--option1",
		"--option2",
		"--option3",
		"--key",
		"--option",
		"--param"
	};
	
	// 整型参数集合
	private final static String[] INT_PARAMS = {
		"CallId",
		"Reason",
		"Line",
		"Timeout",
		"Mode",
		"Count",
		"Type",
		"Status",
		"ExternLine",
		"Direction",
		"VideoMode",
		"VideoState",
		"CallState",
		"RecordState",
		"ContactId",
		"Action",
		"Option1",
		"Option2",
		"Option3"
	};
	
	// 长整型参数集合
	private final static String[] LONG_PARAMS = {
		"RequestTime",
		"EstablishTime",
		"EndingTime"
	};

	/**
	 * Creates the shared parser on the first call and returns that same object afterwards. Its
	 * flag maps start empty, and paramString fills them on first use.
	 */
	public static CommandParser getInstance() {
		if (null == sIntance) {
			sIntance = new CommandParser();
		}
		return sIntance;
	}
	
	private void CommandParser() {
		initBriefParamMap();
		initFullParamMap();
	}
	
	/**
	 * Maps each short flag to its canonical name. All keys are lower case, which matches the
	 * lowercased lookup in paramString.
	 */
	private void initBriefParamMap() {
		Log.i(TAG, "initBriefParamMap");
		briefParamMap.put("-c", PARAM_CALLID);
		briefParamMap.put("-r", PARAM_REASON);
		briefParamMap.put("-l", PARAM_LINE);
		briefParamMap.put("-to", PARAM_TIMEOUT);
		briefParamMap.put("-n", PARAM_NUMBER);
		briefParamMap.put("-m", PARAM_MODE);
		briefParamMap.put("-co", PARAM_COUNT);
		briefParamMap.put("-t", PARAM_TYPE);
		briefParamMap.put("-s", PARAM_STATUS);
		briefParamMap.put("-el", PARAM_EXTERN_LINE);
		briefParamMap.put("-eln", PARAM_EXTERN_LINE_NAME);
		briefParamMap.put("-d", PARAM_DIRECTION);
		briefParamMap.put("-n", PARAM_NAME);
		briefParamMap.put("-tn", PARAM_TALK_NUMBER);
		briefParamMap.put("-cn", PARAM_CALLED_NUMBER);
		briefParamMap.put("-loc", PARAM_LOCATION);
		briefParamMap.put("-rt", PARAM_REQUEST_TIME);
		briefParamMap.put("-etbt", PARAM_ESTABLISH_TIME);
		briefParamMap.put("-et", PARAM_ENDING_TIME);
		briefParamMap.put("-vm", PARAM_VIDEO_MODE);
		briefParamMap.put("-vs", PARAM_VIDEO_STATE);
		briefParamMap.put("-cs", PARAM_CALL_STATE);
		briefParamMap.put("-rs", PARAM_RECORD_STATE);
		briefParamMap.put("-ci", PARAM_CONTACT_ID);
		briefParamMap.put("-a", PARAM_ACTION);
		briefParamMap.put("-o1", PARAM_OPTION1);
		briefParamMap.put("-o2", PARAM_OPTION2);
		briefParamMap.put("-o3", PARAM_OPTION3);
		// The help flags map to plain names that are in neither INT_PARAMS nor LONG_PARAMS.
		briefParamMap.put(BRIEF_PARAM_HELP_KEY, "Key");
		briefParamMap.put(BRIEF_PARAM_HELP_OPTION, "Option");
		briefParamMap.put(BRIEF_PARAM_HELP_PARAM, "Param");
	}
	
	/**
	 * Maps each long flag to its canonical name; keys are lower case for the same lowercased
	 * lookup in paramString.
	 */
	private void initFullParamMap() {
		Log.i(TAG, "initFullParamMap");
		fullParamMap.put("--callid", PARAM_CALLID);
		fullParamMap.put("--reason", PARAM_REASON);
		fullParamMap.put("--line", PARAM_LINE);
		fullParamMap.put("--timeout" , PARAM_TIMEOUT);
		fullParamMap.put("--number", PARAM_NUMBER);
		fullParamMap.put("--mode", PARAM_MODE);
		fullParamMap.put("--count", PARAM_COUNT);
		fullParamMap.put("--type", PARAM_TYPE);
		fullParamMap.put("--status", PARAM_STATUS);
		fullParamMap.put("--externline", PARAM_EXTERN_LINE);
		fullParamMap.put("--externlinename", PARAM_EXTERN_LINE_NAME);
		fullParamMap.put("--direction", PARAM_DIRECTION);
		fullParamMap.put("--name", PARAM_NAME);
		fullParamMap.put("--talknumber", PARAM_TALK_NUMBER);
		fullParamMap.put("--callednumber", PARAM_CALLED_NUMBER);
		fullParamMap.put("--location", PARAM_LOCATION);
		fullParamMap.put("--requesttime", PARAM_REQUEST_TIME);
		fullParamMap.put("--establishtime", PARAM_ESTABLISH_TIME);
		fullParamMap.put("--endingtime", PARAM_ENDING_TIME);
		fullParamMap.put("--videomode", PARAM_VIDEO_MODE);
		fullParamMap.put("--videostate", PARAM_VIDEO_STATE);
		fullParamMap.put("--callstate", PARAM_CALL_STATE);
		fullParamMap.put("--recordstate", PARAM_RECORD_STATE);
		fullParamMap.put("--contactid", PARAM_CONTACT_ID);
		fullParamMap.put("--action", PARAM_ACTION);
		fullParamMap.put("--option1", PARAM_OPTION1);
		fullParamMap.put("--option2", PARAM_OPTION2);
		fullParamMap.put("--option3", PARAM_OPTION3);
		fullParamMap.put(FULL_PARAM_HELP_KEY, "Key");
		fullParamMap.put(FULL_PARAM_HELP_OPTION, "Option");
		fullParamMap.put(FULL_PARAM_HELP_PARAM, "Param");
	}
	
	/*
	 * 解析命令
	 * cmd:状态机命令
	 * return: 解析结果
	 */
	public Command parseCommand(String cmd) {
		// Stays null until a valid key is seen, and is set back to null by any failure in the pair
		// loop.
		Command command = null;
		// Rebuilds the shared elements list from cmd. A null or empty cmd leaves the list empty,
		// so the check below returns null.
		fillElements(cmd);

		if (null == elements || elements.size() < 1) {
			return command;
		}
		
		// The key is stored as typed, so "ONSTATEIDLE" passes and is kept in upper case rather
		// than as the listed spelling.
		boolean isKey = isLongKey(elements.get(0));
		if (isKey) {
			command = new Command();
			command.setKey(elements.get(0));
		} else {
			return command;
		}
		
		// Tokens after the key are read in pairs, with the flag at i and its value at i + 1.
		// Example: "onSessionEnd -c 5 --reason 2" stores CallId=5 and Reason=2, and the loop ends
		// when i reaches 5.
		int i = 1;
		int size = elements.size();
		boolean isParam = false;
		Map<String, Object> params = new HashMap<String, Object>();
		while(i < size) {
			String param = elements.get(i);
			// An unknown flag fails the whole command, not just this pair.
			isParam = isSupportedParam(param);
			if (!isParam) {
				Log.i(TAG, param + " is not supported param.");
				command = null;
				break;
			}
			
			// True when the flag is the last token. Example: "onStateIdle -c" has size 2, so at i
			// = 1 the test 2 > 1 holds and null is returned.
			if (i + 1 > size - 1) {
				Log.i(TAG, param + " need value.");
				command = null;
				break;
			}
			
			String value = elements.get(i + 1);
			
			// A value starting with "-" is taken as another flag and rejected, so negative numbers
			// cannot be passed. For example, "-c -1" fails the whole command.
			if (null == value || 0 == value.length() || 
					value.startsWith("-") || value.startsWith("--")){
				Log.i(TAG, value + " is invalid.");
				command = null;
				break;
			}
			
			// Replaces the flag with its canonical name, which is then used both as the map key
			// and to choose the value type.
			param = paramString(param);
			if (isIntTypeParam(param)) {
				try {
					// Text outside int range, such as 3000000000, or non-numeric text such as
					// "5a", throws here and discards the whole command.
					int v = Integer.valueOf(value);
					params.put(param, v);
				} catch (Exception e) {
					command = null;
					break;
				}
			} else if (isLongTypeParam(param)) {
				try {
					// Only the time parameters reach this branch. For example, "--requesttime
					// 123456789012" is stored as a Long, and non-numeric text fails the command.
					long v = Long.valueOf(value);
					params.put(param, v);
				} catch (Exception e) {
					command = null;
					break;
				}
			} else {
				// Names such as Number, Name or Location keep their raw token text.
				params.put(param, value);
			}
			
			// Moves past the value. A flag given twice keeps only its last value, because
			// params.put replaces the earlier entry.
			i += 2;
		}
		
		// Reached with a non-null command only when every pair parsed; after any break, params is
		// dropped.
		if (null != command) {
			command.setParams(params);
			command.setParamsStr(paramsToString(params));
			command.setCmd(cmd);
		}
		
		return command;
	}
	
	/*
	 * 获取参数对应的值 
	 * param:参数
	 * return: 值
	 */
	private String paramString(String param) {
		// Stays empty when param is neither a brief nor a full flag.
		String str = "";
		
		// just to make sure briefParamMap isn't empty
		if (briefParamMap.isEmpty()) {
			// The shared instance starts with empty maps, so the first lookup fills them here.
			// After that, both checks do nothing.
			initBriefParamMap();
		}
		
		// just to make sure fullParamMap isn't empty
		if (fullParamMap.isEmpty()) {
			initFullParamMap();
		}
		
		// Flags are matched ignoring case, so look them up in lower case.
		param = param.toLowerCase(Locale.US);
		if (isBriefParam(param)) {
			Log.i(TAG, "param[" + param + "] to [" + briefParamMap.get(param) + "]");
			str = briefParamMap.get(param);
		} else if (isFullParam(param)) {
			Log.i(TAG, "param[" + param + "] to [" + fullParamMap.get(param) + "]");
			str = fullParamMap.get(param);
		}
		// Returns the canonical name, for example "CallId" for "-C" or "--callid".
		return str;
	}
	
	/*
	 * 参数字符串
	 * parmas:参数集合
	 * return: 参数字符串
	 */
	private String paramsToString(Map<String, Object> params) {
		// Builds the summary string stored in Command.
		StringBuilder param = new StringBuilder();
		Object value = null;
		// HashMap iteration order is unspecified, so the pairs may not appear in command-line
		// order.
		for (String key : params.keySet()) {
			Log.i(TAG, "key[" + key + "] param[" + paramString(key) + "]");
			// Each entry is written as paramString of its key, followed by the value in " [ value
			// ] " form, with the value's toString used for Integer and Long.
			param.append(paramString(key));
			param.append(" [ ");
			value = params.get(key);
			param.append(value);
			param.append(" ] ");
		}
		return param.toString();
	}
	
	/*
	 * 判断是否是长关键字
	 * return: true/false
	 */
	private boolean isLongKey(String key) {
		// Linear scan of the LONG_KEYS array that stops at the first key equal to the token
		// without regard to case.
		int len = LONG_KEYS.length;
		boolean isKey = false;
		for (int i = 0; i < len; i++) {
			if (LONG_KEYS[i].compareToIgnoreCase(key) == 0) {
				isKey = true;
				break;
			}
		}
		return isKey;
	}
	
	/*
	 * 判断是否是支持的参数
	 * return: true/false
	 */
	private boolean isSupportedParam(String param) {
		// Either spelling form qualifies, and both tests ignore case.
		return isBriefParam(param) || isFullParam(param);
	}
	
	/*
	 * 判断是否是简写参数
	 * return: true/false
	 */
	private boolean isBriefParam(String param) {
		// Compares the whole token, so "-c" matches "-C" but not "-cx".
		int len = BRIEF_PARAMS.length;
		boolean isParam = false;
		for (int i = 0; i < len; ++i) {
			if (BRIEF_PARAMS[i].compareToIgnoreCase(param) == 0) {
				isParam = true;
				break;
			}
		}
		return isParam;
	}
	
	/*
	 * 判断是否是完整写参数
	 * return: true/false
	 */
	private boolean isFullParam(String param) {
		// Same exact, case-insensitive scan over the long flags.
		int len = FULL_PARAMS.length;
		boolean isParam = false;
		for (int i = 0; i < len; ++i) {
			if (FULL_PARAMS[i].compareToIgnoreCase(param) == 0) {
				isParam = true;
				break;
			}
		}
		return isParam;
	}
	
	/*
	 * 判断是否是整型参数
	 * return: true/false
	 */
	private boolean isIntTypeParam(String param) {
		// Called with the canonical name produced by paramString, so INT_PARAMS must hold names
		// such as "CallId", not flags.
		int len = INT_PARAMS.length;
		boolean isIntTypeParam = false;
		for (int i = 0; i < len; ++i) {
			// Name match ignores case, so a lowercased name still selects int conversion.
			if (INT_PARAMS[i].compareToIgnoreCase(param) == 0) {
				isIntTypeParam = true;
				break;
			}
		}
		return isIntTypeParam;
	}
	
	/*
	 * 判断是否是长整型参数
	 * return: true/false
	 */
	private boolean isLongTypeParam(String param) {
		// Consulted only when isIntTypeParam returned false, so a name listed in both arrays would
		// be parsed as an int.
		int len = LONG_PARAMS.length;
		boolean isLongTypeParam = false;
		for (int i = 0; i < len; ++i) {
			if (LONG_PARAMS[i].compareToIgnoreCase(param) == 0) {
				isLongTypeParam = true;
				break;
			}
		}
		return isLongTypeParam;
	}

	/*
	 * 填充元素
	 * event:原始事件字符串
	 */
	private void fillElements(String event) {
		// Clears the list so no tokens from an earlier call remain for parseCommand to read.
		if (null == event || 0 == event.length()) {
			Log.e(TAG, "fillElements event is null or empty.");
			elements.clear();
			return;
		}
		Log.i(TAG, "fillElements event: [" + event + "]");
		// Trim removes outer whitespace, but the split is on single spaces only, so tabs stay
		// inside tokens. Example: "  onStateIdle   -c 3 " yields onStateIdle, -c and 3.
		event = event.trim();
		String[] params = event.split(" ");
		elements.clear();
		for (String param : params) {
			// Runs of spaces produce empty pieces in the split, and these are skipped.
			if (null != param && 0 != param.length()) {
				elements.add(param);
			}
		}
	}
	
	/**
	 * The one instance that getInstance creates and returns.
	 */
	private static CommandParser sIntance = null;
	/**
	 * Tokens of the command being parsed, replaced by each fillElements call and read by
	 * parseCommand.
	 */
	private ArrayList<String> elements = new ArrayList<String>();
	/**
	 * Lower-case short flag to canonical name, filled by initBriefParamMap.
	 */
	private Map<String, String> briefParamMap = new HashMap<String, String>();
	/**
	 * Lower-case long flag to canonical name, filled by initFullParamMap.
	 */
	private Map<String, String> fullParamMap = new HashMap<String, String>();
}

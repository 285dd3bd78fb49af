/*
 * Builds soft-key descriptions from mark tokens, where each SoftKey pairs a Mark with an Action,
 * an optional pending Action and an enabled flag. Token lists come from DssKeyManager as a
 * two-entry array, a ';'-separated key list followed by a ';'-separated disabled list, or from a
 * caller's Mark array. For every key, createDefaultAction and createDefaultPendingAction supply a
 * built-in action, which an optional ActionFactory may keep, wrap or replace. A built-in task
 * calls the shared UIManager, sends a key code through it, or opens an Activity; some built-in
 * tasks are null, and such keys have only an icon and label.
 */
package com.telvivik.dsskey;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.ui.CallScreen;
import com.telvivik.phone.ui.DialogDialer;

import java.util.Arrays;
import java.util.HashMap;

public class SoftKey {
	private static final String TAG = "SoftKey";

	/**
	 * Hook for callers to adjust per-key actions; getSoftKey passes each built-in action in and
	 * stores whatever comes back, including null.
	 */
	public abstract static class ActionFactory {
		public abstract Action createAction(Mark mark, Action defaultAction);

		/**
		 * Returns null unless overridden, so a factory that only overrides createAction drops the
		 * built-in pending action; with such a factory an EDIT key ends up with no pending action.
		 */
		public Action createPendingAction(Mark mark, Action defaultAction) {
			return null;
		}
	}

	/**
	 * The string is the token used in the configured key lists, and from matches it exactly and
	 * case-sensitively.
	 */
	public enum Mark {
		NONE(""),

		END("end"),
		HOLD("hold"),
		XFER("xfer"),
		CONF("conf"),
		CFWD("cfwd"),
		REJECT("reject"),
		AUDIO("audio"),
		VIDEO("video"),
		CANCEL("cancel"),
		SPLIT("split"),
		MUTE("mute"),
		RECORD("record"),
		NOTE("note"),
		CODEC("codec"),
		DTMFPAD("dialpad"),
		REDIAL("redial"),
		AUTOREDIAL("repeat"),
		COMPLETE("complet"),
		NEWCALL("new"),
		RESUME("resume"),
		SELECTION("select"),
		EXIT("exit"),
		CONTACTS("contact"),
		CALLLOGS("clogs"),
		DND("dnd"),
		EDIT("edit"),
		MWI("mwi"),
		ACCEPT("accept"),
		DIAL("send"),
		PICKUP("pickup"),
		JOIN("join"),
		CALLBACK("lor"),

		MORE("more"),
		QUIT("quit"), 
		RELEASE("rls"),
		OK("ok")
		;

		/**
		 * Filled once in the static block below from every constant, so each lookup in from is a
		 * single hash probe.
		 */
		private static HashMap<String, Mark> map = new HashMap<String, Mark>();

		static {
			for (Mark softkey : Mark.values()) {
				map.put(softkey.value, softkey);
			}
		}

		/**
		 * Maps an unknown token, or null, to NONE rather than failing; for example " end" with a
		 * leading space is not trimmed here and yields NONE.
		 */
		public static Mark from(String value) {
			Mark mark = map.get(value);
			if (mark == null) {
				mark = Mark.NONE;
			}
			return mark;
		}

		private String value;

		private Mark(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private Mark mMark;
	/**
	 * Built-in or factory-supplied action; null for NONE, or whenever the factory returns null.
	 */
	private Action mAction;
	/**
	 * Alternate action for the key, null for most marks because only EDIT has a built-in one.
	 */
	private Action mPendingAction;
	/**
	 * Only the array builders below set this; a key from getSoftKey alone stays enabled.
	 */
	private boolean mEnabled = true;

	/**
	 * Private so keys are only made by the static builders, which fill in the actions after
	 * construction.
	 */
	private SoftKey(Mark mark) {
		mMark = mark;
	}

	/**
	 * The default action is computed first and handed to the factory, then the same is done for
	 * the pending action; without a factory both defaults are kept as they are.
	 */
	public static SoftKey getSoftKey(Context context, Mark mark,
			ActionFactory factory) {
		SoftKey softkey = new SoftKey(mark);

		Action action = createDefaultAction(context, mark);
		if (factory != null) {
			action = factory.createAction(mark, action);
		}
		softkey.mAction = action;

		Action pendingAction = createDefaultPendingAction(context, mark);
		if (factory != null) {
			pendingAction = factory.createPendingAction(mark, pendingAction);
		}
		softkey.mPendingAction = pendingAction;

		return softkey;
	}

	/**
	 * One key per mark in the same order, each enabled; a NONE mark yields a key with a null
	 * action.
	 */
	public static SoftKey[] getSoftKeys(Context context, Mark[] marks,
			ActionFactory factory) {
		SoftKey[] result = new SoftKey[marks.length];

		for (int i = 0; i < marks.length; i++) {
			SoftKey softkey = getSoftKey(context, marks[i], factory);
			softkey.mEnabled = true;
			result[i] = softkey;
		}

		return result;
	}

	/**
	 * Reads the call-screen key configuration and returns null unless the manager gives exactly
	 * two strings. For example "end;hold;xfer" with "hold" gives three keys in that order with
	 * only HOLD disabled. Tokens are not trimmed one by one, so "end; hold" gives END and NONE.
	 */
	public static SoftKey[] getTalkingSoftKeys(Context context,
			ActionFactory factory) {
		DssKeyManager manager = DssKeyManager.getInstance();
		String[] values = manager.getCsmSoftKeyValues();
		SoftKey[] result = null;

		if (values != null && values.length == 2) {
			String markValue = values[0].trim();
			String enableValue = values[1].trim();
			Log.i(TAG, "getTalkingSoftKeys markValue = " + markValue
					+ ", enableValue= " + enableValue);
			String[] markItems = markValue.split(";");
			result = new SoftKey[markItems.length];
			for (int i = 0; i < result.length; i++) {
				Mark mark = Mark.from(markItems[i]);
				SoftKey softkey = getSoftKey(context, mark, factory);
				// The disabled value is a ';'-separated token list too. With "hold;xfer", HOLD and
				// XFER are disabled; "send" does not disable END.
				softkey.mEnabled = !Arrays.asList(enableValue.split(";")).contains(mark.getValue());
				result[i] = softkey;
			}
		}

		return result;
	}

	/**
	 * Same parsing as getTalkingSoftKeys, but from the DSS key configuration and without logging;
	 * it also returns null when the configuration is not a pair.
	 */
	public static SoftKey[] getDssKeySoftKeys(Context context,
			ActionFactory factory) {
		DssKeyManager manager = DssKeyManager.getInstance();
		String[] values = manager.getCsmDssSoftKeyValues();
		SoftKey[] result = null;

		if (values != null && values.length == 2) {
			String markValue = values[0].trim();
			String enableValue = values[1].trim();
			String[] markItems = markValue.split(";");
			result = new SoftKey[markItems.length];
			for (int i = 0; i < result.length; i++) {
				Mark mark = Mark.from(markItems[i]);
				SoftKey softkey = getSoftKey(context, mark, factory);
				softkey.mEnabled = !Arrays.asList(enableValue.split(";")).contains(mark.getValue());
				result[i] = softkey;
			}
		}

		return result;
	}

	public Mark getMark() {
		return mMark;
	}

	public Action getAction() {
		return mAction;
	}

	public Action getPendingAction() {
		return mPendingAction;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * Every mark except NONE has a case below, so null comes back only for NONE. Tasks run later,
	 * when the key is pressed, against the UIManager fetched here.
	 */
	private static Action createDefaultAction(final Context context, Mark mark) {
		UIManager ui = UIManager.getDefault();
		Action action;

		switch (mark) {
		case CANCEL:
			action = new Action(R.drawable.ic_end, R.string.softkey_cancel,
					new Runnable() {
						public void run() {
							ui.cancel();
						}
					});
			break;
		case QUIT:
			action = new Action(R.drawable.ic_end, R.string.softkey_quit,
					new Runnable() {
						
						@Override
						public void run() {
							// Same task as CANCEL; only the label differs.
							ui.cancel();
						}
					});
			break;
		case CODEC:
			// No task, as for NOTE, EDIT and MORE below: the key has only icon and label unless a
			// factory supplies behaviour.
			action = new Action(R.drawable.ic_codec, R.string.softkey_codec,
					null);
			break;
		case DTMFPAD:
			action = new Action(R.drawable.ic_dtmf_pad,
					R.string.softkey_dtmfpad, new Runnable() {
						public void run() {
							PhoneApp app = PhoneApp.getInstance();
							// Nothing happens if the application instance is not available when
							// the key is pressed.
							if (app != null) {
								DialogDialer dialer = app.getDialogDialer();
								// The call state picks the route: 0 shows the dialer with true, 1
								// and 2 show it with false, and any other state hands the press to
								// the call screen instead, if one exists.
								int callState = app.getCurrentCallState();

								switch (callState) {
								case 0:
									dialer.show(true);
									break;

								case 1:
								case 2:
									dialer.show(false);
									break;

								default:
									CallScreen callScreen = app.getCallScreen();
									if (callScreen != null) {
										callScreen.onDtmfClicked();
									}
									break;

								}
							}
						}
					});
			break;
		case END:
			action = new Action(R.drawable.ic_end, R.string.softkey_end,
					new Runnable() {
						public void run() {
							ui.hangup();
						}
					});
			break;
		case MUTE:
			action = new Action(R.drawable.ic_mute, R.string.softkey_mute,
					new Runnable() {
						public void run() {
							ui.setMute();
						}
					});
			break;
		case NOTE:
			action = new Action(R.drawable.ic_note, R.string.softkey_notepad,
					null);
			break;
		case RECORD:
			action = new Action(R.drawable.ic_record,
					R.string.softkey_record, new Runnable() {
						public void run() {
							ui.record();
						}
					});
			break;
		case SPLIT:
			action = new Action(R.drawable.ic_split, R.string.softkey_split,
					new Runnable() {
						public void run() {
							ui.split();
						}
					});
			break;
		case AUDIO:
			action = new Action(R.drawable.ic_audio, R.string.softkey_audio,
					new Runnable() {
						public void run() {
							ui.audio();
						}
					});
			break;
		case CFWD:
			action = new Action(R.drawable.ic_cfwd, R.string.softkey_cfwd,
					new Runnable() {
						public void run() {
							ui.callForward();
						}
					});
			break;
		case CONF:
			action = new Action(R.drawable.ic_conf, R.string.softkey_conf,
					new Runnable() {
						public void run() {
							ui.conference();
						}
					});
			break;
		case HOLD:
			action = new Action(R.drawable.ic_hold, R.string.softkey_hold,
					new Runnable() {
						public void run() {
							ui.callHold();
						}
					});
			break;
		case REJECT:
			action = new Action(R.drawable.ic_reject,
					R.string.softkey_reject, new Runnable() {
						public void run() {
							// Same task as END; only icon and label differ.
							ui.hangup();
						}
					});
			break;
		case RELEASE:
			action = new Action(R.drawable.ic_release,
					R.string.softkey_release, new Runnable() {
						public void run() {
							// Sends a key code through UIManager instead of calling a dedicated
							// method; several marks below take the same route with their own
							// codes.
							ui.pressKey(983047);
						}
					});
			break;
		case VIDEO:
			action = new Action(R.drawable.ic_video, R.string.softkey_video,
					new Runnable() {
						public void run() {
							ui.video();
						}
					});
			break;
		case XFER:
			action = new Action(R.drawable.ic_transfer, R.string.softkey_xfer,
					new Runnable() {
						public void run() {
							ui.callTransfer();
						}
					});
			break;
		case COMPLETE:
			action = new Action(R.drawable.ic_complete,
					R.string.softkey_complete, new Runnable() {
						public void run() {
							// Passes 1 to setCallCompletion; AUTOREDIAL likewise passes 1 to
							// setAutoRedial.
							ui.setCallCompletion(1);
						}
					});
			break;
		case REDIAL:
			action = new Action(R.drawable.ic_redial, R.string.softkey_redial,
					new Runnable() {
						public void run() {
							ui.redial();
						}
					});
			break;

		case NEWCALL:
			action = new Action(R.drawable.ic_new_call,
					R.string.softkey_newCall, new Runnable() {
						public void run() {
							ui.newCall();
						}
					});
			break;

		case RESUME:
			// Shares HOLD's task and icon with its own label, so both keys make the same call on
			// UIManager.
			action = new Action(R.drawable.ic_hold,
					R.string.softkey_resume, new Runnable() {
						public void run() {
							ui.callHold();
						}
					});
			break;

		case SELECTION:
			action = new Action(R.drawable.ic_selection,
					R.string.softkey_selection, new Runnable() {
						public void run() {
							ui.pressKey(983105);
						}
					});
			break;
		case CONTACTS:
			action = new Action(R.drawable.ic_contacts,
					R.string.softkey_contacts, new Runnable() {
						public void run() {
							Intent intent = new Intent(
									"com.android.contacts.action.LIST_DEFAULT");
							// A context that is not an Activity can only start an Activity with
							// FLAG_ACTIVITY_NEW_TASK, so the flag is set whatever context was
							// passed in.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
			break;
		case CALLLOGS:
			action = new Action(R.drawable.ic_call_log,
					R.string.softkey_calllogs, new Runnable() {
						public void run() {
							// Opens whichever Activity handles viewing the call log content type.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setType(android.provider.CallLog.Calls.CONTENT_TYPE);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
			break;
		case DND:
			action = new Action(R.drawable.ic_dnd, R.string.softkey_dnd,
					new Runnable() {
						public void run() {
							ui.pressKey(983078);
						}
					});
			break;
		case OK:
			action = new Action(R.drawable.ic_ok, R.string.softkey_ok, new Runnable() {
				public void run() {
					ui.pressKey(983043);
				}
			});
			break;
		case ACCEPT:
			// Same key code as OK, with its own label.
			action = new Action(R.drawable.ic_ok, R.string.softkey_accept,
					new Runnable() {
						public void run() {
							ui.pressKey(983043);
						}
					});
			break;
		case AUTOREDIAL:
			action = new Action(R.drawable.ic_auto_redial,
					R.string.softkey_auto_redial, new Runnable() {
						public void run() {
							ui.setAutoRedial(1);
						}
					});
			break;

		case EXIT:
			action = new Action(R.drawable.ic_exit, R.string.softkey_exit,
					new Runnable() {
						public void run() {
							ui.pressKey(983044);
						}
					});
			break;

		case MWI:
			action = new Action(R.drawable.ic_mwi, R.string.softkey_mwi,
					new Runnable() {
						public void run() {
							Intent intent = new Intent();

							// Explicit component, so the press goes to that one Activity; if it is
							// not installed, startActivity throws ActivityNotFoundException.
							ComponentName componentName = new ComponentName(
									"com.winline.mwi",
									"com.winline.mwi.MWIActivity");

							intent.setComponent(componentName);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							context.startActivity(intent);
						}
					});
			break;

		case DIAL:
			action = new Action(R.drawable.ic_call_park, R.string.softkey_dial,
					new Runnable() {
						public void run() {
							ui.pressKey(983049);
						}
					});
			break;

		case PICKUP:
			action = new Action(R.drawable.ic_pickup, R.string.softkey_pickup,
					new Runnable() {
						public void run() {
							ui.pressKey(983118);
						}
					});
			break;

		case JOIN:
			action = new Action(R.drawable.ic_join, R.string.softkey_join,
					new Runnable() {
						public void run() {
							ui.pressKey(983119);
						}
					});
			break;

		case CALLBACK:
			action = new Action(R.drawable.ic_call_back, R.string.softkey_call_back,
					new Runnable() {
						public void run() {
							ui.pressKey(983139);
						}
					});
			break;

		case EDIT:
			action = new Action(R.drawable.ic_edit, R.string.softkey_edit, null);
			break;

		case MORE:
			action = new Action(R.drawable.ic_more, R.string.softkey_more, null);
			break;

		default:
			action = null;
			break;
		}

		return action;
	}

	/**
	 * Only EDIT has a built-in pending action, a save icon with the edit-complete label and no
	 * task; all other marks get null.
	 */
	private static Action createDefaultPendingAction(Context context, Mark mark) {
		Action action;

		switch (mark) {
		case EDIT:
			action = new Action(R.drawable.ic_save,
					R.string.softkey_edit_complete, null);
			break;

		default:
			action = null;
			break;
		}

		return action;
	}
}

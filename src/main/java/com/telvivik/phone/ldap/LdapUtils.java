/*
 * Builds the pieces an LDAP directory lookup needs from an LdapConfig: requested attributes, a
 * phone-number search filter, the authentication type and SASL mechanism, and a validity check.
 * Attribute settings are space-separated lists, and getSplitedAttributes is the one parser the
 * other methods share. Per-index LDAP settings are read from ConfigManager under module "PHONE
 * CONFIG MODULE" and submodule "LDAP Config", with keys built by getLdapConfigItem.
 */
package com.telvivik.phone.ldap;

import android.text.TextUtils;

import com.telvivik.config.ConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LdapUtils {

	public enum AuthType {
		NONE, SIMPLE, DIGEST;
	}

	/**
	 * Trims, then splits on single spaces, so "cn sn" gives [cn, sn] and "" gives []. The returned list is
	 * fixed-size, so callers copy it before adding anything.
	 */
	public static List<String> getSplitedAttributes(String attr) {
		// A null input becomes "", so it yields an empty list rather than failing.
		if (attr == null) {
			attr = "";
		} else {
			attr = attr.trim();
		}

		List<String> list = null;
		// attr can no longer be null here, so this branch runs only when the trimmed text contains
		// a space.
		if (!(attr == null || !attr.contains(" "))) {
			String[] attrArray = attr.split(" ");
			list = Arrays.asList(attrArray);
		} else {
			// With no space, the input is either empty, giving an empty list, or a single
			// attribute name, giving a one-element list.
			list = attr.isEmpty() ? Arrays.<String>asList() : Arrays.asList(attr);
		}

		return list;
	}

	/**
	 * Only the name attributes are requested, copied into an exactly sized array.
	 */
	public static String[] getSearchAttribute(LdapConfig config) {
		List<String> attrList = new ArrayList<String>();
		attrList.addAll(getSplitedAttributes(config.getNameAttr()));
		return attrList.toArray(new String[attrList.size()]);
	}

	/**
	 * Matches the escaped number against every tel, mobile and other attribute, OR-ed together;
	 * with tel "telephoneNumber", mobile "mobile", other "" and number "1*2" the result is
	 * "(|(telephoneNumber=1\2a2)(mobile=1\2a2))", and with all three empty it is "(|)".
	 */
	public static String getNumberSearchFilter(LdapConfig config, String number) {
		String telAttr = config.getTelAttr();
		String mobileAttr = config.getMobileAttr();
		String otherAttr = config.getOtherAttr();

		List<String> telAttrList = getSplitedAttributes(telAttr);
		List<String> mobileAttrList = getSplitedAttributes(mobileAttr);
		List<String> otherAttrList = getSplitedAttributes(otherAttr);

		String escapedNumber = escapeFilterValue(number);

		StringBuilder builder = new StringBuilder("(|");

		for (String attr : telAttrList) {
			builder.append("(" + attr + "=" + escapedNumber + ")");
		}
		for (String attr : mobileAttrList) {
			builder.append("(" + attr + "=" + escapedNumber + ")");
		}
		for (String attr : otherAttrList) {
			builder.append("(" + attr + "=" + escapedNumber + ")");
		}

		builder.append(")");

		return builder.toString();
	}

	// Escapes LDAP filter special characters (RFC 4515) in an assertion value
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder();
		// Each special character becomes a backslash plus two hex digits, one character at a time,
		// so "(a)" becomes "\28a\29" and characters already escaped are not seen again.
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append("\\2a");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
				break;
			}
		}
		return escaped.toString();
	}

	/**
	 * Stored value 0 maps to NONE, 1 to SIMPLE and 2 to DIGEST.
	 */
	public static AuthType getAuthType(LdapConfig config) {
		int auth = config.getAuthenticate();
		AuthType type = null;
		switch (auth) {
		case 0:
			type = AuthType.NONE;
			break;
		case 1:
			type = AuthType.SIMPLE;
			break;
		case 2:
			type = AuthType.DIGEST;
			break;

		// Any other stored value falls back to NONE rather than returning null.
		default:
			type = AuthType.NONE;
			break;
		}

		return type;
	}

	public static String getAuthzId(LdapConfig lc) {
		String username = lc.getUsername();

		return username;
	}

	public static String[] getSupportedAthenMechanisms() {
		return new String[] { "DIGEST-MD5" };
	}

	/**
	 * False for a null config or an empty server or base DN; otherwise the config's search-enabled
	 * flag decides.
	 */
	public static boolean verifyLdapConfig(LdapConfig config) {
		boolean verify = false;

		if (config != null && !TextUtils.isEmpty(config.getServer())
				&& !TextUtils.isEmpty(config.getBaseDN())) {
			verify = config.isSearchEnabled();
		}
		return verify;
	}

	public static String getStringLdapConfig(int id, String item) {
		String value = null;

		ConfigManager cm = ConfigManager.getInstance();

		value = cm.getStringConfig("PHONE CONFIG MODULE",
				"LDAP Config", getLdapConfigItem(id, item));

		return value;
	}

	public static int getIntLdapConfig(int id, String item) {
		int value = -1;

		ConfigManager cm = ConfigManager.getInstance();

		value = cm.getIntConfig("PHONE CONFIG MODULE",
								"LDAP Config",
								getLdapConfigItem(id, item));

		return value;
	}

	public static boolean isLdapConfig(String module, String submodule) {
		return "PHONE CONFIG MODULE".equals(module)
				&& "LDAP Config".equals(submodule);
	}

	/**
	 * The id fills the %d, so id 1 with item "Server" gives the key "LDAP1 Server".
	 */
	private static String getLdapConfigItem(int id, String item) {
		return String.format("LDAP%d " + item, id);
	}
}

/*
 * Part of the backend replacement: the user account actions (log-in, passwords).
 */
package com.garrelix.backend;

import static com.garrelix.backend.Backend.row;
import static com.garrelix.backend.Backend.rows;
import static com.garrelix.backend.Backend.update;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class AccountActions {

	/** A user as the app reads one after a log-in, with the counts of his items. */
	static final String USER = "select u.userId, u.email, u.password, u.name, u.phone, u.photo, u.address, u.status,"
			+ " u.languageId, a.accountType, u.accountType as accountTypeId, u.emailVisible, u.skypeId, u.skypeVisible,"
			+ " u.lineId, u.lineVisible, u.emailPaypal, u.verificationCode, u.countryId, u.stateId, u.country, u.state,"
			+ " u.postalcode, u.accountTypeVisible, u.paypalVisible, u.phoneVisible, u.addressVisible, u.itemlimit,"
			+ " (select count(*) from item i where i.userId = u.userId) as itemcount,"
			+ " (select count(*) from item i where i.userId = u.userId and i.statusId = '1') as privateitemcount,"
			+ " (select count(*) from item i where i.userId = u.userId and i.statusId = '2') as publicitemcount,"
			+ " u.userType, u.latitude, u.longitude from user u left join accounttype a on a.accounttypeId = u.accountType ";

	private AccountActions() {
	}

	static void register(Map<String, Backend.Action> actions) {
		actions.put("login", AccountActions::login);
		actions.put("changePass", AccountActions::changePass);
		actions.put("forgotPass", AccountActions::forgotPass);
	}

	/** login&phone=…&password=…: the user, or userId 0 with a message. */
	private static String login(Backend.Call c) throws Exception {
		JSONArray users = rows(USER + "where u.phone = ? and u.password = ?", c.get("phone"), c.get("password"));
		if (users.length() == 0)
			return failure("Invalid phone number or password.");
		if (!users.getJSONObject(0).getString("status").equals("Active"))
			return failure("This account is not verified yet.");
		return users.toString();
	}

	private static String failure(String message) throws Exception {
		return new JSONArray().put(new JSONObject().put("userId", "0").put("message", message)).toString();
	}

	/** changePass&json=[{oldPass, newPass, userId}]: a message when the old password was right. */
	private static String changePass(Backend.Call c) throws Exception {
		JSONObject json = new JSONArray(c.get("json")).getJSONObject(0);
		int changed = update("update user set password = ? where userId = ? and password = ?",
				json.getString("newPass"), json.getString("userId"), json.getString("oldPass"));
		return changed > 0 ? new JSONObject().put("message", "Password changed.").toString()
				: new JSONObject().put("error", "The old password is wrong.").toString();
	}

	/**
	 * forgotPass&where=<type>=<value>&type=email|phone: status true when a user has that e-mail
	 * address (sent quoted) or phone number; the password would go out to it.
	 */
	private static String forgotPass(Backend.Call c) throws Exception {
		String type = c.get("type");
		String where = c.get("where");
		if (!(type.equals("email") || type.equals("phone")) || !where.startsWith(type + "="))
			return new JSONArray().put(new JSONObject().put("status", "false")).toString();
		String value = where.substring(type.length() + 1).replaceAll("^'|'$", "");
		boolean known = row("select userId from user where " + type + " = ?", value) != null;
		return new JSONArray().put(new JSONObject().put("status", String.valueOf(known))).toString();
	}
}

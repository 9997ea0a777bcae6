/*
 * Part of the backend replacement: the user account actions (log-in, sign-up, verification,
 * Facebook log-in and sign-up, photo, passwords).
 */
package com.garrelix.backend;

import static com.garrelix.backend.Backend.row;
import static com.garrelix.backend.Backend.rows;
import static com.garrelix.backend.Backend.update;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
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
		actions.put("insertuser", AccountActions::insertUser);
		actions.put("verifyaccount", AccountActions::verifyAccount);
		actions.put("verificationResend", AccountActions::resendCode);
		actions.put("FBLogin", c -> {
			JSONArray users = rows(USER + "where u.userFacebookId = ? and u.userFacebookId <> ''", c.get("facebookId"));
			return users.length() == 0 ? failure("No user with this Facebook account.") : users.toString();
		});
		actions.put("FBRegistration", AccountActions::fbRegistration);
		actions.put("updateuserphoto", c -> update("update user set photo = ? where userId = ?", c.get("img"),
				c.get("userId")) > 0 ? Backend.TRUE : "\"false\"");
	}

	/** The sign-up form's keys that go into the user table as they are named. */
	private static final String[] SIGN_UP = { "accountType", "accountTypeVisible", "languageId", "skypeId",
			"skypeVisible", "lineId", "lineVisible", "email", "emailVisible", "emailPaypal", "paypalVisible",
			"password", "countryId", "stateId", "postalcode", "address", "addressVisible", "name", "phone",
			"phoneVisible", "photo", "latitude", "longitude", "country" };
	private static final SecureRandom RANDOM = new SecureRandom();

	private static String newCode() {
		return String.valueOf(100000 + RANDOM.nextInt(900000));
	}

	/**
	 * insertuser&table=user&json=[{…}]: a new, unverified user with a new verification code;
	 * userid 0 and the reason when the e-mail address or the phone number is taken.
	 */
	private static String insertUser(Backend.Call c) throws Exception {
		JSONObject json = new JSONArray(c.get("json")).getJSONObject(0);
		JSONObject reply = new JSONObject().put("userid", "0").put("verificationCode", "");
		if (row("select userId from user where email = ?", json.optString("email")) != null)
			return reply.put("message", "Email already exist. Please use another e-mail address.").toString();
		if (row("select userId from user where phone = ?", json.optString("phone")) != null)
			return reply.put("message", "Phone number already registered.").toString();
		String code = newCode();
		long userId = Backend.insertRow("user", "status, verificationCode", json, SIGN_UP, "Inactive", code);
		return reply.put("userid", String.valueOf(userId)).put("verificationCode", code)
				.put("message", "Registered. Please verify your phone number.").toString();
	}

	/** verifyaccount&phone=…&verificationcode=…: message true when the code is the user's. */
	private static String verifyAccount(Backend.Call c) throws Exception {
		int verified = update("update user set status = 'Active' where phone = ? and verificationCode = ?",
				c.get("phone"), c.get("verificationcode"));
		return new JSONObject().put("message", verified > 0 ? "true" : "The verification code is wrong.").toString();
	}

	/**
	 * verificationResend&phone=…: a new code for a user still to verify, answered in the reply's
	 * verificationCode; nothing is sent.
	 */
	private static String resendCode(Backend.Call c) throws Exception {
		String code = newCode();
		int changed = update("update user set verificationCode = ? where phone = ? and status = 'Inactive'", code,
				c.get("phone"));
		return new JSONObject().put("message", changed > 0 ? "true" : "false")
				.put("verificationCode", changed > 0 ? code : "").toString();
	}

	/** FBRegistration&json=[{userFacebookId, userFacebookAccessToken, name, longitude, latitude, email, photo}]. */
	private static String fbRegistration(Backend.Call c) throws Exception {
		JSONObject json = new JSONArray(c.get("json")).getJSONObject(0);
		if (json.optString("userFacebookId").isEmpty()
				|| row("select userId from user where userFacebookId = ?", json.getString("userFacebookId")) != null)
			return "false";
		Backend.insert("insert into user (status, userFacebookId, userFacebookAccessToken, name, longitude, latitude,"
				+ " email, photo) values ('Active', ?, ?, ?, ?, ?, ?, ?)", json.getString("userFacebookId"),
				json.optString("userFacebookAccessToken"), json.optString("name"), json.optString("longitude"),
				json.optString("latitude"), json.optString("email"), json.optString("photo"));
		return "true";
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

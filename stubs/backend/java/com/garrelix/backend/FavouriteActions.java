/*
 * Part of the backend replacement: a user's list of favourite items, the items other users send
 * him (requests that he accepts or rejects), and his contacts.
 */
package com.garrelix.backend;

import static com.garrelix.backend.Backend.TRUE;
import static com.garrelix.backend.Backend.row;
import static com.garrelix.backend.Backend.rows;
import static com.garrelix.backend.Backend.update;
import static com.garrelix.backend.ItemActions.ITEM;
import static com.garrelix.backend.ItemActions.ids;
import static com.garrelix.backend.ItemActions.listOrNoData;
import static com.garrelix.backend.ItemActions.orderBy;
import static com.garrelix.backend.ItemActions.page;

import org.json.JSONObject;

import java.util.Map;

final class FavouriteActions {

	/** How long a sent item stays in the receiver's list, by the period the sender chose. */
	private static final String[] PERIODS = { "7", "30", "91", "365" };

	private static final String CONTACT = "select u.userId, u.name, u.phone, u.phoneVisible, u.email, u.emailVisible,"
			+ " u.skypeId, u.skypeVisible, u.lineId, u.lineVisible, u.emailPaypal, u.paypalVisible, u.photo, u.address,"
			+ " u.addressVisible, u.latitude, u.longitude from contact k join user u on u.userId = k.contactId"
			+ " where k.userId = ? ";

	private FavouriteActions() {
	}

	static void register(Map<String, Backend.Action> actions) {
		actions.put("AddFavouriteItem", FavouriteActions::add);
		actions.put("removeFavouriteItem", c -> update("delete from favourite where userId = ? and itemId = ?",
				c.get("userId"), c.get("itemId")) > 0 ? TRUE : "\"false\"");
		actions.put("favouriteItemList", c -> listOrNoData(rows(ITEM + "join favourite f on f.itemId = i.itemId"
				+ " where f.userId = ? and (f.expires is null or f.expires > current_timestamp)"
				+ orderBy(c.get("sortType"), "dateAdded desc") + page(c.get("page")), c.get("userId").isEmpty() ? "0" : c.get("userId"))));
		actions.put("itemRequestList", c -> listOrNoData(rows(ITEM.replaceFirst("select ", "select r.requestId, ")
				+ "join itemrequest r on r.itemId = i.itemId where r.userId = ? and r.status = 'Pending'"
				+ " order by r.requestId desc", c.get("userId"))));
		actions.put("sendFavouriteItemRequest", FavouriteActions::send);
		actions.put("acceptFavouriteItemRequest", FavouriteActions::answer);
		actions.put("AddToContact", FavouriteActions::addContact);
		actions.put("DeleteFromContact", c -> {
			int deleted = 0;
			for (String id : ids(c.get("contactId")))
				deleted += update("delete from contact where userId = ? and contactId = ?", c.get("userId"), id);
			return deleted > 0 ? TRUE : "\"false\"";
		});
		actions.put("contactListDetail", c -> listOrNoData(rows(CONTACT + "order by u.name", c.get("userId"))));
		actions.put("searchcontactListDetail", c -> listOrNoData(rows(CONTACT + "and lower(u.name) like ? order by u.name",
				c.get("userId"), "%" + c.get("searchtxt").trim().toLowerCase() + "%")));
	}

	/** AddFavouriteItem&userId=…&favitemId=…: refused for the user's own item and for one already in his list. */
	private static String add(Backend.Call c) throws Exception {
		JSONObject item = row("select userId from item where itemId = ?", c.get("favitemId"));
		if (item == null || item.getString("userId").equals(c.get("userId")))
			return "\"own item\"";
		if (row("select favId from favourite where userId = ? and itemId = ? and (expires is null or expires > current_timestamp)",
				c.get("userId"), c.get("favitemId")) != null)
			return "\"already exists\"";
		update("insert into favourite (userId, itemId) values (?, ?)", c.get("userId"), c.get("favitemId"));
		return TRUE;
	}

	/**
	 * sendFavouriteItemRequest&userId=…&itemId=5| 9&contactId=3| 4&period=1..4: a request for each
	 * item and contact; "true" when one is new, "already sent" when all were sent before, "" for none.
	 */
	private static String send(Backend.Call c) throws Exception {
		int sent = 0, before = 0;
		String period = c.get("period").isEmpty() ? "1" : c.get("period");
		for (String contactId : ids(c.get("contactId"))) {
			for (String itemId : ids(c.get("itemId"))) {
				if (row("select requestId from itemrequest where userId = ? and itemId = ? and status = 'Pending'",
						contactId, itemId) != null) {
					before++;
				} else if (row("select itemId from item where itemId = ? and userId = ?", itemId, c.get("userId")) != null
						&& row("select userId from user where userId = ?", contactId) != null) {
					update("insert into itemrequest (userId, fromUserId, itemId, period) values (?, ?, ?, ?)", contactId,
							c.get("userId"), itemId, period);
					sent++;
				}
			}
		}
		return sent > 0 ? TRUE : before > 0 ? "\"already sent\"" : "";
	}

	/** acceptFavouriteItemRequest&itemId=…&userId=…&requestId=…&status=Accept|Reject. */
	private static String answer(Backend.Call c) throws Exception {
		JSONObject request = row("select period from itemrequest where requestId = ? and userId = ? and itemId = ?"
				+ " and status = 'Pending'", c.get("requestId"), c.get("userId"), c.get("itemId"));
		String status = c.get("status");
		if (request == null || !(status.equals("Accept") || status.equals("Reject")))
			return "\"false\"";
		update("update itemrequest set status = ? where requestId = ?", status, c.get("requestId"));
		if (status.equals("Accept")) {
			int index = Math.max(1, Math.min(PERIODS.length, Integer.parseInt(request.getString("period")))) - 1;
			update("delete from favourite where userId = ? and itemId = ?", c.get("userId"), c.get("itemId"));
			update("insert into favourite (userId, itemId, expires) values (?, ?, dateadd(day, ?, current_timestamp))",
					c.get("userId"), c.get("itemId"), Integer.parseInt(PERIODS[index]));
		}
		return TRUE;
	}

	/** AddToContact&userId=…&contactId=…: "true", or why not. */
	private static String addContact(Backend.Call c) throws Exception {
		if (c.get("userId").equals(c.get("contactId")) || row("select userId from user where userId = ?", c.get("contactId")) == null)
			return "\"false\"";
		if (row("select contactId from contact where userId = ? and contactId = ?", c.get("userId"), c.get("contactId")) != null)
			return "\"contact exists\"";
		update("insert into contact (userId, contactId) values (?, ?)", c.get("userId"), c.get("contactId"));
		return TRUE;
	}
}

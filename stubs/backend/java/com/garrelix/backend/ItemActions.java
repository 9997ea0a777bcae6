/*
 * Part of the backend replacement: a user's own items (add, list, move, delete, photos) and an
 * item's details with its owner.
 */
package com.garrelix.backend;

import static com.garrelix.backend.Backend.NO_DATA;
import static com.garrelix.backend.Backend.TRUE;
import static com.garrelix.backend.Backend.rows;
import static com.garrelix.backend.Backend.update;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ItemActions {

	/**
	 * An item as the lists read one, with its owner, the names of its codes and its first photo.
	 * The codes are compared as text, so an item with a code left empty still lists.
	 */
	static final String ITEM = "select i.itemId, i.itemTitle, i.address, i.userId, u.name, u.name as userName, u.phone,"
			+ " u.email, u.skypeId, u.lineId, coalesce((select m.img from itemimage m where m.itemId = i.itemId"
			+ " order by m.imageId limit 1), '') as photo, coalesce(c.txtname, i.country) as countryName, i.countryId,"
			+ " o.txtname as originName, o.txtname as origin, i.originId, i.stateId, coalesce(s.name, i.state) as stateName,"
			+ " i.memo, g.categoryName, i.categoryId, i.pricerangeId, p.priceRange, i.postalcode,"
			+ " formatdatetime(i.dateAdded, 'yyyy-MM-dd HH:mm:ss') as dateAdded,"
			+ " case when i.statusId = '2' then 'Public' else 'Private' end as listItem, i.latitude, i.longitude"
			+ " from item i join user u on u.userId = i.userId left join country c on cast(c.intcountryid as varchar) = i.countryId"
			+ " left join origin o on cast(o.intcountryid as varchar) = i.originId left join state s on cast(s.stateId as varchar) = i.stateId"
			+ " left join category g on cast(g.categoryId as varchar) = i.categoryId left join pricerange p on cast(p.pricerangeId as varchar) = i.pricerangeId ";

	static final int PAGE_SIZE = 10;
	private static final Pattern SORT = Pattern.compile("(?i)(dateAdded|pricerangeId) (asc|desc)");

	/** The item columns that itemInsert takes as they are named; listItem goes to statusId. */
	private static final String[] INSERT = { "userId", "itemTitle", "languageId", "pricerangeId", "originId",
			"categoryId", "memo", "countryId", "stateId", "postalcode", "address", "dateAdded", "latitude",
			"longitude", "country", "state" };

	private ItemActions() {
	}

	static void register(Map<String, Backend.Action> actions) {
		actions.put("itemInsert", ItemActions::insert);
		actions.put("prItemListbyUser", ItemActions::ownList);
		actions.put("pubItemListbyUser", ItemActions::ownList);
		actions.put("deleteitemphoto", c -> update("delete from itemimage where itemId = ? and img = ?", c.get("itemId"),
				c.get("img")) > 0 ? TRUE : "\"false\"");
		actions.put("deleteItem", ItemActions::delete);
		actions.put("privateToPublic", c -> move(c, "2"));
		actions.put("publicToPrivate", c -> move(c, "1"));
		actions.put("ownerDetailOfItem", ItemActions::ownerDetail);
	}

	/** "order by" for a sortType the app sends (dateAdded or pricerangeId, asc or desc). */
	static String orderBy(String sortType, String otherwise) {
		Matcher m = SORT.matcher(sortType.trim());
		String sort = m.matches() ? m.group(1) + " " + m.group(2) : otherwise;
		String direction = sort.substring(sort.indexOf(' ') + 1);
		String column = sort.startsWith("pricerangeId") ? "cast(nullif(i.pricerangeId, '') as int)" : "i.dateAdded";
		return " order by " + column + " " + direction + ", i.itemId " + direction;
	}

	/** "limit … offset …" for a page number, counted from 1; no limit without a page. */
	static String page(String page) {
		if (page.isEmpty())
			return "";
		int number = Math.max(1, Integer.parseInt(page.trim()));
		return " limit " + PAGE_SIZE + " offset " + (number - 1) * PAGE_SIZE;
	}

	static String listOrNoData(JSONArray rows) {
		return rows.length() == 0 ? NO_DATA : rows.toString();
	}

	/** The ids of a list the app sends as "5| 9". */
	static List<String> ids(String list) {
		List<String> ids = new ArrayList<String>();
		for (String id : list.split("\\|"))
			if (!id.trim().isEmpty())
				ids.add(id.trim());
		return ids;
	}

	/** itemInsert&table=item&json=[{…}]: the new item's itemId. */
	private static String insert(Backend.Call c) throws Exception {
		JSONObject json = new JSONArray(c.get("json")).getJSONObject(0);
		long itemId = Backend.insertRow("item", "statusId", json, INSERT, json.optString("listItem", "1"));
		return new JSONArray().put(new JSONObject().put("itemId", String.valueOf(itemId))).toString();
	}

	/** prItemListbyUser / pubItemListbyUser&userId=…&type=1|2&sortType=…&page=…: the user's private or public items. */
	private static String ownList(Backend.Call c) throws Exception {
		return listOrNoData(rows(ITEM + "where i.userId = ? and i.statusId = ?" + orderBy(c.get("sortType"), "dateAdded desc")
				+ page(c.get("page")), c.get("userId"), c.get("type")));
	}

	/** deleteItem&userId=…&itemId=5| 9: deletes those of the user's items, with their photos. */
	private static String delete(Backend.Call c) throws Exception {
		int deleted = 0;
		for (String id : ids(c.get("itemId"))) {
			if (update("delete from item where itemId = ? and userId = ?", id, c.get("userId")) > 0) {
				deleted++;
				update("delete from itemimage where itemId = ?", id);
				update("delete from favourite where itemId = ?", id);
				update("delete from itemrequest where itemId = ?", id);
			}
		}
		return deleted > 0 ? TRUE : "\"false\"";
	}

	private static String move(Backend.Call c, String statusId) throws Exception {
		int moved = 0;
		for (String id : ids(c.get("itemId")))
			moved += update("update item set statusId = ? where itemId = ?", statusId, id);
		return moved > 0 ? TRUE : "\"false\"";
	}

	/** ownerDetailOfItem&itemId=…: the item with its owner (the owner's photo, address and what he shows). */
	private static String ownerDetail(Backend.Call c) throws Exception {
		return listOrNoData(rows("select u.userId, u.name as uname, u.name, u.photo, u.phone, u.phoneVisible, u.email,"
				+ " u.emailVisible, u.address, u.addressVisible, i.itemId, i.itemTitle, i.memo as itemMemo,"
				+ " g.categoryName as itemcategoryName, o.txtname as itemoriginName, p.priceRange as itempriceRange,"
				+ " coalesce(c.txtname, i.country) as itemcountryName, i.latitude, i.longitude"
				+ " from item i join user u on u.userId = i.userId left join country c on cast(c.intcountryid as varchar) = i.countryId"
				+ " left join origin o on cast(o.intcountryid as varchar) = i.originId left join category g on cast(g.categoryId as varchar) = i.categoryId"
				+ " left join pricerange p on cast(p.pricerangeId as varchar) = i.pricerangeId where i.itemId = ?", c.get("itemId")));
	}
}

/*
 * Part of the backend replacement: searching the public items of all users.
 */
package com.garrelix.backend;

import static com.garrelix.backend.Backend.rows;
import static com.garrelix.backend.ItemActions.ITEM;
import static com.garrelix.backend.ItemActions.listOrNoData;
import static com.garrelix.backend.ItemActions.orderBy;
import static com.garrelix.backend.ItemActions.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SearchActions {

	/**
	 * The group items key (also the type's name) and group title key of searchItemByType, and the
	 * item key it groups by, per type.
	 */
	private static final String[][] GROUPS = { { "Origin", "originName", "originName" },
			{ "Location", "locationName", "countryName" }, { "Category", "categoryName", "categoryName" },
			{ "PriseRange", "priseRange", "priceRange" } };

	private SearchActions() {
	}

	static void register(Map<String, Backend.Action> actions) {
		actions.put("searchItemByType", SearchActions::byType);
		actions.put("advanceSearch", SearchActions::advanced);
		actions.put("ownerotheritems", c -> listOrNoData(rows(ITEM + "where i.userId = ? and i.statusId = '2' and i.itemId <> ?"
				+ orderBy(c.get("sortType"), "dateAdded desc") + page(c.get("page")), c.get("ownerId"),
				c.get("itemId").isEmpty() ? "0" : c.get("itemId"))));
	}

	/** Public items whose title or memo holds the keyword (all without one). */
	private static JSONArray search(String keyword, String where, String sortType, String page, List<Object> params)
			throws Exception {
		params.add(0, "%" + keyword.trim().toLowerCase() + "%");
		params.add(1, "%" + keyword.trim().toLowerCase() + "%");
		return rows(ITEM + "where i.statusId = '2' and (lower(i.itemTitle) like ? or lower(i.memo) like ?)" + where
				+ orderBy(sortType, "dateAdded desc") + page(page), params.toArray());
	}

	/**
	 * searchItemByType&searchcond=…&type=Origin|Location|Category|Prise&sortType=…&page=…: one page of
	 * the matching items, in groups with a title each.
	 */
	private static String byType(Backend.Call c) throws Exception {
		String[] group = GROUPS[3];
		for (String[] g : GROUPS)
			if (g[0].equalsIgnoreCase(c.get("type")))
				group = g;
		JSONArray items = search(c.get("searchcond"), "", c.get("sortType"), c.get("page").isEmpty() ? "1" : c.get("page"),
				new ArrayList<Object>());
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String title = item.optString(group[2]);
			if (!groups.containsKey(title))
				groups.put(title, new JSONArray());
			groups.get(title).put(item);
		}
		JSONArray result = new JSONArray();
		for (Map.Entry<String, JSONArray> g : groups.entrySet())
			result.put(new JSONObject().put(group[1], g.getKey()).put(group[0], g.getValue()));
		return listOrNoData(result);
	}

	/**
	 * advanceSearch&searchtxt=…&originId=…&countryId=…&categoryId=…&pricerangeId=…: the items matching the chosen
	 * filters; a filter left at "0" (the pickers' "Select …" entry) or empty matches all.
	 */
	private static String advanced(Backend.Call c) throws Exception {
		StringBuilder where = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (String filter : new String[] { "originId", "countryId", "categoryId", "pricerangeId" }) {
			if (!c.get(filter).trim().isEmpty() && !c.get(filter).trim().equals("0")) {
				where.append(" and i.").append(filter).append(" = ?");
				params.add(c.get(filter).trim());
			}
		}
		return listOrNoData(search(c.get("searchtxt"), where.toString(), c.get("sortType"), c.get("page"), params));
	}
}

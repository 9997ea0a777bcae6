/*
 * Part of the backend replacement: the generic select and update, the pick lists, settings,
 * item photos, uploads, image serving and the CMS pages.
 */
package com.garrelix.backend;

import static com.garrelix.backend.Backend.NO_DATA;
import static com.garrelix.backend.Backend.row;
import static com.garrelix.backend.Backend.rows;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

final class CommonActions {

	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	private static final AtomicLong UPLOADS = new AtomicLong();

	private CommonActions() {
	}

	static void register(Map<String, Backend.Action> actions) {
		actions.put("select", CommonActions::select);
		actions.put("update", CommonActions::updateRows);
		actions.put("countryList", c -> rows("select intcountryid, txtname from country order by txtname").toString());
		actions.put("stateList", c -> rows("select stateId, name from state where countryId = ? order by name",
				c.get("countryId")).toString());
		actions.put("originList", c -> rows("select intcountryid, txtname from origin order by intcountryid").toString());
		actions.put("categoryList", c -> rows("select categoryId, categoryName from category order by categoryName").toString());
		actions.put("pricerangeList", c -> rows("select pricerangeId, priceRange from pricerange order by pricerangeId").toString());
		actions.put("acctypeList", c -> rows("select accounttypeId, accountType from accounttype order by accounttypeId").toString());
		actions.put("getSettings", c -> rows("select fieldname, value from settings order by id").toString());
		actions.put("itemimage", CommonActions::itemImages);
		actions.put("image", CommonActions::upload);
	}

	/** select&table=…&where=…&vars=…: the app's where fragment runs as sent, after "where 1=1". */
	private static String select(Backend.Call c) throws Exception {
		String table = name(c.get("table"));
		String vars = "*";
		if (!c.get("vars").isEmpty()) {
			List<String> columns = new ArrayList<String>();
			for (String column : c.get("vars").split(","))
				columns.add("\"" + name(column.trim()) + "\"");
			vars = String.join(", ", columns);
		}
		try (Statement st = Backend.statement();
				ResultSet rs = st.executeQuery("select " + vars + " from \"" + table + "\" where 1=1 " + c.get("where"))) {
			JSONArray result = rows(rs);
			return result.length() == 0 ? NO_DATA : result.toString();
		}
	}

	/** update&table=…&json=[{column: value, …}]&where=…: the values go in as parameters, the where as sent. */
	private static String updateRows(Backend.Call c) throws Exception {
		String table = name(c.get("table"));
		JSONObject values = new JSONArray(c.get("json")).getJSONObject(0);
		List<String> sets = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>();
		for (java.util.Iterator<String> keys = values.keys(); keys.hasNext();) {
			String key = keys.next();
			sets.add("\"" + name(key) + "\" = ?");
			params.add(values.getString(key));
		}
		int count = Backend.update("update \"" + table + "\" set " + String.join(", ", sets) + " where " + c.get("where"),
				params.toArray());
		return new JSONObject().put("message", count > 0 ? "true" : "false").put("rows", String.valueOf(count)).toString();
	}

	private static String name(String name) {
		if (!NAME.matcher(name).matches())
			throw new IllegalArgumentException("not a name: " + name);
		return name;
	}

	private static String itemImages(Backend.Call c) throws Exception {
		JSONArray names = new JSONArray();
		JSONArray images = rows("select img from itemimage where itemId = ? order by imageId", c.get("itemId"));
		for (int i = 0; i < images.length(); i++)
			names.put(images.getJSONObject(i).getString("img"));
		return names.length() == 0 ? NO_DATA : names.toString();
	}

	/** The multipart action=image: stores imageField under images/<imagePath>/ and answers its new name. */
	private static String upload(Backend.Call c) throws Exception {
		byte[] data = c.files.get("imageField");
		String folder = c.get("imagePath");
		if (data == null || data.length == 0 || !(folder.equals("item") || folder.equals("user") || folder.equals("banner")))
			return new JSONObject().put("fileName", "").toString();
		String given = c.fileNames.get("imageField");
		String extension = given != null && given.contains(".") ? given.substring(given.lastIndexOf('.') + 1) : "jpeg";
		String fileName = System.currentTimeMillis() + "_" + UPLOADS.incrementAndGet() + "." + extension;
		Backend.update("insert into upload (folder, fileName, data) values (?, ?, ?)", folder, fileName, data);
		if (folder.equals("item") && row("select itemId from item where itemId = ?", c.get("itemId")) != null)
			Backend.update("insert into itemimage (itemId, img) values (?, ?)", c.get("itemId"), fileName);
		return new JSONObject().put("fileName", fileName).toString();
	}

	/** An image under images/: an upload, else one of the sample images of the data folder. */
	static byte[] image(String path) throws Exception {
		int slash = path.indexOf('/');
		if (slash < 0)
			return null;
		String folder = path.substring(0, slash);
		String fileName = path.substring(slash + 1);
		synchronized (Backend.class) {
			byte[] upload = Backend.blob("select data from upload where folder = ? and fileName = ?", folder, fileName);
			if (upload != null)
				return upload;
		}
		if (!NAME.matcher(folder).matches() || fileName.isEmpty() || fileName.contains("/") || fileName.contains(".."))
			return null;
		try (InputStream in = Backend.class.getResourceAsStream("/images/" + folder + "/" + fileName)) {
			return in == null ? null : Backend.readAll(in);
		}
	}

	/** cmsdetail.php?pageName=…&languageId=…: the page's HTML, in English where the language has none. */
	static String cms(Backend.Call c) throws Exception {
		synchronized (Backend.class) {
			JSONObject page = row("select content from cms where pageName = ? order by case when languageId = ? then 0 else 1 end, languageId",
					c.get("pageName"), c.get("languageId"));
			return page == null ? "" : page.getString("content");
		}
	}
}

/*
 * Carries one list row as text fields plus a check-box flag, and is Serializable so a whole row
 * can be put in an intent. Two constructors fill two different subsets of the same fields, so what
 * the getters return depends on how the row was built. An item row has no visibility flags or
 * PayPal e-mail. A contact row has no title, category, country, origin, state, price, memo, postal
 * code, date or listItem. Apart from selected, nothing changes after construction, and there are
 * no setters for the text fields.
 */
package com.garrelix.util;

import java.io.Serializable;

/**
 * A row of My items (an item with its owner) or of the contact list (a contact), handed between
 * screens in intents. selected is the state of the row's check box.
 */
public class Model implements Serializable {

	/**
	 * Kept fixed so that a row serialized into an intent can still be read back after fields are
	 * added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All values are kept as the text the server sent; coordinates and ids are parsed by whoever
	 * reads them.
	 */
	private String itemid, itemTitle, address, userid, name, phone, email, skypeid, lineid, photo,
			countryName, countryId, originName, originId, stateId, stateName, memo, categoryName,
			categoryId, pricerangeId, priceRange, postalcode, dateAdded, listItem, latitude,
			longitude, phoneVisible, emailVisible, lineVisible, skypeVisible, addressVisible,
			paypalVisible, emailPaypal;
	/**
	 * Neither constructor sets this, so every row starts unchecked until setSelected is called.
	 */
	private boolean selected;

	/** An item of My items, with its owner's details. */
	public Model(String itemid, String itemTitle, String address, String userid, String name,
			String phone, String email, String skypeid, String lineid, String photo,
			String countryName, String countryId, String originName, String originId,
			String stateId, String stateName, String memo, String categoryName,
			String categoryId, String pricerangeId, String priceRange, String postalcode,
			String dateAdded, String listItem, String latitude, String longitude) {
		// The constructors differ in count (26 against 18 Strings) and in order, and every
		// parameter is a String, so a swapped argument compiles and ends up silently in the wrong
		// field.
		this.itemid = itemid;
		this.itemTitle = itemTitle;
		this.address = address;
		this.userid = userid;
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.skypeid = skypeid;
		this.lineid = lineid;
		this.photo = photo;
		this.countryName = countryName;
		this.countryId = countryId;
		this.originName = originName;
		this.originId = originId;
		this.stateId = stateId;
		this.stateName = stateName;
		this.memo = memo;
		this.categoryName = categoryName;
		this.categoryId = categoryId;
		this.pricerangeId = pricerangeId;
		this.priceRange = priceRange;
		this.postalcode = postalcode;
		this.dateAdded = dateAdded;
		this.listItem = listItem;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** A contact, with the id of one of its items and its visibility flags ("1" hides). */
	public Model(String name, String phone, String email, String skypeid, String lineid,
			String photo, String userid, String itemid, String phoneVisible,
			String emailVisible, String lineVisible, String skypeVisible, String latitude,
			String longitude, String address, String addressVisible, String paypalVisible,
			String emailPaypal) {
		// In this order name comes first and userid and itemid follow photo, unlike in the item
		// constructor.
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.skypeid = skypeid;
		this.lineid = lineid;
		this.photo = photo;
		this.userid = userid;
		this.itemid = itemid;
		this.phoneVisible = phoneVisible;
		this.emailVisible = emailVisible;
		this.lineVisible = lineVisible;
		this.skypeVisible = skypeVisible;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.addressVisible = addressVisible;
		this.paypalVisible = paypalVisible;
		this.emailPaypal = emailPaypal;
	}

	public String getItemid() {
		return itemid;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public String getAddress() {
		return address;
	}

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getSkypeid() {
		return skypeid;
	}

	public String getLineid() {
		return lineid;
	}

	public String getPhoto() {
		return photo;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getCountryId() {
		return countryId;
	}

	public String getOriginName() {
		return originName;
	}

	public String getOriginId() {
		return originId;
	}

	public String getStateId() {
		return stateId;
	}

	public String getMemo() {
		return memo;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getPricerangeId() {
		return pricerangeId;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public String getListItem() {
		return listItem;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getPhoneVisible() {
		return phoneVisible;
	}

	public String getEmailVisible() {
		return emailVisible;
	}

	public String getLineVisible() {
		return lineVisible;
	}

	public String getSkypeVisible() {
		return skypeVisible;
	}

	public String getAddressVisible() {
		return addressVisible;
	}

	public String getPaypalVisible() {
		return paypalVisible;
	}

	public String getEmailPaypal() {
		return emailPaypal;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

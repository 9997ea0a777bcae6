/*
 * Holds one record of a server reply as text properties, each with a getter and a setter.
 * JSONHandler.parse builds an instance through the implicit no-argument constructor. It then
 * calls, for each key of the JSON object, the matching setter that takes one String, so the
 * setters present here decide which keys are kept; any other key is dropped. Nothing is checked or
 * converted: numbers and coordinates arrive as the text of the JSON value, a JSON null arrives as
 * "null", and readers parse the text themselves.
 */
package com.garrelix.mappinparty.parser;

import java.io.Serializable;

/**
 * One record of a server reply, filled by JSONHandler: each property is named like its JSON key
 * (getItemId reads "itemId", getUname reads "uname"). A key the reply lacks stays null.
 */
public class DataParserNew implements Serializable {

	/**
	 * Kept fixed so that serialized records stay readable after fields are added; a different
	 * value would make older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every property is a String because JSONHandler looks up setters with a String parameter. The
	 * lookup is case-sensitive after the first letter: the key "itemcategoryName" reaches
	 * setItemcategoryName, but a key "itemCategoryName" would look for setItemCategoryName, find
	 * nothing and be skipped.
	 */
	private String address, addressVisible, categoryId, categoryName, countryId, countryName, dateAdded,
			email, emailPaypal, emailVisible, itemId, itemMemo, itemTitle, itemcategoryName,
			itemcountryName, itemoriginName, itempriceRange, latitude, lineId, lineVisible,
			listItem, longitude, memo, name, origin, originId, originName, paypalVisible, phone,
			phoneVisible, photo, postalcode, priceRange, pricerangeId, requestId, skypeId,
			skypeVisible, stateId, stateName, uname, userId, userName;

	public String getAddress() {
		return address;
	}

	/**
	 * Like every setter here, this is public and takes one String, because JSONHandler finds it by
	 * reflection. Renaming it or changing the parameter type makes the "address" key vanish
	 * silently, with no error.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressVisible() {
		return addressVisible;
	}

	public void setAddressVisible(String addressVisible) {
		this.addressVisible = addressVisible;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailPaypal() {
		return emailPaypal;
	}

	public void setEmailPaypal(String emailPaypal) {
		this.emailPaypal = emailPaypal;
	}

	public String getEmailVisible() {
		return emailVisible;
	}

	public void setEmailVisible(String emailVisible) {
		this.emailVisible = emailVisible;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemMemo() {
		return itemMemo;
	}

	public void setItemMemo(String itemMemo) {
		this.itemMemo = itemMemo;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getItemcategoryName() {
		return itemcategoryName;
	}

	public void setItemcategoryName(String itemcategoryName) {
		this.itemcategoryName = itemcategoryName;
	}

	public String getItemcountryName() {
		return itemcountryName;
	}

	public void setItemcountryName(String itemcountryName) {
		this.itemcountryName = itemcountryName;
	}

	public String getItemoriginName() {
		return itemoriginName;
	}

	public void setItemoriginName(String itemoriginName) {
		this.itemoriginName = itemoriginName;
	}

	public String getItempriceRange() {
		return itempriceRange;
	}

	public void setItempriceRange(String itempriceRange) {
		this.itempriceRange = itempriceRange;
	}

	public String getLatitude() {
		return latitude;
	}

	/**
	 * Gets the coordinate as text: a JSON number 35.658 arrives as "35.658" through
	 * String.valueOf, so callers parse it before use.
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getLineVisible() {
		return lineVisible;
	}

	public void setLineVisible(String lineVisible) {
		this.lineVisible = lineVisible;
	}

	public String getListItem() {
		return listItem;
	}

	public void setListItem(String listItem) {
		this.listItem = listItem;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getOriginId() {
		return originId;
	}

	public void setOriginId(String originId) {
		this.originId = originId;
	}

	public String getOriginName() {
		return originName;
	}

	public void setOriginName(String originName) {
		this.originName = originName;
	}

	public String getPaypalVisible() {
		return paypalVisible;
	}

	public void setPaypalVisible(String paypalVisible) {
		this.paypalVisible = paypalVisible;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoneVisible() {
		return phoneVisible;
	}

	public void setPhoneVisible(String phoneVisible) {
		this.phoneVisible = phoneVisible;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}

	public String getPricerangeId() {
		return pricerangeId;
	}

	public void setPricerangeId(String pricerangeId) {
		this.pricerangeId = pricerangeId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getSkypeId() {
		return skypeId;
	}

	public void setSkypeId(String skypeId) {
		this.skypeId = skypeId;
	}

	public String getSkypeVisible() {
		return skypeVisible;
	}

	public void setSkypeVisible(String skypeVisible) {
		this.skypeVisible = skypeVisible;
	}

	public String getStateId() {
		return stateId;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getUname() {
		return uname;
	}

	/**
	 * Filled from the key "uname": its capitalised first letter gives setUname. It is a separate
	 * property from userName, which is filled from "userName".
	 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

/*
 * Process-wide Application object that holds lookup lists shared across activities and configures
 * the ImageLoader singleton once at startup. Each list has a getter that returns the live instance
 * and a setter that swaps the reference, so any screen can fill or replace a list and later
 * screens see the change for the life of the process. onCreate runs before any activity, which
 * lets DetailActivity call ImageLoader.getInstance() and display images without initialising it
 * itself.
 */
package com.garrelix.mappinparty;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class GlobalClass extends Application {
	/**
	 * Every list starts empty rather than null, so getters can be iterated before anything is
	 * stored.
	 */
	private ArrayList<String> itemID = new ArrayList<String>();
	private ArrayList<String> countryArrayList = new ArrayList<String>();
	private ArrayList<String> countryCodeArrayList = new ArrayList<String>();
	private ArrayList<String> stateArrayList = new ArrayList<String>();
	private ArrayList<String> stateCodeArrayList = new ArrayList<String>();
	private ArrayList<String> priceArrayList = new ArrayList<String>();
	private ArrayList<String> priceCodeArrayList = new ArrayList<String>();
	private ArrayList<String> catArrayList = new ArrayList<String>();
	private ArrayList<String> catCodeArrayList = new ArrayList<String>();
	private ArrayList<String> originArrayList = new ArrayList<String>();
	private ArrayList<String> originCodeArrayList = new ArrayList<String>();
	private ArrayList<String> accTypeArrayList = new ArrayList<String>();
	private ArrayList<String> accTypeCodeArrayList = new ArrayList<String>();

	/**
	 * Returns the stored list itself, so callers that add or clear entries change the shared copy.
	 */
	public ArrayList<String> getItemID() {
		return itemID;
	}

	/**
	 * Stores the reference as given, so a caller that keeps the list it passed in shares it with
	 * this object.
	 */
	public void setItemID(ArrayList<String> itemID) {
		this.itemID = itemID;
	}

	public ArrayList<String> getCountryArrayList() {
		return countryArrayList;
	}

	public void setCountryArrayList(ArrayList<String> countryArrayList) {
		this.countryArrayList = countryArrayList;
	}

	/**
	 * No code here keeps this list aligned with getCountryArrayList; any index match between the
	 * two depends on callers setting both together.
	 */
	public ArrayList<String> getCountryCodeArrayList() {
		return countryCodeArrayList;
	}

	public void setCountryCodeArrayList(ArrayList<String> countryCodeArrayList) {
		this.countryCodeArrayList = countryCodeArrayList;
	}

	public ArrayList<String> getStateArrayList() {
		return stateArrayList;
	}

	public void setStateArrayList(ArrayList<String> stateArrayList) {
		this.stateArrayList = stateArrayList;
	}

	public ArrayList<String> getStateCodeArrayList() {
		return stateCodeArrayList;
	}

	public void setStateCodeArrayList(ArrayList<String> stateCodeArrayList) {
		this.stateCodeArrayList = stateCodeArrayList;
	}

	public ArrayList<String> getPriceArrayList() {
		return priceArrayList;
	}

	public void setPriceArrayList(ArrayList<String> priceArrayList) {
		this.priceArrayList = priceArrayList;
	}

	public ArrayList<String> getPriceCodeArrayList() {
		return priceCodeArrayList;
	}

	public void setPriceCodeArrayList(ArrayList<String> priceCodeArrayList) {
		this.priceCodeArrayList = priceCodeArrayList;
	}

	public ArrayList<String> getCatArrayList() {
		return catArrayList;
	}

	public void setCatArrayList(ArrayList<String> catArrayList) {
		this.catArrayList = catArrayList;
	}

	public ArrayList<String> getCatCodeArrayList() {
		return catCodeArrayList;
	}

	public void setCatCodeArrayList(ArrayList<String> catCodeArrayList) {
		this.catCodeArrayList = catCodeArrayList;
	}

	public ArrayList<String> getOriginArrayList() {
		return originArrayList;
	}

	public void setOriginArrayList(ArrayList<String> originArrayList) {
		this.originArrayList = originArrayList;
	}

	public ArrayList<String> getOriginCodeArrayList() {
		return originCodeArrayList;
	}

	public void setOriginCodeArrayList(ArrayList<String> originCodeArrayList) {
		this.originCodeArrayList = originCodeArrayList;
	}

	public ArrayList<String> getAccTypeArrayList() {
		return accTypeArrayList;
	}

	public void setAccTypeArrayList(ArrayList<String> accTypeArrayList) {
		this.accTypeArrayList = accTypeArrayList;
	}

	public ArrayList<String> getAccTypeCodeArrayList() {
		return accTypeCodeArrayList;
	}

	public void setAccTypeCodeArrayList(ArrayList<String> accTypeCodeArrayList) {
		this.accTypeCodeArrayList = accTypeCodeArrayList;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
	}

	/**
	 * Static, so it can be run with any Context. ImageLoader needs this init before any
	 * displayImage call.
	 */
	public static void initImageLoader(Context context) {
		// Loader threads run at NORM_PRIORITY - 2, which is 3, below normal threads. Memory-cached
		// bitmaps are decoded to at most 480 by 800, and disc copies are re-encoded as JPEG at
		// quality 75 within the same bound. Only one decoded size per URI stays in memory, and
		// disc files are named by an MD5 hash of the URI, so any URL maps to a valid filename.
		// LIFO loads the newest request first, so a photo just shown is not queued behind older
		// ones.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		// Initialises the process-wide singleton that DetailActivity's imageLoaderGal field refers
		// to.
		ImageLoader.getInstance().init(config);
	}
}

/*
 * Opens the photo viewer with an item's itemimage reply and pages through its two photos. The test
 * checks the "n of m" counter, the arrows' visibility at the last photo and the refusal to go past
 * it.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

	@Test
	public void pagesThroughTheItemsPhotos() {
		// What the list screens send and hand on: itemimage of sample item 1 (two photos).
		String reply = Ui.server("action=itemimage&itemId=1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		intent.putExtra("image_response", reply);
		intent.putExtra("image_title", "Brass ship lantern");
		DetailActivity viewer = Ui.start(DetailActivity.class, intent);
		final TextView head = (TextView) viewer.findViewById(R.id.headTextView);
		// The counter is filled only after the reply is parsed, so the test waits for it.
		Ui.await(() -> "1 of 2".equals(head.getText().toString()));

		Ui.click(viewer, R.id.nextArrowView);
		assertEquals("2 of 2", head.getText().toString());
		// On the last photo the next arrow is hidden and the previous arrow shows.
		assertEquals(View.GONE, viewer.findViewById(R.id.nextArrowView).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.prevArrowView).getVisibility());

		// A click on the hidden arrow still reaches it. It shows nonextimg and leaves the index at
		// the last photo.
		Ui.click(viewer, R.id.nextArrowView);
		assertEquals(viewer.getString(R.string.nonextimg), Ui.toast());
		assertEquals("2 of 2", head.getText().toString());
	}
}

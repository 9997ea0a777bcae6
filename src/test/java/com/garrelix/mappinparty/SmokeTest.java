package com.garrelix.mappinparty;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void app() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalClass);
    assertEquals("Map Pin Party", RuntimeEnvironment.getApplication().getString(R.string.app_name));
  }
}

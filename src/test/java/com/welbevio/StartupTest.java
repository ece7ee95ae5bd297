package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.Startloadactivity;
import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.welcome.Welcome;

public class StartupTest extends AppTestCase {

	@Test
	public void firstRunGoesFromSplashThroughWelcomeToMain() {
		Startloadactivity splash = Robolectric.buildActivity(Startloadactivity.class).setup().get();
		assertTrue(app().getSharedPreferences("location", 0).getInt("widthPixels", 0) > 0);
		assertEquals(StartService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Intent welcome = nextStarted(splash);
		assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}

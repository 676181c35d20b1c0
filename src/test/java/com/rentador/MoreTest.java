package com.rentador;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Test
	public void aboutShowsTheAboutText() {
		AboutOursActivity activity = Robolectric.buildActivity(AboutOursActivity.class).setup().get();
		assertTrue(((TextView) activity.findViewById(R.id.text)).getText().toString().contains("小查兵是一款"));
	}
}

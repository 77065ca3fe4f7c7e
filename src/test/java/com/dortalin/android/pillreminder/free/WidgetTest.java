/*
 * Checks what WidgetProvider draws into a home-screen widget and where its tap leads. A custom
 * AppWidgetManager shadow delivers provider-wide updates to the widgets made in the test. An empty
 * database shows the empty label. Two reminders a minute apart and one appointment must make a
 * second widget show the sooner dose, count the other and count the appointment. The default time
 * zone is shifted so that adding a minute or two cannot cross midnight, and @After restores it.
 */
package com.dortalin.android.pillreminder.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.dortalin.android.pillreminder.free.db.Appointments;
import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.Prescription;
import com.dortalin.android.pillreminder.free.db.PrescriptionReminder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget: today's next dose, the count of the others and of appointments, and its tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest {

	/** Robolectric's widget host lacks the update by provider that WidgetProvider uses: it goes to every widget of it. */
	@Implements(AppWidgetManager.class)
	public static class Host extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Sends the views to every widget id the shadow holds for this provider, through the
			// id-array overload.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test object is built, before any test shifts the zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private long add(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		return ContentUris.parseId(app.getContentResolver().insert(uri, values));
	}

	@Test
	public void showsTodaysNextDoseTheOthersAndOpensMain() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int empty = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		assertEquals(View.VISIBLE, widgets.getViewFor(empty).findViewById(R.id.tv_empty).getVisibility());

		// The clock cannot be moved for java.util.Calendar, so the zone is: local time becomes about noon.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 - System.currentTimeMillis() / 3600000 % 24) * 3600000, "noon"));
		DateSerializer now = new DateSerializer();
		// The later reminder is inserted first, so the widget must choose by time, not by
		// insertion order.
		long later = now.getSerializedDate() + 2 * 60000, sooner = now.getSerializedDate() + 60000;
		for (long at : new long[] { later, sooner }) {
			long p = add(Prescription.CONTENT_URI, Prescription.PRESCRIPTION_NAME, at == sooner ? "Sooner" : "Later",
					Prescription.PATIENT_ID, 1, Prescription.END_DATE, at + 86400000L);
			add(PrescriptionReminder.CONTENT_URI, PrescriptionReminder.PRESCRIPTION_ID, p, PrescriptionReminder.NEXT_REMINDER, at);
		}
		add(Appointments.CONTENT_URI, Appointments.TITLE, "Dentist", Appointments.REMINDER, later);

		// Created after the rows, so its first update sees both doses and the appointment.
		View widget = widgets.getViewFor(widgets.createWidget(WidgetProvider.class, R.layout.widget));
		DateSerializer first = new DateSerializer(sooner);
		assertEquals(Preferences.getFormattedTime(app, first.getHours(), first.getMinutes()), text(widget, R.id.time));
		assertEquals("Sooner", text(widget, R.id.prescription));
		assertEquals("1 more medicine today", text(widget, R.id.patient));
		// The appointment count keeps its leading space.
		assertEquals(" 1 Appointment", text(widget, R.id.appointment));
		assertEquals(View.GONE, widget.findViewById(R.id.tv_empty).getVisibility());

		widget.performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetActivity.class.getName(), tap.getComponent().getClassName());
		// WidgetActivity only forwards: building it must start Main.
		WidgetActivity trampoline = Robolectric.buildActivity(WidgetActivity.class, tap).setup().get();
		assertEquals(Main.class.getName(), shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}
}

package com.velvolix.wangzuwang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.cylenor.local.LocationStandIn;
import com.cylenor.suystore.CityActivity;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The city screen, opened from the home screen's city title: it shows where the phone is. */
@Config(shadows = CityTest.PhoneGeocoder.class)
public class CityTest extends JobTest {

    /** The phone's geocoder (Robolectric's answers no place): names the city around 26.07 N, 119.30 E. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address place = new Address(Locale.CHINA);
            place.setLocality(Math.abs(latitude - 26.07) < 0.5 && Math.abs(longitude - 119.30) < 0.5 ? "福州市" : null);
            return List.of(place);
        }
    }

    @Test
    public void theHomeTitleOpensTheCityScreenWhichShowsTheCityThePhoneIsIn() {
        Activity city = tapAndOpen(startWithoutLogin(), R.id.txt_showcity);
        assertEquals(CityActivity.class, city.getClass());
        TextView here = city.findViewById(R.id.local_city);
        assertEquals("定位中...", here.getText().toString());
        assertEquals(View.VISIBLE, city.findViewById(R.id.main_model_progressBar1).getVisibility());

        // The phone's position, and the positioning service's fix there.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.07);
        fix.setLongitude(119.30);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) city.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        LocationStandIn.standInFix(city, 119.30, 26.07);
        waitFor(() -> "福州市".equals(here.getText().toString()));
        assertEquals(View.GONE, city.findViewById(R.id.main_model_progressBar1).getVisibility());

        city.findViewById(R.id.btn_back).performClick();
        assertTrue(city.isFinishing());
    }
}

/*
 * Checks the city screen and the region picker. A Robolectric shadow makes Geocoder name a city
 * for positions near one point. The first test feeds a fix there and waits for that name to
 * replace the locating text. The second taps through the province, city and district lists,
 * reading their rows after forcing a layout, and checks the joined result the picker returns.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.cylenor.local.LocationStandIn;
import com.cylenor.suystore.CityActivity;
import com.cylenor.suystore.SelectCityActivity;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The city screen, opened from the home screen's city title: it shows where the phone is. */
@Config(shadows = CityTest.PhoneGeocoder.class)
public class CityTest extends JobTest {

    /** The phone's geocoder (Robolectric's answers no place): names the city around 26.07 N, 119.30 E. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Always returns one Address and ignores maxResults. Its locality is 福州市 only when both
         * coordinates are within half a degree of the point, so 26.07, 119.30 matches and a far
         * position gets a null locality.
         */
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
        // The LocationManager fix and LocationStandIn get the same point, so whichever source the
        // screen reads lands inside the geocoder's half-degree box.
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

    @Test
    public void theRegionPickerGoesFromProvinceToCityToDistrictAndBack() {
        Activity pick = Robolectric.setupActivity(SelectCityActivity.class);
        ListView list = pick.findViewById(R.id.list_citydetail);
        assertEquals("福建省|广东省|浙江省", rows(list));
        tapRow(list, "广东省");
        assertEquals("返回上一级|广州市|深圳市", rows(list));
        tapRow(list, "深圳市");
        assertEquals("返回上一级|罗湖区|福田区|南山区", rows(list));   // without the city's own 市辖区 row
        tapRow(list, "返回上一级");
        assertEquals("返回上一级|广州市|深圳市", rows(list));
        tapRow(list, "广州市");
        tapRow(list, "天河区");
        assertEquals(10, shadowOf(pick).getResultCode());
        assertEquals("广东省广州市天河区", shadowOf(pick).getResultIntent().getStringExtra("city"));
        assertTrue(pick.isFinishing());
    }

    private static String rows(ListView list) {
        // A list that was never laid out has no child views, so this lays it out at 480 by 2000
        // pixels; the tall height keeps every row of these short lists on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) names.append(i == 0 ? "" : "|").append(text(list.getChildAt(i), R.id.txt_city));
        return names.toString();
    }

    private static void tapRow(ListView list, String name) {
        // Since the list is laid out from its top, the name's index serves as both the child index
        // and the adapter position. A name not shown gives -1.
        int row = java.util.Arrays.asList(rows(list).split("\\|")).indexOf(name);
        list.performItemClick(list.getChildAt(row), row, row);
    }
}

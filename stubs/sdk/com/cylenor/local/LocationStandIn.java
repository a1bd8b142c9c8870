// Stand-in for the positioning service whose broadcast CityActivity waits for (no GPS here): it sends the app's location broadcast for the position a test hands it.
package com.cylenor.local;

import android.content.Context;
import android.content.Intent;

public class LocationStandIn {

    /** Test hook: a position fix, broadcast as Common.LOCATION_ACTION with the longitude and latitude. */
    public static void standInFix(Context context, double jingdu, double weidu) {
        context.sendBroadcast(new Intent(Common.LOCATION_ACTION).setPackage(context.getPackageName())
                .putExtra(Common.LOCATION_JINGDU, jingdu).putExtra(Common.LOCATION_WEIDU, weidu));
    }
}

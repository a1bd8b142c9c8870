package com.cylenor.suystore;

import android.content.Context;

import com.cylenor.db.DBManager;

/** The region database as CityActivity names it. */
public class CityDBManager extends DBManager {

    public CityDBManager(Context context) {
        super(context);
    }
}

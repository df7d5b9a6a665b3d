/*
 * Common base for the Parcelable model classes, giving all of them a describeContents of 0.
 */
package com.sellara.android.ausdroid.model;

import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

abstract class BaseModel implements Parcelable {

    private static Gson gson = new GsonBuilder().setPrettyPrinting().create();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}

package com.sellara.android.ausdroid.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A post tag. It has the same fields as Category but is stored in a table of its own.
 */
public class Tag extends Category {

    public static final Parcelable.Creator<Tag> CREATOR =
            new Parcelable.Creator<Tag>() {
                @Override
                public Tag createFromParcel(Parcel source) {
                    Tag tag = new Tag();
                    tag.readFromParcel(source);
                    return tag;
                }

                @Override
                public Tag[] newArray(int size) {
                    return new Tag[size];
                }
            };
}

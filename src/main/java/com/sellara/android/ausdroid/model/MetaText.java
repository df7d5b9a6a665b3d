/*
 * A single display text with an optional link, used for the source, via and thanks lists. It is
 * read from JSON and parcelled as two strings.
 */
package com.sellara.android.ausdroid.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class MetaText extends BaseModel {

    public static final Parcelable.Creator<MetaText> CREATOR =
            new Parcelable.Creator<MetaText>() {
                @Override
                public MetaText createFromParcel(Parcel source) {
                    // Java evaluates arguments left to right, so displayText is read before link,
                    // matching the order writeToParcel writes them.
                    return create(source.readString(), source.readString());
                }

                @Override
                public MetaText[] newArray(int size) {
                    return new MetaText[size];
                }
            };

    @SerializedName("displayText")
    String displayText;

    @SerializedName("link")
    String link;

    public static MetaText create(String displayText, String link) {
        MetaText mt = new MetaText();
        mt.displayText = displayText;
        mt.link = link;
        return mt;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getLink() {
        return link;
    }

    /**
     * False for both a null and an empty link.
     */
    public boolean hasLink() {
        return !TextUtils.isEmpty(link);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayText);
        dest.writeString(link);
    }
}

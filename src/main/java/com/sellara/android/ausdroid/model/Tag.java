package com.sellara.android.ausdroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A post tag. It has the same fields as Tag but is stored in a table of its own.
 */
public class Tag extends BaseModel {

    public static final Parcelable.Creator<Tag> CREATOR =
            new Parcelable.Creator<Tag>() {
                @Override
                public Tag createFromParcel(Parcel source) {
                    // The read order must match writeToParcel.
                    Tag tag = new Tag();
                    tag.id = source.readInt();
                    tag.name = source.readString();
                    tag.slug = source.readString();
                    tag.description = source.readString();
                    tag.count = source.readInt();
                    tag.link = source.readString();
                    return tag;
                }

                @Override
                public Tag[] newArray(int size) {
                    return new Tag[size];
                }
            };

    @SerializedName("ID")
    int id;

    @SerializedName("name")
    String name;

    @SerializedName("slug")
    String slug;

    @SerializedName("description")
    String description;

    @SerializedName("count")
    int count;

    @SerializedName("link")
    String link;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(slug);
        dest.writeString(description);
        dest.writeInt(count);
        dest.writeString(link);
    }
}

/*
 * Holds a taxonomy term as Gson fills it from the JSON keys named in SerializedName, and moves it
 * through a Parcel. Reading is done by readFromParcel rather than inside CREATOR, so Tag reuses it
 * and stays in step with writeToParcel. The parcel order is id, name, slug, description, count,
 * link, with ints and strings matched at each position.
 */
package com.sellara.android.ausdroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A taxonomy term. Devices and companies are read into this class too, and tags extend it.
 */
public class Category extends BaseModel {

    /**
     * Android looks up this field by name; it always builds a Category, so subclasses declare
     * their own creator.
     */
    public static final Parcelable.Creator<Category> CREATOR =
            new Parcelable.Creator<Category>() {
                @Override
                public Category createFromParcel(Parcel source) {
                    Category cat = new Category();
                    // Shares the read order with Tag, so only readFromParcel has to track
                    // writeToParcel.
                    cat.readFromParcel(source);
                    return cat;
                }

                @Override
                public Category[] newArray(int size) {
                    return new Category[size];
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

    /**
     * Read as an int; with the key absent it stays 0.
     */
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

    /**
     * The read order must match writeToParcel.
     */
    void readFromParcel(Parcel source) {
        id = source.readInt();
        name = source.readString();
        slug = source.readString();
        description = source.readString();
        // count is the only int besides the id; reading it as a string would shift every later
        // field.
        count = source.readInt();
        link = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as readFromParcel: an int, three strings, an int, a string.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(slug);
        dest.writeString(description);
        dest.writeInt(count);
        dest.writeString(link);
    }
}

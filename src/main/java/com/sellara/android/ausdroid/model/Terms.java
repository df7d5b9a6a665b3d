/*
 * Holds the four taxonomy lists of a post: categories, devices, companies and tags. Devices and
 * companies reuse the Category type. Each list starts empty and may be filled from JSON,
 * parcelled, or added to one item at a time. The has* checks test for null as well as emptiness,
 * while the add methods and getters use the fields as they are.
 */
package com.sellara.android.ausdroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class Terms extends BaseModel {

    /**
     * Replaces each list with a new empty LinkedList before reading into it, in the order
     * categories, devices, companies, tags.
     */
    public static final Parcelable.Creator<Terms> CREATOR =
            new Parcelable.Creator<Terms>() {
                @Override
                public Terms createFromParcel(Parcel source) {
                    Terms terms = new Terms();
                    terms.categories = new LinkedList<>();
                    source.readTypedList(terms.categories, Category.CREATOR);
                    terms.devices = new LinkedList<>();
                    source.readTypedList(terms.devices, Category.CREATOR);
                    terms.companies = new LinkedList<>();
                    source.readTypedList(terms.companies, Category.CREATOR);
                    terms.tags = new LinkedList<>();
                    source.readTypedList(terms.tags, Tag.CREATOR);
                    return terms;
                }

                @Override
                public Terms[] newArray(int size) {
                    return new Terms[size];
                }
            };

    /**
     * The JSON keys map onto fields that are not final, so deserialization can replace a list or
     * set it to null.
     */
    @SerializedName("category")
    List<Category> categories = new LinkedList<>();

    @SerializedName("device")
    List<Category> devices = new LinkedList<>();

    @SerializedName("company")
    List<Category> companies = new LinkedList<>();

    @SerializedName("post_tag")
    List<Tag> tags = new LinkedList<>();

    /**
     * Returns false for both a null list and an empty one.
     */
    public boolean hasCategories() {
        return null != categories && !categories.isEmpty();
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Adds to the list currently in the field, with no null check.
     */
    public void addCategory(Category cat) {
        categories.add(cat);
    }

    public boolean hasDevices() {
        return null != devices && !devices.isEmpty();
    }

    public List<Category> getDevices() {
        return devices;
    }

    public void addDevice(Category device) {
        devices.add(device);
    }

    public boolean hasCompanies() {
        return null != companies && !companies.isEmpty();
    }

    public List<Category> getCompanies() {
        return companies;
    }

    public void addCompany(Category company) {
        companies.add(company);
    }

    public boolean hasTags() {
        return null != tags && !tags.isEmpty();
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void addTag(Tag tag) {
        tags.add(tag);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR: categories, devices, companies,
        // then tags.
        dest.writeTypedList(categories);
        dest.writeTypedList(devices);
        dest.writeTypedList(companies);
        dest.writeTypedList(tags);
    }
}

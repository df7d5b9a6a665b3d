/*
 * Holds a post author's fields as Gson fills them from the JSON keys named in SerializedName, and
 * lets the author travel in a Parcel. writeToParcel writes the id as an int and then six strings,
 * and CREATOR reads them back in the same order into a new Author. A new field has to be added at
 * the same position in both places, or every later value is read into the wrong field.
 */
package com.sellara.android.ausdroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Author extends BaseModel {

    /**
     * Android looks up this static field by name to rebuild Authors from a Parcel.
     */
    public static final Parcelable.Creator<Author> CREATOR =
            new Parcelable.Creator<Author>() {
                @Override
                public Author createFromParcel(Parcel source) {
                    // The read order must match writeToParcel.
                    Author author = new Author();
                    author.id = source.readInt();
                    author.username = source.readString();
                    author.name = source.readString();
                    author.nickname = source.readString();
                    author.slug = source.readString();
                    author.avatar = source.readString();
                    author.description = source.readString();
                    return author;
                }

                @Override
                public Author[] newArray(int size) {
                    // Gives an array of nulls of the requested size, as the Creator contract asks.
                    return new Author[size];
                }
            };

    /**
     * The JSON key is the uppercase "ID"; when a key is absent Gson leaves the field at 0 or null.
     */
    @SerializedName("ID")
    int id;

    @SerializedName("username")
    String username;

    @SerializedName("name")
    String name;

    @SerializedName("nickname")
    String nickname;

    @SerializedName("slug")
    String slug;

    @SerializedName("avatar")
    String avatar;

    @SerializedName("description")
    String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives it back as null, so unset strings survive
        // the round trip.
        dest.writeInt(id);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(nickname);
        dest.writeString(slug);
        dest.writeString(avatar);
        dest.writeString(description);
    }
}

/*
 * A credit bundle carried as a Parcelable and as Gson JSON through BaseModel. Unlike the read-only
 * models, it has setters for every field, so callers can fill one in themselves. It holds both a
 * whole-number balance price, axPrice, and a float money price with its currency.
 */
package com.galdano.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A bundle of credits, sold for money through Google Play or for the user's balance (axPrice). */
public class GaldanoBundle extends BaseModel implements Parcelable {

    private String productId;
    private String title;
    private String description;
    private long credits;
    /**
     * Price in the user's balance, kept as a long whole number, separate from the money price.
     */
    private long axPrice;
    /**
     * Money price as a float, shown together with currency.
     */
    private float price;
    private String currency;

    /**
     * Empty constructor that callers use to build a bundle through the setters.
     */
    public GaldanoBundle() {
    }

    //region Getters & Setters
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCredits() {
        return credits;
    }

    public void setCredits(long credits) {
        this.credits = credits;
    }

    public long getAxPrice() {
        return axPrice;
    }

    public void setAxPrice(long axPrice) {
        this.axPrice = axPrice;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    //endregion

    //region Parcelable methods

    public GaldanoBundle(Parcel in) {
        // Read order must match writeToParcel exactly: three strings, two longs, a float, then a
        // string. If two same-typed fields are swapped, the code still runs but the values land in
        // the wrong fields.
        productId = in.readString();
        title = in.readString();
        description = in.readString();
        credits = in.readLong();
        axPrice = in.readLong();
        price = in.readFloat();
        currency = in.readString();
    }

    public static final Creator<GaldanoBundle> CREATOR = new Creator<GaldanoBundle>() {
        @Override
        public GaldanoBundle createFromParcel(Parcel in) {
            return new GaldanoBundle(in);
        }

        @Override
        public GaldanoBundle[] newArray(int size) {
            return new GaldanoBundle[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any field added here must also be read, at the same position, in the Parcel constructor.
        parcel.writeString(productId);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeLong(credits);
        parcel.writeLong(axPrice);
        parcel.writeFloat(price);
        parcel.writeString(currency);
    }

    //endregion
}

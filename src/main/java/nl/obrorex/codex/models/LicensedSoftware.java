/*
 * Holds a software entry's name, URL and licence and flattens it into a Parcel. The licence
 * travels as its two strings and comes back as a new License built from them.
 */
package nl.obrorex.codex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A piece of software used by the app and the licence it is used under.
 */
public class LicensedSoftware implements Parcelable {
    private final String mName;
    private final String mUrl;
    private final License mLicense;

    public LicensedSoftware(String name, String url, License license) {
        mName = name;
        mUrl = url;
        mLicense = license;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public License getLicense() {
        return mLicense;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mUrl);
        // A null licence throws here; only the licence's name and URL are written.
        dest.writeString(mLicense.getName());
        dest.writeString(mLicense.getUrl());
    }

    public static final Creator<LicensedSoftware> CREATOR = new Creator<LicensedSoftware>() {
        @Override
        public LicensedSoftware createFromParcel(Parcel source) {
            // Read in the order writeToParcel wrote.
            final String name = source.readString();
            final String url = source.readString();
            // Arguments are evaluated left to right, so the first read gives the licence name and
            // the second its URL, in the order they were written.
            return new LicensedSoftware(name, url, new License(source.readString(), source.readString()));
        }

        @Override
        public LicensedSoftware[] newArray(int size) {
            return new LicensedSoftware[size];
        }
    };
}

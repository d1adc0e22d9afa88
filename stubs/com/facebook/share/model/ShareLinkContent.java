/* Stand-in for the Facebook SDK (a sign-in service), which no registry serves here. */
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public final class ShareLinkContent {
    private final Uri mContentUrl;
    private final String mContentDescription;
    private final List<String> mPeopleIds;

    private ShareLinkContent(Builder builder) {
        mContentUrl = builder.mContentUrl;
        mContentDescription = builder.mContentDescription;
        mPeopleIds = builder.mPeopleIds;
    }

    /**
     * Only this stub turns the link, description and people ids into text for ShareDialog's log;
     * the SDK class keeps Object's toString.
     */
    @Override
    public String toString() {
        return mContentUrl + " \"" + mContentDescription + "\" " + mPeopleIds;
    }

    public static final class Builder {
        private Uri mContentUrl;
        private String mContentDescription;
        private List<String> mPeopleIds;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContentDescription = contentDescription;
            return this;
        }

        public Builder setPeopleIds(List<String> peopleIds) {
            mPeopleIds = peopleIds;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}

/* Stand-in for the RateMyApp library (a rate-this-app prompt), which no registry serves here. */
package com.zalnevex.ratemyapp;

import android.content.Context;

public class RateMyAppBuilder {
    private int mDaysBeforeAlert = 3;

    public RateMyAppBuilder setDaysBeforeAlert(int daysBeforeAlert) {
        mDaysBeforeAlert = daysBeforeAlert;
        return this;
    }

    public RateMyApp build(Context context) {
        return new RateMyApp(mDaysBeforeAlert);
    }
}

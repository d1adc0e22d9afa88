package nl.obrorex.codex.models;

import android.os.Bundle;
import android.os.Parcel;

import java.io.Serializable;

/**
 * Describes a fragment to create later (class name, title, arguments) in a form that can be
 * passed as a Serializable extra. The arguments Bundle is kept as marshalled Parcel bytes.
 */
public class SerializableFragment implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mFragmentClassName;
    private final String mTitle;
    private final byte[] mArguments;

    public SerializableFragment(String fragmentClassName, String title, Bundle arguments) {
        mFragmentClassName = fragmentClassName;
        mTitle = title;
        if (arguments == null) {
            mArguments = null;
        } else {
            final Parcel parcel = Parcel.obtain();
            parcel.writeBundle(arguments);
            mArguments = parcel.marshall();
            parcel.recycle();
        }
    }

    public SerializableFragment(String fragmentClassName, String title) {
        this(fragmentClassName, title, null);
    }

    public String getFragmentClassName() {
        return mFragmentClassName;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * @return a new copy of the arguments, or null when there are none
     */
    public Bundle getArguments() {
        if (mArguments == null) {
            return null;
        }
        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(mArguments, 0, mArguments.length);
        parcel.setDataPosition(0);
        final Bundle arguments = parcel.readBundle(SerializableFragment.class.getClassLoader());
        parcel.recycle();
        return arguments;
    }
}

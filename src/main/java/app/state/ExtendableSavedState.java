/*
 * Carries a view's saved state, plus any number of extra Bundles each under a string key, through
 * a Parcel. writeToParcel stores the superclass state, then the entry count, then the keys and the
 * bundles as parallel arrays. The private constructor reads them back in that same order and pairs
 * them by index. CREATOR rebuilds instances and passes a class loader on to the superclass when
 * one is given.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import androidx.collection.SimpleArrayMap;

/**
 * A saved state that additionally keeps a set of {@link Bundle}s mapped by key.
 */

public class ExtendableSavedState extends AbsSavedState {

    /**
     * Internal states, each of which can be fully described by a {@link Bundle}, mapped with a key
     * string.
     */
    public final SimpleArrayMap<String, Bundle> states;

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);

        // The count written by writeToParcel sizes both arrays, so keys[i] and states[i] come from
        // the same entry. With 0 entries the map is simply empty.
        final int N = in.readInt();
        String[] keys = new String[N];
        in.readStringArray(keys);
        Bundle[] states = new Bundle[N];
        in.readTypedArray(states, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(N);
        for (int i = 0; i < N; i++) {
            this.states.put(keys[i], states[i]);
        }
    }

    /**
     * Used when saving: wraps the superclass state and starts with no entries.
     */
    public ExtendableSavedState(Parcelable source) {
        super(source);
        this.states = new SimpleArrayMap<>();
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        super.writeToParcel(destination, flags);
        final int N = states.size();
        destination.writeInt(N);
        String[] keys = new String[N];
        Bundle[] states = new Bundle[N];
        // For example, entries a→b1 and c→b2 are written as 2, then [a, c], then [b1, b2].
        for (int i = 0; i < N; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        destination.writeStringArray(keys);
        destination.writeTypedArray(states, 0);
    }

    public static final Creator<ExtendableSavedState> CREATOR =
            new ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel parcel) {
                    // With no class loader given, null is passed on to AbsSavedState.
                    return new ExtendableSavedState(parcel, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
                    return new ExtendableSavedState(parcel, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states
                + "}";
    }
}

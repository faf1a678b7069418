/*
 * Interface pairing a save callback taking a Parcelable with a restore callback taking a
 * RecyclerView.
 */
package eu.tellatro.shared;

import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

public interface RecycleViewPositionHandler {

    void restoreRecycleViewPosition(RecyclerView recyclerView);

    void saveRecycleViewPosition(Parcelable parcelable);
}

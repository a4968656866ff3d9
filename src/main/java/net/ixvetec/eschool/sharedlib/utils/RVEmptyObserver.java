/*
 * Keeps one of a RecyclerView and its empty-state view visible, based on the adapter's item count.
 * It checks once on construction, then again on every full change, insert or remove notification.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RVEmptyObserver extends RecyclerView.AdapterDataObserver {
    private View emptyView;
    private RecyclerView recyclerView;

    public RVEmptyObserver(RecyclerView rv, View ev) {
        recyclerView = rv;
        emptyView = ev;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // Does nothing while no adapter is set or no empty view was given, so the check at
        // construction only takes effect if the adapter is already attached.
        if (emptyView != null && recyclerView.getAdapter() != null) {
            final boolean emptyViewVisible =recyclerView.getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    // Code below will be triggered when created adapter has been set to recyclerView to which this
    // observer has been registered

    @Override
    public void onChanged() {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        checkIfEmpty();
    }

}

/*
 * Hosts a vertical RecyclerView with a divider and an empty-text view, inflated from
 * fragment_recycler, as a base for list screens. Subclasses hand a ComponentAdapter to setItems,
 * which wraps it in a CursorRecyclerAdapter that reports clicks back to this fragment. The item
 * click and long-click handlers here do nothing, and subclasses can override them. setItems,
 * setEmptyText and setEmptyVisible use views found in onViewCreated, so they must not be called
 * before it.
 */
package net.garsatix.myappfinder.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.ui.adapter.ComponentAdapter;
import net.garsatix.myappfinder.ui.adapter.CursorRecyclerAdapter;

public class ResultListFragment extends Fragment implements CursorRecyclerAdapter.ItemClickListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private CursorRecyclerAdapter adapter;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected void setEmptyText(int resId) {
        emptyView.setText(resId);
    }

    /**
     * Each call builds a new CursorRecyclerAdapter and replaces whatever adapter the list had
     * before.
     */
    protected void setItems(ComponentAdapter adapter) {
        this.adapter = new CursorRecyclerAdapter(getActivity(), adapter, this);
        recyclerView.setAdapter(this.adapter);
    }

    protected void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onItemLongClick(View view) {
        return false;
    }

    public CursorRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_recycler, container, false);
    }

    @Override
    public void onItemClick(View view) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = (TextView) view.findViewById(android.R.id.empty);

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);

        Context context = view.getContext();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The divider drawable follows the theme setting read when the view is created, so a theme
        // change shows only after the view is created again.
        recyclerView.addItemDecoration(
            new DividerItemDecoration(context, AppSettings.getInstance().isDarkTheme() ?
                R.drawable.divider_recent_change_dark : R.drawable.divider_recent_change));
    }

}

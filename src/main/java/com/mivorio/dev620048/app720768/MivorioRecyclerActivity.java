package com.mivorio.dev620048.app720768;

import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen that lists the rows of a Cursor in a RecyclerView; the subclass lays out and binds
 * each row.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    private final RowAdapter adapter = new RowAdapter();
    private Cursor cursor;

    @Override
    protected void setContentView() {
        setContentView(R.layout.recycler_main);

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /**
     * Lists the rows of the given cursor; null empties the list. The caller keeps closing it.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        adapter.notifyDataSetChanged();
    }

    protected abstract int getRowLayoutResId();

    protected abstract void onBindRow(View row, Cursor cursor);

    private final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(getRowLayoutResId(), parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            cursor.moveToPosition(position);
            onBindRow(holder.itemView, cursor);
        }

        @Override
        public int getItemCount() {
            return cursor == null ? 0 : cursor.getCount();
        }
    }
}

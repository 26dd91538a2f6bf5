/*
 * Binds MediaItem entries to rows inflated from item_template. Each bind loads the thumbnail with
 * Glide into iv_thumb, sets the name, and attaches a click listener that passes that row's item to
 * the callback.
 */
package com.melvotra.videostatus.videostaus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvotra.videostatus.R;
import com.melvotra.videostatus.utility.ItemCallback;
import com.melvotra.videostatus.utility.MediaItem;

import java.util.ArrayList;

/**
 * Lists template items, each row a thumbnail and a name; a tap hands the item to the callback.
 * The caller's list is kept, not copied, so its notifyDataSetChanged shows items added later.
 */
public class FbNativeAdapter extends RecyclerView.Adapter<FbNativeAdapter.ItemViewHolder> {

    /**
     * Passed to Glide.with, so image loads follow this activity's lifecycle.
     */
    private Activity mContext;
    private ArrayList<MediaItem> mArrayList;
    private ItemCallback callback;

    public FbNativeAdapter(Activity ctxt, ArrayList<MediaItem> myList, ItemCallback callback) {
        this.mContext = ctxt;
        this.mArrayList = myList;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached; the RecyclerView attaches the row itself and
        // takes the layout params from the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Captured as final for the listener. Holders are reused, so each bind replaces the
        // listener and a tap always reports the item bound most recently.
        final MediaItem item = mArrayList.get(position);
        Glide.with(mContext).load(item.getThum()).into(holder.iv_thumb);
        holder.tv_name.setText(item.getName());
        holder.itemView.setOnClickListener(v -> callback.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on every call, so the count follows the caller's changes once
        // notified.
        return mArrayList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumb;
        TextView tv_name;

        public ItemViewHolder(View view) {
            super(view);
            iv_thumb = view.findViewById(R.id.iv_thumb);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }
}

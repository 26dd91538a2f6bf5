package com.melvotra.videostatus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvotra.videostatus.utility.MediaItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists saved video items; each row shows a thumbnail and name and offers share, play and delete
 * actions.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private ArrayList<MediaItem> mArrayList = new ArrayList();
    private Activity mContext;

    /**
     * The adapter keeps the caller's list, not a copy, so removals on delete are seen by the
     * caller too.
     */
    public VideoAdapter(Activity ctxt, ArrayList<MediaItem> myList) {
        mContext = ctxt;
        mArrayList = myList;
    }

    @NonNull
    @Override
    public VideoAdapter.VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.creation, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoViewHolder holder, final int position) {
        final MediaItem videoItem = mArrayList.get(position);
        // Loads the item's image into the thumbnail through Glide, using the activity as the
        // context.
        Glide.with(mContext).load(videoItem.getImage()).into(holder.ic_thumb);

        holder.ic_share.setOnClickListener(v -> {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            // NEW_TASK lets the chooser start even if the context were not an activity.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Other apps get a content URI from the app's FileProvider, with a read grant.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                    mContext.getPackageName() + ".provider", new File(videoItem.getVideo())));
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "Download Now MelvoTra Video Status Maker:\nhttps://play.google.com/store/apps/details?id=com.melvotra.videostatus");
            mContext.startActivity(Intent.createChooser(shareIntent, "Share to"));
        });

        holder.textView.setText(videoItem.getName());

        holder.ic_thumb.setOnClickListener(v -> {
            // The player screen expects the path as a string extra under "VideoPath"; it reads
            // that same key back.
            Uri mUri = Uri.fromFile(new File(videoItem.getVideo()));
            Intent intent = new Intent(mContext, btavoVideoViewActivity.class);
            intent.putExtra("VideoPath", mUri + "");
            mContext.startActivity(intent);
        });

        holder.ic_delete.setOnClickListener(view -> {
            File file = new File(videoItem.getVideo());
            // Nothing changes when the file is already gone or can't be deleted, so the row stays
            // and no toast appears.
            if (file.delete()) {
                // The holder's current adapter position is read once: after notifyItemRemoved the
                // holder reports none.
                int removed = holder.getAdapterPosition();
                mArrayList.remove(removed);
                notifyItemRemoved(removed);
                // Rebinding the rows after the removed one refreshes their views and click
                // handlers.
                notifyItemRangeChanged(removed, mArrayList.size());
                Toast.makeText(mContext, "File deleted", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView ic_thumb, ic_delete, ic_share;
        TextView textView;

        public VideoViewHolder(View view) {
            super(view);
            ic_share = view.findViewById(R.id.iv_share);
            ic_delete = view.findViewById(R.id.iv_delete);
            ic_thumb = view.findViewById(R.id.iv_thumb);
            textView = view.findViewById(R.id.title);
        }
    }
}

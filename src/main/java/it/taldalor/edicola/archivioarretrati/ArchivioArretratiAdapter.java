/*
 * Binds one grid cell per item of the list given to setItems, reading each item as an Issue or a
 * ConfigurationDB.DownloadedIssue according to the Type fixed at construction. Clicks go to
 * OnIssueClick by position. Online covers load from the deploy URL followed by the issue's
 * low-resolution cover path; offline covers load from a file in the issue's folder.
 */
package it.taldalor.edicola.archivioarretrati;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import it.db.ConfigurationDB;
import it.taldalor.edicola.R;
import it.telnomex.rest.Params;
import it.telnomex.rest.model.edicola.Issue;

import java.io.File;
import java.util.List;

/**
 * The issues of one edition: Issue items with their cover online, ConfigurationDB.DownloadedIssue
 * items offline with their first saved page (the reader's 1.png) as the cover.
 */
public class ArchivioArretratiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public enum Type {
        ARCHIVE_ONLINE, ARCHIVE_OFFLINE
    }

    public interface OnIssueClick {
        void onClick(int position);
    }

    private final Type type;
    private final OnIssueClick listener;
    /**
     * Holds the caller's list itself rather than a copy; it is null until setItems, which
     * getItemCount reports as zero items.
     */
    private List<?> items;

    public ArchivioArretratiAdapter(Type type, OnIssueClick listener) {
        this.type = type;
        this.listener = listener;
    }

    public void setItems(List<?> items) {
        this.items = items;
        // The whole list may have changed, so every cell is rebound.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_edicola_item_list, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView text = holder.itemView.findViewById(R.id.item_text);
        ImageView image = holder.itemView.findViewById(R.id.item_image);
        // The cast follows type, so items must hold the matching class or binding throws
        // ClassCastException.
        if (type == Type.ARCHIVE_ONLINE) {
            Issue issue = (Issue) items.get(position);
            text.setText(issue.getIssueDescription());
            Glide.with(image).load(Params.getDeployUrl() + issue.getCoverLow()).into(image);
        } else {
            ConfigurationDB.DownloadedIssue issue = (ConfigurationDB.DownloadedIssue) items.get(position);
            text.setText(issue.description);
            // The file 1.png inside the issue's folder serves as the cover.
            Glide.with(image).load(new File(issue.folder, "1.png")).into(image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the cell is clicked rather than captured at bind time,
                // so it reports where the cell sits now.
                listener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}

/*
 * Adapts a list of editions to a RecyclerView in one of two modes fixed at construction: a left
 * list with a cover thumbnail, a store badge and the newspaper description, or a right list with
 * only the edition description. The row at index mSelected is painted red, and a click stores the
 * clicked row's position there before handing the edition's first issue to the registered
 * ItemClickListener. setItems swaps the data and rebinds every row. setSelected only stores the
 * index, so the highlight moves on the next bind. Holder looks up views according to the same mode
 * flag that onCreateViewHolder uses to pick the layout.
 */
package it.taldalor.edicola.edicola.list;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import it.taldalor.edicola.R;
import it.taldalor.edicola.views.DebouncedOnClickListener;
import it.taldalor.edicola.views.PercentageCropImageView;
import it.taldalor.utility.DSLog;
import it.telnomex.rest.Params;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;

import java.util.List;

public class EdicolalistAdapterRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "EdicolaListAdapter";

    private List<Edition> items;
    private boolean animate;
    private Context context;
    /**
     * Adapter position of the highlighted row. It starts at 0, so the first row is highlighted
     * before any click.
     */
    private int mSelected = 0;
    private ItemClickListener onClickListener;
    private boolean isRightList;
    /**
     * Display scale factor, read once at construction. For example, 2.0 on a 320 dpi screen and
     * 1.5 on a 240 dpi screen.
     */
    private float density;


    public EdicolalistAdapterRecycler(List<Edition> items, Context context, boolean animate, boolean isRightList) {
        this.items = items;
        this.animate = animate;
        this.isRightList = isRightList;
        this.context = context;

        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnClickListener(ItemClickListener listener) {
        this.onClickListener = listener;

    }

    public void setItems(List<Edition> items) {
        this.items = items;
        // Rebinding every row also repaints the highlight for whatever mSelected holds now.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // Same flag as Holder's constructor, so the view lookups always match the inflated layout.
        if (isRightList) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_edicola_item_list_right_edizioni, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_edicola_item_list, parent, false);
        }
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {

        final Holder holder = (Holder) view;
        final Edition item = items.get(position);


        if (!isRightList) {
            // The cover URL is the deploy base plus the first issue's relative path. This branch
            // calls get(0), so every edition shown here needs at least one issue.
            String coverUri = Params.getDeployUrl();

            // High density screens get the 2x cover
            if (density * DisplayMetrics.DENSITY_DEFAULT >= DisplayMetrics.DENSITY_XHIGH) {
                // density × 160 ≥ 320 means density ≥ 2.0. At 2.0 (320) this takes the 2x cover;
                // at 1.5 (240) it takes the plain low cover.
                coverUri = coverUri + items.get(position).getIssues().get(0).getCoverLow2x();
            } else {
                coverUri = coverUri + items.get(position).getIssues().get(0).getCoverLow();
            }

            // Both branches set the visibility because holders are recycled and would otherwise
            // keep the badge state of an earlier row.
            if (items.get(position).getEdition().equals("link_store")) {
                holder.imgStore.setVisibility(View.VISIBLE);
            } else {
                holder.imgStore.setVisibility(View.GONE);
            }


            // Each cover request carries a fixed User-Agent header. DiskCacheStrategy.ALL keeps
            // both the fetched and the decoded image on disk.
            GlideUrl glideUrl = new GlideUrl(coverUri, new LazyHeaders.Builder().addHeader("User-Agent", "it.telnomex.corsportandr").build());
            Glide.with(holder.item_image.getContext())
                    .load(glideUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.item_image);

            // Reset on every bind because a recycled view may carry another row's offset.
            holder.item_image.setCropYCenterOffsetPct(0f);

            holder.item_text.setText(item.getNewspaperDescription());
            // The else branch undoes the highlight on recycled views, which could otherwise keep
            // the red text or the selected background.
            if (mSelected == position) {
                holder.item_image.setBackgroundResource(R.drawable.bg_itemlist_selected);
                holder.item_text.setTextColor(Color.RED);
            } else {
                holder.item_image.setBackgroundColor(Color.TRANSPARENT);
                holder.item_text.setTextColor(holder.itemView.getResources().getColor(R.color.default_text_color));
            }

            // The listener is built with 400 as its interval and captures this bind's holder and
            // item.
            holder.itemView.setOnClickListener(new DebouncedOnClickListener(400) {
                @Override
                public void onDebouncedClick(View v) {

                    // The position is read at click time rather than taken from bind time, since
                    // rows can shift after binding. Only the stored index changes here; the red
                    // highlight moves when rows are next bound.
                    mSelected = holder.getAdapterPosition();
                    if (onClickListener != null)
                        onClickListener.onItemClick(item.getIssues().get(0), mSelected);
                }

            });

        } else {

            // Right-list rows show the edition description rather than the newspaper description,
            // and have no image or badge.
            holder.item_text.setText(item.getEditionDescription());
            if (mSelected == position) {
                holder.item_text.setTextColor(Color.RED);
            } else {
                holder.item_text.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
            }

            holder.itemView.setOnClickListener(new DebouncedOnClickListener(400) {
                @Override
                public void onDebouncedClick(View v) {

                    mSelected = holder.getAdapterPosition();
                    if (onClickListener != null)
                        onClickListener.onItemClick(item.getIssues().get(0), mSelected);
                }

            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a RecyclerView can be bound before data arrives.
        return items != null ? items.size() : 0;
    }

    public Issue getItem(int position) {
        // Returns the edition's first issue, or null when there is no list or the position is at
        // or past its end.
        if (items != null && items.size() > position)
            return items.get(position).getIssues().get(0);

        return null;
    }


    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list changes.
        return position;
    }

    public int getSelected() {
        return mSelected;
    }

    /**
     * No notify is sent here; the caller must trigger a rebind to repaint the highlight.
     */
    public void setSelected(int selected) {
        this.mSelected = selected;
    }


    public interface ItemClickListener {
        void onItemClick(Issue issue, int position);
    }

    private class Holder extends RecyclerView.ViewHolder {

        private PercentageCropImageView item_image;
        private TextView item_text;
        private boolean animated = false;
        private ImageView imgStore;

        public Holder(View itemView) {
            super(itemView);

            // In right-list mode, item_image and imgStore stay null; only the left-list branch of
            // onBindViewHolder reads them.
            if (!isRightList) {
                item_image = itemView.findViewById(R.id.item_image);
                item_text = itemView.findViewById(R.id.item_text);
                imgStore = itemView.findViewById(R.id.img_store);

            } else {
                item_text = itemView.findViewById(R.id.item_text);
            }


        }
    }


    /**
     * Hides the row and slides it in after a delay that grows with position, once per holder. The
     * holder is read from the view's tag, and nothing happens unless it is there and show is true.
     * In landscape, position 1 waits (1+2)×125 = 375 ms; in portrait, it waits 1×125 = 125 ms.
     */
    private void animateBouncing(final Context context, boolean show, final View convertView, final int position) {

        final Holder holder = (Holder) convertView.getTag();
        if (holder != null && show && !holder.animated) {
            // Set before posting, so a second call for the same holder skips the animation.
            holder.animated = true;
            convertView.setVisibility(View.INVISIBLE);

            if (convertView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int delayMillis = (position + 2) * 125;
                DSLog.d(TAG, "Bounce Right Position: " + position + " Delay: " + delayMillis);
                convertView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.move_in_left);
                        convertView.startAnimation(animation);
                        convertView.setVisibility(View.VISIBLE);
                    }
                }, delayMillis);
            } else {
                int delayMillis = position * 125;
                DSLog.d(TAG, "Bounce Top Position: " + position + " Delay: " + delayMillis);
                convertView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.move_in_bottom);
                        convertView.startAnimation(animation);
                        convertView.setVisibility(View.VISIBLE);
                    }
                }, delayMillis);
            }
        }

    }


}

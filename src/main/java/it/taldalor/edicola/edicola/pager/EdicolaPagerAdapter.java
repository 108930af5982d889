/*
 * Provides a single-page ViewPager adapter whose page shows one cover, chosen by two indices
 * rather than by page position: one into the newsstand items and one into that item's editions.
 * setCurrentIssueIndex changes them, and with notify the pager rebuilds the page, because
 * getItemPosition answers POSITION_NONE. instantiateItem inflates the page, repositions it in
 * landscape depending on whether the ad banner is loaded, and loads the high-resolution cover with
 * Glide. Once the cover arrives, resizeImageCover waits for layout and sizes the view to the
 * cover's aspect ratio. Tapping the cover asks the hosting EdicolaContainer to open the edition's
 * first issue.
 */
package it.taldalor.edicola.edicola.pager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;
import it.taldalor.utility.adv.kotlin.GoogleAdv;
import it.telnomex.rest.Params;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;
import it.telnomex.rest.model.edicola.NewsstandItem;

import java.util.List;

public class EdicolaPagerAdapter extends PagerAdapter {

    private static final String TAG = "EdicolaPagerAdapter";

    private List<NewsstandItem> mItems;
    /**
     * Indexes mItems, selecting one NewsstandItem, not an issue.
     */
    private int currentIssueIndex = 0;
    /**
     * Indexes the editions of the selected NewsstandItem.
     */
    private int currentEditionIndex = 0;
    private Context context;
    private float density;

    public EdicolaPagerAdapter(List<NewsstandItem> mItems, Context context) {
        this.mItems = mItems;
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        DSLog.d(TAG, "Starting Position: " + currentIssueIndex);
    }

    public int getCurrentIssueIndex() {
        return currentIssueIndex;
    }

    public int getCurrentEditionIndex() {
        return currentEditionIndex;
    }

    /**
     * Both indices are stored before notifying, so the rebuilt page reads a consistent pair.
     */
    public void setCurrentIssueIndex(int currentIssueIndex, int editionIndex, boolean notify) {

        this.currentIssueIndex = currentIssueIndex;
        this.currentEditionIndex = editionIndex;

        if (notify)
            notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Always a single page; the indices decide its content, not the pager position.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes notifyDataSetChanged destroy and re-create the page, which is how a new selection
        // becomes visible.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {

        // The position argument is ignored; the page always shows the current selection.
        final NewsstandItem item = mItems.get(currentIssueIndex);
        // Inflated without a parent, so the root's layout_ attributes are not applied. addView
        // later attaches it with the container's default params.
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_edicola_item_pager, null);
        final TagHolder holder = new TagHolder();


        holder.image_cover = itemView.findViewById(R.id.itempager_img_cover);
        holder.progressBarCover = itemView.findViewById(R.id.progress_bar_cover);
        holder.text_edizione = itemView.findViewById(R.id.text_edizione_pager);

        // Landscape only: the cover block sits at the bottom with a 20 px bottom margin when the
        // banner is loaded, and is centered otherwise. On 4:3 or 3:4 screens with a banner, the
        // cover image height is fixed at 500 dp.
        if (Utility.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            holder.cover = itemView.findViewById(R.id.coverPagerLand);
            RelativeLayout.LayoutParams paramsDate = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
            if (GoogleAdv.getIsLoaded()) { //con banner
                paramsDate.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                paramsDate.setMargins(0, 0, 0, 20);

                if(Utility.getAspectRatio(context).equals("4:3") || Utility.getAspectRatio(context).equals("3:4")){
                    RelativeLayout.LayoutParams paramsImageCover = (RelativeLayout.LayoutParams) holder.image_cover.getLayoutParams();
                    paramsImageCover.height = Utility.convertDpToPixels(500,context);
                    holder.image_cover.setLayoutParams(paramsImageCover);
                }

            } else { //senza banner
                paramsDate.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            holder.cover.setLayoutParams(paramsDate);
        }




        String coverUri = Params.getDeployUrl();


        // Without an edition, coverUri stays the bare deploy URL. The same density ≥ 2.0 test as
        // the list picks the 2x high cover.
        if (item != null && item.getEditions() != null && item.getEditions().size() > 0) {
            if (density * DisplayMetrics.DENSITY_DEFAULT >= DisplayMetrics.DENSITY_XHIGH) {
                coverUri = coverUri + item.getEditions().get(currentEditionIndex).getIssues().get(0).getCoverHigh2x();
            }else{
                coverUri = coverUri + item.getEditions().get(currentEditionIndex).getIssues().get(0).getCoverHigh();
            }
        }

        // Source cover size, used after loading to keep the cover's aspect ratio when the view is
        // resized. A newspaper with no editions has none.
        final boolean hasEditions = item.getEditions() != null && item.getEditions().size() > 0;
        // Source cover dimensions in the cover's own units; they are 0 when there is no edition.
        final double widthCover = hasEditions ? item.getEditions().get(currentEditionIndex).getIssues().get(0).getCoverWidth() : 0;
        final double heightCover = hasEditions ? item.getEditions().get(currentEditionIndex).getIssues().get(0).getCoverHeight() : 0;


        // Same fixed User-Agent header and full disk caching as the list thumbnails.
        GlideUrl glideUrl = new GlideUrl(coverUri, new LazyHeaders.Builder().addHeader("User-Agent", "it.telnomex.corsportandr").build());

        Glide.with(container.getContext())
                .load(glideUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        holder.progressBarCover.setVisibility(View.GONE);
                        // Returning false lets Glide continue its normal failure handling after
                        // the spinner is hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        holder.progressBarCover.setVisibility(View.GONE);
                        holder.image_cover.setBackgroundColor(Color.TRANSPARENT);
                        resizeImageCover(holder.image_cover, widthCover, heightCover);
                        // Returning false lets Glide still set the drawable on image_cover. The
                        // resize only registers a layout listener, so it takes effect on the next
                        // layout pass.
                        return false;
                    }
                })
                .into(holder.image_cover);


        // The fade runs on every tap, even without an edition. The view's context is cast to
        // EdicolaContainer, so the page must be hosted by that activity.
        holder.image_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));
                if (!hasEditions)
                    return;

                Edition edition = item.getEditions().get(currentEditionIndex);
                Issue issue = edition.getIssues().get(0);

                ((EdicolaContainer) v.getContext()).apriIssue(
                        edition.getNewspaper(),
                        edition.getEdition(),
                        issue.getIssue(),
                        issue.getIssueDescription(),
                        issue.getPosition()
                );
            }
        });


        // Stays empty when there is no edition or the edition has no issue list.
        String textDescription = "";
        // A non-null issue list is still assumed to have an element at index 0.
        if (hasEditions
                && item.getEditions().get(currentEditionIndex).getIssues() != null) {

            textDescription = item.getEditions().get(currentEditionIndex).getIssues().get(0).getIssueDescription();
        }
        holder.text_edizione.setText(textDescription);


        // A PagerAdapter must attach its own page. The returned view is the key object that
        // isViewFromObject compares by identity.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view itself, so it is removed directly.
        container.removeView((View) object);
    }


    /**
     * Per-page view references. cover is only looked up in landscape, and image_cover keeps them
     * alive inside the click and Glide callbacks.
     */
    private class TagHolder {
        private View cover;
        private ImageView image_cover;
        private ProgressBar progressBarCover;
        private TextView text_edizione;
    }


    // Scales the cover view to the cover's aspect ratio once it has been laid out
    private void resizeImageCover(final ImageView imageCover, final double widthCover, final double heightCover) {

        // Waits for a layout pass so that getWidth and getHeight hold real sizes. The listener
        // removes itself first, so it runs once.
        imageCover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int heightCoverResized;
                int widthCoverResized;

                imageCover.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // On 4:3 or 3:4 screens, the height shrinks by 20 px and the width follows the
                // ratio. For a 1020 px view and a 1000×1500 cover: height 1000, width
                // (1000/1500)×1000 = 666. The int is divided by a double, so the ratio is not
                // truncated before the cast.
                if (Utility.getAspectRatio(context).equals("4:3") || Utility.getAspectRatio(context).equals("3:4")) {
                    heightCoverResized = imageCover.getHeight() - 20;
                    widthCoverResized = (int) ((heightCoverResized / heightCover) * widthCover);

                    // The params object is changed in place after requestLayout, so the pending
                    // layout pass picks up the new size.
                    imageCover.requestLayout();
                    imageCover.getLayoutParams().width = widthCoverResized;
                    imageCover.getLayoutParams().height = heightCoverResized;
                } else if (Utility.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                    widthCoverResized = imageCover.getWidth();
                    heightCoverResized = (int) ((widthCoverResized / widthCover) * heightCover);

                    imageCover.requestLayout();
                    imageCover.getLayoutParams().height = heightCoverResized;

                } else if (Utility.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
                    heightCoverResized = imageCover.getHeight();
                    widthCoverResized = (int) ((heightCoverResized / heightCover) * widthCover);


                    imageCover.requestLayout();
                    imageCover.getLayoutParams().width = widthCoverResized;
                }


            }
        });

    }
}

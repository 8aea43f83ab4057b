/*
 * Turns a list of News items into list rows, choosing one of four layouts from each item's
 * coverType. pic-1 and video-1 get a big image, pic-2 gets three small images, pic-3 and video-2
 * get one small image, and anything else, including a null coverType, gets a text-only row.
 * getView asks getItemViewType for the layout, then either inflates it and caches its child views
 * in a matching holder stored as the view's tag, or reuses the tag of a recycled view, and hands
 * the holder to a bind method. Every bind method that gets a non-null item ends in
 * bindCommonFields, which fills the title, time and comment count and wires the tap that opens the
 * detail page. All pictures go through loadImage.
 */
package com.welvavan.ui.itemadapter.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.module.news.News;
import com.welvavan.utils.DateUtil;
import com.simple.colorful.b;
import com.simple.colorful.d;
import com.simple.colorful.setter.k;

import java.util.ArrayList;

public class NewsWifiItemAdapter extends NewsListAdapter implements b {

    /**
     * Created once in the constructor from the given context and reused for every row inflated in
     * getView.
     */
    private LayoutInflater mInflater = null;

    @Override
    public Object getItem(int position) {
        return getNews(position);
    }

    public NewsWifiItemAdapter(Context context, ArrayList<News> data) {
        // The caller's list is stored by reference, not copied; getCount and getNews read it
        // directly, and a null list makes getCount report zero rows.
        this.newsList = data;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * 不同的资讯类型，对于不同的布局
     */
    private static final int TYPE_PIC_1 = 1;//一张大图
    private static final int TYPE_PIC_2 = 2;//三张小图
    private static final int TYPE_PIC_3 = 3;//一张小图
    private static final int TYPE_VIDEO_1 = 4;//一张大图，带播放按钮的视频类型
    private static final int TYPE_VIDEO_2 = 5;//一张小图，带播放按钮的视频类型
    /**
     * Any coverType not matched in getItemViewType, including null, falls back to this text-only
     * layout.
     */
    private static final int TYPE_DEFAULT = 6;//默认的展示方式

    @Override
    public int getItemViewType(int position) {

        News item = getNews(position);
        // Calls equals on the constant, so a null coverType yields TYPE_DEFAULT instead of
        // throwing; e.g. "video-2" fails the first four tests and returns 5.
        return "pic-1".equals(item.coverType) ? TYPE_PIC_1
                : "pic-2".equals(item.coverType) ? TYPE_PIC_2
                        : "pic-3".equals(item.coverType) ? TYPE_PIC_3
                                : "video-1".equals(item.coverType) ? TYPE_VIDEO_1
                                        : "video-2".equals(item.coverType) ? TYPE_VIDEO_2
                                                : TYPE_DEFAULT;

    }

    @Override
    public int getViewTypeCount() {
        // The types returned by getItemViewType run from 1 to 6, so each stays below this count.
        return 7;
    }

    @Override
    public int getCount() {
        return null == newsList ? 0 : newsList.size();
    }

    public News getNews(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the News item.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A given position always maps to the same type, so a recycled view passed in was built
        // for this layout and its tag casts to this layout's holder.
        int type = getItemViewType(position);
        News item = getNews(position);

        // Both coverTypes share one layout; bindBigImage tells them apart to show either the play
        // tag or the picture count.
        if (type == TYPE_PIC_1 || type == TYPE_VIDEO_1) {

            BigImageHolder imgViews;
            if (view == null) {
                // Inflated with a null parent, so the list supplies the row's layout params when
                // it adds the row.
                view = mInflater.inflate(AppResources.LayoutRes.item_news_big_img, null);
                imgViews = new BigImageHolder();

                imgViews.videoImage = (PaintView) view.findViewById(AppResources.IdRes.video_img);
                imgViews.videoTag = view.findViewById(AppResources.IdRes.iv_video_tag);
                imgViews.rootContainer = view.findViewById(AppResources.IdRes.root_container);
                imgViews.splitItem = view.findViewById(AppResources.IdRes.split_item);
                imgViews.imgCounts = (TextView) view.findViewById(AppResources.IdRes.img_counts);

                imgViews.title = (TextView) view.findViewById(AppResources.IdRes.title);
                imgViews.timing = (TextView) view.findViewById(AppResources.IdRes.timing);
                imgViews.commentCounts = (TextView) view.findViewById(AppResources.IdRes.comment_counts);

                // Keeping the holder in the tag lets a recycled row skip these findViewById
                // lookups.
                view.setTag(imgViews);
            } else {
                imgViews = (BigImageHolder) view.getTag();
            }

            bindBigImage(imgViews, item);
        } else if (type == TYPE_PIC_2) {

            TripleImageHolder imgViews;
            if (view == null) {
                view = mInflater.inflate(AppResources.LayoutRes.item_news_triple_imgs, null);
                imgViews = new TripleImageHolder();

                imgViews.firstImage = (PaintView) view.findViewById(AppResources.IdRes.img1);
                imgViews.secondImage = (PaintView) view.findViewById(AppResources.IdRes.img2);
                imgViews.thirdImage = (PaintView) view.findViewById(AppResources.IdRes.img3);
                imgViews.imgCounts = (TextView) view.findViewById(AppResources.IdRes.img_counts);
                imgViews.splitItem = view.findViewById(AppResources.IdRes.split_item);

                imgViews.rootContainer = view.findViewById(AppResources.IdRes.root_container);
                imgViews.title = (TextView) view.findViewById(AppResources.IdRes.title);
                imgViews.timing = (TextView) view.findViewById(AppResources.IdRes.timing);
                imgViews.commentCounts = (TextView) view.findViewById(AppResources.IdRes.comment_counts);

                view.setTag(imgViews);
            } else {
                imgViews = (TripleImageHolder) view.getTag();
            }

            bindTripleImage(imgViews, item);

        } else if (type == TYPE_PIC_3 || type == TYPE_VIDEO_2) {

            // pic-3 and video-2 share the small-image layout, and bindSmallImage splits them by
            // coverType.
            SmallImageHolder imgViews;
            if (view == null) {
                view = mInflater.inflate(AppResources.LayoutRes.item_news_small_img, null);
                imgViews = new SmallImageHolder();

                imgViews.videoImage = (PaintView) view.findViewById(AppResources.IdRes.video_img);
                imgViews.splitItem = view.findViewById(AppResources.IdRes.split_item);
                imgViews.rootContainer = view.findViewById(AppResources.IdRes.root_container);
                imgViews.videoTag = view.findViewById(AppResources.IdRes.iv_video_tag);
                imgViews.imgCounts = (TextView) view.findViewById(AppResources.IdRes.img_counts);

                imgViews.title = (TextView) view.findViewById(AppResources.IdRes.title);
                imgViews.timing = (TextView) view.findViewById(AppResources.IdRes.timing);
                imgViews.commentCounts = (TextView) view.findViewById(AppResources.IdRes.comment_counts);

                view.setTag(imgViews);
            } else {
                imgViews = (SmallImageHolder) view.getTag();
            }

            bindSmallImage(imgViews, item);

        } else {
            NoImageHolder imgViews;
            if (view == null) {
                view = mInflater.inflate(AppResources.LayoutRes.item_news_no_img, null);
                imgViews = new NoImageHolder();
                imgViews.title = (TextView) view.findViewById(AppResources.IdRes.title);
                imgViews.rootContainer = view.findViewById(AppResources.IdRes.root_container);
                imgViews.timing = (TextView) view.findViewById(AppResources.IdRes.timing);
                imgViews.commentCounts = (TextView) view.findViewById(AppResources.IdRes.comment_counts);
                imgViews.splitItem = view.findViewById(AppResources.IdRes.split_item);

                view.setTag(imgViews);
            } else {
                imgViews = (NoImageHolder) view.getTag();
            }

            bindNoImage(imgViews, item);
        }

        return view;
    }

    private void bindBigImage(BigImageHolder holder, final News item) {

        // Both visibilities are set on every bind because a recycled row may still carry the
        // previous item's state.
        if (item != null) {
            if ("video-1".equals(item.coverType)) {
                holder.videoTag.setVisibility(View.VISIBLE);
                holder.imgCounts.setVisibility(View.GONE);
            } else {
                holder.videoTag.setVisibility(View.GONE);
                holder.imgCounts.setVisibility(View.VISIBLE);
            }
            // Only the first cover is shown, and imgCount drives the label: imgCount 5 reads "5图",
            // while 1 hides the label even on a pic-1 row.
            if (!CollectionUtils.isEmpty(item.covers)) {
                loadImage(holder.videoImage, item.covers.get(0));
                if (item.imgCount > 1) {
                    holder.imgCounts.setText(String.format("%d图", item.imgCount));
                } else {
                    holder.imgCounts.setVisibility(View.GONE);
                }
            } else {
                // With no covers the image is loaded with a null URL, as bindTripleImage does, and
                // the count label is hidden.
                loadImage(holder.videoImage, null);
                holder.imgCounts.setVisibility(View.GONE);
            }
            bindCommonFields(holder.title, holder.timing, holder.commentCounts, holder.rootContainer, item);
        }
    }

    /**
     * Works like bindBigImage, but the play tag is keyed on video-2 instead of video-1.
     */
    private void bindSmallImage(SmallImageHolder holder, final News item) {

        if (item != null) {
            if ("video-2".equals(item.coverType)) {
                holder.videoTag.setVisibility(View.VISIBLE);
                holder.imgCounts.setVisibility(View.GONE);
            } else {
                holder.videoTag.setVisibility(View.GONE);
                holder.imgCounts.setVisibility(View.VISIBLE);
            }
            if (!CollectionUtils.isEmpty(item.covers)) {
                loadImage(holder.videoImage, item.covers.get(0));
                if (item.imgCount > 1) {
                    holder.imgCounts.setText(String.format("%d图", item.imgCount));
                } else {
                    holder.imgCounts.setVisibility(View.GONE);
                }
            } else {
                loadImage(holder.videoImage, null);
                holder.imgCounts.setVisibility(View.GONE);
            }
            bindCommonFields(holder.title, holder.timing, holder.commentCounts, holder.rootContainer, item);
        }
    }

    private void bindTripleImage(TripleImageHolder holder, final News item) {

        if (item != null) {
            // Slots without a cover show the placeholder, not a recycled row's pictures.
            loadImage(holder.firstImage, null);
            loadImage(holder.secondImage, null);
            loadImage(holder.thirdImage, null);
            if (!CollectionUtils.isEmpty(item.covers)) {
                // Only the first three covers are loaded; any further covers are ignored.
                for (int i = 0; i < item.covers.size(); i++) {
                    switch (i) {
                        case 0:
                            loadImage(holder.firstImage, item.covers.get(0));
                            break;
                        case 1:
                            loadImage(holder.secondImage, item.covers.get(1));
                            break;
                        case 2:
                            loadImage(holder.thirdImage, item.covers.get(2));
                            break;
                        default:
                            break;
                    }
                }

                // The count is labelled only above three, since three pictures are already
                // visible: imgCount 7 shows "7图", 3 hides it. Both branches set visibility, so
                // recycled rows need no separate reset.
                if (item.imgCount > 3) {
                    holder.imgCounts.setVisibility(View.VISIBLE);
                    holder.imgCounts.setText(String.format("%d图", item.imgCount));
                } else {
                    holder.imgCounts.setVisibility(View.GONE);
                }
            } else {
                holder.imgCounts.setVisibility(View.GONE);
            }
            bindCommonFields(holder.title, holder.timing, holder.commentCounts, holder.rootContainer, item);
        }
    }

    private void bindNoImage(NoImageHolder holder, final News item) {

        if (item != null) {
            bindCommonFields(holder.title, holder.timing, holder.commentCounts, holder.rootContainer, item);
        }
    }

    /**
     * Shared by all four binders; the text fields are rewritten on every bind so a recycled row
     * never keeps stale text.
     */
    private void bindCommonFields(TextView title, TextView time, TextView commentCounts, View rootContainer,
            final News item) {
        title.setText(item.title);
        time.setText(DateUtil.formatTime(item.publishTime));
        // A count of 12 gives "12评论".
        commentCounts.setText(String.format("%d评论", item.cmtCount));
        // A new listener is attached on each bind and captures this item, so a recycled row opens
        // the item it now shows, by infoId, after logging the click event.
        rootContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("click_news_page_item_detail");
                AppHelper.startNewsDetail(view.getContext(), item.infoId);
            }
        });
    }

    /**
     * Builds one request on the PaintView: the URI parsed from url, center-crop, a fade duration
     * of 150, and placeholder and error drawables taken from the normal or night set by
     * d.isDayMode(). load() comes last, after every option is set.
     */
    private void loadImage(PaintView imageView, String url) {

        imageView.setUri(ImageUtils.parseUri(url))
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .placeHolder(d.isDayMode() ? AppResources.DrawableRes.place_holder_normal
                                    : AppResources.DrawableRes.place_holder_night_normal)
                .errorHolder(d.isDayMode() ? AppResources.DrawableRes.err_holder_normal
                                    : AppResources.DrawableRes.err_holder_night_normal).fadeDuration(150)
                .load();
    }

    @Override
    public void applyColorful(k setter) {

    }

    /**
     * Each holder's fields match the views looked up for its layout in getView, and it is only
     * valid for rows of that layout.
     */
    private static class NoImageHolder {
        TextView title;
        TextView timing;
        TextView commentCounts;
        PaintView videoImage;
        View rootContainer;
        View splitItem;
    }

    private static class BigImageHolder {
        TextView title;
        TextView timing;
        TextView imgCounts;
        TextView commentCounts;
        PaintView videoImage;
        View videoTag;
        View rootContainer;
        View splitItem;
    }

    private static class SmallImageHolder {
        TextView title;
        TextView timing;
        TextView imgCounts;
        TextView commentCounts;
        PaintView videoImage;
        View videoTag;
        View rootContainer;
        View splitItem;
    }

    private static class TripleImageHolder {
        TextView title;
        TextView timing;
        TextView imgCounts;
        TextView commentCounts;
        PaintView firstImage;
        PaintView secondImage;
        PaintView thirdImage;
        View rootContainer;
        View splitItem;
    }
}

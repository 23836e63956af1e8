/*
 * Supplies ViewPager pages, one ImageView per map in the list, each showing the drawable named by
 * that map's "Image" value. A tap on a page stores its "Category", its "Position" and the
 * adapter's text in BaseApplication and then opens SelectCatalogActivity. The context passed in
 * must be a BaseActivity for that move to work.
 */
package com.epson.homecraftlabel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;
import java.util.Map;

/**
 * 特集ページのページャプロバイダー.
 */
class RecommendationPagerAdapter extends PagerAdapter {
    // コンテキスト.
    Context mContext;

    // レイアウトインフレータ.
    LayoutInflater mLayoutInflater;

    private String mRecommendationText;
    private List<Map<String, String>> mRecommendationList;

    public RecommendationPagerAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The raw List is stored as List<Map<String, String>> without a check; each element must be
     * such a map holding the keys "Image", "Category" and "Position".
     */
    public RecommendationPagerAdapter(final Context context, final String recommendationText, final List recommendationList) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRecommendationText = recommendationText;
        mRecommendationList = recommendationList;
    }

    @Override
    public int getCount() {
        return mRecommendationList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(BaseApplication.getInstance());

        // "Image" の値から drawable リソースIDを求める.
        String imageIdStr = mRecommendationList.get(position).get("Image");

        // getIdentifier looks the "Image" value up as a drawable name in the app package and
        // returns 0 when no drawable has that name.
        int imageResId = mContext.getResources().getIdentifier(
                imageIdStr, "drawable", BaseApplication.getInstance().getPackageName());
        imageView.setImageDrawable(ContextCompat.getDrawable(BaseApplication.getInstance(), imageResId));

        container.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int buttonPosition = position;
                // If the list now holds fewer entries than this position, the first entry is used.
                if (buttonPosition >= getCount()) {
                    buttonPosition = 0;
                }
                String recommendCategory = mRecommendationList.get(buttonPosition).get("Category");
                String recommendPosition = mRecommendationList.get(buttonPosition).get("Position");

                // "Position" is 1-based: "3" is stored as template position 2. Integer.parseInt
                // throws for a missing or non-numeric value.
                int templatePosition = Integer.parseInt(recommendPosition);

                BaseApplication.getInstance().getCatalogInfo().setCurrentFileReadManager(recommendCategory);
                BaseApplication.getInstance().setCurrentTopCategory(mRecommendationText);
                BaseApplication.getInstance().setUpperCategory(recommendCategory);
                BaseApplication.getInstance().setTemplatePosition(templatePosition - 1);

                ((BaseActivity) mContext).move(SelectCatalogActivity.class);
            }
        });
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison matches
        // a page to its view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

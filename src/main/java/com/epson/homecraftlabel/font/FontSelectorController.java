/*
 * Drives a slide-up font picker panel made of a font name list, a point size list, and bold and
 * italic toggles, which are shown only when no font infos are supplied. The constructor wires both
 * lists to one click handler. When a font is picked, that handler rebuilds the size list, then
 * reports the font name, the size index counted from the end, and the style flags to the
 * registered listener. Callers set the target renderer, listener, max height and layout mode
 * before calling showView. showView copies the renderer's current font, size and style into the
 * lists and slides the panel up from below; closeView slides it down and hides it.
 */
package com.epson.homecraftlabel.font;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;

import java.util.ArrayList;
import java.util.List;

public class FontSelectorController {
    private View mRootView;
    private ListView mListFontName;
    private ListView mListFontSize;
    private View mBackgroundView;
    private View mHeaderBackgroundView;
    private View mLayoutFontEffect;
    private ToggleButton mButtonBold;
    private ToggleButton mButtonItalic;
    private TextRenderer mTargetRenderer;
    private OnFontChangeListener mFontChangeListener;
    /**
     * Upper bound in pixels for background plus header height; set through setMaxHeight and
     * applied each time showView runs.
     */
    private int mMaxHeight;
    /**
     * When true, each font name click checks the last row of the size list, which the click
     * handler reports as size index 0.
     */
    private boolean mIsSingleLayout;

    /**
     * Size list shown until showView or updateFontSizeList installs the renderer's own list;
     * values ascend, so the last row is the largest.
     */
    private static final Integer[] FontSizePointList = new Integer[] {
            7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22,
            24, 26, 28, 32, 36, 40, 48, 56, 64, 72, 80, 90,
            100, 110, 120, 130, 140, 150, 160, 170, 180,
            190, 200, 210, 220, 230, 240
    };

    /**
     * Every child view is looked up by id, so rootView must contain all of them; fontInfos decides
     * which fonts are listed and whether the style toggles are shown.
     */
    public FontSelectorController(View rootView, List<FontInfo> fontInfos) {
        mRootView = rootView;
        mListFontName = (ListView) rootView.findViewById(R.id.list_font_name);
        mListFontSize = (ListView) rootView.findViewById(R.id.list_font_size);
        mBackgroundView = rootView.findViewById(R.id.view_background);
        mHeaderBackgroundView = rootView.findViewById(R.id.view_header_background);
        Button buttonDone = (Button) rootView.findViewById(R.id.Done);
        mLayoutFontEffect = rootView.findViewById(R.id.layout_font_effect);
        mButtonBold = (ToggleButton) rootView.findViewById(R.id.button_font_bold);
        mButtonItalic = (ToggleButton) rootView.findViewById(R.id.button_font_italic);

        // Shared by both lists: a name click first rebuilds the size list for that font, so the
        // listener sees the row checked in the new list.
        AdapterView.OnItemClickListener onFontClick = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent == mListFontName) {
                    updateFontSizeList();
                    if (mIsSingleLayout) {
                        // In single layout a new font resets the size to the last row, which maps
                        // to size index 0 below.
                        mListFontSize.setItemChecked(mListFontSize.getCount() - 1, true);
                    }
                }

                if (mFontChangeListener != null) {

                    int fontSizeIndex = mListFontSize.getCheckedItemPosition();
                    int fontIndex =  mListFontName.getCheckedItemPosition();

                    // Either list may have no checked row, and ListView then reports -1, for
                    // example before showView has checked anything; nothing is reported in that
                    // case.
                    if (fontSizeIndex < 0 || fontIndex < 0) {
                        return;
                    }

                    // The size index is counted from the end of the size list.
                    int index = mListFontSize.getCount() - fontSizeIndex - 1;

                    // With 38 size rows and row 37 checked, index is 38 - 37 - 1 = 0; with row 0
                    // checked it is 37.
                    FontItem font = (FontItem) mListFontName.getItemAtPosition(fontIndex);
                    mFontChangeListener.onChangeFont(font.getName(), index, mButtonBold.isChecked(), mButtonItalic.isChecked());
                }
            }
        };

        ArrayAdapter fontSizeAdapter = new ArrayAdapter(
                mRootView.getContext(), R.layout.item_font_size, FontSizePointList);
        mListFontSize.setAdapter(fontSizeAdapter);
        mListFontSize.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListFontSize.setOnItemClickListener(onFontClick);

        // The size list's params are edited in place and reapplied below: with no font infos the
        // end-alignment rule is cleared (0) so the list leaves room for the visible bold/italic
        // layout, otherwise it aligns to the parent end because that layout is gone.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListFontSize.getLayoutParams();

        List<FontItem> fontNameItems = new ArrayList<FontItem>();
        // Null or empty fontInfos fall back to five built-in typefaces and enable the bold/italic
        // toggles.
        if (fontInfos == null || fontInfos.size() == 0) {
            fontNameItems.add(new SystemFontItem(Typeface.DEFAULT, "DEFAULT"));
            fontNameItems.add(new SystemFontItem(Typeface.DEFAULT_BOLD, "DEFAULT_BOLD"));
            fontNameItems.add(new SystemFontItem(Typeface.SERIF, "SERIF"));
            fontNameItems.add(new SystemFontItem(Typeface.SANS_SERIF, "SANS_SERIF"));
            fontNameItems.add(new SystemFontItem(Typeface.MONOSPACE, "MONOSPACE"));
            mLayoutFontEffect.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
        } else {
            // With custom fonts the first row is a built-in entry named DEFAULT but drawn with the
            // bold typeface, followed by one row per FontInfo in the given order.
            fontNameItems.add(new SystemFontItem(Typeface.DEFAULT_BOLD, "DEFAULT"));
            for (FontInfo fontInfo : fontInfos) {
                fontNameItems.add(new FontInfoItem(fontInfo));
            }

            mLayoutFontEffect.setVisibility(View.GONE);
            params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        }

        mListFontSize.setLayoutParams(params);

        mListFontName.setAdapter(new FontNameAdapter(mRootView.getContext(), fontNameItems));
        mListFontName.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListFontName.setOnItemClickListener(onFontClick);

        // Done and a tap on the root view both only slide the panel closed; the listener is not
        // called here, since changes are reported as each row is clicked.
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView(true);
            }
        });

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView(true);
            }
        });
    }

    /**
     * Syncs both lists with the target renderer when one is set, then slides the panel in; animate
     * false runs a zero-length animation, so visibility still changes through the same start
     * listener.
     */
    public void showView(boolean animate) {
        int newHeight, headerHeight;

        if (mTargetRenderer != null) {
            String fontName = mTargetRenderer.getFontName();
            // Stays at the first row when the renderer has no font name or its name matches no
            // entry.
            int index = 0;

            if (!TextUtils.isEmpty(fontName)) {
                FontNameAdapter fontAdapter = (FontNameAdapter) mListFontName.getAdapter();
                int count = fontAdapter.getCount();

                for (int i = 0; i < count; i++) {
                    FontItem font = fontAdapter.getItem(i);

                    if (TextUtils.equals(font.getName(), fontName)) {
                        index = i;
                        break;
                    }
                }
            }

            mListFontName.setItemChecked(index, true);
            mListFontName.setSelection(index);

            // The renderer's point list replaces the size list before a row is checked, so the row
            // maths below uses that list's count.
            ArrayAdapter fontSizeAdapter = new ArrayAdapter<>(
                    mRootView.getContext(), R.layout.item_font_size, mTargetRenderer.getTextSizePointList());
            mListFontSize.setAdapter(fontSizeAdapter);

            // A stored size index that is in range maps straight to a row counted from the end;
            // otherwise the row is found from the renderer's point size.
            int position = mTargetRenderer.getTextSizeIndex();
            int count = mListFontSize.getCount();
            index = count - 1;

            if (position < 0 || position >= count) {
                float sizePoint = mTargetRenderer.getTextSizePoint();
                ArrayAdapter font = (ArrayAdapter) mListFontSize.getAdapter();

                // Finds the last row whose value is not above sizePoint. For rows 7, 8, 9 and
                // sizePoint 8.5, row 2 is the first larger value, so row 1 is checked. If no row
                // is larger, index stays at the last row. If row 0 is already larger, index
                // becomes -1 and falls back to the last row below.
                for (int i = 0; i < count; i++) {
                    if ((Integer) font.getItem(i) > sizePoint) {
                        index = i - 1;
                        break;
                    }
                }

                if (index < 0) {
                    index = count - 1;
                }
            } else {
                // For count 38 and position 0 this checks row 37, the last one.
                index = count - position - 1;
            }

            mListFontSize.setItemChecked(index, true);
            mListFontSize.setSelection(index);

            mButtonBold.setChecked(mTargetRenderer.isBold());
            mButtonItalic.setChecked(mTargetRenderer.isItalic());
        }

        // Returns at once without a renderer; with one, it rebuilds the size list for the checked
        // font and style, keeping the checked row's distance from the end.
        updateFontSizeList();

        // Slide distance comes from the layout params heights, not from measured view sizes.
        newHeight = mBackgroundView.getLayoutParams().height;
        headerHeight = mHeaderBackgroundView.getLayoutParams().height;

        // Only the background is shrunk to fit; for max 800, header 100 and background 900, the
        // background becomes 700 and the slide distance 800.
        if ((newHeight + headerHeight) > mMaxHeight) {
            ViewGroup.LayoutParams params = mBackgroundView.getLayoutParams();
            params.height = mMaxHeight - headerHeight;
            mBackgroundView.setLayoutParams(params);
            newHeight = mMaxHeight - headerHeight;
        }

        // The panel starts one full panel height below its resting place and moves up to 0; it
        // becomes VISIBLE only when the animation starts.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mRootView, "translationY", newHeight + headerHeight, 0);
        anim.setDuration(animate ? 300 : 0);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRootView.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Slides down by the current background plus header height, including any shrink applied in
     * showView, and sets the panel GONE when the animation ends.
     */
    protected void closeView(boolean animate) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mRootView, "translationY", 0,
                mBackgroundView.getLayoutParams().height + mHeaderBackgroundView.getLayoutParams().height);
        anim.setDuration(animate ? 300 : 0);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRootView.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    /**
     * Read only by showView and updateFontSizeList; set it before showView so the lists reflect
     * the renderer.
     */
    public void setTargetRenderer(TextRenderer renderer) {
        mTargetRenderer = renderer;
    }

    public void setOnFontChangeListener(OnFontChangeListener listener) {
        mFontChangeListener = listener;
    }

    public void setMaxHeight(int height) {
        mMaxHeight = height;
    }

    public void setSingleLayout(boolean isSingle) {
        mIsSingleLayout = isSingle;
    }

    /**
     * Rebuilds the size list from the renderer for the checked font and bold/italic state, keeping
     * the checked row's distance from the end. If the old list had 38 rows with row 35 checked,
     * position2 is 2, so a new 20-row list checks row 20 - 2 - 1 = 17. If the new list is shorter
     * than that distance, index clamps to row 0.
     */
    private void updateFontSizeList() {
        int index;
        FontItem font;

        if (mTargetRenderer == null) {
            return;
        }

        int fontIndex = mListFontName.getCheckedItemPosition();
        font = (FontItem) mListFontName.getItemAtPosition(fontIndex);

        int sizeIndex = mListFontSize.getCheckedItemPosition();
        int position2 = mListFontSize.getCount() - sizeIndex - 1;

        List pointList = mTargetRenderer.getTextSizePointList(
                font.getName(), mButtonBold.isChecked(), mButtonItalic.isChecked());

        ArrayAdapter fontSizeAdapter = new ArrayAdapter<>(
                mRootView.getContext(), R.layout.item_font_size, pointList);
        mListFontSize.setAdapter(fontSizeAdapter);

        index = pointList.size() - position2 - 1;
        if (index < 0) {
            index = 0;
        }

        mListFontSize.setItemChecked(index, true);
        mListFontSize.setSelection(index);
    }

    /**
     * Draws each font name in its own typeface and reuses row views through a ViewHolder stored as
     * the view tag.
     */
    private static class FontNameAdapter extends ArrayAdapter<FontItem> {
        private LayoutInflater mInflater;

        private static class ViewHolder {
            public CheckedTextView textView;
        }

        public FontNameAdapter(Context context, List<FontItem> fontNames) {
            // Resource id 0 is passed because getView inflates item_font_name itself.
            super(context, 0, fontNames);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.item_font_name, parent, false);
                holder = new ViewHolder();
                // The row layout must contain a CheckedTextView with id android.R.id.text1.
                holder.textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }

            FontItem font = getItem(position);
            holder.textView.setText(font.getName());

            // A typeface is built each time a row is bound; for file-based fonts this loads the
            // font file again.
            Typeface tf = font.getTypeface();
            holder.textView.setTypeface(tf);

            return convertView;
        }
    }

    /**
     * One row of the font name list; its name is both the key matched against the renderer's font
     * name and the value sent to the listener.
     */
    private abstract static class FontItem {
        public abstract String getName();

        public abstract Typeface getTypeface();
    }

    private static class SystemFontItem extends FontItem {
        private Typeface mFamily;
        private int mStyle;
        private String mName;

        public SystemFontItem(Typeface family, String name) {
            this(family, Typeface.NORMAL, name);
        }

        public SystemFontItem(Typeface family, int style, String name) {
            mFamily = family;
            mStyle = style;
            mName = name;
        }

        @Override
        public Typeface getTypeface() {
            // Typeface.create derives the styled typeface from the family on every call.
            return Typeface.create(mFamily, mStyle);
        }

        @Override
        public String getName() {
            return mName;
        }
    }

    /**
     * A font loaded from FontInfo.path and listed under FontInfo.fontName.
     */
    private static class FontInfoItem extends FontItem {
        private FontInfo mFontInfo;

        public FontInfoItem(FontInfo fontInfo) {
            mFontInfo = fontInfo;
        }

        @Override
        public Typeface getTypeface() {
            return Typeface.createFromFile(mFontInfo.path);
        }

        @Override
        public String getName() {
            return mFontInfo.fontName;
        }
    }

    /**
     * sizeIndex counts back from the last row of the size list, so 0 means the last row.
     */
    public interface OnFontChangeListener {
        void onChangeFont(String fontName, int sizeIndex, boolean isBold, boolean isItalic);
    }
}

/*
 * Supplies a ViewPager with slide pages. Each page is an inflated item_slider layout whose image
 * is the drawable at the same index in a private copy of the given resource ids. The page count is
 * passed separately from the array, and each page view is also the key object that
 * isViewFromObject compares.
 */
package care.shp.common.base.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import care.shp.R;

import java.util.Arrays;

public class CustomPageAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final int pageCount;
    private final int[] imageResIds;

    public CustomPageAdapter(LayoutInflater inflater, int pageCount, int[] imageResIds) {
        this.inflater = inflater;
        this.pageCount = pageCount;
        // A null array becomes empty; otherwise the copy keeps later changes to the caller's array
        // from altering the slides.
        if (imageResIds == null) {
            this.imageResIds = new int[0];
        } else {
            final int imageCount = imageResIds.length;
            this.imageResIds = Arrays.copyOf(imageResIds, imageCount);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View slideView = inflater.inflate(R.layout.item_slider, null);
        ImageView slideImageView = slideView.findViewById(R.id.slider_image);
        slideImageView.setImageResource(imageResIds[position]);
        container.addView(slideView);
        return slideView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

/*
 * Shows the detail of one event or one testimonial with an image carousel that advances itself
 * every three seconds. onCreate fills the text views from Intent extras, choosing the event or
 * testimonial form by the Coming_From extra. It builds the image list from the whole list an event
 * sends, or from the single image name a testimonial sends. A Timer task posts to the UI thread
 * and steps the ViewPager through the pages, wrapping to the first one; the adapter's getCount
 * records the page count the task wraps at. A page-change listener copies manual swipes into the
 * same page counter, and onDestroy cancels the timer.
 */
package com.galretra.s3k.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretra.s3k.ApiUrl;
import com.galretra.s3k.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FullInfoActivity extends AppCompatActivity {

    private TextView tvFIADate;
    private TextView tvFIATitle;
    private TextView tvFIAVenue;
    private TextView tvFIADescription;

    private String coming_from;

    private ViewPager vpFIAImages;
    private ViewPagerAdapter vpFIAImagesAdapter;

    private ArrayList<String> imageArray = new ArrayList<>();

    /**
     * The page count the auto-slide wraps at; it is written by the adapter's getCount, not by
     * onCreate.
     */
    int no_of_pages;
    TabLayout tabLayout;
    /**
     * The index the next timer tick will show. RemindTask advances it, and a manual swipe resets
     * it to the current item.
     */
    int page;
    /**
     * Runs RemindTask; cancelled when the screen is destroyed.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initView();

        // This string decides both the texts shown here and the image base URL in instantiateItem.
        coming_from = getIntent().getExtras().getString("Coming_From");

        imageArray.clear();

        if (coming_from.equals("EventInfoActivity")) {
            setTitle("Event Info Details");
            tvFIADate.setText("Date : " + getIntent().getExtras().getString("Date"));
            tvFIATitle.setText(getIntent().getExtras().getString("Title"));
            tvFIAVenue.setVisibility(View.VISIBLE);
            tvFIAVenue.setText("Venue : " + getIntent().getExtras().getString("Venue"));
            tvFIADescription.setText("Description : " + getIntent().getExtras().getString("Description"));
            // Replaces the cleared list with the list read from the Intent; the adapter is given
            // this same reference.
            imageArray = (ArrayList<String>) getIntent().getSerializableExtra("Image");
            vpFIAImagesAdapter = new ViewPagerAdapter(imageArray);

        } else {
            setTitle("Testimonial Details");
            tvFIADate.setText("Date : " + getIntent().getExtras().getString("Date"));
            tvFIATitle.setText("Name : " + getIntent().getExtras().getString("Name"));
            tvFIAVenue.setVisibility(View.GONE);
            tvFIADescription.setText("Description : " + getIntent().getExtras().getString("Description"));
            // A testimonial carries one image name, so its carousel has one page.
            imageArray.add(getIntent().getExtras().getString("Image"));
            vpFIAImagesAdapter = new ViewPagerAdapter(imageArray);
        }

        // The dot indicators are hidden for zero or one image; INVISIBLE keeps their space in the
        // layout.
        if (imageArray != null && imageArray.size() < 2) {
            tabLayout.setVisibility(View.INVISIBLE);
        }

        // Each tick goes through runOnUiThread, so the pager is only touched on the UI thread even
        // though the timer starts before the adapter is set.
        pageSwitcher();

        vpFIAImages.setAdapter(vpFIAImagesAdapter);

        vpFIAImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                }
            }
            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;

                // keep the auto-slide position in sync with manual swipes
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // After a swipe to page 1 of 3, the next tick calls setCurrentItem(1) and
                    // leaves page at 2, so the swiped page stays for one more tick.
                    page = vpFIAImages.getCurrentItem();

                }
            }
        });
    }

    private void initView() {
        tvFIADate = (TextView) findViewById(R.id.tv_FIA_date);
        tvFIATitle = (TextView) findViewById(R.id.tv_FIA_title);
        tvFIAVenue = (TextView) findViewById(R.id.tv_FIA_venue);
        tvFIADescription = (TextView) findViewById(R.id.tv_FIA_description);
        vpFIAImages = (ViewPager) findViewById(R.id.vp_FIA_images);
        tabLayout = findViewById(R.id.tabDots);
        // Passing true makes the tabs refresh when the adapter changes, so one dot is drawn per
        // image.
        tabLayout.setupWithViewPager(vpFIAImages, true);

    }

    public void pageSwitcher() {
        timer = new Timer();
        // The first tick runs at once and then every 3000 ms; the timer thread itself touches no
        // views.
        timer.scheduleAtFixedRate(new RemindTask(), 0, 3000);
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks so the task no longer posts page changes after the screen is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    class RemindTask extends TimerTask {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With 3 images, setCurrentItem is called with 0, 1, 2, then the pager goes
                    // back to 0.
                    if (page >= no_of_pages) {
                        page = 0;
                        vpFIAImages.setCurrentItem(0);
                        vpFIAImages.invalidate();
                    } else {
                        vpFIAImages.setCurrentItem(page++);
                    }

                }
            });
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<String> image;
        LayoutInflater mInflater;

        private ViewPagerAdapter(ArrayList<String> image) {
            this.image = image;
        }

        @Override
        public int getCount() {
            // Every count query also updates no_of_pages, which RemindTask compares against.
            // imageArray and image are the same list here, since onCreate passes imageArray to the
            // constructor.
            no_of_pages = imageArray.size();
            return image.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is identified by its root view, which instantiateItem returns as the key.
            return view == o;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(FullInfoActivity.this);
            }
            View row = mInflater.inflate(R.layout.viewpager, container, false);
            final ImageView pagerimage = (ImageView) row.findViewById(R.id.iv_viewpager_image);

            // Event images and testimonial images use different base URLs; any Coming_From other
            // than the event value uses the testimonial one.
            if (coming_from.equals("EventInfoActivity")) {
                Picasso.with(FullInfoActivity.this).load(ApiUrl.BASE_URL_EVENT_INFO + imageArray.get(position)).placeholder(R.drawable.app_logo).into(pagerimage);
            } else {
                Picasso.with(FullInfoActivity.this).load(ApiUrl.BASE_URL_TESTIMONIAL + imageArray.get(position)).placeholder(R.drawable.app_logo).into(pagerimage);
            }

            container.addView(row);
            return row;
        }
    }
}

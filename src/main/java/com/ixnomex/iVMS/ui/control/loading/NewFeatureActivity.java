/*
 * Shows a one-page introduction of new features in a ViewPager. When the user skips, it records
 * that the introduction has been seen and then either continues the startup flow or simply closes.
 * onCreate reads the launch origin (loading screen, About, notification) from the intent and
 * attaches a pager adapter that builds GuideFragment pages. It then creates a static skip-button
 * listener that those fragments attach when they build their views. When opened from loading, the
 * skip leads to LoadingManager.enterApp or to country selection, depending on DDNS readiness and
 * mode, and carries the notification flag along.
 */
package com.ixnomex.iVMS.ui.control.loading;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.ActivityRegistry;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.config.server.DdnsConfig;
import com.ixnomex.iVMS.config.server.ServerConfig;
import com.ixnomex.iVMS.component.PageIndicatorsView;
import com.ixnomex.iVMS.ui.control.loading.country.SelectCountryActivity;

public class NewFeatureActivity extends FragmentActivity {
    // Static data
    private static View.OnClickListener guideButtonClickListener = null;
    // Data in use
    private boolean fromLoading = false;
    /**
     * Set when the guide is opened from About; only in that case does back leave the app-started
     * flag untouched.
     */
    private boolean fromAbout = false;
    /**
     * Notification origin, passed unchanged to country selection or to enterApp.
     */
    private boolean fromNotification = false;
    // Widgets
    private GuidePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Dot indicator kept in step with the pager by onPageSelected.
     */
    private PageIndicatorsView pageIndicator;

    /**
     * Start selecting country activity to require user select current country and to be checked later
     *
     * @param isFromNotification Flag indicating whether the activity is start from notification
     */
    private void startSelectCountry(boolean isFromNotification) {
        Intent intent = new Intent();
        intent.setClass(this, SelectCountryActivity.class);
        // Whether the activity is start from notification
        intent.putExtra("is_from_notification", isFromNotification);
        startActivity(intent);
        // Finishes so the guide is not left beneath the country screen in the back stack.
        finish();
    }

    private void setupListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                // Mirrors the selected page index in the indicator.
                pageIndicator.setSelectIndex(index);
            }
        });

        // Static so the static GuideFragment can reach it without an activity reference. It
        // captures this activity instance and is reassigned each time onCreate runs, so it must be
        // set before the skip button's page view is built.
        guideButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both flags before navigating records that the guide has been seen.
                CustomApplication.getInstance().getConfigManager().setFirstLaunch(false);
                CustomApplication.getInstance().getConfigManager().setShowNewFeature(false);

                if (fromLoading) {
                    // When DdnsManager reports ready, the app is entered directly whatever the
                    // DDNS mode.
                    if (DdnsManager.getInstance().isReady()) {
                        LoadingManager.getInstance().enterApp(NewFeatureActivity.this, fromNotification);
                    } else {
                        DdnsConfig.DdnsMode mode = ServerConfig.ddnsMode;
                        // When DDNS is not ready, HIK_ONLINE_DDNS asks for a country first and
                        // NO_DDNS enters directly. Any other mode, CUSTOM_DDNS included, reaches
                        // the default branch and throws a RuntimeException.
                        switch (mode) {
                            case HIK_ONLINE_DDNS:
                                startSelectCountry(fromNotification);
                                break;
                            case NO_DDNS:
                                LoadingManager.getInstance().enterApp(NewFeatureActivity.this, fromNotification);
                                break;
                            default:
                                throw new RuntimeException("选择国家流程不正确");
                        }
                    }
                } else {
                    // When opened from anywhere other than loading, such as About, skipping just
                    // closes the guide.
                    NewFeatureActivity.this.finish();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android rejects window feature requests once
        // content has been set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_feature_activity);
        // Initialize data for inner use
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra defaults to false when it is absent, so a missing or null intent behaves
            // like an ordinary launch.
            fromLoading = intent.getBooleanExtra("IS_FROM_LOADING_ACTIVITY", false);
            fromAbout = intent.getBooleanExtra("IS_FROM_ABOUT", false);
            fromNotification = intent.getBooleanExtra("is_from_notification", false);
        }
        // Initialize widgets
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator = (PageIndicatorsView) findViewById(R.id.page_indicator);
        // One indicator dot, matching the single page that the adapter's getCount reports.
        pageIndicator.setItemCount(1);
        // Setup listeners
        setupListeners();
        // Registers with the app-wide ActivityRegistry; onDestroy removes the entry.
        ActivityRegistry.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRegistry.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!fromAbout) {
                // Marking the app as not started makes the next LoadingActivity run its startup
                // task again instead of finishing at once. Back then proceeds to the default key
                // handling.
                CustomApplication.getInstance().getConfigManager().setAppStarted(false);
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * The page index travels in the fragment arguments, so it survives when the fragment manager
     * recreates the fragment.
     */
    public static class GuideFragment extends Fragment {

        private int pageIndex;

        public static GuideFragment newInstance(int index) {
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt("INDEX", index);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page falls back to index 0, the page that carries the skip
            // button.
            pageIndex = (getArguments() != null ? getArguments().getInt("INDEX") : 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.new_feature_page_content_layout, container, false);
            LinearLayout backLayout = (LinearLayout) rootView.findViewById(R.id.back_ground);
            TextView mainTextView = (TextView) rootView.findViewById(R.id.newfeature_main_textview);
            TextView subTextView = (TextView) rootView.findViewById(R.id.newfeature_sub_textview);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.newfeature_center_imageview);
            Button skipButton = (Button) rootView.findViewById(R.id.newfeature_skip_button);
            // Only the first page shows the skip button
            if (pageIndex != 0) {
                skipButton.setVisibility(View.INVISIBLE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener(guideButtonClickListener);
            }

            // Setting the content of the display page
            switch (pageIndex) {
                // Only index 0 has content; any other index keeps the layout's default texts and
                // image.
                case 0:
                    mainTextView.setText(R.string.kIntroductionQRCodeDescription1);
                    subTextView.setText(R.string.kIntroductionQRCodeDescription2);
                    imageView.setImageResource(R.mipmap.guide_picture_4_4_1);
                    break;
                default:
                    break;
            }
            return rootView;
        }
    }

    private class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A single page; keep this in line with the indicator count set in onCreate.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the fragment's INDEX argument, so position 0 is the page with
            // the skip button.
            return GuideFragment.newInstance(position);
        }
    }
}

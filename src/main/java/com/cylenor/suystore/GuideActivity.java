/*
 * Shows the guide texts from a string array as swipeable pages, one centered TextView each, and
 * keeps the user here until the start button is tapped. Tapping it stores the first-install flag
 * before opening the chooser, so a later launch no longer finds an empty value.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvolix.wangzuwang.R;
import com.cylenor.utils.KBConfig;
import com.cylenor.utils.KBSpreferences;

/**
 * First-run guide, started by LoadActivity while KBConfig.getFirstInstall() is empty. A few
 * swipeable pages and a start button, which records the first install and opens the community
 * chooser in its "first" mode, which goes on to MainActivity.
 */
public class GuideActivity extends Activity implements View.OnClickListener {
    private String[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // LoadActivity normally opened the preferences already; this covers a restored guide.
        KBSpreferences.initPreferences(this);
        // Loaded before the adapter is set, since getCount reads pages.
        pages = getResources().getStringArray(R.array.screens_guide_pages);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new GuideAdapter());
        findViewById(R.id.btn_guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        KBConfig.setFirstInstall("1");
        // LoadActivity stays open under this screen; clearing the task leaves the chooser alone
        // in it, as LoadActivity's own path does by finishing itself.
        Intent intent = new Intent(this, com.cylenor.bananatree.CommunityActivity.class).putExtra("action", "first");
        // CLEAR_TASK only takes effect together with NEW_TASK; the pair clears every activity of
        // the task before the chooser starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(GuideActivity.this);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(22);
            page.setText(pages[position]);
            // The page must be added to the container here; ViewPager only shows what the adapter
            // adds.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // ViewPager drops pages far from the current one, so the view has to leave the
            // container again.
            container.removeView((View) object);
        }
    }
}

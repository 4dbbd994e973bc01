package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AppIntro's intro activity (com.github.paolorotolo:appintro; no version built on
 * androidx is served here). It shows the added slides in a pager above a bar with a skip button,
 * a page indicator and a next/done button, and calls onSkipPressed, onDonePressed and
 * onSlideChanged. The pager is built in onPostCreate, after the subclass's onCreate has set its
 * theme and added its slides.
 */
public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private TextView skipButton;
    private TextView indicator;
    private TextView doneButton;
    private View separator;
    private Fragment current;
    private boolean skipShown = true;
    private boolean progressShown = true;
    private boolean indicatorShown = true;
    private boolean separatorShown = true;
    private CharSequence skipText = "Skip";
    private CharSequence doneText = "Done";

    public void addSlide(Fragment slide) {
        slides.add(slide);
    }

    public void showSkipButton(boolean show) {
        skipShown = show;
        update();
    }

    public void setSkipText(CharSequence text) {
        skipText = text;
        update();
    }

    public void setDoneText(CharSequence text) {
        doneText = text;
        update();
    }

    /** Shows or hides the next/done button. */
    public void setProgressButtonEnabled(boolean enabled) {
        progressShown = enabled;
        update();
    }

    public void showPagerIndicator(boolean show) {
        indicatorShown = show;
        update();
    }

    /** Shows or hides the line between the slides and the bar. */
    public void showSeparator(boolean show) {
        separatorShown = show;
        update();
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        pager = new ViewPager(this);
        // The adapter files each slide under the pager's id.
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = current;
                current = slides.get(position);
                update();
                onSlideChanged(old, current);
            }
        });
        skipButton = barText(Gravity.START | Gravity.CENTER_VERTICAL);
        skipButton.setOnClickListener(v -> onSkipPressed(current));
        indicator = barText(Gravity.CENTER);
        doneButton = barText(Gravity.END | Gravity.CENTER_VERTICAL);
        // "Next" turns the page; on the last slide the button reads the done text and finishes.
        doneButton.setOnClickListener(v -> {
            if (pager.getCurrentItem() < slides.size() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                onDonePressed(current);
            }
        });
        separator = new View(this);
        separator.setBackgroundColor(0x33808080);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(skipButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        root.addView(bar);
        setContentView(root);
        update();
        // The first slide is shown without a page change: report it once its view exists.
        if (!slides.isEmpty()) {
            current = slides.get(0);
            pager.post(() -> onSlideChanged(null, current));
        }
    }

    private TextView barText(int gravity) {
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(gravity);
        text.setAllCaps(true);
        return text;
    }

    /** Applies the settings to the bar; before onPostCreate they are only kept. */
    private void update() {
        if (pager == null) return;
        boolean last = pager.getCurrentItem() >= slides.size() - 1;
        skipButton.setText(skipText);
        skipButton.setVisibility(skipShown ? View.VISIBLE : View.INVISIBLE);
        // The real AppIntro shows an arrow icon here, not text.
        doneButton.setText(last ? doneText : "Next");
        doneButton.setVisibility(progressShown ? View.VISIBLE : View.INVISIBLE);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < slides.size(); i++) {
            dots.append(i == pager.getCurrentItem() ? '\u25CF' : '\u25CB');
        }
        indicator.setText(dots);
        indicator.setVisibility(indicatorShown ? View.VISIBLE : View.INVISIBLE);
        separator.setVisibility(separatorShown ? View.VISIBLE : View.INVISIBLE);
    }
}

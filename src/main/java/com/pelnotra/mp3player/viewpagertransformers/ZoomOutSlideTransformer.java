/*
 * Page transformer for a ViewPager that shrinks and fades pages as they move off centre and hides
 * pages more than one page away.
 */
package com.pelnotra.mp3player.viewpagertransformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages zoom out and fade as they slide.
 */
public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position >= -1 && position <= 1) {
            int width = page.getWidth();
            int height = page.getHeight();
            // Scale falls as the page moves from the centre but stops at 0.85. At position 0.1 it
            // is 0.9, and from 0.15 outward it stays 0.85.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = height * (1 - scale) / 2;
            float horzMargin = width * (1 - scale) / 2;
            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }
            page.setScaleX(scale);
            page.setScaleY(scale);
            // Alpha maps scale 0.85 to 1 onto alpha 0.5 to 1. At scale 0.9 this gives 0.5 + (0.05
            // / 0.15) × 0.5, about 0.67.
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else {
            // Only alpha is reset here. Scale and translation keep their last values.
            page.setAlpha(0);
        }
    }
}

/*
 * Supplies the carousel pages and the card views that the scroll listener reshapes. items and
 * cardViews are parallel lists: addItem appends a null card slot, instantiateItem fills the slot,
 * and destroyItem clears it again. Each page loads its poster with Glide, stores its index in
 * contentDescription, and plays press animations on touch. A release with no horizontal movement
 * calls openDetail, which opens the detail screen for the centred card or scrolls to a side card.
 */
package com.vc.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vc.app.filmDetail.DetailMain;
import com.vc.app.filmDetail.TransitionHelper;
import com.vc.app.getNetUtil.Film;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter
        implements CardAdapter {
    /**
     * Raw X of the last ACTION_DOWN, shared by the touch listeners of all pages.
     */
    private int touchDownX=0;
    private List<BannerItem> items = new ArrayList<>();
    private List<CardView> cardViews = new ArrayList<>();
    /**
     * Base elevation read from the first inflated card; it stays 0 until a page is built.
     */
    private float elevation;
    private Film film;
    private Activity activity;
    private ViewPager viewPager;
    public CardPagerAdapter(Activity activity, ViewPager viewPager, Film film) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.film = film;
    }
    public void addItem(BannerItem item) {
        // The null placeholder keeps cardViews the same size as items, so getCardViewAt works for
        // pages not yet instantiated.
        cardViews.add(null);
        items.add(item);
    }
    @Override
    public float getBaseElevation() {
        return elevation;
    }
    @Override
    public CardView getCardViewAt(int position) {
        // Returns null for a page that is not currently built; an index outside the list throws.
        return cardViews.get(position);
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == o;
    }
    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.adapter, container, false);
        // The adapter adds the page to the container itself, as PagerAdapter requires.
        container.addView(view);
        BannerItem item = items.get(position);
        loadPoster(item, view, position);
        view.setOnTouchListener((view1, motionEvent) -> {
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    touchDownX=(int)motionEvent.getRawX();
                    pressDown(view1);
                    break;
                }
                case MotionEvent.ACTION_UP:{
                    pressUp(view1);
                    // only a release without horizontal movement counts as a tap
                    if((int)motionEvent.getRawX()-touchDownX==0){
                        openDetail(view1);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:{
                    pressUp(view1);
                    break;
                }
            }
            // Returning true consumes ACTION_DOWN, so this listener keeps receiving the UP or
            // CANCEL that ends the press animation.
            return true;
        });
        CardView cardView = view.findViewById(R.id.cardView);
        // The first card's layout elevation becomes the base for all cards and for the scroll
        // listener.
        if (elevation == 0) {
            elevation = cardView.getCardElevation();
        }
        // Eight times base matches the peak elevation the scroll listener sets (base plus 7 ×
        // base), so the card can reserve shadow space for it.
        cardView.setMaxCardElevation(elevation * 8);
        cardViews.set(position, cardView);
        return view;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Clearing the slot makes the scroll listener skip the removed page.
        cardViews.set(position, null);
    }
    private void loadPoster(BannerItem item, View view, int position) {
        ImageView imageView = view.findViewById(R.id.imageView2);
                Glide.with(activity)
                .load(item.getImageUrl())
                .into(imageView);
        // The page index is kept as text on the view so openDetail can recover it from the tapped
        // view alone.
        view.setContentDescription(String.valueOf(position));
    }
    private void pressDown(View view){
        Animation animation= AnimationUtils.loadAnimation(activity,R.anim.scale_xysize_smaller_anim);
        // Clearing first replaces any running press animation instead of stacking a new one on it.
        view.clearAnimation();
        view.startAnimation(animation);
    }
    private void pressUp(View view){
        Animation animation= AnimationUtils.loadAnimation(activity,R.anim.scale_xysize_normal_anim);
        view.clearAnimation();
        view.startAnimation(animation);
    }
    private void openDetail(View view){
        // Parses the index that loadPoster stored as contentDescription.
        int position = Integer.parseInt(String.valueOf(view.getContentDescription()));
        // Only the centred card opens the detail screen; tapping a neighbour just scrolls it into
        // the middle.
        if(position==viewPager.getCurrentItem()) {
            Intent intent = new Intent(activity, DetailMain.class);
            // Indexes the film arrays with the pager position, so they must follow the same order
            // as the added items.
            intent.putExtra("id", film.getId()[position]);
            intent.putExtra("image", film.getImage()[position]);
            intent.putExtra("title", film.getTitle()[position]);
            intent.putExtra("oneword", film.getOneword()[position]);
            intent.putExtra("desr",film.getDesr()[position]);
            intent.putExtra("url",film.getUrl()[position]);
            // type and deim are String arrays for each film, so they go in a Bundle rather than in
            // single extras.
            Bundle bundle = new Bundle();
            bundle.putStringArray("type", film.getType()[position]);
            bundle.putStringArray("deim", film.getDeim()[position]);
            intent.putExtras(bundle);
            // Starts the detail activity with a transition that ties the tapped view to the
            // R.id.movie_poster view.
            TransitionHelper.getInstance().startActivity(activity, intent, view, R.id.movie_poster);
        }
        else viewPager.setCurrentItem(position);
    }
}

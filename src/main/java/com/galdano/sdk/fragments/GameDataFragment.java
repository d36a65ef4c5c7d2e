/*
 * Builds the info tab from a GameDetail passed in the arguments: a gallery pager fed with the
 * screenshots, thumb and video URL, then genres, description, credits, player count and average
 * rating. Nothing is fetched here, so the data must already be in the arguments.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.adapters.GameDetailGalleryPagerAdapter;
import com.galdano.sdk.models.GameDetail;
import com.galdano.sdk.models.GameGenre;

/** The info tab of a game's detail: its gallery (the video's thumb first when it has a video) and its data. */
public class GameDataFragment extends BaseFragment {

    /**
     * onCreateView reads ARG_GAME_DATA from the arguments, so they must be set with that key for
     * the view to build.
     */
    public static GameDataFragment newInstance(Bundle args) {
        GameDataFragment myFragment = new GameDataFragment();
        if (args != null) {
            myFragment.setArguments(args);
        }
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.game_data, container, false);
        GameDetail game = getArguments().getParcelable("com.galdano.sdk.ARG_GAME_DATA");

        ViewPager gallery = (ViewPager) rootView.findViewById(R.id.gallery);
        gallery.setAdapter(new GameDetailGalleryPagerAdapter(getActivity(), game.getScreenshots(), game.getThumb(), game.getVideoUrl()));

        StringBuilder genres = new StringBuilder();
        for (GameGenre genre : game.getGameGenres()) {
            // Joins the genre names with commas: genres Action and Puzzle give "Action, Puzzle",
            // and no genres leave the text empty.
            genres.append(genres.length() == 0 ? "" : ", ").append(genre.getName());
        }
        ((TextView) rootView.findViewById(R.id.genres)).setText(genres);
        ((TextView) rootView.findViewById(R.id.description)).setText(game.getDescription());
        ((TextView) rootView.findViewById(R.id.developer)).setText(getString(R.string.games_detail_developer, game.getDeveloperName()));
        ((TextView) rootView.findViewById(R.id.publisher)).setText(getString(R.string.games_detail_publisher, game.getPublisherName()));
        ((TextView) rootView.findViewById(R.id.totalPlayers)).setText(getString(R.string.games_detail_total_players, game.getTotalPlayers()));
        ((RatingBar) rootView.findViewById(R.id.ratingBar)).setRating(game.getAverageReview());
        return rootView;
    }
}

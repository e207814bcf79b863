/*
 * Binds Game objects into list rows for the 1/X/2 market, showing three percentages, three odds,
 * the game's own tip and a color for its result. The constructor caches colors, the blink
 * animation and whether the GameMapper state uses the default odds format, so a format change
 * needs a new adapter. getView reuses rows through a view holder kept in each row's tag. It fills
 * the fixed fields, resets the live section, then colors the tip from the result, postponement or
 * live status, in that order. The context must be an Activity, because getView takes its inflater
 * from it.
 */
package com.tellavik.ui;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellavik.R;
import com.tellavik.model.Game;
import com.tellavik.model.GameMapper;
import com.tellavik.model.OddsFormat;
import com.tellavik.model.TipOdds;
import com.tellavik.util.FlagUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class GameAdapter extends ArrayAdapter<Game> {

	/**
	 * The larger size is for numeric odds from Utils.formatOdd; the smaller one is for TipOdds
	 * strings.
	 */
	private static final int	FONT_SIZE_1		= 12;
	private static final int	FONT_SIZE_2		= 11;

	private Context				context			= null;
	private int					elementResource	= 0;
	private int					winColor		= 0;
	private int					lossColor		= 0;
	private int					postpColor		= 0;
	private int					normalColor		= 0;
	private int					liveColor		= 0;
	/**
	 * One Animation instance is shared by every row's blink view.
	 */
	private Animation			animBlink		= null;
	/**
	 * True when the stored odds format equals OddsFormat.getDefault(); read once in the
	 * constructor.
	 */
	private boolean				defaultOddsFormat = true;

	public GameAdapter(Context context, int textViewResourceId, List<Game> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.elementResource = textViewResourceId;
		this.winColor = ContextCompat.getColor(context, R.color.game_win);
		this.lossColor = ContextCompat.getColor(context, R.color.game_loss);
		this.postpColor = ContextCompat.getColor(context, R.color.game_postp);
		this.normalColor = ContextCompat.getColor(context, R.color.game_text);
		this.liveColor = ContextCompat.getColor(context, R.color.game_live);
		this.animBlink = AnimationUtils.loadAnimation(context, R.anim.blink);
		this.defaultOddsFormat = GameMapper.getInstance().getState().getOddsFormat() == OddsFormat.getDefault();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Set reference to the view associated to the list row
		View view = convertView;
		ViewHolderItem viewHolder;

		// If the view reference is null, then inflate a new view
		// Otherwise use the reused one
		if (view == null) {
			// The cast requires the adapter to be built with an Activity context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(elementResource, parent, false);

			viewHolder = new ViewHolderItem();
			viewHolder.countryImage = view.findViewById(R.id.game_country_flag);
			viewHolder.hour = view.findViewById(R.id.game_hour);
			viewHolder.league = view.findViewById(R.id.game_league);
			viewHolder.home = view.findViewById(R.id.game_home_team);
			viewHolder.away = view.findViewById(R.id.game_away_team);
			viewHolder.o1 = view.findViewById(R.id.game_o1);
			viewHolder.p1 = view.findViewById(R.id.game_p1);
			viewHolder.oX = view.findViewById(R.id.game_oX);
			viewHolder.pX = view.findViewById(R.id.game_pX);
			viewHolder.o2 = view.findViewById(R.id.game_o2);
			viewHolder.p2 = view.findViewById(R.id.game_p2);
			viewHolder.tip = view.findViewById(R.id.game_tip);
			viewHolder.odd = view.findViewById(R.id.game_odd);
			viewHolder.score = view.findViewById(R.id.game_result_section);
			viewHolder.hs = view.findViewById(R.id.game_home_score);
			viewHolder.as = view.findViewById(R.id.game_away_score);
			viewHolder.live = view.findViewById(R.id.game_live_section);
			viewHolder.hl = view.findViewById(R.id.game_home_live);
			viewHolder.al = view.findViewById(R.id.game_away_live);
			viewHolder.stl = view.findViewById(R.id.game_status_live);
			viewHolder.status = view.findViewById(R.id.game_status_live_text);
			viewHolder.blink = view.findViewById(R.id.game_status_left_blink);

			// The tag lets a recycled convertView skip every findViewById call.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) view.getTag();
		}

		Game currentItem = getItem(position);

		// A null item leaves the row with whatever it showed before.
		if (currentItem != null) {
			String cc = currentItem.getCc();
			FlagUtils.setCountryFlag(viewHolder.countryImage, cc);

			// 24-hour time in the default locale and time zone, for example 19:05.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
			viewHolder.hour.setText(formatter.format(currentItem.getDate()));
			viewHolder.league.setText(currentItem.getCn());
			viewHolder.home.setText(currentItem.getHome());
			viewHolder.away.setText(currentItem.getAway());

			// Percentages of 0 or less show NO_DATA.
			viewHolder.p1.setText(Utils.formatPercent(currentItem.getP1()));
			viewHolder.pX.setText(Utils.formatPercent(currentItem.getPX()));
			viewHolder.p2.setText(Utils.formatPercent(currentItem.getP2()));

			TipOdds tipOdds = currentItem.getOdds();
			// TipOdds strings are used only when the format is not the default and the game has
			// TipOdds; otherwise the numeric odds are shown at the larger size.
			if (defaultOddsFormat || tipOdds == null) {
				viewHolder.o1.setText(Utils.formatOdd(currentItem.getOdd1()));
				viewHolder.oX.setText(Utils.formatOdd(currentItem.getOddX()));
				viewHolder.o2.setText(Utils.formatOdd(currentItem.getOdd2()));
				viewHolder.odd.setText(Utils.formatOdd(currentItem.getOdd()));
				viewHolder.o1.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_1);
				viewHolder.oX.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_1);
				viewHolder.o2.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_1);
				viewHolder.odd.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_1);
			} else {
				viewHolder.o1.setText(tipOdds.getOdd1());
				viewHolder.oX.setText(tipOdds.getOddX());
				viewHolder.o2.setText(tipOdds.getOdd2());
				viewHolder.odd.setText(tipOdds.getOdd());
				viewHolder.o1.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_2);
				viewHolder.oX.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_2);
				viewHolder.o2.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_2);
				viewHolder.odd.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_2);
			}

			// The tip text comes from the game itself, with NO_DATA when hasTip is false.
			viewHolder.tip.setText(currentItem.hasTip() ? currentItem.getTip() : Utils.NO_DATA);

			// A recycled row may still show another game's live section or blink, so these fields
			// are reset first.
			viewHolder.score.setVisibility(View.VISIBLE);
			viewHolder.hs.setText(currentItem.getHomeScore());
			viewHolder.as.setText(currentItem.getAwayScore());

			viewHolder.live.setVisibility(View.GONE);
			viewHolder.hl.setText("");
			viewHolder.al.setText("");
			viewHolder.status.setText("");
			viewHolder.blink.setVisibility(View.GONE);
			viewHolder.blink.setText("");
			viewHolder.blink.clearAnimation();

			// With a result that is neither a win nor a loss, the tip keeps the normal color.
			if (currentItem.hasResult()) {
				if (currentItem.isWin()) {
					viewHolder.tip.setTextColor(winColor);
					viewHolder.odd.setTextColor(winColor);
				} else if (currentItem.isLoss()) {
					viewHolder.tip.setTextColor(lossColor);
					viewHolder.odd.setTextColor(lossColor);
				} else {
					viewHolder.tip.setTextColor(normalColor);
					viewHolder.odd.setTextColor(normalColor);
				}
			} else if (currentItem.isPostponed()) {
				viewHolder.tip.setTextColor(postpColor);
				viewHolder.odd.setTextColor(postpColor);
			} else if (currentItem.hasLive()) {
				viewHolder.tip.setTextColor(normalColor);
				viewHolder.odd.setTextColor(normalColor);

				// While live, the final-score section is swapped for the live scores.
				viewHolder.score.setVisibility(View.GONE);
				viewHolder.live.setVisibility(View.VISIBLE);
				viewHolder.hl.setText(currentItem.getHomeLiveString());
				viewHolder.al.setText(currentItem.getAwayLiveString());

				// Right padding in pixels: 2 when getStatusLiveLength exceeds 3, otherwise 4.
				if (currentItem.getStatusLiveLength() > 3) {
					viewHolder.stl.setPadding(0, 0, 2, 0);
				} else {
					viewHolder.stl.setPadding(0, 0, 4, 0);
				}
				viewHolder.status.setText(currentItem.getStatusLive());

				// The blinking apostrophe appears only while the game is in progress.
				if (currentItem.isInProgress()) {
					viewHolder.blink.setVisibility(View.VISIBLE);
					viewHolder.blink.setText("'");
					viewHolder.blink.startAnimation(animBlink);
				}
			} else {
				viewHolder.tip.setTextColor(normalColor);
				viewHolder.odd.setTextColor(normalColor);
			}
		}

		return view;
	}

	/**
	 * Child views of one row, kept in its tag; the o/p fields pair odds and percentage for home
	 * (1), draw (X) and away (2).
	 */
	private static class ViewHolderItem {
		ImageView		countryImage;
		TextView		hour;
		TextView		league;
		TextView		home;
		TextView		away;
		TextView		o1;
		TextView		p1;
		TextView		oX;
		TextView		pX;
		TextView		o2;
		TextView		p2;
		TextView		tip;
		TextView		odd;
		RelativeLayout	score;
		TextView		hs;
		TextView		as;
		RelativeLayout	live;
		TextView		hl;
		TextView		al;
		RelativeLayout	stl;
		TextView		status;
		TextView		blink;
	}
}

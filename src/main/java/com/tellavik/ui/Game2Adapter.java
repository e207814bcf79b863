/*
 * Binds Game objects into list rows for one two-way market, chosen by the view type read when the
 * adapter is built: over/under 1.5, 2.5 or 3.5 goals, both teams to score, or double chance. The
 * constructor caches colors, the blink animation, the view type and the odds format from the
 * GameMapper state, so a later change to that state only shows once a new adapter is created.
 * getView inflates a row or reuses a recycled one, then fills time, teams, the two percentages,
 * odds and tip for the chosen market. It then resets the live fields and colors the tip by result,
 * postponement or live status. The context must be an Activity, because getView takes its inflater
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
import com.tellavik.model.ViewType;
import com.tellavik.util.FlagUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Game2Adapter extends ArrayAdapter<Game> {

	/**
	 * Numeric odds formatted by Utils.formatOdd use the larger size; odds strings taken from
	 * TipOdds use the smaller one.
	 */
	private static final int	FONT_SIZE_1		= 12;
	private static final int	FONT_SIZE_2		= 11;

	/**
	 * Kept for inflating rows and for reading the tip strings; getView casts it to Activity.
	 */
	private Context				context			= null;
	/**
	 * Row layout inflated by getView itself; it is also passed to the superclass.
	 */
	private int					elementResource	= 0;
	private int					winColor		= 0;
	private int					lossColor		= 0;
	private int					postpColor		= 0;
	private int					normalColor		= 0;
	private int					liveColor		= 0;
	/**
	 * One Animation instance is shared by the blink view of every row.
	 */
	private Animation			animBlink		= null;
	/**
	 * True when the stored odds format equals OddsFormat.getDefault(); rows then show numeric odds
	 * instead of TipOdds strings.
	 */
	private boolean				defaultOddsFormat = true;
	/**
	 * Decides which Game fields fill each row; for a value outside the five handled markets, both
	 * percentages stay 0 and the tip shows NO_DATA.
	 */
	private ViewType			viewType			= null;

	public Game2Adapter(Context context, int textViewResourceId, List<Game> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.elementResource = textViewResourceId;
		this.winColor = ContextCompat.getColor(context, R.color.game_win);
		this.lossColor = ContextCompat.getColor(context, R.color.game_loss);
		this.postpColor = ContextCompat.getColor(context, R.color.game_postp);
		this.normalColor = ContextCompat.getColor(context, R.color.game_text);
		this.liveColor = ContextCompat.getColor(context, R.color.game_live);
		this.animBlink = AnimationUtils.loadAnimation(context, R.anim.blink);
		// Both values are read once from the GameMapper singleton and are not refreshed by
		// getView.
		this.viewType = GameMapper.getInstance().getState().getViewType();
		this.defaultOddsFormat = GameMapper.getInstance().getState().getOddsFormat() == OddsFormat.getDefault();
	}

	/**
	 * Uses the view-holder pattern: child views are looked up only when a row is first inflated,
	 * then reused through the row's tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolderItem viewHolder;

		if (view == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Passing parent with attachToRoot false lets the row take layout params from the list
			// without being added to it here.
			view = inflater.inflate(elementResource, parent, false);

			viewHolder = new ViewHolderItem();
			viewHolder.countryImage = view.findViewById(R.id.game2_country_flag);
			viewHolder.hour = view.findViewById(R.id.game2_hour);
			viewHolder.league = view.findViewById(R.id.game2_league);
			viewHolder.home = view.findViewById(R.id.game2_home_team);
			viewHolder.away = view.findViewById(R.id.game2_away_team);
			viewHolder.o1 = view.findViewById(R.id.game2_o1);
			viewHolder.p1 = view.findViewById(R.id.game2_p1);
			viewHolder.o2 = view.findViewById(R.id.game2_o2);
			viewHolder.p2 = view.findViewById(R.id.game2_p2);
			viewHolder.tip = view.findViewById(R.id.game2_tip);
			viewHolder.odd = view.findViewById(R.id.game2_odd);
			viewHolder.score = view.findViewById(R.id.game2_result_section);
			viewHolder.hs = view.findViewById(R.id.game2_home_score);
			viewHolder.as = view.findViewById(R.id.game2_away_score);
			viewHolder.live = view.findViewById(R.id.game2_live_section);
			viewHolder.hl = view.findViewById(R.id.game2_home_live);
			viewHolder.al = view.findViewById(R.id.game2_away_live);
			viewHolder.stl = view.findViewById(R.id.game2_status_live);
			viewHolder.status = view.findViewById(R.id.game2_status_live_text);
			viewHolder.blink = view.findViewById(R.id.game2_status_left_blink);

			// The holder is stored in the tag so that a recycled convertView can skip every
			// findViewById call.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) view.getTag();
		}

		Game currentItem = getItem(position);

		// A null item leaves the row as it was inflated or last bound, since none of the setters
		// below run.
		if (currentItem != null) {
			String cc = currentItem.getCc();
			FlagUtils.setCountryFlag(viewHolder.countryImage, cc);

			// Formats in the default locale and time zone as 24-hour time; for example, a kickoff
			// at 7:05 pm shows 19:05.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
			viewHolder.hour.setText(formatter.format(currentItem.getDate()));
			viewHolder.league.setText(currentItem.getCn());
			viewHolder.home.setText(currentItem.getHome());
			viewHolder.away.setText(currentItem.getAway());

			// Zero defaults make formatPercent and formatOdd print NO_DATA. The string odds stay
			// NO_DATA when the game has no TipOdds.
			int p1 = 0;
			int p2 = 0;
			float odd1 = 0;
			float odd2 = 0;
			float odd = 0;

			String o1 = Utils.NO_DATA;
			String o2 = Utils.NO_DATA;
			String o = Utils.NO_DATA;

			String tip = "";
			boolean forecast = true;

			TipOdds tipOdds = currentItem.getOdds();

			// Pick percentages, odds and tip text for the selected market
			if (viewType == ViewType.OVER_UNDER_15) {
				// In every branch, p1, odd1 and o1 belong to the first outcome (over, yes or 1X)
				// and p2, odd2 and o2 to the second.
				p1 = currentItem.getPo15();
				p2 = currentItem.getPu15();
				odd1 = currentItem.getOo15();
				odd2 = currentItem.getOu15();

				if (tipOdds != null) {
					o1 = tipOdds.getOo15();
					o2 = tipOdds.getOu15();
				}

				// forecast true means the tip is the first outcome; for example, isTipOver15 false
				// gives the under text, odd = odd2 and o = o2.
				forecast = currentItem.isTipOver15();
				if (!forecast) {
					tip = context.getString(R.string.tip_under);
					odd = odd2;
					o = o2;
				} else {
					tip = context.getString(R.string.tip_over);
					odd = odd1;
					o = o1;
				}
			} else if (viewType == ViewType.OVER_UNDER_25) {
				p1 = currentItem.getPo25();
				p2 = currentItem.getPu25();
				odd1 = currentItem.getOo25();
				odd2 = currentItem.getOu25();

				if (tipOdds != null) {
					o1 = tipOdds.getOo25();
					o2 = tipOdds.getOu25();
				}

				forecast = currentItem.isTipOver25();
				if (!forecast) {
					tip = context.getString(R.string.tip_under);
					odd = odd2;
					o = o2;
				} else {
					tip = context.getString(R.string.tip_over);
					odd = odd1;
					o = o1;
				}
			} else if (viewType == ViewType.OVER_UNDER_35) {
				p1 = currentItem.getPo35();
				p2 = currentItem.getPu35();
				odd1 = currentItem.getOo35();
				odd2 = currentItem.getOu35();

				if (tipOdds != null) {
					o1 = tipOdds.getOo35();
					o2 = tipOdds.getOu35();
				}

				forecast = currentItem.isTipOver35();
				if (!forecast) {
					tip = context.getString(R.string.tip_under);
					odd = odd2;
					o = o2;
				} else {
					tip = context.getString(R.string.tip_over);
					odd = odd1;
					o = o1;
				}
			} else if (viewType == ViewType.BOTH_TEAMS_TO_SCORE) {
				p1 = currentItem.getPby();
				p2 = currentItem.getPbn();
				odd1 = currentItem.getOby();
				odd2 = currentItem.getObn();

				if (tipOdds != null) {
					o1 = tipOdds.getOby();
					o2 = tipOdds.getObn();
				}

				forecast = currentItem.isTipBtsYes();
				if (!forecast) {
					tip = context.getString(R.string.tip_btsn);
					odd = odd2;
					o = o2;
				} else {
					tip = context.getString(R.string.tip_btsy);
					odd = odd1;
					o = o1;
				}
			} else if (viewType == ViewType.DOUBLE_CHANCE) {
				// Double chance compares 1X (home or draw) against X2 (draw or away).
				p1 = currentItem.getP1X();
				p2 = currentItem.getPX2();
				odd1 = currentItem.getOdd1X();
				odd2 = currentItem.getOddX2();

				if (tipOdds != null) {
					o1 = tipOdds.getOdd1X();
					o2 = tipOdds.getOddX2();
				}

				forecast = currentItem.isTip1X();
				if (!forecast) {
					tip = context.getString(R.string.tip_X2);
					odd = odd2;
					o = o2;
				} else {
					tip = context.getString(R.string.tip_1X);
					odd = odd1;
					o = o1;
				}
			}

			viewHolder.p1.setText(Utils.formatPercent(p1));
			viewHolder.p2.setText(Utils.formatPercent(p2));

			// TipOdds strings are used only when a non-default format is chosen and the game
			// carries TipOdds; otherwise the float odds are shown at the larger size.
			if (defaultOddsFormat || tipOdds == null) {
				viewHolder.o1.setText(Utils.formatOdd(odd1));
				viewHolder.o2.setText(Utils.formatOdd(odd2));
				viewHolder.odd.setText(Utils.formatOdd(odd));
				viewHolder.o1.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_1);
				viewHolder.o2.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_1);
				viewHolder.odd.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_1);
			} else {
				viewHolder.o1.setText(o1);
				viewHolder.o2.setText(o2);
				viewHolder.odd.setText(o);
				viewHolder.o1.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_2);
				viewHolder.o2.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_2);
				viewHolder.odd.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_2);
			}

			// The tip needs at least one positive percentage; with p1 = 0 and p2 = 0 the tip shows
			// NO_DATA even though tip text was picked.
			viewHolder.tip.setText((p1 + p2) > 0 ? tip : Utils.NO_DATA);

			// A recycled row may still show the live section or a running blink from another game,
			// so these fields are reset before the status branches run.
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

			// Result coloring needs both a result and percentages; a finished game without
			// percentages falls through to the later branches.
			if ((p1 + p2) > 0 && currentItem.hasResult()) {
				boolean win = false;
				// win means the first outcome happened, so that it can be compared with forecast
				// below.
				if (viewType == ViewType.OVER_UNDER_15) {
					win = currentItem.isOver15();
				} else if (viewType == ViewType.OVER_UNDER_25) {
					win = currentItem.isOver25();
				} else if (viewType == ViewType.OVER_UNDER_35) {
					win = currentItem.isOver35();
				} else if (viewType == ViewType.BOTH_TEAMS_TO_SCORE) {
					win = currentItem.isBtsYes();
				} else if (viewType == ViewType.DOUBLE_CHANCE) {
					if (forecast) {
						win = currentItem.isDC1X();
					} else {
						// Negating isDCX2 fits the check below: with an X2 tip and X2 true, win is
						// false, !forecast && !win holds, and the row gets winColor.
						win = !currentItem.isDCX2();
					}
				} else {
					win = true;
				}

				// The tip is right when forecast and outcome agree. For example, tipping under 2.5
				// (forecast false) in a game that was not over 2.5 (win false) gives winColor.
				if ((forecast && win) || (!forecast && !win)) {
					viewHolder.tip.setTextColor(winColor);
					viewHolder.odd.setTextColor(winColor);
				} else {
					viewHolder.tip.setTextColor(lossColor);
					viewHolder.odd.setTextColor(lossColor);
				}
			} else if (currentItem.isPostponed()) {
				viewHolder.tip.setTextColor(postpColor);
				viewHolder.odd.setTextColor(postpColor);
			} else if (currentItem.hasLive()) {
				viewHolder.tip.setTextColor(normalColor);
				viewHolder.odd.setTextColor(normalColor);

				// While live, the final-score section is hidden and the live scores take its
				// place.
				viewHolder.score.setVisibility(View.GONE);
				viewHolder.live.setVisibility(View.VISIBLE);
				viewHolder.hl.setText(currentItem.getHomeLiveString());
				viewHolder.al.setText(currentItem.getAwayLiveString());

				// Right padding is in pixels: 2 when getStatusLiveLength exceeds 3, otherwise 4.
				if (currentItem.getStatusLiveLength() > 3) {
					viewHolder.stl.setPadding(0, 0, 2, 0);
				} else {
					viewHolder.stl.setPadding(0, 0, 4, 0);
				}
				viewHolder.status.setText(currentItem.getStatusLive());

				// The apostrophe blinks only while the game is in progress; otherwise the blink
				// view stays hidden from the reset above.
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
	 * Child views of one row, found once at inflation and kept in the row's tag; o/p pairs hold
	 * odds and percentage per outcome, while score and live are the sections toggled by status.
	 */
	private static class ViewHolderItem {
		ImageView		countryImage;
		TextView		hour;
		TextView		league;
		TextView		home;
		TextView		away;
		TextView		o1;
		TextView		p1;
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

/*
 * Shows one day's list of games and lets the user move between days, filter to favourites, change
 * the view and sort, and open the other screens. All shared state sits in the GameMapper singleton
 * and its state object. loadMatches either redraws games already held there or fetches the day's
 * tips as JSON with Volley, hands them to GameMapper.store, and reads back the filtered, sorted
 * list. loadMatchesFragment then builds an adapter and swaps in the matching list fragment, and
 * switchMenu enables or disables the toolbar items. onCreate has to run initComponents, which sets
 * up the date views and the favourites filter, before the first loadMatches call. While the screen
 * is resumed, a daemon timer polls live scores every 30 seconds and refreshes whichever adapter is
 * current.
 */
package com.tellavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellavik.model.FormType;
import com.tellavik.model.Game;
import com.tellavik.model.GameMapper;
import com.tellavik.model.LiveScore;
import com.tellavik.model.OddsFormat;
import com.tellavik.model.SortType;
import com.tellavik.model.StatType;
import com.tellavik.model.ViewType;
import com.tellavik.ui.Game2Adapter;
import com.tellavik.ui.Game2ListFragment;
import com.tellavik.ui.GameAdapter;
import com.tellavik.ui.GameListFragment;
import com.tellavik.ui.calendar.CalendarFragment;
import com.tellavik.ui.favorite.FavoriteActivity;
import com.tellavik.ui.settings.SettingsActivity;
import com.tellavik.ui.sort.SortFragment;
import com.tellavik.ui.sort.SortUtils;
import com.tellavik.ui.standing.StandingActivity;
import com.tellavik.ui.view.ViewFragment;
import com.tellavik.ui.view.ViewUtils;
import com.tellavik.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Serves three roles: click listener for the day arrows and the empty-list message, drawer
 * navigation listener, and Updatable target that the sort, view and calendar dialogs, the web view
 * and the list fragments call back into.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, Updatable
{
    private DrawerLayout mainDrawer;
    private ProgressBar progressBar;
    private TextView messageTextView;
    /**
     * After loadMatchesFragment runs, at most one of adapter and adapter2 is non-null, matching
     * the fragment on screen; the live-score poll notifies whichever one is set.
     */
    private GameAdapter adapter;
    private Game2Adapter adapter2;
    private RequestQueue requestQueue;

    /**
     * The menu items stay null until onCreateOptionsMenu runs, so switchMenu checks them for null
     * and can safely run earlier.
     */
    private MenuItem showAllMenu;
    private MenuItem viewMenu;
    private MenuItem sortMenu;

    private DateFormat dateFormat;
    private DateFormat weekdayFormat;
    private TextView dateTextView;

    /**
     * Time in milliseconds of the last tap on the date label; 0 means no tap yet. The date
     * listener uses it to detect a double tap.
     */
    private long todayClick = 0;

    /**
     * Timer that drives live-score polling; it is null whenever polling is stopped.
     */
    private Timer backgroundTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        final Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.bringToFront();

        mainDrawer=findViewById(R.id.drawer_layout);

        if(mainDrawer!=null)
        {
            ActionBarDrawerToggle toggle=new ActionBarDrawerToggle(this, mainDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mainDrawer.addDrawerListener(toggle);
            toggle.syncState();
        }

        NavigationView navigationView=findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //initialize default view preferences if not set
        SharedPreferences defaultSharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);

        // Re-seeds the match-details view flags whenever the max-screens marker is missing or is
        // not 4. Only flag 4 is written as true, so the first-true scan in loadPreferences picks
        // view version 4.
        if(!defaultSharedPreferences.contains("com.tellavik.MatchDetailsViewMaxScreens") || defaultSharedPreferences.getInt("com.tellavik.MatchDetailsViewMaxScreens", 4)!=4)
        {
            SharedPreferences.Editor sharedPreferencesEditor=defaultSharedPreferences.edit();
            for(int i=1; i<=4; i++)
            {
                sharedPreferencesEditor.putBoolean("com.tellavik.MatchDetailsView"+i, i==4);
            }
            sharedPreferencesEditor.putInt("com.tellavik.MatchDetailsViewMaxScreens", 4);
            sharedPreferencesEditor.apply();
        }

        //AdMob
        MobileAds.initialize(this);

        // The queue has to exist before loadMatches(0) below, because an empty cache makes that
        // call add a network request.
        requestQueue=Volley.newRequestQueue(this);

        //init components
        initComponents();

        //load matches
        loadMatches(0);
    }

    @Override
    public void onBackPressed()
    {
        // Some layouts have no drawer, so mainDrawer can be null and back then goes straight to
        // the default handling.
        if(mainDrawer!=null && mainDrawer.isDrawerOpen(GravityCompat.START)==true)
        {
            mainDrawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu, menu);

        // The items are kept so switchMenu can update them later; switchMenu is called here
        // because games may already have loaded before the menu was created.
        this.showAllMenu=menu.findItem(R.id.menu_favorite);
        this.viewMenu=menu.findItem(R.id.menu_view);
        this.sortMenu=menu.findItem(R.id.menu_sort);
        switchMenu();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id=item.getItemId();

        // Each check below is a separate if, and the method always ends with the superclass call.
        if(id==R.id.menu_favorite)
        {
            //to switch between display of favorite games only and display all games
            loadMatchesFragment(GameMapper.getInstance().getState().switchGames(true));

            // switchGames changes which list is active, so the favourite item's title and icon
            // must be recomputed.
            switchMenu();
        }

        if(id==R.id.menu_view)
        {
            openViewDialog();
        }

        if(id==R.id.menu_sort)
        {
            openSortDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // The drawer is closed first so that a dialog or screen opened below appears over a closed
        // drawer.
        if(mainDrawer!=null)
        {
            mainDrawer.closeDrawer(GravityCompat.START);
        }

        int id=item.getItemId();

        if(id==R.id.nav_calendar)
        {
            openCalendarDialog();
        }

        if(id==R.id.nav_standing)
        {
            // Request code 30 has no branch in onActivityResult, so returning from this screen
            // triggers no reload.
            startActivityForResult(new Intent(this, StandingActivity.class), 30);
        }

        if(id==R.id.nav_facts)
        {
            // The facts, form and stats pages all get the current odds format in their URL.
            WebViewFragment.showFactsDialog(this, AppUtils.getFactsUrl(null, GameMapper.getInstance().getState().getOddsFormatValue()));
        }

        if(id==R.id.nav_form)
        {
            WebViewFragment.showFormDialog(this, AppUtils.getFormUrl(null, GameMapper.getInstance().getState().getOddsFormatValue(), FormType.getDefault(), true));
        }

        if(id==R.id.nav_stat)
        {
            WebViewFragment.showStatDialog(this, AppUtils.getStatUrl(GameMapper.getInstance().getState().getOddsFormatValue(), StatType.getDefault(), false));
        }

        if(id==R.id.nav_refresh)
        {
            // Passing true skips the cached games and always fetches from the network.
            loadMatches(true);
        }

        if(id==R.id.nav_settings)
        {
            // Request code 10 makes onActivityResult re-read the preferences and reload if a
            // data-related setting changed.
            startActivityForResult(new Intent(this, SettingsActivity.class), 10);
        }

        if(id==R.id.nav_favorite)
        {
            // Request code 20 makes onActivityResult save the edited favourites filter and reload.
            startActivityForResult(new Intent(this, FavoriteActivity.class), 20);
        }

        if(id==R.id.nav_rate_us)
        {
            openRateUsDialog();
        }

        if(id==R.id.nav_visit_site)
        {
            openVisitSite();
        }

        if (id==R.id.nav_visit_tipsomatic)
        {
            openVisitSite("https://tips-partner.example");
        }

        if (id==R.id.nav_privacy_policy)
        {
            WebViewFragment.showDialog(this, AppUtils.getPrivacyPolicyUrl());
        }

        if (id==R.id.nav_help)
        {
            WebViewFragment.showDialog(this, AppUtils.getHelpUrl());
        }

        // Returns true for every item, so the tapped drawer item is shown as selected.
        return true;
    }

    @Override
    public void onClick(View v)
    {
        int id=v.getId();

        switch(id)
        {
            case R.id.btn_prev_day:
                loadMatches(-1);
            break;
            case R.id.btn_next_day:
                loadMatches(1);
            break;
            case R.id.no_games_message:
                // The message is only actionable when the favourites-only list is active and the
                // day has more games. In that case the full list is shown from cache without a new
                // request.
                if(GameMapper.getInstance().getState().isActiveAll()==false && GameMapper.getInstance().getState().hasMoreGames())
                {
                    removeNothingToShow();

                    //loads data from cache
                    loadMatchesFragment(GameMapper.getInstance().getState().switchGames(false));

                    switchMenu();
                }
            break;
            default:
                // Any other view registered with this listener ends up here and throws.
                throw new UnsupportedOperationException("No switch case found for clicked item id: "+id);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // If GameMapper reports so after a pause, the current date is reloaded; loadMatches(0)
        // keeps the date and reuses cached games when they exist.
        if(GameMapper.getInstance().checkPause()==true)
        {
            loadMatches(0);
        }

        // Polling was cancelled in onPause; scheduleLiveScores cancels any timer still running
        // before it starts a new one.
        scheduleLiveScores();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Records the pause in GameMapper, which checkPause in onResume then consults.
        GameMapper.getInstance().pause();

        cancelLiveScores();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if(requestQueue!=null)
        {
            // The filter accepts every request, so pending tip loads and live-score polls are
            // dropped and their listeners do not touch the UI after the stop.
            requestQueue.cancelAll(new RequestQueue.RequestFilter()
            {
                @Override
                public boolean apply(Request<?> request)
                {
                    return(true);
                }
            });
        }
    }

    @Override
    public void onUpdateSort(int position)
    {
        // The position from the sort dialog becomes a SortType, and the list is redrawn from the
        // state's games without a network call.
        SortType newSortType=SortUtils.getSortType(position);
        GameMapper.getInstance().getState().setSortType(newSortType);
        loadMatchesFragment(GameMapper.getInstance().getState().getGames());
    }

    @Override
    public void onUpdateView(int position)
    {
        // Works the same way as onUpdateSort, but for the view type; loadMatchesFragment then
        // picks the standard or the alternate fragment.
        ViewType newViewType=ViewUtils.getViewType(position);
        GameMapper.getInstance().getState().setViewType(newViewType);
        loadMatchesFragment(GameMapper.getInstance().getState().getGames());
    }

    @Override
    public void onUpdateDate(Date newDate)
    {
        loadMatches(newDate);
    }

    @Override
    public void onWebViewClosed()
    {
        // Restarts polling when the web view closes.
        scheduleLiveScores();
    }

    @Override
    public void onViewGameDetails(int gameIndex)
    {
        // getGame may return null for an index with no game, in which case nothing opens.
        final Game game=GameMapper.getInstance().getState().getGame(gameIndex);

        if(game!=null)
        {
            final int viewVersion=GameMapper.getInstance().getState().getViewVersion();
            final String oddsFormatValue=GameMapper.getInstance().getState().getOddsFormatValue();

            // The details URL carries the game id, the chosen details view version and the odds
            // format.
            WebViewFragment.showDialog(this, AppUtils.getTipDetailsUrl(game.getId(), viewVersion, oddsFormatValue, getApplicationContext()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Passing true lets loadPreferences reload the games itself, but only when the hide,
        // odds-format or default-sort settings changed.
        if(requestCode==10)
        {
            loadPreferences(true);
        }

        if(requestCode==20)
        {
            // Applies the filter edited in the favourites screen and serializes it for storage.
            GameMapper.getInstance().getFavorite().updateFilter();
            String newFilter=GameMapper.getInstance().getFavorite().serializeFilter();

            SharedPreferences defaultSharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor sharedPreferencesEditor=defaultSharedPreferences.edit();

            // A null or empty filter removes the key, so the next startup's initFilter reads the
            // default "".
            if(newFilter!=null && newFilter.isEmpty()==false)
            {
                sharedPreferencesEditor.putString("com.tellavik.Favorite.Filter", newFilter);
            }
            else
            {
                sharedPreferencesEditor.remove("com.tellavik.Favorite.Filter");
            }
            sharedPreferencesEditor.apply();

            // Without a filter, the full list is the active one.
            GameMapper.getInstance().getState().setShowAll(GameMapper.getInstance().getFavorite().hasFilter()==false);
            loadMatches(0);
        }
    }

    /**
     * Copies settings into the shared state. Each key is read with the current state value as its
     * default, so a missing key leaves that setting unchanged. refresh is false on the first call
     * from initComponents and true after the settings screen.
     */
    private void loadPreferences(boolean refresh)
    {
        SharedPreferences defaultSharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);

        final boolean keepViewOldValue=GameMapper.getInstance().getState().isKeepView();
        final boolean keepSortOldValue=GameMapper.getInstance().getState().isKeepSort();
        final boolean keepFavoritesOldValue=GameMapper.getInstance().getState().isKeepFavorites();
        final boolean hideWithoutTipsOldValue=GameMapper.getInstance().getState().isHideWithoutTips();
        final boolean autoShowAllOldValue=GameMapper.getInstance().getState().isAutoShowAll();

        final boolean keepViewValue=defaultSharedPreferences.getBoolean("com.tellavik.KeepView", keepViewOldValue);
        final boolean keepSortValue=defaultSharedPreferences.getBoolean("com.tellavik.KeepSort", keepSortOldValue);
        final boolean keepFavoritesValue=defaultSharedPreferences.getBoolean("com.tellavik.KeepFavorites", keepFavoritesOldValue);
        final boolean hideWithoutTipsValue=defaultSharedPreferences.getBoolean("com.tellavik.HideWithoutTips", hideWithoutTipsOldValue);
        final boolean autoShowAllValue=defaultSharedPreferences.getBoolean("com.tellavik.AutoShowAll", autoShowAllOldValue);

        GameMapper.getInstance().getState().setKeepView(keepViewValue);
        GameMapper.getInstance().getState().setKeepSort(keepSortValue);
        GameMapper.getInstance().getState().setKeepFavorites(keepFavoritesValue);

        // Set when a change alters which games or values are shown, so a reload is needed.
        boolean refreshData=false;

        GameMapper.getInstance().getState().setAutoShowAll(autoShowAllValue);
        // Compares before calling the setter; comparing afterwards could never detect a change.
        if(GameMapper.getInstance().getState().isHideWithoutTips()!=hideWithoutTipsValue)
        {
            refreshData=true;
        }
        GameMapper.getInstance().getState().setHideWithoutTips(hideWithoutTipsValue);

        // The first of flags 1 to 4 that is present and true sets the view version. If none is
        // true, the version stays unchanged.
        for(int i=1; i<=4; i++)
        {
            if(defaultSharedPreferences.contains("com.tellavik.MatchDetailsView"+i)==true && defaultSharedPreferences.getBoolean("com.tellavik.MatchDetailsView"+i, false)==true)
            {
                GameMapper.getInstance().getState().setViewVersion(i);
                break;
            }
        }

        // Odds formats are flags 1 to 3, and the first true one wins. A different format clears
        // GameMapper's cache before the reload below, so the games are fetched again in that
        // format.
        for(int i=1; i<=3; i++)
        {
            if(defaultSharedPreferences.contains("com.tellavik.OddsFormat"+i)==true && defaultSharedPreferences.getBoolean("com.tellavik.OddsFormat"+i, false)==true)
            {
                final OddsFormat newOddsFormat=OddsFormat.get(i);
                if(GameMapper.getInstance().getState().getOddsFormat()!=newOddsFormat)
                {
                    GameMapper.getInstance().getState().setOddsFormat(newOddsFormat);
                    GameMapper.getInstance().clearCache();

                    refreshData=true;
                }
                break;
            }
        }

        // Flag 1 selects START_HOUR and flag 2 selects COUNTRY_LEAGUE. A change re-sorts the state
        // through updateSort and requests a reload.
        for(int i=1; i<=2; i++)
        {
            if(defaultSharedPreferences.contains("com.tellavik.SortOrderHourCountry"+i)==true && defaultSharedPreferences.getBoolean("com.tellavik.SortOrderHourCountry"+i, false)==true)
            {
                SortType newSortType=SortType.COUNTRY_LEAGUE;

                if(i==1)
                {
                    newSortType=SortType.START_HOUR;
                }

                if(GameMapper.getInstance().getState().getDefaultSortType()!=newSortType)
                {
                    GameMapper.getInstance().getState().setDefaultSortType(newSortType);
                    GameMapper.getInstance().getState().updateSort();

                    refreshData=true;
                }
                break;
            }
        }

        // Only the first call (from initComponents) sets up the favorites filter. The localized
        // strings must be passed before initFilter. A missing filter key reads as "".
        if(refresh==false)
        {
            //if we initialize favorites filter we need to pass on language specific strings
            GameMapper.getInstance().getFavorite().setOtherStrings(getString(R.string.favorite_other), getString(R.string.favorite_other_desc));
            //intilize favorites filter
            GameMapper.getInstance().getFavorite().initFilter(defaultSharedPreferences.getString("com.tellavik.Favorite.Filter", ""));

            // Until a filter exists, show-all is active, so a new install starts on the full list.
            GameMapper.getInstance().getState().setShowAll(GameMapper.getInstance().getFavorite().hasFilter()==false);
        }

        // Only the settings path reloads here; on the first call, onCreate starts the initial load
        // itself after initComponents.
        if(refresh==true && refreshData==true)
        {
            loadMatches(0);
        }
    }

    /**
     * daysToSet is -1 or 1 from the day arrows and 0 for reloads that keep the selected date;
     * updateCalendar applies it before loading.
     */
    private void loadMatches(int daysToSet)
    {
        GameMapper.getInstance().getState().updateCalendar(daysToSet);

        //clear cache is not set when using left and right arrows to navigate between days
        loadMatches(false);
    }

    /**
     * Jumps to the date picked in the calendar dialog, then loads without forcing a refresh.
     */
    private void loadMatches(Date setDate)
    {
        GameMapper.getInstance().getState().updateCalendar(setDate);

        loadMatches(false);
    }

    /**
     * Hides any leftover empty or error message first, since both branches below may show it
     * again.
     */
    private void loadMatches(final boolean refresh)
    {
        removeNothingToShow();

        //use the already loaded games unless a refresh is requested
        if(refresh==false && GameMapper.getInstance().getGames()!=null)
        {
            // Which branch runs depends on GameMapper's raw games, but the list drawn is the
            // state's filtered and sorted view of them.
            List<Game> games=GameMapper.getInstance().getState().getGames();

            loadMatchesFragment(games);

            dismissProgressDialog();

            switchMenu();

            // An empty list goes to showNothingToShow, which may switch to all games by itself.
            if(games.isEmpty()==true)
            {
                showNothingToShow();
            }

            // Only this branch restarts polling here; the network branch leaves the timer as it
            // is.
            scheduleLiveScores();
        }
        else
        {
            final String oddsFormatValue=GameMapper.getInstance().getState().getOddsFormatValue();
            // The request URL is built from the selected date and the odds format.
            final String url=AppUtils.getTipsUrl(GameMapper.getInstance().getState().getDate(), oddsFormatValue);

            showProgressDialog();

            StringRequest stringRequest=new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        //parse and display list
                        try
                        {
                            GsonBuilder gsonBuilder=new GsonBuilder();
                            // Game timestamps arrive without a zone or milliseconds and are parsed
                            // with this pattern.
                            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Gson gson=gsonBuilder.create();

                            // Any parse problem lands in the catch below, including an empty body,
                            // for which Gson returns null and Arrays.asList then throws; the user
                            // sees the same dialog as for a network failure.
                            List<Game> games=Arrays.asList(gson.fromJson(response, Game[].class));

                            // The refresh flag is passed on so GameMapper knows whether this was a
                            // forced reload.
                            GameMapper.getInstance().store(games, refresh);

                            // The list is read back from the state because store may filter and
                            // sort what it keeps.
                            games=GameMapper.getInstance().getState().getGames();

                            loadMatchesFragment(games);

                            dismissProgressDialog();

                            switchMenu();

                            if(games.isEmpty()==true)
                            {
                                showNothingToShow();
                            }
                        }
                        catch(Exception e)
                        {
                            //json network failure
                            dismissProgressDialog();

                            // Shows the retry dialog; cancelling it falls back to an empty list
                            // with a red message.
                            connectionError();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        //connection failure
                        dismissProgressDialog();

                        // Network failures take the same path as parse failures.
                        connectionError();
                    }
                }
            );

            // The response listeners run later on the main thread, so the progress bar stays
            // visible until one of them hides it.
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Must run before any loadMatchesFragment call, because setNavigationDate depends on the
     * formats and the date label set up here.
     */
    private void initComponents()
    {
        // A locale-aware medium date and the full weekday name form the two lines of the date
        // label.
        dateFormat=android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());
        weekdayFormat=new SimpleDateFormat("EEEE", Locale.getDefault());

        dateTextView=findViewById(R.id.selected_date);

        dateTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //a double tap on the date resets the calendar to today
                if(todayClick>0 && (System.currentTimeMillis()-todayClick)<1500 && GameMapper.getInstance().getState().resetCalendar())
                {
                    loadMatches(0);
                }
                // The time is recorded on every tap, so each tap can pair with the one after it.
                todayClick=System.currentTimeMillis();
            }
        });

        progressBar=findViewById(R.id.progress_bar);
        // Tints the spinner drawable with the app's progress colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.progress_bar_color), PorterDuff.Mode.MULTIPLY);

        messageTextView=findViewById(R.id.no_games_message);
        // The empty-list message starts hidden; tapping it is handled in onClick.
        messageTextView.setVisibility(View.GONE);
        messageTextView.setOnClickListener(this);

        findViewById(R.id.btn_prev_day).setOnClickListener(this);
        findViewById(R.id.btn_next_day).setOnClickListener(this);

        // The first call sets up the favourites filter and show-all state that the first load
        // depends on.
        loadPreferences(false);

        switchMenu();
    }

    /**
     * Redraws the list for the current view type. An existing fragment is found by its tag and
     * reused, otherwise a new one is created. commitNowAllowingStateLoss applies the swap at once
     * and does not throw when called from a network callback after state has been saved.
     */
    private void loadMatchesFragment(final List<Game> games)
    {
        //setup date
        setNavigationDate();

        if(GameMapper.getInstance().getState().getViewType()==ViewType.STANDARD)
        {
            // The other adapter is dropped so live-score updates notify only the list on screen.
            adapter2=null;
            adapter=new GameAdapter(this, R.layout.games_item, games);

            GameListFragment gameListFragment=(GameListFragment)getSupportFragmentManager().findFragmentByTag(GameListFragment.GAME_LIST_FRAGMENT_TAG);
            if(gameListFragment==null)
            {
                gameListFragment=new GameListFragment();
            }
            gameListFragment.setListAdapter(adapter);
            gameListFragment.setCaller(this);

            getSupportFragmentManager().beginTransaction().replace(R.id.list_fragment_holder, gameListFragment, GameListFragment.GAME_LIST_FRAGMENT_TAG).commitNowAllowingStateLoss();

            // Lets SortUtils update the standard list for the current sort.
            SortUtils.update(gameListFragment.getActivity());
        }
        else
        {
            adapter=null;
            adapter2=new Game2Adapter(this, R.layout.games2_item, games);

            Game2ListFragment game2ListFragment=(Game2ListFragment)getSupportFragmentManager().findFragmentByTag(Game2ListFragment.GAME_LIST_FRAGMENT_TAG);
            if(game2ListFragment==null)
            {
                game2ListFragment=new Game2ListFragment();
            }
            game2ListFragment.setListAdapter(adapter2);
            game2ListFragment.setCaller(this);

            getSupportFragmentManager().beginTransaction().replace(R.id.list_fragment_holder, game2ListFragment, Game2ListFragment.GAME_LIST_FRAGMENT_TAG).commitNowAllowingStateLoss();

            // The alternate-view list gets its own SortUtils update.
            SortUtils.update2(game2ListFragment.getActivity());
        }
    }

    private void showProgressDialog()
    {
        if(progressBar!=null)
        {
            // bringToFront keeps the spinner above the list fragment that may have just been
            // replaced.
            progressBar.setVisibility(View.VISIBLE);

            //bring progress bar to front so it can be drawn on top of other content
            progressBar.bringToFront();
        }
    }

    private void dismissProgressDialog()
    {
        if(progressBar!=null)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showNothingToShow()
    {
        // With auto show-all on, an empty favourites list switches to all games by itself when the
        // day has others, and a centred toast explains the switch. Otherwise a message is shown.
        if(GameMapper.getInstance().getState().isAutoShowAll() && GameMapper.getInstance().getState().isActiveAll()==false && GameMapper.getInstance().getState().hasMoreGames())
        {
            loadMatchesFragment(GameMapper.getInstance().getState().switchGames(false));

            showToast(getString(R.string.favorite_show_all_games_auto), true);

            switchMenu();
        }
        else
        {
            if(messageTextView!=null)
            {
                // The tap hint appears only when tapping would reveal more games; it matches the
                // condition checked in onClick.
                if(GameMapper.getInstance().getState().isActiveAll()==false && GameMapper.getInstance().getState().hasMoreGames())
                {
                    messageTextView.setText(getString(R.string.favorite_show_all_games_tap));
                }
                else
                {
                    messageTextView.setText(getString(R.string.no_games));
                }
                // The colour is set every time because processConnectionErrorMessage turns the
                // same view red.
                messageTextView.setTextColor(Color.BLACK);
                messageTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void removeNothingToShow()
    {
        if(messageTextView!=null)
        {
            messageTextView.setVisibility(View.GONE);
        }
    }

    /**
     * With centered true, an AlignmentSpan centres the toast text; otherwise the plain string is
     * shown.
     */
    private void showToast(String message, boolean centered)
    {
        if(centered==true)
        {
            final Spannable centeredText=new SpannableString(message);
            centeredText.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, message.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Toast.makeText(this, centeredText, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The favourite item has three states. It is disabled when there is no filter or no games. It
     * offers show all when favourites are active, more games exist and some games are favourites.
     * Otherwise it shows the favourites title, enabled only when favourite games exist.
     */
    private void switchMenu()
    {
        if(showAllMenu!=null)
        {
            if(GameMapper.getInstance().getFavorite().hasFilter()==false || GameMapper.getInstance().getState().hasGames()==false)
            {
                showAllMenu.setTitle(getString(R.string.menu_favorite_show));
                showAllMenu.setEnabled(false);
                showAllMenu.setIcon(R.drawable.ic_favorite_white_disabled_24dp);
            }
            else
            {
                if(GameMapper.getInstance().getState().isActiveAll()==false && GameMapper.getInstance().getState().hasMoreGames() && GameMapper.getInstance().getState().hasFavoriteGames())
                {
                    showAllMenu.setTitle(getString(R.string.menu_favorite_show_all));
                    showAllMenu.setEnabled(true);
                    showAllMenu.setIcon(R.drawable.ic_favorite_border_white_24dp);
                }
                else
                {
                    showAllMenu.setTitle(getString(R.string.menu_favorite_show));
                    showAllMenu.setEnabled(GameMapper.getInstance().getState().hasFavoriteGames());
                    showAllMenu.setIcon(GameMapper.getInstance().getState().hasFavoriteGames()==true?R.drawable.ic_favorite_white_24dp:R.drawable.ic_favorite_white_disabled_24dp);
                }
            }
        }

        // View and sort are usable only while games are visible, and their icons switch to the
        // disabled drawables when they are not.
        if(viewMenu!=null && sortMenu!=null)
        {
            final boolean hasVisibleGames=GameMapper.getInstance().getState().hasVisibleGames();

            viewMenu.setEnabled(hasVisibleGames);
            viewMenu.setIcon(hasVisibleGames==true?R.drawable.ic_visibility_white_48dp:R.drawable.ic_visibility_white_disabled_48dp);

            sortMenu.setEnabled(hasVisibleGames);
            sortMenu.setIcon(hasVisibleGames==true?R.drawable.ic_sort_white_48dp:R.drawable.ic_sort_white_disabled_48dp);
        }
    }

    /**
     * Passes the labels and the current position; the choice comes back through onUpdateView.
     */
    private void openViewDialog()
    {
        Bundle viewArgs=new Bundle();
        viewArgs.putStringArray("ViewFragment.items", getResources().getStringArray(R.array.view_array));
        viewArgs.putInt("ViewFragment.selected", ViewUtils.getPosition());

        ViewFragment viewFragment=new ViewFragment();
        viewFragment.setArguments(viewArgs);
        viewFragment.show(getFragmentManager(), viewFragment.getClass().getSimpleName());
    }

    private void openCalendarDialog()
    {
        Bundle calendarArgs=new Bundle();
        // The selected date travels as epoch milliseconds; the picked date comes back through
        // onUpdateDate.
        calendarArgs.putLong("CalendarFragment.selectedDate", GameMapper.getInstance().getState().getDate().getTime());

        CalendarFragment calendarFragment=new CalendarFragment();
        calendarFragment.setArguments(calendarArgs);
        calendarFragment.show(getFragmentManager(), calendarFragment.getClass().getSimpleName());
    }

    private void setNavigationDate()
    {
        // Builds a two-line label: the medium date, then the weekday, both for the state's current
        // date.
        String newDate="";

        newDate+=dateFormat.format(GameMapper.getInstance().getState().getDate());
        newDate+="\n";
        newDate+=weekdayFormat.format(GameMapper.getInstance().getState().getDate());

        dateTextView.setText(newDate);
    }

    /**
     * The standard view uses the full sort list. The other views start from the base list and
     * replace entries 2 and 3 with labels for their market. Example: OVER_UNDER_25 copies entries
     * 0 and 1 of sort_array_25 into positions 2 and 3. The base array needs at least four entries
     * and each enhanced array at least two.
     */
    private void openSortDialog()
    {
        ViewType currentViewType=GameMapper.getInstance().getState().getViewType();

        String[] sortItems=null;

        if(currentViewType==ViewType.STANDARD)
        {
            sortItems=getResources().getStringArray(R.array.sort_array);
        }
        else
        {
            final String[] sortBaseItems=getResources().getStringArray(R.array.sort_array_base);

            String[] sortEnhancedItems=null;

            if(currentViewType==ViewType.OVER_UNDER_15)
            {
                sortEnhancedItems=getResources().getStringArray(R.array.sort_array_15);
            }
            else if(currentViewType==ViewType.OVER_UNDER_25)
            {
                sortEnhancedItems=getResources().getStringArray(R.array.sort_array_25);
            }
            else if(currentViewType==ViewType.OVER_UNDER_35)
            {
                sortEnhancedItems=getResources().getStringArray(R.array.sort_array_35);
            }
            else if(currentViewType==ViewType.BOTH_TEAMS_TO_SCORE)
            {
                sortEnhancedItems=getResources().getStringArray(R.array.sort_array_bts);
            }
            else if(currentViewType==ViewType.DOUBLE_CHANCE)
            {
                sortEnhancedItems=getResources().getStringArray(R.array.sort_array_dc);
            }

            sortItems=sortBaseItems;

            if(sortEnhancedItems!=null)
            {
                sortItems[2]=sortEnhancedItems[0];
                sortItems[3]=sortEnhancedItems[1];
            }
        }

        Bundle sortArgs=new Bundle();
        sortArgs.putStringArray("SortFragment.items", sortItems);
        // The current sort position and direction are passed so the dialog opens with them
        // preselected.
        sortArgs.putInt("SortFragment.sort", SortUtils.getPosition());
        sortArgs.putBoolean("SortFragment.ascending", SortUtils.isAscending());

        SortFragment sortFragment=new SortFragment();
        sortFragment.setArguments(sortArgs);
        sortFragment.show(getFragmentManager(), sortFragment.getClass().getSimpleName());
    }

    private void openStanding()
    {
        final String oddsFormatValue=GameMapper.getInstance().getState().getOddsFormatValue();

        final String filterValue=GameMapper.getInstance().getFavorite().serializeFilter();
        String standingCountries=null;

        // The country-specific standing URL is built only when a favourites filter exists;
        // otherwise null is passed along with the base URL.
        if(filterValue!=null && filterValue.isEmpty()==false)
        {
            standingCountries=AppUtils.getStandingUrl(oddsFormatValue, filterValue);
        }

        WebViewFragment.showStandingDialog(this, AppUtils.getStandingBaseUrl(oddsFormatValue), standingCountries);
    }

    private void openRateUsDialog()
    {
        try
        {
            // Tries the store app first and falls back to the web store page when no app handles
            // market links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void openVisitSite()
    {
        // The site URL depends on the language code in the resources.
        final String visitSiteUrl=AppUtils.getSiteUrl(getResources().getString(R.string.lang_code));

        openVisitSite(visitSiteUrl);
    }

    private void openVisitSite(String visitSiteUrl)
    {
        try
        {
            // If no app can open the link, the exception is caught and nothing happens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(visitSiteUrl)));
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
        }
    }

    private void connectionError()
    {
        try
        {
            // Retry reloads the current date. Cancel, back or an outside tap all go to
            // processConnectionErrorMessage. If building or showing the dialog throws, the same
            // fallback runs.
            new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle(R.string.connection_error)
                    .setMessage(R.string.connection_error_description)
                    .setPositiveButton(R.string.connection_error_try_again, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            loadMatches(0);
                        }
                    })
                    .setNegativeButton(R.string.connection_error_cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            processConnectionErrorMessage();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            processConnectionErrorMessage();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        catch (Exception e)
        {
            processConnectionErrorMessage();
        }
    }

    private void processConnectionErrorMessage()
    {
        // revertCalendar runs before the empty list is drawn, so setNavigationDate inside
        // loadMatchesFragment shows the date as it is after the revert.
        GameMapper.getInstance().getState().revertCalendar();

        //load empty list
        loadMatchesFragment(Collections.<Game>emptyList());

        // With no games drawn, view and sort become disabled.
        switchMenu();

        //display message
        if(messageTextView!=null)
        {
            messageTextView.setText(getString(R.string.connection_error_message));
            messageTextView.setTextColor(Color.RED);
            messageTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new task is built for each schedule. The running flag makes a tick return early while the
     * previous request is still pending. Polling happens only when the selected day is today or
     * one day away. The tick runs on the timer thread, and Volley delivers the response on the
     * main thread, where the adapters are notified.
     */
    private void scheduleLiveScores()
    {
        TimerTask timerTask=new TimerTask()
        {
            // volatile because the main thread clears the flag in Volley callbacks and the timer
            // thread reads it.
            private volatile boolean running=false;
            private boolean error=false;

            @Override
            public void run()
            {
                if(running==true)
                {
                    return;
                }

                error=false;

                int dayOffset=GameMapper.getInstance().getState().getDayOffset();

                //only update live scores for current day, previous and next
                if(dayOffset==0 || dayOffset==-1 || dayOffset==1)
                {
                    final String url=AppUtils.getLiveUrl(dayOffset);

                    StringRequest stringRequest=new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                //parse and update live scores
                                try
                                {
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    Gson gson = gsonBuilder.create();

                                    List<LiveScore> liveScores = Arrays.asList(gson.fromJson(response, LiveScore[].class));

                                    // updateGames merges the scores into the state's games, and
                                    // the notify calls below redraw the visible rows.
                                    GameMapper.getInstance().getState().updateGames(liveScores);

                                    if (adapter != null)
                                    {
                                        adapter.notifyDataSetChanged();
                                    }

                                    if (adapter2 != null)
                                    {
                                        adapter2.notifyDataSetChanged();
                                    }
                                }
                                catch(Exception e)
                                {
                                    //json network failure
                                    error=true;
                                }

                                running=false;
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError volleyError)
                            {
                                //connection failure
                                error=true;
                                running=false;
                            }
                        }
                    );

                    // The flag is set before enqueuing, so the next 30-second tick skips while
                    // this request is in flight.
                    running=true;

                    requestQueue.add(stringRequest);
                }
            }
        };

        // A cancelled Timer cannot be reused, so any running timer is stopped and a new one is
        // created; at most one poller is left active.
        cancelLiveScores();

        // The first tick runs after 1 second, then every 30 seconds. The daemon thread does not
        // keep the process alive.
        backgroundTimer=new Timer(true);
        backgroundTimer.scheduleAtFixedRate(timerTask, TimeUnit.SECONDS.toMillis(1), TimeUnit.SECONDS.toMillis(30));
    }

    private void cancelLiveScores()
    {
        if(backgroundTimer!=null)
        {
            // Stops future ticks; a request already queued can still deliver its result.
            backgroundTimer.cancel();
            backgroundTimer=null;
        }
    }
}

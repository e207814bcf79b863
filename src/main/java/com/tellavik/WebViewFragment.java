/*
 * Shows a server page in a dialog built from a WebView, optionally topped by a spinner of page
 * kinds. The static show methods pack the URL, a title string resource and a string-array resource
 * into the fragment's arguments; onCreateDialog reads them back, where 0 means no title or no
 * spinner. Picking a spinner item builds a new URL from the current odds format and reloads the
 * view. Dismissing the dialog notifies the activity if it is an Updatable.
 */
package com.tellavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.tellavik.model.FormType;
import com.tellavik.model.GameMapper;
import com.tellavik.model.StatType;
import com.tellavik.util.AppUtils;

/**
 * A dialog with a web page of the tips server. The form and stat pages let the user switch
 * between their kinds; closing the dialog tells the activity through Updatable.
 */
public class WebViewFragment extends DialogFragment
{
    public static void showDialog(Activity activity, String url)
    {
        // A title and kinds of 0 give a bare page with no title and no spinner.
        show(activity, url, 0, 0);
    }

    public static void showFactsDialog(Activity activity, String url)
    {
        show(activity, url, R.string.nav_facts, 0);
    }

    public static void showFormDialog(Activity activity, String url)
    {
        show(activity, url, R.string.nav_form, R.array.form_array);
    }

    public static void showStatDialog(Activity activity, String url)
    {
        show(activity, url, R.string.nav_stat, R.array.stat_array);
    }

    /**
     * Shows the favorites' standings when given, else the base page.
     */
    public static void showStandingDialog(Activity activity, String baseUrl, String countriesUrl)
    {
        // A null countriesUrl falls back to baseUrl, so callers without favorites can pass null.
        show(activity, countriesUrl!=null?countriesUrl:baseUrl, R.string.nav_standing, 0);
    }

    /**
     * The values travel in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreateDialog must read them from there rather than from fields.
     */
    private static void show(Activity activity, String url, int title, int kinds)
    {
        Bundle args=new Bundle();
        args.putString("WebViewFragment.url", url);
        args.putInt("WebViewFragment.title", title);
        args.putInt("WebViewFragment.kinds", kinds);

        WebViewFragment webViewFragment=new WebViewFragment();
        webViewFragment.setArguments(args);
        webViewFragment.show(activity.getFragmentManager(), webViewFragment.getClass().getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Final so the spinner listener can tell the form page from the stat page.
        final int kinds=getArguments().getInt("WebViewFragment.kinds");

        final WebView webView=new WebView(getActivity());
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("WebViewFragment.url"));

        LinearLayout layout=new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        if(kinds!=0)
        {
            Spinner spinner=new Spinner(getActivity());
            spinner.setAdapter(ArrayAdapter.createFromResource(getActivity(), kinds, android.R.layout.simple_spinner_dropdown_item));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    final String oddsFormatValue=GameMapper.getInstance().getState().getOddsFormatValue();
                    // The spinner position indexes the enum, so form_array and stat_array must
                    // list their entries in FormType and StatType order; any kinds other than
                    // form_array is treated as the stat page.
                    final String url=kinds==R.array.form_array?AppUtils.getFormUrl(null, oddsFormatValue, FormType.values()[position], true):AppUtils.getStatUrl(oddsFormatValue, StatType.values()[position], false);

                    // The spinner also reports its initial selection, so the reload is skipped
                    // when the built URL matches the one already loaded.
                    if(url.equals(webView.getUrl())==false)
                    {
                        webView.loadUrl(url);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
            layout.addView(spinner);
        }
        layout.addView(webView);

        // A null listener on the close button just dismisses the dialog, which still ends in
        // onDismiss.
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity()).setView(layout).setPositiveButton(R.string.close, null);
        if(getArguments().getInt("WebViewFragment.title")!=0)
        {
            builder.setTitle(getArguments().getInt("WebViewFragment.title"));
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // The instanceof check is false both for a null activity and for one that is not an
        // Updatable, so the callback is simply skipped in those cases.
        if(getActivity() instanceof Updatable)
        {
            ((Updatable)getActivity()).onWebViewClosed();
        }
    }
}

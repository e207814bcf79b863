/*
 * Callbacks that the sort, date and web dialogs use to hand a user's choice back to the host
 * activity.
 */
package com.tellavik;

import java.util.Date;

/**
 * What the dialogs and lists of the main screen report back to it.
 */
public interface Updatable
{
    void onUpdateSort(int position);

    void onUpdateView(int position);

    void onUpdateDate(Date newDate);

    void onWebViewClosed();

    void onViewGameDetails(int gameIndex);
}

/*
 * Opens a tapped row's link by reading the row view's tag as a URL string and starting an
 * ACTION_VIEW intent from the JobsActivity passed in.
 */
package com.belrorio.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class LinkClickListener implements AdapterView.OnItemClickListener
{
    final JobsActivity activity;

    LinkClickListener(JobsActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Object item = parent.getItemAtPosition(position);
        // The link comes from the view's tag, not from the adapter item.
        String link = (String)view.getTag();
        String text = (new StringBuilder("April 3 and we are logging the link here = ")).append(link).toString();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
        activity.startActivity(intent);
    }
}

/*
 * Holds the name and code text views of one country row, found by the resource names tv_name and
 * tv_code in the package of the row's context, so the adapter does not search the view on each
 * bind.
 */
package com.syvifen.account;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CountryViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView codeView;

    public CountryViewHolder(View itemView) {
        super(itemView);
        
        int resId = itemView.getResources().getIdentifier(
                "tv_name","id",itemView.getContext().getPackageName());
        int resIdcode = itemView.getResources().getIdentifier(
                "tv_code","id",itemView.getContext().getPackageName());
        nameView = (TextView) itemView.findViewById(resId);
        codeView = (TextView) itemView.findViewById(resIdcode);
    }
}

/*
 * Binds Country entries to RecyclerView rows, each showing the name and the code prefixed with +.
 * Row clicks go through CountryItemClickListener to countrySelectListener. The adapter displays
 * the countries field itself, so callers that change that list must call notifyDataSetChanged.
 */
package com.syvifen.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final LayoutInflater inflater;
    public ArrayList<Country> countries = new ArrayList<>();
    public CountrySelectListener countrySelectListener = null;
    /**
     * Row height in pixels applied to every bound row; -1 keeps the layout's own height.
     */
    public int selectedHeight = -1;

    public CountryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CountryViewHolder countryViewHolder = (CountryViewHolder) holder;

        Country country = countries.get(position);
        countryViewHolder.nameView.setText(country.name);

        countryViewHolder.codeView.setText("+" + country.code);

        if (selectedHeight != -1) {
            ViewGroup.LayoutParams params = countryViewHolder.itemView.getLayoutParams();
            params.height = selectedHeight;
            countryViewHolder.itemView.setLayoutParams(params);
        }

        // A new listener is set on each bind, so a recycled row reports the country it currently
        // shows.
        countryViewHolder.itemView.setOnClickListener(new CountryItemClickListener(this, country));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is found by name at run time in the package of the adapter's context.
        int itemLayoutId = context.getResources().getIdentifier(
                "yh_account_item_country","layout",context.getPackageName());
        View itemView = inflater.inflate(itemLayoutId, parent, false);
        return new CountryViewHolder(itemView);
    }
}

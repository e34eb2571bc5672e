/*
 * Backs a list widget with Country rows. For each position it builds a row from
 * list_item_image_text, puts the country's string resource into the text view and puts its
 * drawable into the image view.
 */
package allezo.androidUtils.adapter;

import allezo.androidUtils.R;
import allezo.androidUtils.model.Country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ArrayAdapterCountries extends ArrayAdapter<Country> {

	private List<Country> countries;
	private Context context;

	/**
	 * The same list is handed to ArrayAdapter and kept in countries, and getView indexes that kept
	 * reference.
	 */
	public ArrayAdapterCountries(Context context, List<Country> objects) {
		super(context, R.layout.list_item_image_text, objects);
		this.context = context;
		this.countries = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, with no parent, and convertView is not reused.
		View row = LayoutInflater.from(context).inflate(R.layout.list_item_image_text, null);
		Country country = countries.get(position);
		TextView label = (TextView) row.findViewById(R.id.list_item_text);
		label.setText(context.getString(country.getNameId()));
		ImageView imageView = (ImageView)row.findViewById(R.id.list_item_image);
		imageView.setImageResource(country.getDrawableId());
		return row;
	}
}

package com.calriro.customview.addressList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragmentNoScroll;
import com.calriro.customview.UIHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 省/市/县选择: one list that steps from provinces to cities to counties (the header back button
 * steps up again). Picking a county hands "province/city/county" to the AddressAfterSelectInterface
 * and closes the page. The areas come from assets/address.txt, one "province/city/county" a line.
 */
public class AddressListFragment extends AbsFragmentNoScroll implements AdapterView.OnItemClickListener {

	public static String TAG = AddressListFragment.class.getName();

	public interface AddressAfterSelectInterface {
		void afterSelect(Object param);
	}

	private final LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> areas =
			new LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>();
	private final ArrayList<String> items = new ArrayList<String>();
	private AddressAfterSelectInterface afterSelectInterface;
	private ListView listView;
	private ArrayAdapter<String> adapter;
	/** The chosen province and city, null while still to be picked. */
	private String province, city;

	public static AddressListFragment newInstance() {
		return new AddressListFragment();
	}

	public void setAfterSelectInterface(AddressAfterSelectInterface afterSelectInterface) {
		this.afterSelectInterface = afterSelectInterface;
	}

	@Override
	protected void initContentView() {
		listView = new ListView(getActivity());
		contentView = listView;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, R.id.normal_headerL);
		relativeLayout.addView(listView, lp);
	}

	@Override
	public int getContentView() {
		return 0;
	}

	@Override
	public int getBottomContentView() {
		return 0;
	}

	@Override
	protected void initLayoutInfo() {
		readAreas();
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(UIHelper.getDefaultTextViewColor());
				return view;
			}
		};
		listView.setAdapter(adapter);
		showLevel(null, null);
	}

	@Override
	protected void initClickListener() {
		listView.setOnItemClickListener(this);
	}

	private void readAreas() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getActivity().getAssets().open("address.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split("/");
				LinkedHashMap<String, ArrayList<String>> cities = areas.get(parts[0]);
				if (cities == null) {
					cities = new LinkedHashMap<String, ArrayList<String>>();
					areas.put(parts[0], cities);
				}
				ArrayList<String> counties = cities.get(parts[1]);
				if (counties == null) {
					counties = new ArrayList<String>();
					cities.put(parts[1], counties);
				}
				counties.add(parts[2]);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showLevel(String province, String city) {
		this.province = province;
		this.city = city;
		items.clear();
		if (province == null) {
			items.addAll(areas.keySet());
			setCustomTitle(R.string.curr_area);
		} else if (city == null) {
			items.addAll(areas.get(province).keySet());
			setCustomTitle(province);
		} else {
			items.addAll(areas.get(province).get(city));
			setCustomTitle(province + city);
		}
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = items.get(position);
		if (province == null) {
			showLevel(name, null);
		} else if (city == null) {
			showLevel(province, name);
		} else {
			afterSelectInterface.afterSelect(province + "/" + city + "/" + name);
			super.backClick();
		}
	}

	@Override
	public void backClick() {
		if (city != null) {
			showLevel(province, null);
		} else if (province != null) {
			showLevel(null, null);
		} else {
			super.backClick();
		}
	}

	@Override
	public void onChangeSkin(int skinId) {
		super.onChangeSkin(skinId);
		listView.setBackgroundResource(UIHelper.getListViewBgColor());
		listView.setDivider(UIHelper.getListDevider());
		listView.setDividerHeight(1);
		adapter.notifyDataSetChanged();
	}
}

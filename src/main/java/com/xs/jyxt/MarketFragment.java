/*
 * Shows the market quote list on the main screen and keeps it current from the quote connection.
 * onActivityCreated builds a hidden row of tinted icons in the host's title bar, sets the title,
 * hooks the two menu buttons to the host's sliding menus, and binds a MarketListAdapter that also
 * handles row clicks. The fragment registers for quote socket events there and unregisters in
 * onDestroyView. Between the two, onTextMessage redraws the list after successful realtime market
 * or symbol info events.
 */
package com.xs.jyxt;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.xs.jyxt.interfaces.SocketEventListener;
import com.xs.jyxt.stream.Event;

import xs.json.JSONException;
import xs.json.JSONObject;

public class MarketFragment extends SherlockFragment implements SocketEventListener {
	private static final String TAG = "MarketFragment";

	/**
	 * Created in onActivityCreated and redrawn by onTextMessage, which runs only while the handler
	 * is registered.
	 */
	private MarketListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the container's layout params are not applied
		// to its root.
		return inflater.inflate(R.layout.activity_main_content, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ViewGroup titleGroup = (ViewGroup) getActivity()
				.findViewById(R.id.title);

		// Seven icons go into one horizontal container that is added to the title bar and then
		// hidden at the end of this block.
		ViewGroup parent = new LinearLayout(getActivity());
		titleGroup.addView(parent);
		ImageView tempView;
		Drawable icon;
		LightingColorFilter filter;

		tempView = new ImageView(getActivity());
		parent.addView(tempView);
		icon = getResources().getDrawable(R.drawable.arrows_back);
		// The filter multiplies each channel by white, which leaves it unchanged, then adds gray,
		// which lightens the icon.
		filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
		icon.setColorFilter(filter);
		tempView.setImageDrawable(icon);

		tempView = new ImageView(getActivity());
		parent.addView(tempView);
		icon = getResources().getDrawable(R.drawable.watch);
		filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
		icon.setColorFilter(filter);
		tempView.setImageDrawable(icon);

		tempView = new ImageView(getActivity());
		parent.addView(tempView);
		icon = getResources().getDrawable(R.drawable.arrows_back_small);
		filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
		icon.setColorFilter(filter);
		tempView.setImageDrawable(icon);

		tempView = new ImageView(getActivity());
		parent.addView(tempView);
		icon = getResources().getDrawable(R.drawable.arrows_back);
		filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
		icon.setColorFilter(filter);
		tempView.setImageDrawable(icon);

		tempView = new ImageView(getActivity());
		parent.addView(tempView);
		icon = getResources().getDrawable(R.drawable.close_bill);
		filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
		icon.setColorFilter(filter);
		tempView.setImageDrawable(icon);

		tempView = new ImageView(getActivity());
		parent.addView(tempView);
		icon = getResources().getDrawable(R.drawable.trash_small);
		filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
		icon.setColorFilter(filter);
		tempView.setImageDrawable(icon);

		tempView = new ImageView(getActivity());
		parent.addView(tempView);
		icon = getResources().getDrawable(R.drawable.trash);
		filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
		icon.setColorFilter(filter);
		tempView.setImageDrawable(icon);

		// The icon row stays in the view tree but takes no space.
		parent.setVisibility(View.GONE);

		TextView title = (TextView) getActivity()
				.findViewById(R.id.main_title);
		title.setText(R.string.market);

		ImageButton mainMenu = (ImageButton) getActivity().findViewById(
				R.id.main_menu);
		mainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the host activity to be a SlidingActivity; the right-hand
				// button below opens the other menu the same way.
				SlidingActivity act = (SlidingActivity) getActivity();
				act.showLeftMenu();
			}
		});

		ImageButton settingMenu = (ImageButton) getActivity().findViewById(
				R.id.setting_menu);
		settingMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SlidingActivity act = (SlidingActivity) getActivity();
				act.showRightMenu();
			}
		});

		ListView listView = (ListView) getActivity().findViewById(R.id.main_ListView);
		// The list shows the listview_empty view while the adapter has no rows.
		listView.setEmptyView(getActivity().findViewById(R.id.listview_empty));
		mAdapter = new MarketListAdapter(getActivity(), 0);
		listView.setAdapter(mAdapter);

		// The adapter also serves as the row click listener.
		listView.setOnItemClickListener(mAdapter);

		// Paired with the removal in onDestroyView, so no messages reach this fragment after its
		// view is destroyed.
		XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}

	@Override
	public void onTextMessage(JSONObject response) {
		try {
			String eventId = response.getString("event");
			// Other events from the quote connection are ignored.
			if (eventId.compareTo(Event.RealTimeMarket) == 0 ||
					eventId.compareTo(Event.SymbolInfo) == 0) {
				// A failed reply leaves the list as it was.
				if (response.getString("retCode").compareTo("0") == 0) {
					// The adapter redraws all visible rows.
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Binary, raw text, open and close socket events need no handling here.
	 */
	@Override
	public void onBinaryMessage(byte[] payload) {
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
	}

	@Override
	public void onClose(int code, String reason) {
	}

	@Override
	public void onOpen() {
	}
}

/*
 * Builds the settings list in the sliding menu. Each entry of R.array.setting_array becomes a row
 * paired with an icon, and a logout footer asks for confirmation before returning to
 * LoginActivity. Row 0 opens the preference screen, and any click then closes the sliding menu.
 */
package com.xs.jyxt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
	private ListView mSettingList;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_center_list, null);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Titles and icons are paired by index, so setting_array must have no more than two
		// entries or settingImgs[i] throws.
		String[] settingTitles = getResources().getStringArray(R.array.setting_array);
		int[] settingImgs = new int[]{
				R.drawable.setting, 
				R.drawable.about
		};
		List<CommonListAdapter.CommonData> settingData = new ArrayList<CommonListAdapter.CommonData>();
		for(int i = 0; i < settingTitles.length; i++) {
			settingData.add(new CommonListAdapter.CommonData(settingImgs[i], settingTitles[i]));
		}
		
		mSettingList = (ListView)getActivity().findViewById(R.id.right_list);
		View footView = LayoutInflater.from(getActivity()).inflate(R.layout.logout_item, null);
		// The footer is added before setAdapter, which older ListView versions require. It is
		// selectable, so a tap on it reaches onItemClick with a position one past the last row.
		mSettingList.addFooterView(footView, null, true);

		// The logout button is found through the activity once the footer is attached. Its label
		// is the logout string followed by the login name.
		Button logoutBtn = (Button)getActivity().findViewById(R.id.logout);
		logoutBtn.setText(getActivity().getString(R.string.logout) + XApplication.getInstance().getLoginName());
		logoutBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.hint).setMessage(R.string.really_logout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm, the current activity is finished, then the progress
                                // dialog is dismissed, LoginActivity is started and the session is
                                // logged out.
                                getActivity().finish();
                                
                                XApplication app = XApplication.getInstance();
                                app.dismissProgressDialog();
                                app.startActivity(getActivity(), LoginActivity.class);
                                app.logout();
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
            }});
		
		TextView settingTitle = (TextView)getActivity().findViewById(R.id.setting_title);
		TextPaint p = settingTitle.getPaint();
		p.setFakeBoldText(true);
		
		mSettingList.setAdapter(new CommonListAdapter(getActivity(), settingData));
		mSettingList.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only row 0 opens another screen; every other position, the footer included, falls
		// through to the default case.
		switch(position) {
		case 0:
			XApplication.getInstance().startActivity(getActivity(), JYXTPreferenceActivity.class);
			break;
		default:
		    break;
		}
		
		// Every click closes the sliding menu without animation, so the hosting activity must be a
		// SlidingFragmentActivity.
		SlidingFragmentActivity act = (SlidingFragmentActivity)getActivity();
		act.getSlidingMenu().showContent(false);
	}
}

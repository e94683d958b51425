/*
 * Builds the left slide-menu list and swaps the main content fragment when an entry is tapped.
 * Titles come from the menu_array string resource and are paired by index with seven icons. Each
 * tap position maps to one content fragment, which is handed to the hosting SlidingActivity.
 */
package com.xs.jyxt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

public class FuncListFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
    private ListView mMainMenuList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.func_list, null);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] menuTitles = getResources().getStringArray(R.array.menu_array);

        // Paired with menuTitles by index. menu_array must have no more than seven entries, or the
        // loop below reads past the end of this array.
        int[] menuImgs = {R.drawable.limit_bill, R.drawable.acc, R.drawable.list_bullets, R.drawable.quotation,
                R.drawable.limit_list, R.drawable.close_bill, R.drawable.notic};

        List<CommonListAdapter.CommonData> menuData = new ArrayList<CommonListAdapter.CommonData>();
        for (int i = 0; i < menuTitles.length; i++) {
            menuData.add(new CommonListAdapter.CommonData(menuImgs[i], menuTitles[i]));
        }

        // Looked up in the activity, so its layout must contain left_drawer and main_menu_title.
        mMainMenuList = (ListView) getActivity().findViewById(R.id.left_drawer);
        mMainMenuList.setAdapter(new CommonListAdapter(getActivity(), menuData));
        mMainMenuList.setOnItemClickListener(this);

        TextView mainMenuTitle = (TextView) getActivity().findViewById(R.id.main_menu_title);
        TextPaint tp = mainMenuTitle.getPaint();
        // Draws the title bold by faking the weight in the paint rather than switching to a bold
        // font.
        tp.setFakeBoldText(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment newContent = null;
        switch (position) {
            case 0:
                newContent = new MarketFragment();
                break;

            case 1:
                newContent = new AccountFragment();
                break;

            case 2:
                newContent = new ChiCangDetailFragment();
                break;
                
            case 3:
                newContent = new TouCunFragment();
                break;

            case 4:
                newContent = new XianJiaFragment();
                break;

            case 5:
                newContent = new PingCangFragment();
                break;

            case 6:
                newContent = new NotificationFragment();
                break;
        }

        if (newContent != null) {
            switchFragment(newContent);
        }
    }

    /**
     * The hosting activity must be a SlidingActivity. Its switchContent receives the new fragment.
     */
    private void switchFragment(Fragment fragment) {
        SlidingActivity act = (SlidingActivity) getActivity();
        act.switchContent(fragment);
    }

}

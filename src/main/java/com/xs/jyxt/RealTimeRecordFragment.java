/*
 * Lists real-time records that arrive as pushed socket events. The fragment registers with the
 * application's trade connection when its view is built and unregisters when the view is
 * destroyed. Each text message with event "3204" is converted to a fastjson object, and its
 * data.children array is parsed into models. Only models with binary mode "2" and order status "3"
 * are kept, and they replace the list contents before the adapter is notified. The two header
 * buttons open the left or right menu of the hosting SlidingActivity.
 */
package com.xs.jyxt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xs.jyxt.util.JsonUtils;
import com.xs.jyxt.adapter.RealTimeRecordAdapter;
import com.xs.jyxt.interfaces.SocketEventListener;
import com.xs.jyxt.model.RealTimeRecordModel;

import java.util.ArrayList;
import java.util.List;

public class RealTimeRecordFragment extends SherlockFragment implements View.OnClickListener, SocketEventListener {

    ListView listView;
    RealTimeRecordAdapter adapter;
    /**
     * The same list instance given to the adapter's constructor. onTextMessage refills it in place
     * instead of assigning a new list.
     */
    List<RealTimeRecordModel> modelList;
    ImageButton backButton;
    ImageButton settingButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_time_record, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        XApplication.getInstance().refreshRealTimeData();
    }

    private void initViews(View view) {

        modelList = new ArrayList<>();
        listView = ( ListView ) view.findViewById(R.id.mlistview);
        adapter = new RealTimeRecordAdapter(getActivity(),modelList);

        backButton = (ImageButton) view.findViewById(R.id.back_menu);
        settingButton = (ImageButton) view.findViewById(R.id.setting_menu);

        listView.setAdapter( adapter );

        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        // Registers with the shared socket client so that pushed events reach onTextMessage, until
        // onDestroyView.
        XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view registers again in initViews, so removing the handler here keeps one
        // registration per view.
        XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose(int code, String reason) {

    }

    @Override
    public void onRawTextMessage(byte[] payload) {

    }

    @Override
    public void onBinaryMessage(byte[] payload) {

    }

    @Override
    public void onTextMessage(xs.json.JSONObject payload) {
        // The incoming xs.json object is re-parsed from its string form so that fastjson accessors
        // can be used on it.
        JSONObject json = JSONObject.parseObject(payload.toString());
        // Only event "3204" updates the list, and messages with any other event are ignored.
        if(json.getString("event").compareTo("3204") == 0){
            JSONObject object = json.getJSONObject("data");
            JSONArray array = object.getJSONArray("children");
            List<RealTimeRecordModel> records = JsonUtils.parseList(array.toString(), RealTimeRecordModel.class);

            List<RealTimeRecordModel> newmodelList = new ArrayList<>();
            for (RealTimeRecordModel realTimeRecordModel:records){
                // Both values have to match. For example, a record with binary mode "2" and order
                // status "1" is dropped.
                if(realTimeRecordModel.getBinaryMode().equals("2") && realTimeRecordModel.getOrderStatus().equals("3")){
                    newmodelList.add(realTimeRecordModel);
                }
            }

            // Clearing and refilling the existing list drops rows from earlier messages, so the
            // view shows only the latest matching set.
            modelList.clear();
            modelList.addAll(newmodelList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_menu:
                ((SlidingActivity)getActivity()).showMenu();
                break;
            case R.id.setting_menu:
                ((SlidingActivity)getActivity()).showRightMenu();
                break;
            default:
                break;
        }
    }
}

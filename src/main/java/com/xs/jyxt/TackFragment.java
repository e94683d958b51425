/*
 * Shows a list of orders fetched by an HTTP POST to the history server, in two modes chosen by the
 * "type" argument. Type 0 requests "today" and hides the date bar. Type 1 requests "search" and
 * lets the user pick start and end dates, then press search. A request is sent each time the view
 * is created and on each search tap. A successful array response is parsed into TackModel objects,
 * ordered newest order time first, and written into the list the adapter was built with.
 */
package com.xs.jyxt;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xs.jyxt.util.JsonUtils;
import com.xs.jyxt.adapter.TackListAdapter;
import com.xs.jyxt.model.TackModel;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TackFragment extends Fragment implements View.OnClickListener{
    /**
     * Set from the "type" argument and defaults to 0 when no arguments exist. A value other than 0
     * or 1 sends an empty type string.
     */
    private int type;

    LinearLayout topLayout;

    TextView startTimeView;
    TextView endTimeView;
    TextView searchButton;

    DatePickerDialog startDatePicker;
    DatePickerDialog endDatePicker;

    Calendar calendar;
    SimpleDateFormat dateFormat;

    /**
     * Today's date, used as the initial selection of both date pickers. month is zero-based, as
     * Calendar.MONTH gives it and DatePickerDialog expects it.
     */
    int year;
    int month;
    int day;

    ListView listView;
    TackListAdapter adapter;
    List<TackModel> tackList;

    /**
     * Stays empty until a start date is picked, so the first request is sent with empty start and
     * end times.
     */
    String startTime = "";
    String endTime = "";

    private AsyncHttpClient httpClient;
    private XApplication app;

    /**
     * Putting the index into the arguments bundle lets the fragment manager rebuild the fragment
     * with the same type.
     */
    public static TackFragment newInstance(int index) {
        TackFragment fragment = new TackFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = XApplication.getInstance();
        if (getArguments() != null) {
            type = getArguments().getInt("type", 0);
        }
        httpClient = new AsyncHttpClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tack, container, false);
        // initDate has to run before initViews because the pickers are built from year, month and
        // day. loadHistory runs last because its response writes into tackList and the adapter.
        initDate();
        initViews(view);
        bindClickListeners();
        loadHistory();
        return view;
    }

    private void bindClickListeners() {
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }



    private void initDate() {
        Calendar mycalendar=Calendar.getInstance(Locale.CHINA);
        Date mydate=new Date(); //获取当前日期Date对象
        mycalendar.setTime(mydate);// //为Calendar对象设置时间为当前日期
        year=mycalendar.get(Calendar.YEAR); //获取Calendar对象中的年
        month=mycalendar.get(Calendar.MONTH);//获取Calendar对象中的月
        day=mycalendar.get(Calendar.DAY_OF_MONTH);//获取这个月的第几天

        // One calendar is shared by both date listeners, and each pick overwrites it. Only its
        // date part is formatted.
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    View emptyView;
    private void initViews(View view) {
        emptyView = view.findViewById(R.id.empty);
        topLayout = (LinearLayout) view.findViewById( R.id.ll_top);
        startTimeView = (TextView) view.findViewById(R.id.tv_start);
        endTimeView = (TextView) view.findViewById(R.id.tv_end);
        searchButton = (TextView) view.findViewById(R.id.tv_search);

        startDatePicker = new DatePickerDialog(getContext(),startDateListener,year,month,day);
        endDatePicker = new DatePickerDialog(getContext(),endDateListener,year,month,day);

        listView = (ListView) view.findViewById(R.id.lv_tack);
        tackList = new ArrayList<>();
        adapter = new TackListAdapter(getContext(),tackList);

        // The empty view is shown while tackList is empty: before the first response, after a
        // failure, and after an empty result.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        // INVISIBLE hides the date bar in "today" mode but keeps the space it takes in the layout.
        if(type == 0){
            topLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(year, monthOfYear, dayOfMonth);
            startTimeView.setText(dateFormat.format(calendar.getTime()));
            // The start becomes midnight of the picked day, and the end becomes 23:59:59 of its
            // day, so the whole end day is included. Picking a date does not reload; only the
            // search button does.
            startTime = startTimeView.getText().toString() + " 00:00:00";
        }
    };

    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(year, monthOfYear, dayOfMonth);
            endTimeView.setText(dateFormat.format(calendar.getTime()));
            endTime = endTimeView.getText().toString() + " 23:59:59";
        }
    };


    /**
     * Sends the current startTime and endTime, which may be empty, together with the account and
     * user ids taken from the application.
     */
    private void loadHistory() {
        RequestParams requestParams = new RequestParams();
        requestParams.add( "market", "" );
        requestParams.add( "acc_id", "" + app.getAccountID() );
        requestParams.add( "action", "history" );
        requestParams.add( "startTime",  startTime);
        requestParams.add( "endTime", endTime);
        String typeStr = "";
        if(type == 0){
            typeStr = "today";
        }else if(type == 1){
            typeStr = "search";
        }
        requestParams.add("type", typeStr);
        requestParams.add( "user_id", app.getGetWayDataByKey("userId"));
        // The post is asynchronous, and the list changes only in onSuccess for a JSON array body.
        // The failure overloads only call super, so a failed request leaves the previous rows in
        // place.
        httpClient.post( getString(R.string.history_server), requestParams, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                List<TackModel> tackModelList = JsonUtils.parseList(response.toString(), TackModel.class);
                // The list is cleared before checking the size, so an empty array empties the
                // view.
                tackList.clear();
                if(tackModelList.size() > 0){
                    List<String> times = new ArrayList<>();
                    for(int i = 0;i < tackModelList.size();i ++){
                        times.add(tackModelList.get(i).getOrderTime());
                    }
                    // newest first, then pick the matching order for each time
                    Collections.sort(times, new OrderTimeComparator());
                    // For each sorted time, the first order in the response carrying that time and
                    // not added yet is added. This takes times × orders comparisons.
                    for(int s = 0;s < times.size();s ++){
                        // Example: orders A at t1, then B and C both at t2 with t2 later. The
                        // sorted times are t2, t2, t1. The first t2 takes B, the second t2 skips B
                        // because it is already in the list and takes C, and t1 takes A. The
                        // result is B, C, A.
                        for(int d = 0;d < tackModelList.size();d ++){
                            TackModel tackModel = tackModelList.get(d);
                            if(tackModel.getOrderTime().equals(times.get(s)) && !tackList.contains(tackModel)){
                                tackList.add(tackModel);
                                break;
                            }
                        }
                    }
                }
                // Tells the adapter to redraw after the list has been refilled, including after it
                // has been cleared.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        } );
    }

    /**
     * A raw Comparator whose compare casts both arguments to String, so it only suits the list of
     * order-time strings.
     */
    private class OrderTimeComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
            return compareTime((String)o, (String)o1);
        }

        public int compareTime(String lhs, String rhs) {
            // A new parser is created for every comparison, so no parser state is shared between
            // calls.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date sDate = sdf.parse(lhs);
                Date rDate = sdf.parse(rhs);

                // Example: lhs 10:00:05 and rhs 10:00:00 on the same day give diff 5000, which
                // returns -1, so the later time sorts first.
                long diff = sDate.getTime() - rDate.getTime();

                if (diff > 0) return -1;
                if (diff < 0) return 1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_start:
                // Does not open the dialog again while it is already showing, or when the host
                // activity is finishing.
                if(startDatePicker != null && !startDatePicker.isShowing() && !getActivity().isFinishing()){
                    startDatePicker.show();
                }
                break;
            case R.id.tv_end:
                if(endDatePicker != null && !endDatePicker.isShowing() && !getActivity().isFinishing()){
                    endDatePicker.show();
                }
                break;
            case R.id.tv_search:
                // Search reloads using whatever start and end times have been picked so far.
                loadHistory();
                break;
            default:
                break;
        }
    }
}

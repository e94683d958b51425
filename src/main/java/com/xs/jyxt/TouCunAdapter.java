/*
 * Feeds an expandable list with one group per position entry in the supplied list, each group
 * having exactly one child row. The group row shows net position and combined profit; the child
 * row shows quotes, average buy and sell prices, quantities and per-side profit. Each side's close
 * button packs that side's figures with symbol fields into JSON and opens MarketPriceCloseActivity
 * with it. Profit figures come from XApplication by symbolId rather than from the list entries.
 */
package com.xs.jyxt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.jyxt.common.Utils;

import java.util.List;

import xs.json.JSONException;
import xs.json.JSONObject;

public class TouCunAdapter extends BaseExpandableListAdapter
{
    private static final String TAG = "TouCunAdapter";
    private Context mContext;
    /**
     * Entries are held by reference, so changes the caller makes show after the next refresh.
     */
    private List<JSONObject> mList;

    public TouCunAdapter( Context context, List<JSONObject> list )
    {
        mContext = context;
        mList = list;
    }

    /**
     * Each group's single child is backed by the group's own entry, so the child index is ignored.
     */
    @Override
    public Object getChild( int groupPosition, int childPosition )
    {
        return mList.get( groupPosition );
    }

    @Override
    public long getChildId( int groupPosition, int childPosition )
    {
        return childPosition;
    }

    /**
     * Binds the detail row, reusing convertView when given. Ask is shown as the buy quote and bid
     * as the sell quote, each to the symbol's decimals.
     */
    @Override
    public View getChildView( final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent )
    {
        View view;
        if ( convertView == null )
        {
            LayoutInflater inflater = LayoutInflater.from( mContext );
            view = inflater.inflate( R.layout.list_item_tou_cun_child, parent, false );
        }
        else
        {
            view = convertView;
        }

        JSONObject item = mList.get( groupPosition );
        final double ask, bid;

        XApplication app = XApplication.getInstance();
        String symbolId = item.optString( "symbolId" );

        TextView buyQuote = (TextView) view.findViewById( R.id.tc_buy_value );
        ask = item.optDouble( "ask" );
        buyQuote.setText( Utils.formatDouble( ask, item.optInt( "decimal" ) ) );

        TextView sellQuote = (TextView) view.findViewById( R.id.tc_sell_value );
        bid = item.optDouble( "bid" );
        sellQuote.setText( Utils.formatDouble( bid, item.optInt( "decimal" ) ) );

        int decimal = item.optInt( "decimal" );


        // Average buy price is money divided by quantity times the contract unit from the realtime
        // market info. Example: quantityBuy 2, unit 100, moneyBuy 250000 give 250000 / 200 = 1250.
        // A zero quantity shows 0 instead of dividing.
        double quantityBuy = item.optInt( "quantityBuy" );
        quantityBuy *= app.getRealMarketItemInfo( symbolId ).optDouble( "unit" );
        double buyPer;
        if ( quantityBuy != 0.0 )
        {
            buyPer = item.optDouble( "moneyBuy" ) / quantityBuy;
        }
        else
        {
            buyPer = 0.0;
        }
        TextView buyPriceUnit = (TextView) view.findViewById( R.id.tc_buy_price_unit );
        buyPriceUnit.setText( Utils.formatDouble( buyPer, decimal ) );


        // Same average for the sell side, from moneySell and quantitySell.
        double quantitySell = item.optInt( "quantitySell" );
        quantitySell *= app.getRealMarketItemInfo( symbolId ).optDouble( "unit" );
        double sellPer;
        if ( quantitySell != 0.0 )
        {
            sellPer = item.optDouble( "moneySell" ) / quantitySell;
        }
        else
        {
            sellPer = 0.0;
        }
        TextView sellPriceUnit = (TextView) view.findViewById( R.id.tc_sell_price_unit );
        sellPriceUnit.setText( Utils.formatDouble( sellPer, decimal ) );


        TextView buyAmount = (TextView) view.findViewById( R.id.tc_buy_amount );
        buyAmount.setText( item.optString( "quantityBuy" ) );
        TextView sellAmount = (TextView) view.findViewById( R.id.tc_sell_amount );
        sellAmount.setText( item.optString( "quantitySell" ) );

        TextView buyProceed = (TextView) view.findViewById( R.id.tc_buy_proceed );
        final double buyValue = app.getBuyProfitBySymbolId( symbolId );
        buyProceed.setText( String.format( "%.2f", buyValue ) );
        // Colour rule used in both views: negative profit green, positive red, zero grey.
        buyProceed.setTextColor( buyValue < 0 ? Color.GREEN : ( buyValue > 0 ? Color.RED : Color.GRAY ) );
        TextView sellProceed = (TextView) view.findViewById( R.id.tc_sell_proceed );
        final double sellValue = app.getSellProfitBySymbolId( symbolId );
        sellProceed.setText( String.format( "%.2f", sellValue ) );
        sellProceed.setTextColor( sellValue < 0 ? Color.GREEN : ( sellValue > 0 ? Color.RED : Color.GRAY ) );

        // Prices and profits are captured when the row is bound; the click handler re-reads the
        // entry at click time for the symbol fields.
        final double buyPrice = buyPer;
        Button btn = (Button) view.findViewById( R.id.ping_cang_buy_btn );
        // INVISIBLE rather than GONE keeps the layout in place when a side holds nothing.
        btn.setVisibility( quantityBuy > 0.0 ? View.VISIBLE : View.INVISIBLE );
        btn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                try
                {
                    JSONObject item = mList.get( groupPosition );
                    JSONObject data = new JSONObject();
                    // Buy-side closing data: held quantity, the average price as open price and
                    // this side's profit.
                    data.put( "bsCode", "b" );
                    data.put( "quantityHold", item.optInt( "quantityBuy" ) );
                    data.put( "priceOpen", buyPrice );
                    data.put( "total_profit_value", buyValue );
                    startMarketpriceCloseActivity( item, data );
                }
                catch ( JSONException e )
                {
                    Log.e( TAG, "tou cun ping buy: " + e.toString() );
                }
            }
        } );
        final double sellPrice = sellPer;
        btn = (Button) view.findViewById( R.id.ping_cang_sell_btn );
        btn.setVisibility( quantitySell > 0.0 ? View.VISIBLE : View.INVISIBLE );
        btn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                try
                {
                    JSONObject item = mList.get( groupPosition );
                    JSONObject data = new JSONObject();
                    // Sell-side counterpart, using quantitySell and the sell average.
                    data.put( "bsCode", "s" );
                    data.put( "quantityHold", item.optInt( "quantitySell" ) );
                    data.put( "priceOpen", sellPrice );
                    data.put( "total_profit_value", sellValue );
                    startMarketpriceCloseActivity( item, data );
                }
                catch ( JSONException e )
                {
                    Log.e( TAG, "tou cun ping sell: " + e.toString() );
                }
            }
        } );
        return view;
    }

    /**
     * Adds symbol fields to the side data and starts MarketPriceCloseActivity with it as a JSON
     * string under "marketClose", tagged with type "tou_cun". Optional fields fall back to opt
     * defaults; symbolCode, decimal, priceCurrent, ask and bid use get, so a missing one throws
     * JSONException before the activity starts.
     */
    private void startMarketpriceCloseActivity( JSONObject item, JSONObject sendData ) throws JSONException
    {
        Intent intent = new Intent();
        intent.setClass( mContext, MarketPriceCloseActivity.class );
        sendData.put( "symbolName", item.optString( "symbolName" ) );
        sendData.put( "symbolId", item.optInt( "symbolId" ) );
        sendData.put( "pointAsk", item.optInt( "pointAsk" ) );
        sendData.put( "pointBid", item.optInt( "pointBid" ) );
        sendData.put( "accId", item.optInt( "accId" ) );
        sendData.put( "seatsCode", item.optString( "seatsCode", "" ) );
        sendData.put( "symbolCode", item.getString( "symbolCode" ) );
        sendData.put( "decimal", item.getInt( "decimal" ) );
        sendData.put( "priceCurrent", item.getDouble( "priceCurrent" ) );
        sendData.put( "ask", item.getDouble( "ask" ) );
        sendData.put( "bid", item.getDouble( "bid" ) );

        intent.putExtra( "marketClose", sendData.toString() );
        intent.putExtra( "type", "tou_cun" );
        mContext.startActivity( intent );
    }

    /**
     * Exactly one detail row per group.
     */
    @Override
    public int getChildrenCount( int groupPosition )
    {
        return 1;
    }

    @Override
    public Object getGroup( int groupPosition )
    {
        return mList.get( groupPosition );
    }

    /**
     * A null list counts as zero groups.
     */
    @Override
    public int getGroupCount()
    {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getGroupId( int groupPosition )
    {
        return groupPosition;
    }

    @Override
    public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
    {
        View view;
        if ( convertView == null )
        {
            LayoutInflater inflater = LayoutInflater.from( mContext );
            view = inflater.inflate( R.layout.list_item_tou_cun, parent, false );
        }
        else
        {
            view = convertView;
        }
        ImageView imageView = (ImageView) view.findViewById( R.id.arrow_iv );
        // MATRIX scale type lets the image matrix below take effect; expanded groups turn the
        // arrow 270 degrees, collapsed ones 180.
        Matrix matrix = new Matrix();
        imageView.setScaleType( ImageView.ScaleType.MATRIX );
        // rotate the arrow around its centre to show the expanded state
        matrix.postRotate( isExpanded ? 270.0f : 180.0f, imageView.getDrawable().getMinimumWidth() / 2, imageView.getDrawable().getMinimumHeight() / 2 );
        imageView.setImageMatrix( matrix );

        JSONObject item = mList.get( groupPosition );
        TextView name = (TextView) view.findViewById( R.id.name );
        String nameStr = item.optString( "symbolName" ).trim();
        name.setText( nameStr );

        // Net position is buy minus sell quantity: positive shows the buy label, negative the sell
        // label, zero hides the label but still shows 0. Example: 5 bought and 8 sold give -3 with
        // the sell label.
        int dir = item.optInt( "quantityBuy" ) - item.optInt( "quantitySell" );
        TextView netDirect = (TextView) view.findViewById( R.id.bsCode );
        netDirect.setText( mContext.getString( dir > 0 ? R.string.buyin : R.string.sellout ) );
        netDirect.setVisibility( dir == 0 ? View.INVISIBLE : View.VISIBLE );
        TextView netValue = (TextView) view.findViewById( R.id.jing_tou_cun_value );
        netValue.setText( "" + dir );

        TextView proceeds = (TextView) view.findViewById( R.id.proceeds );
        XApplication app = XApplication.getInstance();
        String symbolId = item.optString( "symbolId" );
        // Group profit is the sum of both sides' profits from XApplication, coloured like the
        // child row.
        double pro = app.getBuyProfitBySymbolId( symbolId ) + app.getSellProfitBySymbolId( symbolId );
        proceeds.setText( String.format( "%.2f", pro ) );
        proceeds.setTextColor( pro < 0 ? Color.GREEN : ( pro > 0 ? Color.RED : Color.GRAY ) );

        return view;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable( int groupPosition, int childPosition )
    {
        return true;
    }

    /**
     * Collapsing or expanding refreshes the list so group views are bound again with the new arrow
     * rotation.
     */
    @Override
    public final void onGroupCollapsed( int groupPosition )
    {
        notifyDataSetChanged();
    }

    @Override
    public final void onGroupExpanded( int groupPosition )
    {
        notifyDataSetChanged();
    }
}
